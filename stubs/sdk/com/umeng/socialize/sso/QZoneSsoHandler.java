// Stand-in for Umeng's share SDK (com.umeng.socialize.sso.QZoneSsoHandler), which no registry here serves:
// a plain stand-in that keeps the app id and key it is given; there is no sign-in service here.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler {

	private final String appId;
	private final String appKey;
	private boolean added;

	public QZoneSsoHandler(Activity activity, String appId, String appKey) {
		this.appId = appId;
		this.appKey = appKey;
	}

	public void addToSocialSDK() {
		// Only sets a flag; Umeng's handler registers QZone with the share SDK.
		added = true;
	}
}

// Stand-in for Umeng's share SDK (com.umeng.socialize.weixin.controller.UMWXHandler), which no registry
// here serves: a plain stand-in that keeps what it is given; there is no WeiXin service here.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	private final String appId;
	private final String appSecret;
	private boolean compressToast = true;
	private boolean toCircle;
	private boolean added;

	public UMWXHandler(Context context, String appId, String appSecret) {
		this.appId = appId;
		this.appSecret = appSecret;
	}

	public void showCompressToast(boolean show) {
		this.compressToast = show;
	}

	public void setToCircle(boolean toCircle) {
		this.toCircle = toCircle;
	}

	public void addToSocialSDK() {
		// Only sets a flag; Umeng's handler registers WeiXin (or Moments) with the SDK.
		added = true;
	}
}

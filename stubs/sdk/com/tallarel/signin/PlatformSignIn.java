// Stands in for another platform's sign-in service (QQ and WeChat, the platforms util/ShareUtil sets up):
// the account signed in on this device, given as that platform's user id.
package com.tallarel.signin;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public final class PlatformSignIn {

	private PlatformSignIn() {
	}

	/**
	 * The platform's user id of this device's account: made the first time, then kept in the app's
	 * SharedPreferences, so it is the same each time on one device.
	 */
	public static String getUid(Context context, String platform) {
		SharedPreferences sp = context.getSharedPreferences("PlatformSignIn", Context.MODE_PRIVATE);
		String uid = sp.getString(platform, null);
		if (uid == null) {
			uid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(platform, uid).commit();
		}
		return uid;
	}
}

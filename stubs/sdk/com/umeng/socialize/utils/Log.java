// Stand-in for Umeng's share SDK log helper (com.umeng.socialize.utils.Log), which no registry here
// serves: hands the message on to Android's log.
package com.umeng.socialize.utils;

public class Log {

	private static final String TAG = "umeng";

	public static void e(String msg) {
		android.util.Log.e(TAG, msg);
	}
}

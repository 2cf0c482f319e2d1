// Stand-in for the JPush Android client (cn.jpush.android.api.JPushInterface), which no registry here
// serves: a plain stand-in that keeps the alias and whether push is stopped; there is no push
// service here, so nothing is sent or received and the alias callback is never called.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	private static boolean initialized;
	private static boolean stopped;
	private static String alias;
	private static TagAliasCallback aliasCallback;

	public static void init(Context context) {
		initialized = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static void stopPush(Context context) {
		stopped = true;
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.aliasCallback = callback;
	}
}

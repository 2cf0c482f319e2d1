// Stand-in for Umeng's update SDK (com.umeng.update.UmengUpdateAgent), which no registry here serves:
// a plain stand-in that keeps its setting and never finds an update.
package com.umeng.update;

import android.content.Context;

public class UmengUpdateAgent {

	private static boolean updateCheckConfig = true;

	public static void setUpdateCheckConfig(boolean check) {
		updateCheckConfig = check;
	}

	public static void update(Context context) {
		// no update service here: there is never an update
	}
}

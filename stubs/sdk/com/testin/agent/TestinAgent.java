// Stand-in for the Testin crash-report SDK (com.testin.agent.TestinAgent), which no registry here
// serves: a plain stand-in that keeps the app key and channel; nothing is reported.
package com.testin.agent;

import android.content.Context;

public class TestinAgent {

	private static String appKey;
	private static String channel;

	public static void init(Context context, String appKey, String channel) {
		TestinAgent.appKey = appKey;
		TestinAgent.channel = channel;
	}
}

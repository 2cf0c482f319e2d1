// The start, beside the stand-in for the app's backend server: runs that stand-in and the app under
// Robolectric (the host), from StartActivity to the screen it reaches.
package com.tallarel.holiday.backend;

import android.app.Activity;

import com.tallarel.holiday.StartActivity;
import com.tallarel.holiday.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: {@code mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false}. Starts the backend
 * stand-in (the JVM's HTTP proxy), launches StartActivity, follows the activities it starts while the
 * network answers, and prints the screen reached. SMS codes show on stdout as {@code [SMS] <mobile>: <code>}.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Backend backend = TestSupport.startBackend();
		try {
			Activity screen = TestSupport.launch(StartActivity.class);
			for (int i = 0; i < 10; i++) {
				TestSupport.settle(backend);
				Activity next = TestSupport.follow();
				if (next == null) {
					break;
				}
				screen = next;
			}
			System.out.println(TestSupport.describe(screen));
		} finally {
			backend.stop();
		}
	}
}

/*
 * Starts the app with a userID in LOGIN and a previously located city in the "test" preferences,
 * so StartActivity opens HolidayMainActivity directly. Each of the five bottom tabs is tapped in
 * turn. The ViewPager must move to that tab's index, and the tab's first backend request must
 * carry the saved userID as member.
 */
package com.tallarel.holiday.login;

import static com.tallarel.holiday.login.LoginSteps.click;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.support.v4.view.ViewPager;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.StartActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SavedLoginTest {

	private static final String MOBILE = "13800000007";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void startWithSavedLoginOpensMainAndItsTabs() {
		String id = backend.data.addUser(MOBILE, Md5.getPassString("abc123")).optString("userid");
		// Only userID and account are saved, which is enough for StartActivity to skip the login
		// screens.
		LoginSteps.login().edit().putString("userID", id).putString("account", MOBILE).commit();
		// the city a former run located
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("CITY", "杭州市").putString("cityCode", "330100").putBoolean("IsFirst", false).commit();

		TestSupport.launch(StartActivity.class);
		HolidayMainActivity main = TestSupport.next(HolidayMainActivity.class);
		ViewPager pager = (ViewPager) main.findViewById(R.id.mian);
		// tabs and firstRequests are parallel arrays: tab i must move the pager to index i and
		// send firstRequests[i]; for example, layout_3 gives index 2 and getExHouse.
		int[] tabs = { R.id.layout_1, R.id.layout_2, R.id.layout_3, R.id.layout_4, R.id.layout_5 };
		String[] firstRequests = { "getHomeInFo", "getRent", "getExHouse", "getActList", "myPersonal" };
		for (int tab = 0; tab < tabs.length; tab++) {
			click(main, tabs[tab]);
			assertEquals(tab, pager.getCurrentItem());
			// name is copied into a local because the lambda below cannot capture the changing
			// loop counter.
			String name = firstRequests[tab];
			// Requests go out asynchronously, so each tab waits for its own first request to be
			// recorded.
			TestSupport.waitUntil(name + " of tab " + tab, () -> backend.lastRequest(name) != null);
			assertEquals(id, backend.lastRequest(name).get("member"));
		}
		// The home request carries the saved cityCode, not the CITY name, as its city parameter.
		assertEquals("330100", backend.lastRequest("getHomeInFo").get("city"));
		// Returning to the first tab after the last shows the pager moves backwards as well as
		// forwards.
		click(main, R.id.layout_1);
		assertEquals(0, pager.getCurrentItem());
	}
}

/*
 * Tests creating a circle: CreatExchangeZone takes a house type and checks the user's real-name
 * status, CreatExchangeZoneSetting takes the name and description and submits, and the app goes
 * back to the main screen, where the new circle is listed. setUp adds a fresh user straight to the
 * backend and writes its id to the LOGIN preferences in the same way CircleSteps.logIn does. That
 * user starts unverified; createACircle marks them verified first, while the second test checks
 * both stops Next makes before it lets the user go on.
 */
package com.tallarel.holiday.circle_of_friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.GridView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatZoneTest {

	private Backend backend;
	private String userid;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		userid = backend.data.addUser("13800000008", "pwd").optString("userid");
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit().putString("userID", userid)
				.commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void createACircle() throws Exception {
		// ustatus 2 is the verified state the screen checks; without it Next stops at the
		// real-name toast, as the second test shows.
		backend.data.user(userid).put("ustatus", 2);
		CreatExchangeZone zone = TestSupport.launch(CreatExchangeZone.class);
		MyGridView types = (MyGridView) zone.findViewById(R.id.house_type);
		// Both the adapter count and the laid-out children are needed, since the click below uses
		// the child view at position 3.
		TestSupport.waitUntil("the house types", () -> types.getAdapter().getCount() > 0 && types.getChildCount() > 0);
		// The fourth type is stored as 民宿, the circletype asserted below.
		types.performItemClick(types.getChildAt(3), 3, 3);
		zone.findViewById(R.id.next).performClick();

		CreatExchangeZoneSetting setting = TestSupport.next(CreatExchangeZoneSetting.class);
		((EditText) setting.findViewById(R.id.circle_name_ed)).setText("西湖民宿圈");
		((EditText) setting.findViewById(R.id.circle_desc_ed)).setText("西湖边的民宿主人");
		setting.findViewById(R.id.creat_zone_submit).performClick();
		// Submitting leads back to HolidayMainActivity, whose circle tab is then used to find the
		// new circle.
		HolidayMainActivity main = TestSupport.next(HolidayMainActivity.class);

		JSONObject circle = backend.data.find("circle", "circlename", "西湖民宿圈");
		assertEquals(userid, circle.optString("creator"));
		assertEquals("民宿", circle.optString("circletype"));
		assertEquals("西湖边的民宿主人", circle.optString("circledesc"));

		// Circle tab, then its second page, whose grid lists the user's circles.
		main.findViewById(R.id.layout_4).performClick();
		main.findViewById(R.id.radio_2).performClick();
		GridView myZone = (GridView) main.findViewById(R.id.my_zone);
		TestSupport.waitUntil("my circles", () -> myZone.getAdapter().getCount() == 1);
		assertEquals("西湖民宿圈", ((ZoneBean) myZone.getAdapter().getItem(0)).circlename);
	}

	/** Next asks for the real-name check first, then, once it is passed, for a house type. */
	@Test
	public void nextNeedsTheRealNameCheckAndAHouseType() throws Exception {
		// This user is not verified, so the screen loads with the unverified status.
		CreatExchangeZone zone = TestSupport.launch(CreatExchangeZone.class);
		MyGridView types = (MyGridView) zone.findViewById(R.id.house_type);
		TestSupport.waitUntil("the house types", () -> types.getAdapter().getCount() > 0 && types.getChildCount() > 0);
		types.performItemClick(types.getChildAt(3), 3, 3);
		zone.findViewById(R.id.next).performClick();
		// A type alone is not enough: the real-name check comes first.
		assertEquals("请先实名认证", ShadowToast.getTextOfLatestToast());

		// The screen reads the status when it loads, so a new one is launched after the change and
		// waited on until it shows 已认证.
		backend.data.user(userid).put("ustatus", 2);
		CreatExchangeZone verified = TestSupport.launch(CreatExchangeZone.class);
		TestSupport.waitUntil("the real-name check", () -> "已认证".equals(PaySteps.text(verified, R.id.real_name_text)));
		// No type is picked this time, so the toast asks for one and no next screen is started.
		verified.findViewById(R.id.next).performClick();
		assertEquals("请选择户型", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}

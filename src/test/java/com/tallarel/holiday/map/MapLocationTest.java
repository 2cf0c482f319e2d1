/*
 * Exercises the map picker from an urgent lease request. PosthasteLease opens MapLocation, whose
 * geocoder is primed through its Robolectric shadow with one address in 杭州市. Searching lists that
 * address; tapping it makes the picker send getCityName and finish. Its result is then handed back
 * to PosthasteLease, and publishing must send getSeek with the code "330100".
 */
package com.tallarel.holiday.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.lease.PosthasteLease;

import java.util.Arrays;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MapLocationTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		// The user only has to exist and be saved as logged in; the password "pwd" is never used
		// in this test.
		JSONObject user = backend.data.addUser("13800000007", "pwd");
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit()
				.putString("userID", user.optString("userid")).commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void pickTheGoalCityOfAnUrgentRequest() {
		PosthasteLease lease = TestSupport.launch(PosthasteLease.class);
		lease.findViewById(R.id.posthaste_lease_page_go_forward).performClick();
		MapLocation picker = TestSupport.next(MapLocation.class);

		Address found = new Address(Locale.CHINA);
		found.setAdminArea("浙江省");
		found.setLocality("杭州市");
		found.setSubLocality("西湖区");
		found.setAddressLine(0, "浙江省杭州市西湖区龙井路1号");
		found.setLatitude(30.23);
		found.setLongitude(120.12);
		// setFromLocation fixes what the geocoder returns, so the search result comes from this
		// one-entry list.
		shadowOf(picker.geocoder).setFromLocation(Arrays.asList(found));
		((EditText) picker.findViewById(R.id.map_location_ed)).setText("龙井路1号");
		picker.findViewById(R.id.map_location_search).performClick();
		ListView list = (ListView) picker.findViewById(R.id.map_location_list);
		// The search result reaches the list asynchronously, hence the wait for exactly one row.
		TestSupport.waitUntil("the address found", () -> list.getAdapter().getCount() == 1);
		// performItemClick needs a row view, so the adapter builds one for position 0; the id
		// passed is 0.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		TestSupport.waitUntil("the picker to return", picker::isFinishing);
		assertEquals("杭州市", backend.lastRequest("getCityName").get("name"));

		// receiveResult delivers the picker's result code and intent to PosthasteLease as the
		// answer to the request made with the picker's intent, since that step is not automatic
		// here.
		shadowOf(lease).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(),
				shadowOf(picker).getResultIntent());
		assertEquals("杭州市", ((TextView) lease.findViewById(R.id.posthaste_lease_goal_text)).getText().toString());
		lease.findViewById(R.id.publish).performClick();
		// The wait needs both a getSeek request and a code key in it, so a getSeek without code
		// does not end it.
		TestSupport.waitUntil("the request to be sent",
				() -> backend.lastRequest("getSeek") != null && backend.lastRequest("getSeek").containsKey("code"));
		assertEquals("330100", backend.lastRequest("getSeek").get("code"));
	}
}

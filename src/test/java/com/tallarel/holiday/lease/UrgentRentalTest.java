/*
 * Walks one user's urgent rental request through publish, reread, publish again, close and publish
 * anew, checking the seek table after each step. The test sets main before openRequest, which
 * opens PosthasteLease from the main screen and settles so a stored request is shown. open counts
 * the user's seek rows with status 1.
 */
package com.tallarel.holiday.lease;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.RadioButton;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The urgent rental request (PosthasteLease, from the home tab's navigation_2). */
@RunWith(RobolectricTestRunner.class)
public class UrgentRentalTest {

	private Backend backend;
	private HolidayMainActivity main;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The request screen opened from the home tab, with the stored request read. */
	private PosthasteLease openRequest() {
		main.findViewById(R.id.navigation_2).performClick();
		PosthasteLease lease = TestSupport.next(PosthasteLease.class);
		TestSupport.settle(backend);
		return lease;
	}

	/** The member's open requests in the stand-in. */
	private List<JSONObject> open(String userid) {
		List<JSONObject> open = new ArrayList<>();
		for (JSONObject seek : backend.data.table("seek")) {
			if (seek.optString("userid").equals(userid) && seek.optInt("status") == 1) {
				open.add(seek);
			}
		}
		return open;
	}

	private static boolean checked(PosthasteLease lease, int id) {
		return ((RadioButton) lease.findViewById(id)).isChecked();
	}

	@Test
	public void publishReadCloseAndPublishAgainAnUrgentRequest() throws Exception {
		String id = LeaseSteps.loggedIn(backend, "13800002301");
		main = TestSupport.launch(HolidayMainActivity.class);
		PosthasteLease lease = openRequest();
		assertEquals("杭州市", text(lease, R.id.posthaste_lease_goal_text));
		click(lease, R.id.check_in_time);
		// The dialog holds two date pickers with months from 0: 4 is May, so the stay is
		// 2030-05-01 to 2030-05-04, three nights.
		Dialog dates = ShadowDialog.getLatestDialog();
		((DatePicker) dates.findViewById(R.id.datepicker_1)).updateDate(2030, 4, 1);
		((DatePicker) dates.findViewById(R.id.datepicker_2)).updateDate(2030, 4, 4);
		dates.findViewById(R.id.select_ok).performClick();
		// Unlike the lease tab, this screen pads the dates (2030-05-04).
		assertEquals("2030-05-04", text(lease, R.id.check_out_time));
		assertEquals("3天", text(lease, R.id.total_time));
		click(lease, R.id.estate_type_2);
		click(lease, R.id.lease_type_1);
		type(lease, R.id.house_number, "2");
		type(lease, R.id.price_ed_1, "200");
		type(lease, R.id.price_ed_2, "500");
		click(lease, R.id.publish);
		// The screen finishing marks a successful publish.
		TestSupport.waitUntil("the request published", lease::isFinishing);
		JSONObject seek = open(id).get(0);
		// citycode comes from the prefs set by loggedIn, and protype 2 from estate_type_2.
		assertEquals("330100", seek.optString("citycode"));
		assertEquals("2030-05-01", seek.optString("checkin"));
		assertEquals(2, seek.optInt("protype"));

		// open again: the stored request with its choices; a calendar cancelled keeps its dates
		PosthasteLease stored = openRequest();
		// A stored request shows bottom_1 and its earlier choices filled in.
		assertEquals(View.VISIBLE, stored.findViewById(R.id.bottom_1).getVisibility());
		assertEquals("2030-05-01", text(stored, R.id.check_in_time));
		assertEquals("3天", text(stored, R.id.total_time));
		assertTrue(checked(stored, R.id.estate_type_2) && checked(stored, R.id.lease_type_1));
		assertEquals("2", text(stored, R.id.house_number));
		click(stored, R.id.posthaste_lease_calendar);
		// Cancelling the calendar must leave both dates as they were; idling the looper lets the
		// cancel run out first.
		ShadowDialog.getLatestDialog().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		click(stored, R.id.again_publish);
		TestSupport.waitUntil("the request published again", stored::isFinishing);
		// Publishing again keeps exactly one open request, with the same dates and estate type.
		assertEquals(1, open(id).size());
		JSONObject again = open(id).get(0);
		assertEquals("2030-05-01/2030-05-04", again.optString("checkin") + "/" + again.optString("checkout"));
		assertEquals(2, again.optInt("protype"));

		PosthasteLease closing = openRequest();
		click(closing, R.id.close);
		TestSupport.waitUntil("the request closed", closing::isFinishing);
		// Closing leaves the user no open request, so the next open shows publish again.
		assertEquals(0, open(id).size());

		PosthasteLease fresh = openRequest();
		assertEquals(View.VISIBLE, fresh.findViewById(R.id.publish).getVisibility());
		click(fresh, R.id.publish);
		TestSupport.waitUntil("a new request published", fresh::isFinishing);
		// Publishing from the fresh screen opens exactly one request again.
		assertEquals(1, open(id).size());
	}
}

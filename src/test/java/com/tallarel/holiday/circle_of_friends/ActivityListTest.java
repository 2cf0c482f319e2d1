/*
 * Robolectric test of the circle tab's activity list: it seeds the in-process backend with
 * thirteen activities, opens the tab and drives pull gestures to check paging, refreshing and
 * opening an activity's details. A fresh backend is started before each test and stopped after it,
 * so seeded rows never carry over between tests. rows() unwraps the list's header adapter and is
 * also used by CreatActivityTest.
 */
package com.tallarel.holiday.circle_of_friends;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityListTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** 12 public activities (10 a page) and one of a circle the member is not in. */
	@Test
	public void browseActivitiesPageByPage() throws Exception {
		PaySteps.loggedInUser(backend, "13800001501", "0.00");
		int organiser = PaySteps.otherUser(backend, "13800001502");
		for (int i = 1; i <= 12; i++) {
			CircleSteps.activity(backend, organiser, "活动" + i);
		}
		JSONObject circle = CircleSteps.circle(backend, organiser, "骑行圈");
		// The row returned by CircleSteps.activity is changed after it was added, so the data lock
		// keeps the backend from serving it half-edited; the counts below show that this
		// circle-only activity of a circle the user is not in never appears.
		synchronized (backend.data) {
			CircleSteps.activity(backend, organiser, "圈内骑行").put("ispublic", 1).put("circleid", circle.optString("circleid"));
		}

		HolidayMainActivity main = CircleSteps.openCircleTab();
		ListView list = (ListView) main.findViewById(R.id.my_activity);
		// Only the first ten of the twelve visible activities load at first, and item 0 being the
		// twelfth shows the newest comes first.
		TestSupport.waitUntil("the first page", () -> rows(list).getCount() == 10);
		assertEquals("活动12", ((AppointmentBean) rows(list).getItem(0)).actname);
		// Pulling up appends the last two (12 rows), pulling down reloads from the first page
		// (back to 10), and pulling up again must still page correctly after that refresh.
		pullAndWait(list, false, 12);
		pullAndWait(list, true, 10);
		pullAndWait(list, false, 12);
		// Switching to the circles page and back reloads the first page, so the count returns to
		// 10 once the backend is idle.
		main.findViewById(R.id.radio_2).performClick();
		main.findViewById(R.id.radio_1).performClick();
		TestSupport.settle(backend);
		assertEquals(10, rows(list).getCount());

		// Position 1 because position 0 is the list's header view; the first data row is the
		// twelfth activity.
		list.performItemClick(list.getChildAt(1), 1, 1);
		ActivityDetails details = TestSupport.next(ActivityDetails.class);
		assertEquals(String.valueOf(backend.data.find("activity", "actname", "活动12").optString("actid")),
				details.getIntent().getStringExtra("actid"));
		TestSupport.waitUntil("its details", () -> "活动12".equals(PaySteps.text(details, R.id.activity_name)));
	}

	private void pullAndWait(ListView list, boolean down, int rows) {
		CircleSteps.pull(list, down);
		// Advances the paused main looper by two seconds so delayed work the gesture posted runs
		// before the new count is polled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil(rows + " activities", () -> rows(list).getCount() == rows);
	}

	/**
	 * The list carries header and footer views, so getAdapter returns a HeaderViewListAdapter
	 * whose count would include them; the wrapped adapter counts only the data rows.
	 */
	static ListAdapter rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
	}
}

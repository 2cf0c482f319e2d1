/*
 * Checks the lease tab's list against houses seeded in the backend, with the user placed in
 * Hangzhou by LeaseSteps.loggedIn. Each test launches the main screen, waits on the rows the list
 * shows, acts as a user would (load more, pull to refresh, search, pick dates) and then reads the
 * parameters of the latest getRent. nextRent serves actions whose rows may look like the ones
 * before, so it waits on the number of getRent calls instead of on the rows.
 */
package com.tallarel.holiday.lease;

import static com.tallarel.holiday.lease.LeaseSteps.column;
import static com.tallarel.holiday.lease.LeaseSteps.house;
import static com.tallarel.holiday.lease.LeaseSteps.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.ui.XListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The lease tab's list: the city's houses, paging, keyword search and stay dates. */
@RunWith(RobolectricTestRunner.class)
public class LeaseListTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Waits for the next getRent answer after {@code calls} of them, and its parameters. */
	private Map<String, String> nextRent(int calls) {
		// calls is read before the action; waiting for the count to pass it, then settling, makes
		// lastRequest the request that action caused.
		TestSupport.waitUntil("a new getRent", () -> backend.requests("getRent").size() > calls);
		TestSupport.settle(backend);
		return backend.lastRequest("getRent");
	}

	@Test
	public void browseTheCityListRefreshAndLoadMore() throws Exception {
		LeaseSteps.loggedIn(backend, "13800002001");
		// Twelve estates at 100 to 1200 m; 房1乙 joins estate 1, so the list shows one row per proid
		// and row 1 counts "2套房源". The house in city 440300 and the one with rent 0 never appear,
		// as two pages end at 12 rows.
		for (int i = 1; i <= 12; i++) {
			house(backend, i, "房" + i, i * 100);
		}
		house(backend, 1, "房1乙", 150);
		house(backend, 30, "深圳的房", 50, "city", 440300);
		house(backend, 31, "未出租的房", 50, "rent", 0);
		// Built through a controller so the test can pause and resume the activity later.
		ActivityController<HolidayMainActivity> main = Robolectric.buildActivity(HolidayMainActivity.class).setup();
		XListView list = LeaseSteps.list(LeaseSteps.leaseTab(main.get()));

		TestSupport.waitUntil("page 1, nearest first", () -> names(list).size() == 10);
		assertEquals("房1", names(list).get(0));
		assertEquals("房10", names(list).get(9));
		assertEquals("2套房源", column(list, R.id.validity_time).get(0));
		assertEquals("¥100.00/天", column(list, R.id.lease_house_number).get(0));
		// Under a kilometre the distance shows in metres with one decimal (100 m gives "100.0m");
		// row 10, 房11 at 1100 m, shows "1.10Km".
		assertEquals("100.0m", column(list, R.id.house_lease_type).get(0));
		// The city sent is the cityCode that loggedIn stores.
		assertEquals("330100", backend.lastRequest("getRent").get("city"));
		// a tap on the header above the houses opens no house
		LeaseSteps.tapRow(list, -1);
		// Position 1 is the second header, so no activity may start.
		assertNull(shadowOf(main.get()).getNextStartedActivity());

		LeaseSteps.loadMore(list);
		TestSupport.waitUntil("page 2 appended", () -> names(list).size() == 12);
		assertEquals("房12", names(list).get(11));
		assertEquals("1.10Km", column(list, R.id.house_lease_type).get(10));

		// At 10 m 新房 is the nearest, so after the refresh it leads page 1 and the list is back to
		// 10 rows.
		house(backend, 40, "新房", 10);
		// Volley threads are counted before the refresh and the wait after it needs the same
		// number, so the refresh must not leave a request queue running.
		int before = TestSupport.volleyThreads();
		LeaseSteps.pullDown(list);
		TestSupport.waitUntil("page 1 again", () -> names(list).size() == 10 && "新房".equals(names(list).get(0)));
		TestSupport.waitUntil("the lease tab's request queue to stop", () -> TestSupport.volleyThreads() == before);

		// back to the tab after load-more: page 1 again, not page 2 appended once more
		LeaseSteps.loadMore(list);
		TestSupport.waitUntil("page 2 appended", () -> names(list).size() == 13);
		int calls = backend.requests("getRent").size();
		// Pausing and resuming leads to a new getRent; it must ask for page 1 and the list must
		// drop back to 10 of its 13 rows.
		main.pause().resume();
		assertEquals("1", nextRent(calls).get("page"));
		assertEquals(10, names(list).size());
	}

	@Test
	public void aLoadMoreThatFailsWithoutANetworkCanBeTriedAgain() throws Exception {
		LeaseSteps.loggedIn(backend, "13800002004");
		for (int i = 1; i <= 12; i++) {
			house(backend, i, "房" + i, i * 100);
		}
		XListView list = LeaseSteps.list(LeaseSteps.leaseTab(TestSupport.launch(HolidayMainActivity.class)));
		TestSupport.waitUntil("page 1", () -> names(list).size() == 10);

		TestSupport.network(backend, false);
		LeaseSteps.loadMore(list);
		// The footer text returning to "加载更多" shows the failed load has ended and load more can be
		// used again.
		TestSupport.waitUntil("the footer to stop loading", () -> "加载更多".equals(LeaseSteps.footer(list).getText()));
		TestSupport.network(backend, true);
		LeaseSteps.loadMore(list);
		TestSupport.waitUntil("page 2 appended", () -> names(list).size() == 12);
		// The retry asks for page 2, so the failed attempt did not move the page on.
		assertEquals("2", backend.lastRequest("getRent").get("page"));
	}

	@Test
	public void searchByKeyword() throws Exception {
		LeaseSteps.loggedIn(backend, "13800002002");
		for (int i = 1; i <= 12; i++) {
			house(backend, i, "山景房" + i, i * 100);
		}
		house(backend, 20, "湖景房甲", 2000);
		house(backend, 21, "湖景房乙", 2100);
		View tab = LeaseSteps.leaseTab(TestSupport.launch(HolidayMainActivity.class));
		XListView list = LeaseSteps.list(tab);
		TestSupport.waitUntil("page 1", () -> names(list).size() == 10);
		LeaseSteps.loadMore(list);
		// 14 rows: the 12 山景房 plus the two 湖景房 at 2000 and 2100 m.
		TestSupport.waitUntil("page 2 appended", () -> names(list).size() == 14);

		EditText search = (EditText) tab.findViewById(R.id.lease_page_search_ed);
		search.setText("湖景");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// The search replaces the two loaded pages instead of adding to them, and starts again at
		// page 1.
		TestSupport.waitUntil("the houses found", () -> names(list).equals(Arrays.asList("湖景房甲", "湖景房乙")));
		assertEquals("湖景", backend.lastRequest("getRent").get("name"));
		assertEquals("1", backend.lastRequest("getRent").get("page"));
	}

	@Test
	public void stayDatesOnTheList() throws Exception {
		LeaseSteps.loggedIn(backend, "13800002003");
		house(backend, 1, "空闲的房", 100);
		// House 2 gets a paid order for 5-3 to 5-5 and house 3 takes guests only from 2030-06-01,
		// so a stay of 5-1 to 5-4 leaves only house 1.
		int booked = house(backend, 2, "已订的房", 200).optInt("houseid");
		backend.data.table("rentorder").add(Backend.json("orderNo", "R1", "userid", 0, "houseid", booked, "stime",
				"2030-5-3", "etime", "2030-5-5", "paystatus", 1));
		house(backend, 3, "六月起接待", 300, "rstime", "2030-06-01", "retime", "2030-12-31");
		View tab = LeaseSteps.leaseTab(TestSupport.launch(HolidayMainActivity.class));
		XListView list = LeaseSteps.list(tab);
		TestSupport.waitUntil("the list", () -> names(list).size() == 3);

		LeaseSteps.pickDate(tab, R.id.check_in_time, 2030, 5, 1);
		// A leave date before check-in is refused with a toast and the leave field stays empty;
		// the refresh then sends stime alone.
		LeaseSteps.pickDate(tab, R.id.leave_time, 2030, 4, 28);
		assertEquals("你选择的时间不合规范!!!", ShadowToast.getTextOfLatestToast());
		assertEquals("", ((TextView) tab.findViewById(R.id.leave_time_text)).getText().toString());
		int calls = backend.requests("getRent").size();
		LeaseSteps.pullDown(list);
		Map<String, String> sent = nextRent(calls);
		assertEquals("2030-5-1", sent.get("stime"));
		assertEquals("", sent.get("etime"));

		// Picked through the text view this time; 5-1 to 5-4 shows as "3天".
		LeaseSteps.pickDate(tab, R.id.leave_time_text, 2030, 5, 4);
		assertEquals("3天", ((TextView) tab.findViewById(R.id.total_time)).getText().toString());
		LeaseSteps.pullDown(list);
		TestSupport.waitUntil("the houses free then", () -> names(list).equals(Arrays.asList("空闲的房")));
		assertEquals("2030-5-4", backend.lastRequest("getRent").get("etime"));
	}
}

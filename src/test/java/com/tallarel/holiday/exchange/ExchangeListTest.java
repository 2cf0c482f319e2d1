/*
 * Drives the main screen's exchange tab against a backend started afresh for each test. Houses are
 * seeded with OrderSteps, the tab is opened by clicking its bottom-bar layout, and assertions read
 * the ListView's data rows through the adapter wrapped behind its header and footer. Each test
 * logs one user in and has a second user own every seeded house. The Hangzhou name and code are
 * written to prefs "test" before any screen launches. The tests cover paging with a failed and
 * retried page, search, opening a detail, following a city picked in SelectLocation, and
 * ExchangeHomePage hosted in a bare FragmentActivity.
 */
package com.tallarel.holiday.exchange;

import static com.tallarel.holiday.order.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.FragmentActivity;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.map.SelectLocation;
import com.tallarel.holiday.order.OrderSteps;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The exchange tab: its list for the current city, refresh, more, search, and the city picked. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeListTest {

	/**
	 * Started in setUp and stopped in tearDown, so each test sees only the houses it seeded and
	 * the requests it caused.
	 */
	private Backend backend;
	/**
	 * User id of the second account, which owns every seeded house; the logged-in user is a
	 * different account.
	 */
	private int owner;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		OrderSteps.logIn(OrderSteps.user(backend, "13800001301", "小陈"));
		owner = OrderSteps.user(backend, "13800001302", "老周");
		// Committed before any screen launches, so the tab's first load already has a city; the
		// browse test expects only houses whose city is 330100.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putString("CITY", "杭州市")
				.putString("cityCode", "330100").commit();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A house published for exchange in the city, with one range demand starting on the day given. */
	private void exchangeHouse(int id, String name, String city, String from) throws Exception {
		// Type "exchange", with one range object whose start date varies; the list's time cell
		// shows start~end from this range, e.g. from "2030-7-1" gives "2030-7-1~2030-12-31".
		OrderSteps.house(backend, id, owner, name, "exchange", 1, "city", city, "bedroom", "2", "acreage", "80",
				"range", new JSONArray().put(Backend.json("own", "1", "other", "2", "housetype", "公寓",
						"exchangestime", from, "exchangeetime", "2030-12-31", "addr", "杭州")));
	}

	/** The main screen on its exchange tab, and the tab's list. */
	private static ListView openExchangeTab(HolidayMainActivity main) {
		// Clicking layout_3 switches the main screen to the exchange tab, after which the tab's
		// getExHouse request goes out.
		main.findViewById(R.id.layout_3).performClick();
		return (ListView) exchangeTab(main).findViewById(R.id.exchange_body);
	}

	private static View exchangeTab(HolidayMainActivity main) {
		return OrderSteps.tab(main, NewExchangeHomePage.class);
	}

	private static int rows(ListView list) {
		// Counts data rows only: the ListView's adapter is a HeaderViewListAdapter, so its own
		// getCount also includes header and footer views.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void browseExchangeHousesOfCityRefreshMoreAndSearch() throws Exception {
		// Ten Hangzhou houses fill exactly the first page of 10 and house 11 lands on page 2;
		// house 12 is in 330200 and house 13 is for rent, so neither may ever be listed.
		for (int id = 1; id <= 10; id++) {
			exchangeHouse(id, "杭州房" + id, "330100", "2030-7-" + id);
		}
		exchangeHouse(11, "西湖别院", "330100", "2030-9-1");
		exchangeHouse(12, "宁波老宅", "330200", "2030-8-1");
		OrderSteps.house(backend, 13, owner, "西湖只租房", "rent", 1, "city", "330100");
		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		ListView list = openExchangeTab(main);
		TestSupport.waitUntil("the first page", () -> rows(list) == 10);
		// Position 2 of the header adapter is the first data row, after the list's two header
		// views.
		assertEquals("杭州房1", text(OrderSteps.row(list, 2), R.id.commitment_house_name));
		assertEquals("2030-7-1~2030-12-31", text(OrderSteps.row(list, 2), R.id.time));

		// A pull-down drag triggers a refresh, seen as the second getExHouse request; afterwards
		// the list still holds 10 rows, not 20.
		OrderSteps.drag(list, 400);
		TestSupport.waitUntil("the refresh", () -> backend.requests("getExHouse").size() == 2);
		TestSupport.settle(backend);
		assertEquals(10, rows(list));
		// the footer's 加载更多, first with the network down: the footer stops loading, and asks for that page again
		TextView more = (TextView) ((ViewGroup) list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list)).getChildAt(0);
		TestSupport.network(backend, false);
		more.performClick();
		// The text returning to 加载更多 marks the failed load as over; with the network back, the
		// same click must ask for page 2 again and add house 11, giving 11 rows.
		TestSupport.waitUntil("the failed page", () -> "加载更多".equals(more.getText().toString()));
		TestSupport.network(backend, true);
		more.performClick();
		TestSupport.waitUntil("the second page", () -> rows(list) == 11);
		assertEquals("2", backend.lastRequest("getExHouse").get("page"));

		View tab = exchangeTab(main);
		EditText search = (EditText) tab.findViewById(R.id.lease_page_search_ed);
		search.setText("西湖");
		assertEquals(View.VISIBLE, tab.findViewById(R.id.lease_page_search_delete).getVisibility());
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Scrolling while the search is still in flight must not load a further page: the last
		// request stays page 1 and the list ends with only the one match.
		list.scrollListBy(list.getHeight()); // a scroll before the reply
		TestSupport.waitUntil("the house found", () -> rows(list) == 1);
		// A new search restarts at page 1 and replaces the 11 rows shown instead of appending to
		// them.
		assertEquals("1", backend.lastRequest("getExHouse").get("page"));
		assertEquals("西湖别院", text(OrderSteps.row(list, 2), R.id.commitment_house_name));
		assertEquals("2030-9-1~2030-12-31", text(OrderSteps.row(list, 2), R.id.time));

		OrderSteps.row(list, 2).performClick();
		ExchangeDetails details = TestSupport.next(ExchangeDetails.class);
		// The detail screen receives the house id as the houseID extra; house 11 is the only
		// exchange house matching 西湖, because house 13 is for rent.
		assertEquals(11, details.getIntent().getIntExtra("houseID", 0));
		tab.findViewById(R.id.lease_page_search_delete).performClick();
		assertEquals("", search.getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.lease_page_search_delete).getVisibility());
	}

	@Test
	public void cityLabelOpensPickerAndListFollowsPickedCity() throws Exception {
		exchangeHouse(1, "西湖别院", "330100", "2030-9-1");
		exchangeHouse(2, "宁波老宅", "330200", "2030-8-1");
		// Built with a controller rather than TestSupport.launch so the test can pause and resume
		// the same activity later.
		ActivityController<HolidayMainActivity> controller = Robolectric.buildActivity(HolidayMainActivity.class).setup();
		ListView list = openExchangeTab(controller.get());
		TestSupport.waitUntil("the city's house", () -> rows(list) == 1);
		assertEquals("西湖别院", text(OrderSteps.row(list, 2), R.id.commitment_house_name));

		exchangeTab(controller.get()).findViewById(R.id.exchange_location).performClick();
		SelectLocation picker = TestSupport.next(SelectLocation.class);
		ListView cities = (ListView) picker.findViewById(R.id.city_list);
		// Two provinces at the top level; tapping a province's orientation view expands it to four
		// entries, with the wanted city at position 2.
		TestSupport.waitUntil("the provinces", () -> cities.getAdapter().getCount() == 2);
		cities.getAdapter().getView(0, null, cities).findViewById(R.id.orientation).performClick();
		TestSupport.waitUntil("the cities of 浙江省", () -> cities.getAdapter().getCount() == 4);
		cities.getAdapter().getView(2, null, cities).performClick();
		assertTrue(picker.isFinishing());

		// The pause and resume is when the tab picks up the city chosen in the picker: afterwards
		// the list holds only the 330200 house, and both the label and the request follow the new
		// city.
		controller.pause().resume();
		TestSupport.waitUntil("the picked city's house",
				() -> "宁波老宅".equals(text(OrderSteps.row(list, 2), R.id.commitment_house_name)));
		assertEquals(1, rows(list));
		assertEquals("宁波市", text(exchangeTab(controller.get()), R.id.exchange_location));
		assertEquals("330200", backend.lastRequest("getExHouse").get("city"));
	}

	@Test
	public void olderExchangePageCityLabelAndClearIcon() {
		// Hosted in a plain FragmentActivity instead of the main screen; running the pending
		// transaction at once makes the fragment's views exist for findViewById.
		FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ExchangeHomePage()).commit();
		host.getSupportFragmentManager().executePendingTransactions();
		EditText search = (EditText) host.findViewById(R.id.lease_page_search_ed);
		search.setText("西湖");
		host.findViewById(R.id.lease_page_search_delete).performClick();
		assertEquals("", search.getText().toString());
		host.findViewById(R.id.exchange_location).performClick();
		TestSupport.next(SelectLocation.class);
	}
}

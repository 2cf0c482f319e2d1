/*
 * Drives the lease tab's filter panel against a backend started for each test, with one user
 * logged in by setUp. openFilter launches the main screen, waits for the tab's first list, opens
 * FiltrateLease and waits until its grid holds nine estate types. apply then presses OK, hands the
 * panel's result to the main screen and returns the parameters of the getRent that follows. Houses
 * are seeded before launch, since the tab loads its list at once; each test then checks what was
 * sent and what the list and the tab's date fields show.
 */
package com.tallarel.holiday.lease;

import static com.tallarel.holiday.lease.LeaseSteps.house;
import static com.tallarel.holiday.lease.LeaseSteps.names;
import static com.tallarel.holiday.pay.PaySteps.click;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;
import com.tallarel.holiday.ui.XListView;

import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The lease list's filter panel (FiltrateLease) and what the list shows after it. */
@RunWith(RobolectricTestRunner.class)
public class LeaseFilterTest {

	private Backend backend;
	/**
	 * Set by openFilter or by the test itself and read by apply and tabText, so one of those must
	 * run first.
	 */
	private HolidayMainActivity main;
	private View tab;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		LeaseSteps.loggedIn(backend, "13800002101");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The lease tab showing {@code rows} rows, then its filter panel with the estate types in its grid. */
	private FiltrateLease openFilter(int rows) {
		main = TestSupport.launch(HolidayMainActivity.class);
		tab = LeaseSteps.leaseTab(main);
		// The first list must be in before the panel opens, so the getRent count taken in apply
		// only grows from the filter.
		TestSupport.waitUntil("the list", () -> names(LeaseSteps.list(tab)).size() == rows);
		tab.findViewById(R.id.lease_page_search_filtrate).performClick();
		FiltrateLease filter = TestSupport.next(FiltrateLease.class);
		GridView grid = (GridView) filter.findViewById(R.id.all_estate_type);
		// The grid fills from the backend; the tests rely on its item 0 being 公寓, the estate type
		// every seeded house has by default.
		TestSupport.waitUntil("the estate types", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 9);
		return filter;
	}

	/** OK on the panel, its result handed to the list; the parameters of the list's next getRent. */
	private Map<String, String> apply(FiltrateLease filter) {
		// Counted before OK so the wait below matches the request the filter causes, not the one
		// that filled the list.
		int calls = backend.requests("getRent").size();
		click(filter, R.id.filtrate_page_ok);
		// The panel's result reaches the main screen through this step, and that is what makes the
		// list ask for a filtered page.
		PaySteps.returnResult(main, filter);
		TestSupport.waitUntil("the filtered list asked for", () -> backend.requests("getRent").size() > calls);
		TestSupport.settle(backend);
		return backend.lastRequest("getRent");
	}

	private String tabText(int id) {
		return ((TextView) tab.findViewById(id)).getText().toString();
	}

	@Test
	public void filterTheList() throws Exception {
		// Only house 1 keeps every default of LeaseSteps.house; houses 2 to 5 each change one
		// field the panel filters on, and house 6 is booked below, so a correct filter leaves 合适的房
		// alone.
		house(backend, 1, "合适的房", 100);
		house(backend, 2, "独立房间", 200, "housetype", 2);
		house(backend, 3, "三居室", 300, "bedroom", 3);
		house(backend, 4, "一张床", 400, "bed", 1);
		house(backend, 5, "花园洋房", 500, "protype", "花园洋房");
		int booked = house(backend, 6, "已订的房", 600).optInt("houseid");
		// A paid order for 2030-5-3 to 2030-5-5 overlaps the stay picked below (5-1 to 5-4), which
		// is what keeps house 6 out.
		backend.data.table("rentorder").add(Backend.json("orderNo", "R1", "userid", 0, "houseid", booked, "stime",
				"2030-5-3", "etime", "2030-5-5", "paystatus", 1));
		FiltrateLease filter = openFilter(6);
		GridView grid = (GridView) filter.findViewById(R.id.all_estate_type);
		assertEquals("公寓", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.button)).getText());

		// Months run 1..12 here; 5-1 to 5-4 is three nights, shown after apply as "3天" on the tab.
		LeaseSteps.pickDate(filter.getWindow().getDecorView(), R.id.check_in_time, 2030, 5, 1);
		LeaseSteps.pickDate(filter.getWindow().getDecorView(), R.id.leave_time, 2030, 5, 4);
		click(filter, R.id.radiobutton_4);
		click(filter, R.id.radiobutton_9);
		click(filter, R.id.radiobutton_13);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		Map<String, String> sent = apply(filter);

		XListView list = LeaseSteps.list(tab);
		TestSupport.waitUntil("only the matching house", () -> names(list).equals(Arrays.asList("合适的房")));
		assertEquals("公寓", sent.get("estate"));
		assertEquals("1", sent.get("houseType"));
		// The dates chosen on the panel are copied onto the lease tab's own date fields, unpadded
		// (2030-5-1).
		assertEquals("2030-5-1", tabText(R.id.check_in_time_text));
		assertEquals("2030-5-4", tabText(R.id.leave_time_text));
		assertEquals("3天", tabText(R.id.total_time));
	}

	@Test
	public void aFilterThatMatchesNothingEmptiesTheListAndARejectedDateIsNotSent() throws Exception {
		house(backend, 1, "两居室", 100);
		FiltrateLease filter = openFilter(1);

		// The leave date goes in first; a check-in after it (5-4 after 5-1) is refused with a
		// toast, so stime is sent empty while etime keeps 5-1.
		LeaseSteps.pickDate(filter.getWindow().getDecorView(), R.id.leave_time_text, 2030, 5, 1);
		LeaseSteps.pickDate(filter.getWindow().getDecorView(), R.id.check_in_time_text, 2030, 5, 4);
		assertEquals("你选择的时间不合规范!!!", ShadowToast.getTextOfLatestToast());
		// The request then carries bedroom 4 (checked below), which the only house, with its
		// default 2 bedrooms, does not match.
		click(filter, R.id.radiobutton_11);
		Map<String, String> sent = apply(filter);

		XListView list = LeaseSteps.list(tab);
		TestSupport.waitUntil("an empty list", () -> names(list).isEmpty());
		assertEquals("4", sent.get("bedroom"));
		assertEquals("", sent.get("stime"));
		assertEquals("2030-5-1", sent.get("etime"));
		assertEquals("", tabText(R.id.check_in_time_text));
		assertEquals("2030-5-1", tabText(R.id.leave_time_text));
	}

	@Test
	public void theFilterPanelClosesItsProgressWhenTheEstateTypesCannotLoad() throws Exception {
		house(backend, 1, "两居室", 100);
		main = TestSupport.launch(HolidayMainActivity.class);
		tab = LeaseSteps.leaseTab(main);
		TestSupport.waitUntil("the list", () -> names(LeaseSteps.list(tab)).size() == 1);
		// The network goes off only after the list is in, so only the panel's estate-type load
		// fails.
		TestSupport.network(backend, false);
		tab.findViewById(R.id.lease_page_search_filtrate).performClick();

		TestSupport.next(FiltrateLease.class);
		// Taken right after the panel starts, the latest dialog is its loading progress; it must
		// close even though the load failed.
		Dialog progress = ShadowDialog.getLatestDialog();
		TestSupport.waitUntil("the progress dialog to close", () -> !progress.isShowing());
	}
}

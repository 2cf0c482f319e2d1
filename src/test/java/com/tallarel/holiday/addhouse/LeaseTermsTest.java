/*
 * Drives the lease page of the house settings screen under Robolectric against a local test
 * backend. Each test logs an owner in, then creates an estate and a house through AddHouseSteps.
 * It fills the lease page, or one of the screens that page opens, and checks both what the backend
 * stored and what the page shows when opened again. The price and pickRange helpers act on the
 * current page or the latest dialog, so each must run right after the click that opened it.
 */
package com.tallarel.holiday.addhouse;

import static com.tallarel.holiday.addhouse.AddHouseSteps.click;
import static com.tallarel.holiday.addhouse.AddHouseSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.lease.LeaseDetails;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a described house for lease (SettingLeaseFragment, page 1 of SeetingExchangeAndLease). */
@RunWith(RobolectricTestRunner.class)
public class LeaseTermsTest {

	/**
	 * Recreated before each test. The tests read its stored data and its last requests to check
	 * what the screens sent.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Selects a rental period tab, then types that period's price, and its deposit unless deposit
	 * is null. The tab click must come first: the price and deposit fields show the selected
	 * period's values, as the reopened week tab showing 1800 and 800 proves.
	 */
	private static void price(View page, int tab, String price, String deposit) {
		page.findViewById(tab).performClick();
		((TextView) page.findViewById(R.id.price_ed)).setText(price);
		// A null deposit leaves the field untouched. For the quarter this later shows up as
		// payment "0" in the sent rows.
		if (deposit != null) {
			((TextView) page.findViewById(R.id.deposit_ed)).setText(deposit);
		}
	}

	@Test
	public void setLeaseTermsAndPublish() throws Exception {
		// Each test uses its own owner account, and the returned owner id is passed on to the
		// estate and house helpers.
		String owner = AddHouseSteps.loggedIn(backend, "13800001401");
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖小筑");
		SeetingExchangeAndLease settings = AddHouseSteps.publish(houseid, "西湖小筑", R.id.hire);
		View page = settings.fragment2.getView();
		// Waits for the page's getRentInfo request and for the location field to be filled, so the
		// entries below are made on a loaded page.
		TestSupport.waitUntil("the lease terms loaded", () -> backend.lastRequest("getRentInfo") != null
				&& "杭州市西湖区".length() > 0 && "浙江省杭州市西湖区龙井路1号".equals(text(settings, R.id.location)));
		assertEquals("西湖小筑", text(settings, R.id.setting_hire_title));

		// The five tabs go day, week, month, quarter, year. The stored prices array keeps that
		// order and formats each value with two decimals, so "300" is stored as "300.00".
		price(page, R.id.day, "300", "500");
		price(page, R.id.week, "1800", "800");
		price(page, R.id.month, "6000", "2000");
		price(page, R.id.quarter, "5500", null);
		price(page, R.id.year, "5000", null);
		// online_pay leads to deposittype 1. after sets the check-in time and befor sets the
		// check-out time, each through a time picker. befor_time picks the reserve count 3.
		page.findViewById(R.id.online_pay).performClick();
		page.findViewById(R.id.after).performClick();
		AddHouseSteps.pickTime(15, 0);
		page.findViewById(R.id.befor).performClick();
		AddHouseSteps.pickTime(11, 30);
		page.findViewById(R.id.befor_time).performClick();
		AddHouseSteps.pickNumber(3);
		page.findViewById(R.id.publish).performClick();
		// Publishing moves on to MyHouse, and the stored house is read only after that switch.
		TestSupport.next(MyHouse.class);

		JSONObject house = backend.data.house(houseid);
		// rent becomes 1 once the lease terms are published.
		assertEquals(1, house.optInt("rent"));
		assertEquals("[\"300.00\",\"1800.00\",\"6000.00\",\"5500.00\",\"5000.00\"]", house.getJSONArray("prices").toString());
		assertEquals("15:00", house.optString("checkindate"));
		assertEquals("11:30", house.optString("checkoutdate"));
		assertEquals(1, house.optInt("deposittype"));
		assertEquals(3, house.optInt("reserve"));

		// opened again, the terms show as saved, and publishing again keeps them
		SeetingExchangeAndLease again = AddHouseSteps.reopen(houseid);
		// The lease page is selected with setting_hire before fragment2's view is read. The wait
		// that follows covers the loading of the saved terms.
		click(again, R.id.setting_hire);
		View lease = again.fragment2.getView();
		TestSupport.waitUntil("the saved terms", () -> "15:00".equals(text(lease, R.id.after)));
		assertEquals("11:30", text(lease, R.id.befor));
		assertEquals("3", text(lease, R.id.befor_time));
		assertTrue(((RadioButton) lease.findViewById(R.id.online_pay)).isChecked());
		// Switching to the week tab brings back both saved week values, so the fields are refilled
		// for each period.
		lease.findViewById(R.id.week).performClick();
		assertEquals("1800", text(lease, R.id.price_ed));
		assertEquals("800", text(lease, R.id.deposit_ed));
		// An empty year price drops the year from the request instead of sending it.
		price(lease, R.id.year, "", null);
		lease.findViewById(R.id.publish).performClick();
		TestSupport.next(MyHouse.class);
		// setRentInfo carries its price rows as a JSON string. Parsing that string lets the rows
		// be checked by position, with the week at index 1 carrying renttype "2".
		JSONArray rows = new JSONArray(backend.lastRequest("setRentInfo").get("price"));
		assertEquals("2", rows.getJSONObject(1).getString("renttype"));
		// the year's price cleared is no longer offered; the quarter sends its own payment, not the month's
		assertEquals(4, rows.length());
		assertEquals("0", rows.getJSONObject(3).getString("payment"));
		// The check-in time loaded from the saved terms is sent again unchanged.
		assertEquals("15:00", backend.lastRequest("setRentInfo").get("checkindate"));

		// the lease tab lists it, and its details show its price
		JSONObject listed = AddHouseSteps.call("getRent", "city", "330100", "page", "1").getJSONArray("data").getJSONObject(0);
		// The listing reports the day price, the first of the five, as the house's price.
		assertEquals(houseid, listed.getInt("houseid"));
		assertEquals("300.00", listed.getString("price"));
		// The details screen is launched directly with an int houseID extra and shows the day
		// price with a per-day suffix.
		LeaseDetails details = TestSupport.launch(LeaseDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), LeaseDetails.class).putExtra("houseID", houseid));
		TestSupport.waitUntil("the details", () -> "¥300.00/日".equals(text(details, R.id.this_room_price)));
	}

	/** Sets the two date pickers of the open range dialog (month 1..12) and confirms it. */
	private static void pickRange(int year, int month, int day, int toYear, int toMonth, int toDay) {
		// Works on the latest shown dialog, so it must follow the click that opened the range
		// dialog. DatePicker months are zero-based, hence month - 1: month 10 becomes 9.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((DatePicker) dialog.findViewById(R.id.datepicker_1)).updateDate(year, month - 1, day);
		((DatePicker) dialog.findViewById(R.id.datepicker_2)).updateDate(toYear, toMonth - 1, toDay);
		// Confirming with select_ok applies the range to the row that opened the dialog. The saved
		// periods below show that each row got its own range.
		dialog.findViewById(R.id.select_ok).performClick();
	}

	@Test
	public void setSpecialPeriodPrices() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001402");
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖小筑");
		SeetingExchangeAndLease settings = AddHouseSteps.publish(houseid, "西湖小筑", R.id.hire);
		View page = settings.fragment2.getView();
		page.findViewById(R.id.go_forward_price).performClick();
		SettingSpecialTimePrice prices = TestSupport.next(SettingSpecialTimePrice.class);
		// go_forward_price opened SettingSpecialTimePrice, which fetches existing periods with
		// getRecPrice. Waiting for that request makes the rows added below come after the fetch.
		TestSupport.waitUntil("the special prices loaded", () -> backend.lastRequest("getRecPrice") != null);
		AdapterView<?> rows = (AdapterView<?>) prices.findViewById(R.id.special_time_list);
		// Two add clicks create two empty rows. waitFor then lets the list lay out both children
		// before getChildAt is used.
		click(prices, R.id.add_speial_time);
		click(prices, R.id.add_speial_time);
		AddHouseSteps.waitFor(rows, 2);
		rows.getChildAt(0).findViewById(R.id.special_time_calendar).performClick();
		pickRange(2030, 10, 1, 2030, 10, 7);
		rows.getChildAt(1).findViewById(R.id.special_time_calendar).performClick();
		pickRange(2031, 1, 20, 2031, 1, 27);
		// Waits again for both rows after the range dialogs close, so the price fields typed next
		// belong to laid-out rows.
		AddHouseSteps.waitFor(rows, 2);
		((TextView) rows.getChildAt(0).findViewById(R.id.special_time_single_price)).setText("388");
		((TextView) rows.getChildAt(1).findViewById(R.id.special_time_single_price)).setText("450");
		// Saving finishes the screen. returnResult then hands its result to the settings screen,
		// which refreshes its special_time_price list.
		click(prices, R.id.save);
		TestSupport.waitUntil("the prices saved", prices::isFinishing);
		AddHouseSteps.returnResult(settings, prices);

		// The backend stores each period with zero-padded start and end dates and the price string
		// as typed.
		assertEquals("[{\"sdate\":\"2030-10-01\",\"edate\":\"2030-10-07\",\"price\":\"388\"},"
				+ "{\"sdate\":\"2031-01-20\",\"edate\":\"2031-01-27\",\"price\":\"450\"}]",
				backend.data.house(houseid).getJSONArray("recprice").toString());
		AdapterView<?> shown = (AdapterView<?>) page.findViewById(R.id.special_time_price);
		assertEquals(2, shown.getAdapter().getCount());
		// Each shown row joins its dates with a tilde in befor_and_after_time and puts the price
		// in repetition_text.
		View second = shown.getAdapter().getView(1, null, shown);
		assertEquals("2031-01-20~2031-01-27 450", text(second, R.id.befor_and_after_time) + " " + text(second, R.id.repetition_text));

		// opened again, the saved periods are listed
		page.findViewById(R.id.go_forward_price).performClick();
		SettingSpecialTimePrice again = TestSupport.next(SettingSpecialTimePrice.class);
		AdapterView<?> saved = (AdapterView<?>) again.findViewById(R.id.special_time_list);
		AddHouseSteps.waitFor(saved, 2);
		assertEquals("2030-10-01~2030-10-07", text(saved.getChildAt(0), R.id.date_text));
		assertEquals("450", text(saved.getChildAt(1), R.id.special_time_single_price));
		click(again, R.id.save);
		TestSupport.waitUntil("the prices saved again", again::isFinishing);
		AddHouseSteps.returnResult(settings, again);
		assertEquals(2, shown.getAdapter().getCount());
	}

	@Test
	public void keepSpecialPricesWhileScrollingAndAdding() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001404");
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖小筑");
		// Seeds six saved periods, one for each month 1 to 6, each priced as the month followed by
		// two zeros, so month 3 costs "300". Single-digit months keep the "0" + month date form
		// valid.
		JSONArray saved = new JSONArray();
		for (int month = 1; month <= 6; month++) {
			saved.put(Backend.json("sdate", "2030-0" + month + "-01", "edate", "2030-0" + month + "-05", "price", month + "00"));
		}
		backend.data.house(houseid).put("recprice", saved);
		// Launched directly with houseID as a String extra, whereas LeaseDetails takes an int.
		SettingSpecialTimePrice prices = TestSupport.launch(SettingSpecialTimePrice.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingSpecialTimePrice.class).putExtra("houseID", houseid + ""));
		ListView rows = (ListView) prices.findViewById(R.id.special_time_list);
		// At least two rows must be laid out before scrolling. The scrolling that follows makes
		// the list reuse row views for other positions.
		AddHouseSteps.waitFor(rows, 2);
		// scrolled down and up again, each row keeps writing its own period's price
		rows.scrollListBy(1000);
		rows.scrollListBy(1000);
		TestSupport.waitUntil("the last period shown", () -> rows.getLastVisiblePosition() == 5);
		// The last child is at position 5, the sixth period, so its delete removes that period.
		rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.delete).performClick();
		click(prices, R.id.add_speial_time);
		// After the add, the new row takes position 5, and setSelection brings it into view.
		rows.setSelection(5);
		TestSupport.waitUntil("the new period shown", () -> rows.getLastVisiblePosition() == 5 && rows.getCount() == 6);
		// the new period's row shows no other period's dates or price
		View added = rows.getChildAt(rows.getChildCount() - 1);
		// Joining date and price around a tilde gives just "~" only when both are empty. This
		// shows the reused view kept none of the deleted period's values.
		assertEquals("~", text(added, R.id.date_text) + "~" + text(added, R.id.special_time_single_price));
		added.findViewById(R.id.delete).performClick();
		// Deleting the new row leaves five periods, with position 4 last.
		TestSupport.waitUntil("the new period deleted", () -> rows.getLastVisiblePosition() == 4);
		rows.scrollListBy(-1000);
		rows.scrollListBy(-1000);
		TestSupport.waitUntil("the first period shown", () -> rows.getFirstVisiblePosition() == 0);
		// Saved after scrolling back up. The expected list is the seeded one minus its sixth
		// period, so every remaining row kept its own price through the scrolling.
		click(prices, R.id.save);
		TestSupport.waitUntil("the prices saved", prices::isFinishing);
		saved.remove(5);
		assertEquals(saved.toString(), backend.data.house(houseid).getJSONArray("recprice").toString());
	}

	@Test
	public void setReceptionDates() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001403");
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖小筑");
		// Seeds one saved reception range of type 365, which the lease page lists as its single
		// row before the editor opens.
		backend.data.house(houseid).put("record", new JSONArray("[{\"sdate\":\"2029-1-1\",\"edate\":\"2029-12-31\",\"type\":365}]"));
		SeetingExchangeAndLease settings = AddHouseSteps.publish(houseid, "西湖小筑", R.id.hire);
		View page = settings.fragment2.getView();
		AdapterView<?> shown = (AdapterView<?>) page.findViewById(R.id.reception_time_list);
		TestSupport.waitUntil("the saved dates", () -> shown.getAdapter() != null && shown.getAdapter().getCount() == 1);
		page.findViewById(R.id.open_reception_time).performClick();
		ReceptionTime reception = TestSupport.next(ReceptionTime.class);
		// Choosing all_year and then user_defined leaves custom ranges selected. The saved record
		// below holds no all-year entry.
		click(reception, R.id.all_year);
		click(reception, R.id.user_defined);
		click(reception, R.id.add);
		AdapterView<?> rows = (AdapterView<?>) reception.findViewById(R.id.reception_time);
		AddHouseSteps.waitFor(rows, 1);
		// befor_text opens a date picker for the start, and after_text opens one for the end.
		rows.getChildAt(0).findViewById(R.id.befor_text).performClick();
		AddHouseSteps.pickDate(2030, 5, 1);
		rows.getChildAt(0).findViewById(R.id.after_text).performClick();
		AddHouseSteps.pickDate(2030, 5, 31);
		// date pickers given up leave a new row's dates empty
		click(reception, R.id.add);
		AddHouseSteps.waitFor(rows, 2);
		// Cancelling both pickers leaves the second row without dates, and saving drops such a
		// row, so only the first range is stored.
		rows.getChildAt(1).findViewById(R.id.befor_text).performClick();
		ShadowDialog.getLatestDialog().cancel();
		rows.getChildAt(1).findViewById(R.id.after_text).performClick();
		ShadowDialog.getLatestDialog().cancel();
		assertEquals("", text(rows.getChildAt(1), R.id.befor_time) + text(rows.getChildAt(1), R.id.after_time));
		// The month choice in the repetition dialog stores type 2, replacing the seeded type 365.
		rows.getChildAt(0).findViewById(R.id.repetition).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.month_repetition).performClick();
		click(reception, R.id.save);
		TestSupport.waitUntil("the dates saved", reception::isFinishing);
		AddHouseSteps.returnResult(settings, reception);

		// Reception dates are stored without zero padding, unlike the special prices. The list
		// shows the repetition label followed by a trailing space.
		assertEquals("[{\"sdate\":\"2030-5-1\",\"edate\":\"2030-5-31\",\"type\":2}]",
				backend.data.house(houseid).getJSONArray("record").toString());
		assertEquals(1, shown.getAdapter().getCount());
		View row = shown.getAdapter().getView(0, null, shown);
		assertEquals("2030-5-1~2030-5-31 月重复 ", text(row, R.id.befor_and_after_time) + " " + text(row, R.id.repetition_text));
	}
}

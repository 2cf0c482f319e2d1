/*
 * Publishing a finished house for exchange on SeetingExchangeAndLease's fragment and adding its
 * demands through AddDemand, then checking the rows and requests the backend received. Each test
 * seeds an owner, estate and house with AddHouseSteps and reaches the page with publish; reopen
 * checks that saved terms show again and are sent unchanged. Picker screens (ReceptionTime,
 * AddDemand, SelectLocation) finish with a result that the test hands back to their caller with
 * returnResult. Demand rows land in the R.id.ddddd container: the estate demand first, the range
 * demand second.
 */
package com.tallarel.holiday.addhouse;

import static com.tallarel.holiday.addhouse.AddHouseSteps.click;
import static com.tallarel.holiday.addhouse.AddHouseSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.TimePicker;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.exchange.ExchangeDetails;
import com.tallarel.holiday.home.HomeSteps;
import com.tallarel.holiday.map.MapItemBean;
import com.tallarel.holiday.map.SelectLocation;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Publishing a described house for exchange (ExchangeFragment, page 0) and its demands (AddDemand). */
@RunWith(RobolectricTestRunner.class)
public class ExchangeTermsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// A fresh Backend for every test.
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		// Stopped after every test so the next setUp starts anew.
		backend.stop();
	}

	@Test
	public void setExchangeTermsAndPublish() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001411");
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖小筑");
		// The exchange button of Accomplish leads to the exchange page.
		SeetingExchangeAndLease settings = AddHouseSteps.publish(houseid, "西湖小筑", R.id.exchange);
		View page = settings.fragment.getView();
		// The location shows the address copied from the estate, a sign the terms have loaded.
		TestSupport.waitUntil("the exchange terms loaded",
				() -> "浙江省杭州市西湖区龙井路1号".equals(text(settings, R.id.location)));

		// Two exchange days are stored as exchaneday "2".
		page.findViewById(R.id.setting_exchange_number).performClick();
		AddHouseSteps.pickNumber(2);
		// Choosing week is stored as exrange 2, and pay type 1 as deposittype 1.
		page.findViewById(R.id.week).performClick();
		page.findViewById(R.id.pay_type_radiobutton_1).performClick();
		((TextView) page.findViewById(R.id.server_charge_ed)).setText("80");
		((TextView) page.findViewById(R.id.server_content_ed)).setText("含清洁");
		// The check-in time is stored as "14:30".
		page.findViewById(R.id.after).performClick();
		AddHouseSteps.pickTime(14, 30);
		// Only the start minute and end hour are changed, so the start is stored as 9:05 and only
		// the first three characters of the end, "21:", are checked.
		page.findViewById(R.id.handle_indent_tiem).performClick();
		Dialog window = ShadowDialog.getLatestDialog();
		((TimePicker) window.findViewById(R.id.befor_time)).setMinute(5);
		((TimePicker) window.findViewById(R.id.after_time)).setHour(21);
		window.findViewById(R.id.ok).performClick();
		// All year in ReceptionTime stores a record of type 365.
		page.findViewById(R.id.go_forward_time).performClick();
		ReceptionTime reception = TestSupport.next(ReceptionTime.class);
		click(reception, R.id.all_year);
		click(reception, R.id.save);
		TestSupport.waitUntil("the reception dates saved", reception::isFinishing);
		AddHouseSteps.returnResult(settings, reception);
		page.findViewById(R.id.publish).performClick();
		// Publishing returns to MyHouse.
		TestSupport.next(MyHouse.class);

		JSONObject house = backend.data.house(houseid);
		assertEquals(1, house.optInt("exchange"));
		// The service price is stored with two decimals, "80.00" for the typed 80.
		assertEquals("80.00", house.optString("serviceprice"));
		assertEquals("2", house.optString("exchaneday"));
		assertEquals(1, house.optInt("exchanetype"));
		assertEquals(2, house.optInt("exrange"));
		assertEquals(1, house.optInt("deposittype"));
		assertEquals("14:30 9:05 21:", house.optString("checkindate") + " " + house.optString("orderdisposestime") + " "
				+ house.optString("orderdisposeetime").substring(0, 3));
		assertEquals(365, house.getJSONArray("record").getJSONObject(0).getInt("type"));

		// opened again, the terms show as saved, and publishing again sends them unchanged
		SeetingExchangeAndLease again = AddHouseSteps.reopen(houseid);
		View shown = again.fragment.getView();
		// The saved check-in time showing is the sign the saved terms have loaded.
		TestSupport.waitUntil("the saved terms", () -> "14:30".equals(text(shown, R.id.after)));
		assertEquals("2", text(shown, R.id.setting_exchange_number));
		assertTrue(((RadioButton) shown.findViewById(R.id.exchange_radiobutton_1)).isChecked());
		assertTrue(((RadioButton) shown.findViewById(R.id.pay_type_radiobutton_1)).isChecked());
		shown.findViewById(R.id.publish).performClick();
		TestSupport.next(MyHouse.class);
		// The fields of the last setExchange form must match the first publish.
		Map<String, String> sent = backend.lastRequest("setExchange");
		assertEquals("1", sent.get("excType"));
		assertEquals("2", sent.get("excDate"));
		assertEquals("1", sent.get("deposittype"));
		assertEquals("14:30", sent.get("checkindate"));
		assertEquals("80.00", house.optString("serviceprice"));

		// the exchange tab lists it, and its details show it
		JSONObject listed = AddHouseSteps.call("getExHouse", "city", "330100", "page", "1").getJSONArray("data")
				.getJSONObject(0);
		// The house's estate city is 330100, so the exchange list for that city shows it first.
		assertEquals(houseid, listed.getInt("houseid"));
		// ExchangeDetails takes houseID as an int.
		ExchangeDetails details = TestSupport.launch(ExchangeDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeDetails.class).putExtra("houseID", houseid));
		TestSupport.waitUntil("the details", () -> "西湖小筑".equals(text(details, R.id.exchange_title)));
	}

	/** Sets the two pickers of the open proportion dialog and confirms it. */
	private static void proportion(int my, int other) {
		// number_1 is the owner's share and number_2 the other side's; add_finish confirms.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.number_1)).setValue(my);
		((NumberPicker) dialog.findViewById(R.id.number_2)).setValue(other);
		dialog.findViewById(R.id.add_finish).performClick();
	}

	/** The row of the city picker (SelectLocation) named so, once listed. */
	private static int row(AdapterView<?> list, String name) {
		// The picker fills its list later, so the row is searched for until it appears.
		TestSupport.waitUntil(name + " listed", () -> {
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				if (name.equals(((MapItemBean) list.getAdapter().getItem(i)).name)) {
					return true;
				}
			}
			return false;
		});
		// This loop has no end condition; it stops because the wait above has seen the name, and
		// returns the first matching position.
		for (int i = 0;; i++) {
			if (name.equals(((MapItemBean) list.getAdapter().getItem(i)).name)) {
				return i;
			}
		}
	}

	@Test
	public void addExchangeDemandsByEstateAndByRange() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001412");
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖小筑");
		// The estate the owner wants in exchange, a hotel estate.
		int wanted = AddHouseSteps.estate(backend, owner, "三亚湾", 5);
		SeetingExchangeAndLease settings = AddHouseSteps.publish(houseid, "西湖小筑", R.id.exchange);
		View page = settings.fragment.getView();
		// The getExchange request having arrived shows that the page loaded.
		TestSupport.waitUntil("the exchange terms loaded", () -> backend.lastRequest("getExchange") != null);

		// by estate: the estate tapped, the proportion dialog closed, 完成
		page.findViewById(R.id.add_demand).performClick();
		AddDemand demand = TestSupport.next(AddDemand.class);
		AdapterView<?> estates = (AdapterView<?>) demand.findViewById(R.id.setting_demand_listview);
		// Both seeded estates are listed before the search.
		TestSupport.waitUntil("the estates", () -> estates.getAdapter() != null && estates.getAdapter().getCount() == 2);
		// searched again, and a shown row tapped before the reply
		View shownRow = estates.getChildAt(1);
		// The tap point is taken from a row shown before the search, 5 pixels in from its corner.
		float x = shownRow.getLeft() + 5, y = shownRow.getTop() + 5;
		AddHouseSteps.type(demand, R.id.setting_demand_ed, "三亚");
		((TextView) demand.findViewById(R.id.setting_demand_ed)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		estates.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		estates.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// After the reply only the matching estate is listed, and it is the one picked.
		TestSupport.waitUntil("the estate found", () -> estates.getAdapter().getCount() == 1);
		estates.performItemClick(estates.getAdapter().getView(0, null, estates), 0, 0);
		// Cancelling the proportion dialog keeps the default, saved as own 1 and other 0.
		ShadowDialog.getLatestDialog().cancel();
		click(demand, R.id.add_finish);
		// add_finish finishes AddDemand with its result.
		assertTrue(demand.isFinishing());
		AddHouseSteps.returnResult(settings, demand);

		// by range: a city from the city picker, a layout, dates and a proportion
		page.findViewById(R.id.add_demand).performClick();
		AddDemand range = TestSupport.next(AddDemand.class);
		// scope_exchange switches AddDemand to demands by range.
		click(range, R.id.scope_exchange);
		AdapterView<?> cities = (AdapterView<?>) range.findViewById(R.id.setting_demand_goal_gridview);
		// Cell 2's add_city opens SelectLocation.
		AddHouseSteps.waitFor(cities, 3);
		cities.getChildAt(2).findViewById(R.id.add_city).performClick();
		SelectLocation picker = TestSupport.next(SelectLocation.class);
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.city_list);
		int province = row(list, "浙江省");
		// A province's arrow opens its cities, while tapping a city row picks it.
		list.getAdapter().getView(province, null, list).findViewById(R.id.orientation).performClick();
		int city = row(list, "杭州市");
		list.getAdapter().getView(city, null, list).performClick();
		AddHouseSteps.returnResult(range, picker);
		// The picked city adds a fourth cell, and cell 2 is then selected.
		AddHouseSteps.waitFor(cities, 4);
		cities.getChildAt(2).findViewById(R.id.button).performClick();
		AdapterView<?> layouts = (AdapterView<?>) range.findViewById(R.id.setting_house_type_gridview);
		AddHouseSteps.waitFor(layouts, 1);
		// The first layout is stored as housetype 公寓.
		layouts.getChildAt(0).findViewById(R.id.button).performClick();
		// setting_proportion opens the date dialog first, then the proportion dialog.
		click(range, R.id.setting_proportion);
		Dialog dates = ShadowDialog.getLatestDialog();
		DatePicker from = (DatePicker) dates.findViewById(R.id.datepicker_1);
		// The start picker's default date is today; its month is 0-based, hence the + 1.
		String today = from.getYear() + "-" + (from.getMonth() + 1) + "-" + from.getDayOfMonth();
		((DatePicker) dates.findViewById(R.id.datepicker_2)).updateDate(2030, 6, 10);
		// The end date set was 2030, month 6, day 10, which shows as 2030-7-10.
		dates.findViewById(R.id.select_ok).performClick();
		proportion(2, 1);
		// Confirming the proportion finishes AddDemand.
		assertTrue(range.isFinishing());
		AddHouseSteps.returnResult(settings, range);

		ViewGroup rows = (ViewGroup) page.findViewById(R.id.ddddd);
		// The first row holds the estate demand, the second the range demand.
		assertEquals("三亚湾", text(rows, R.id.estate_Name));
		assertEquals("杭州市", text(rows.getChildAt(1), R.id.location));
		assertEquals(today + "~2030-7-10", text(rows.getChildAt(1), R.id.date));
		page.findViewById(R.id.publish).performClick();
		TestSupport.next(MyHouse.class);
		JSONObject house = backend.data.house(houseid);
		JSONObject appoint = house.getJSONArray("appoint").getJSONObject(0);
		// The estate demand stores the wanted estate's proid as moderid, with a full-width colon
		// between its shares.
		assertEquals(wanted, appoint.getInt("moderid"));
		assertEquals("1：0", appoint.getString("own") + "：" + appoint.getString("other"));
		JSONObject scope = house.getJSONArray("range").getJSONObject(0);
		// The range demand stores the city, layout, a 2:1 proportion and both dates.
		assertEquals("杭州市 公寓 2:1 " + today + " 2030-7-10", scope.getString("addr") + " " + scope.getString("housetype")
				+ " " + scope.getString("own") + ":" + scope.getString("other") + " "
				+ scope.getString("exchangestime") + " " + scope.getString("exchangeetime"));

		// opened again, the demands show and are sent again as they were
		SeetingExchangeAndLease again = AddHouseSteps.reopen(houseid);
		ViewGroup shown = (ViewGroup) again.fragment.getView().findViewById(R.id.ddddd);
		// Demands load after the page opens, so the rows are waited for.
		TestSupport.waitUntil("the demands", () -> shown.getChildCount() > 0);
		TestSupport.settle(backend);
		// Reloading must show just the two saved demands, not duplicates.
		assertEquals(2, shown.getChildCount());
		assertEquals("杭州市", text(shown.getChildAt(1), R.id.location));
		again.fragment.getView().findViewById(R.id.publish).performClick();
		TestSupport.next(MyHouse.class);
		// The range goes as a JSON string field; its moderid is the city code and "my" is the
		// owner's share of 2.
		JSONArray sent = new JSONArray(backend.lastRequest("setExchange").get("range"));
		assertEquals("330100", sent.getJSONObject(0).getString("moderid"));
		assertEquals("2", sent.getJSONObject(0).getString("my"));
	}

	/** The demand's city by the picker's fix (the picker waits for the city's code), then by a street's arrow. */
	@Test
	public void pickDemandCitiesByFixAndByStreet() throws Exception {
		AddHouseSteps.loggedIn(backend, "13800001413");
		// Launched with no extras, straight into the demand screen.
		AddDemand range = TestSupport.launch(AddDemand.class);
		click(range, R.id.scope_exchange);
		AdapterView<?> cities = (AdapterView<?>) range.findViewById(R.id.setting_demand_goal_gridview);
		AddHouseSteps.waitFor(cities, 3);
		cities.getChildAt(2).findViewById(R.id.add_city).performClick();
		SelectLocation gps = TestSupport.next(SelectLocation.class);
		// location_text asks for a fix, which HomeSteps.fix delivers to the picker's location
		// client.
		click(gps, R.id.location_text);
		HomeSteps.fix(gps.mLocationClient, HomeSteps.address("浙江省", "杭州市", "西湖区", 30.25, 120.15));
		TestSupport.waitUntil("the picker to return", gps::isFinishing);
		// The fixed city returns as code 330100.
		assertEquals("330100", shadowOf(gps).getResultIntent().getStringExtra("CityCode"));

		AddHouseSteps.returnResult(range, gps);
		AddHouseSteps.waitFor(cities, 4);
		// The new city took cell 3, whose add_city opens the picker again.
		cities.getChildAt(3).findViewById(R.id.add_city).performClick();
		SelectLocation picker = TestSupport.next(SelectLocation.class);
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.city_list);
		// Each level is opened by its arrow; the street's arrow has no level below, so it picks
		// the street and finishes the picker.
		for (String name : new String[] { "浙江省", "杭州市", "西湖区", "北山街道" }) {
			int position = row(list, name);
			list.getAdapter().getView(position, null, list).findViewById(R.id.orientation).performClick();
		}
		assertTrue(picker.isFinishing());
		// No dialog is left showing after the pick.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The street's own code is returned, not its city's.
		assertEquals("330106001", shadowOf(picker).getResultIntent().getStringExtra("CityCode"));
	}
}

/*
 * Checks the lease detail screen against a fresh backend with a logged-in user, reaching it either
 * from the lease tab's list or by launching it with a houseID extra. Houses come from
 * LeaseSteps.house, comments are added straight to the backend's comment table, and list columns
 * are read with LeaseSteps.column. The tests cover the price shown for the tapped rent type and
 * the booking it leads to, an estate's house list under its three sorts, and the landlord's page.
 */
package com.tallarel.holiday.lease;

import static com.tallarel.holiday.lease.LeaseSteps.column;
import static com.tallarel.holiday.lease.LeaseSteps.house;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.mypage.UserPage;
import com.tallarel.holiday.pay.PayHouseTime;
import com.tallarel.holiday.pay.PaySteps;
import com.tallarel.holiday.ui.XListView;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** A house for lease (LeaseDetails): its details, comments and prices, its estate's houses, its landlord. */
@RunWith(RobolectricTestRunner.class)
public class LeaseDetailsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		LeaseSteps.loggedIn(backend, "13800002201");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Launches with the house's houseid as the houseID extra and waits until lease_title shows its
	 * hosename, so callers get a screen whose details have loaded.
	 */
	private static LeaseDetails open(JSONObject house) {
		LeaseDetails details = TestSupport.launch(LeaseDetails.class, new Intent(RuntimeEnvironment.getApplication(),
				LeaseDetails.class).putExtra("houseID", house.optInt("houseid")));
		TestSupport.waitUntil("the house", () -> house.optString("hosename").equals(text(details, R.id.lease_title)));
		return details;
	}

	private void comment(JSONObject house, int userid, String content, int star, int anonymous, String evatime) {
		// newId gives each comment its own evaluateid; an anonymous value of 1 shows as 匿名用户
		// instead of the user's name, as the first test checks.
		backend.data.table("comment").add(Backend.json("evaluateid", backend.data.newId("comment"), "houseid",
				house.optInt("houseid"), "userid", userid, "content", content, "star", star, "anonymous", anonymous,
				"evatime", evatime));
	}

	private static List<String> titles(ListView list) {
		return column(list, R.id.lease_search_item_title);
	}

	@Test
	public void houseDetailsWithCommentsAndThePriceOfTheTappedRentType() throws Exception {
		int guest = PaySteps.otherUser(backend, "13800002202");
		backend.data.user(String.valueOf(guest)).put("username", "小王");
		// The five prices follow the rent types in order, and a 0.00 type is hidden: here the
		// fourth, quarter_layout, is GONE while the third, month at 2000.00, stays visible.
		JSONObject house = house(backend, 3, "西湖小屋", 100, "prices",
				new JSONArray(Arrays.asList("100.00", "600.00", "2000.00", "0.00", "0.00")), "bedroom", 2, "parlour", 1,
				"toilet", 1, "proaddr", "西湖路1号");
		comment(house, guest, "很干净", 5, 0, "2030-05-05");
		comment(house, guest, "还不错", 4, 1, "2030-05-06");
		View tab = LeaseSteps.leaseTab(TestSupport.launch(HolidayMainActivity.class));
		XListView list = LeaseSteps.list(tab);
		// The lease tab must show just this one house before its row 0 is tapped.
		TestSupport.waitUntil("the list", () -> LeaseSteps.names(list).size() == 1);
		LeaseSteps.tapRow(list, 0);

		LeaseDetails details = TestSupport.next(LeaseDetails.class);
		TestSupport.waitUntil("the first price", () -> "¥100.00/日".equals(text(details, R.id.this_room_price)));
		assertEquals("2室1厅1卫", text(details, R.id.room_details_room_number));
		assertEquals("西湖路1号", text(details, R.id.this_location_text));
		ListView comments = (ListView) details.findViewById(R.id.comment_listciew);
		TestSupport.waitUntil("the comments", () -> comments.getAdapter().getCount() == 2);
		// Comments come newest first by evatime, and the anonymous one shows 匿名用户 in place of the
		// name.
		assertEquals(Arrays.asList("匿名用户：还不错\n2030-05-06", "小王：很干净\n2030-05-05"),
				column(comments, R.id.comment_text));

		click(details, R.id.this_room_price);
		Dialog prices = ShadowDialog.getLatestDialog();
		assertEquals(View.VISIBLE, prices.findViewById(R.id.month_layout).getVisibility());
		assertEquals(View.GONE, prices.findViewById(R.id.quarter_layout).getVisibility());
		// Picking the week row changes the shown price to ¥600.00/周, and the reserve that follows
		// carries dataType 2 for that choice.
		prices.findViewById(R.id.week_layout).performClick();
		assertEquals("¥600.00/周", text(details, R.id.this_room_price));
		click(details, R.id.reserve);
		Intent booking = shadowOf(details).getNextStartedActivity();
		assertEquals(PayHouseTime.class.getName(), booking.getComponent().getClassName());
		assertEquals(2, booking.getIntExtra("dataType", 0));
	}

	@Test
	public void anEstatesHousesByPriceAreaAndCredit() throws Exception {
		backend.data.table("estate").add(Backend.json("proid", 5, "proname", "湖畔花园", "protype", "公寓", "prodec",
				"湖边的小区", "imgurl", ""));
		// Three houses in estate 5 with price and area in different orders, plus one in estate 6
		// that must not count; c has star 5, a has star 3 and b has no comment.
		JSONObject a = house(backend, 5, "甲", 100, "price", "300.00", "acreage", 50);
		house(backend, 5, "乙", 100, "price", "100.00", "acreage", 120);
		JSONObject c = house(backend, 5, "丙", 100, "price", "200.00", "acreage", 80);
		house(backend, 6, "别的小区", 100);
		comment(c, 0, "好", 5, 1, "2030-05-05");
		comment(a, 0, "一般", 3, 1, "2030-05-05");
		click(open(a), R.id.all_house);

		LeaseSearchRelust estate = TestSupport.next(LeaseSearchRelust.class);
		ListView list = (ListView) estate.findViewById(R.id.lease_search_result_listview);
		TestSupport.waitUntil("the estate's houses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		assertEquals("湖畔花园", text(estate, R.id.lease_search_title));
		assertEquals("共3套房", text(estate, R.id.lease_search_house_numner));
		// Price and area sort up (100, 200, 300 gives 乙 丙 甲; 50, 80, 120 gives 甲 丙 乙), while
		// credit sorts down by star (5, 3, then none gives 丙 甲 乙).
		click(estate, R.id.price_sort);
		TestSupport.waitUntil("by price", () -> titles(list).equals(Arrays.asList("乙", "丙", "甲")));
		assertEquals("¥100.00", column(list, R.id.lease_search_item_price).get(0));
		click(estate, R.id.area_sort);
		TestSupport.waitUntil("by area", () -> titles(list).equals(Arrays.asList("甲", "丙", "乙")));
		assertEquals("50㎡", column(list, R.id.lease_search_item_subtitle).get(0));
		click(estate, R.id.credit_sort);
		TestSupport.waitUntil("by credit", () -> titles(list).equals(Arrays.asList("丙", "甲", "乙")));

		// After the credit sort row 0 is 丙, so the details opened must be that house's.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		LeaseDetails third = TestSupport.next(LeaseDetails.class);
		TestSupport.waitUntil("that house", () -> "丙".equals(text(third, R.id.lease_title)));
	}

	@Test
	public void theLandlordsPage() throws Exception {
		int landlord = PaySteps.otherUser(backend, "13800002203");
		// This username is what landlord_name shows after 房东：, and what the landlord's page shows
		// as user_name.
		backend.data.user(String.valueOf(landlord)).put("username", "老周");
		LeaseDetails details = open(house(backend, 1, "老周的房", 100, "userid", landlord));
		assertEquals("房东：老周", text(details, R.id.landlord_name));
		click(details, R.id.landlord_icon);

		UserPage page = TestSupport.next(UserPage.class);
		TestSupport.waitUntil("the landlord's page", () -> "老周".equals(text(page, R.id.user_name)));
	}
}

/*
 * Tests the exchange house details screen and the estate list it opens, against a backend seeded
 * in setUp with a guest, who is logged in, and a landlord who owns house 9 in estate 4.
 * openDetails launches the screen with the ids an exchange row passes, waits for the title and
 * lets pending requests finish, so every test starts from a loaded screen. rows reads a list's
 * texts by asking its adapter for each row's view, so rows outside the visible area count too, and
 * medium picks the shared item of a given type.
 */
package com.tallarel.holiday.exchange;

import static com.tallarel.holiday.order.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.mypage.UserPage;
import com.tallarel.holiday.order.OrderSteps;
import com.tallarel.holiday.pay.PayHouseTime;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMWebPage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An exchange house's details: what they show, the estate's houses, sharing, the landlord. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeDetailsTest {

	private Backend backend;
	private int guest;
	private int landlord;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		// The names matter: the landlord's shows on the details and user pages, and the guest's
		// heads their comment.
		guest = OrderSteps.user(backend, "13800001311", "小陈");
		landlord = OrderSteps.user(backend, "13800001312", "老周");
		OrderSteps.logIn(guest);
		// House 9 is an exchange house with a 500.00 deposit of type 1, tcc 1 and kitchen 0; its
		// single range entry supplies the demand dates shown.
		OrderSteps.house(backend, 9, landlord, "海景房", "exchange", 1, "proid", 4, "proname", "海湾小区", "hosedesc",
				"看海的房子", "serviceprice", "90.00", "deposit", "500.00", "deposittype", 1, "tcc", 1, "kitchen", 0,
				"acreage", "60", "range", new JSONArray().put(Backend.json("own", "1", "other", "2", "housetype", "公寓",
						"exchangestime", "2030-7-1", "exchangeetime", "2030-7-31", "addr", "三亚")));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The details of house 9, as an exchange row opens them, loaded. */
	private ExchangeDetails openDetails() {
		ExchangeDetails details = TestSupport.launch(ExchangeDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeDetails.class).putExtra("houseID", 9)
						.putExtra("proid", "4"));
		TestSupport.waitUntil("the house", () -> "海景房".equals(text(details, R.id.exchange_title)));
		TestSupport.settle(backend);
		return details;
	}

	private static List<String> rows(Activity screen, int list, int text) {
		ListView view = (ListView) screen.findViewById(list);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// getView with no view to reuse builds a fresh row for each position.
			rows.add(text(view.getAdapter().getView(i, null, view), text));
		}
		return rows;
	}

	@Test
	public void exchangeHouseDetailsShowDepositPriceToiletDemandsAndComments() throws Exception {
		// A comment by the guest that is not anonymous, so the guest's name precedes its text.
		backend.data.table("comment").add(Backend.json("evaluateid", 1, "houseid", 9, "userid", guest, "orderNo", "E9",
				"content", "住得很好", "star", 5, "anonymous", 0, "evatime", "2030-08-01 10:00"));
		ExchangeDetails details = openDetails();
		// Deposit type 1 adds the online-payment note after two tabs; tcc 1 and kitchen 0 give the
		// toilet and kitchen texts.
		assertEquals("500.00\t\t在线缴纳", text(details, R.id.cash_pledge));
		assertEquals("有公卫", text(details, R.id.pp_text));
		assertEquals("无厨房", text(details, R.id.kitchen_text));
		assertEquals("老周", text(details, R.id.exchange_landlord_name));
		assertEquals("[2030-7-1～2030-7-31]", rows(details, R.id.exchange_demand_list, R.id.date).toString());
		assertEquals("[小陈：住得很好\n2030-08-01 10:00]",
				rows(details, R.id.exchange_comment_listciew, R.id.comment_text).toString());

		// Reserve starts PayHouseTime for a result, passing the service price and the house id as
		// strings.
		details.findViewById(R.id.reserve).performClick();
		Intent reserve = shadowOf(details).getNextStartedActivityForResult().intent;
		assertEquals(PayHouseTime.class.getName(), reserve.getComponent().getClassName());
		assertEquals("90.00", reserve.getStringExtra("price"));
		assertEquals("9", reserve.getStringExtra("houseID"));
	}

	@Test
	public void estateExchangeHousesSortedByPriceAreaAndCredit() throws Exception {
		backend.data.table("estate").add(Backend.json("proid", 4, "proname", "海湾小区", "protype", "公寓", "prodec",
				"海边的小区", "imgurl", ""));
		// Houses 9 to 11 are exchange houses of estate 4, while house 12 is only for rent and must
		// not be listed, so the count is 3.
		OrderSteps.house(backend, 10, landlord, "山景房", "exchange", 1, "proid", 4, "serviceprice", "70.00", "acreage",
				"90", "bedroom", "3");
		OrderSteps.house(backend, 11, landlord, "园景房", "exchange", 1, "proid", 4, "serviceprice", "120.00",
				"acreage", "40");
		OrderSteps.house(backend, 12, landlord, "只租房", "rent", 1, "proid", 4);
		// Stars per house: 9 has 3, 10 has 2, and 11 has 5 and 4, an average of 4.5.
		for (int[] comment : new int[][] {{9, 3}, {10, 2}, {11, 5}, {11, 4}}) {
			backend.data.table("comment").add(Backend.json("houseid", comment[0], "star", comment[1]));
		}
		ExchangeDetails details = openDetails();
		details.findViewById(R.id.all_house).performClick();
		ExchangeEstate estate = TestSupport.next(ExchangeEstate.class);
		TestSupport.waitUntil("the estate's houses", () -> "共3套房".equals(text(estate, R.id.lease_search_house_numner)));
		assertEquals("海湾小区", text(estate, R.id.lease_search_title));
		// Before any sort the houses come in id order.
		assertEquals("[海景房, 山景房, 园景房]", titles(estate));

		estate.findViewById(R.id.price_sort).performClick();
		// By service price: 70.00, 90.00, 120.00.
		TestSupport.waitUntil("cheapest first", () -> "[山景房, 海景房, 园景房]".equals(titles(estate)));
		estate.findViewById(R.id.area_sort).performClick();
		// By area 90, 60, 40 the order happens to match the price order, so the request's orderBay
		// value is also checked to tell the two sorts apart.
		TestSupport.waitUntil("largest first", () -> "[山景房, 海景房, 园景房]".equals(titles(estate))
				&& "Acreage".equals(backend.lastRequest("getProExHouse").get("orderBay")));
		estate.findViewById(R.id.credit_sort).performClick();
		// By rating: 4.5, 3, 2.
		TestSupport.waitUntil("best rated first", () -> "[园景房, 海景房, 山景房]".equals(titles(estate)));
		assertEquals("Credit", backend.lastRequest("getProExHouse").get("orderBay"));
	}

	private static String titles(Activity estate) {
		return rows(estate, R.id.lease_search_result_listview, R.id.lease_search_item_title).toString();
	}

	@Test
	public void shareExchangeHouse() {
		ExchangeDetails details = openDetails();
		details.findViewById(R.id.excahnge_share).performClick();
		// Lets the work started by the share click finish before the share service is read.
		TestSupport.settle(backend);
		// Fetched with the descriptor the screen uses, so this is the service the click filled in.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		// The shared text is the house description; the circle share item carries the title and a
		// loaded image.
		assertEquals("看海的房子", share.getShareContent());
		assertEquals("http://www.app.example/", medium(share, UMWebPage.class).getUrl());
		CircleShareContent circle = medium(share, CircleShareContent.class);
		assertEquals("海景房", circle.getTitle());
		assertNotNull(circle.getShareImage().getBitmap());
	}

	/**
	 * Returns the first shared media object of the given type and fails the test when there is
	 * none.
	 */
	private static <T extends UMediaObject> T medium(UMSocialService share, Class<T> type) {
		for (UMediaObject media : share.getShareMedia()) {
			if (type.isInstance(media)) {
				return type.cast(media);
			}
		}
		throw new AssertionError("nothing shared as " + type.getSimpleName());
	}

	@Test
	public void landlordIconOpensLandlordPage() {
		// The landlord's icon opens their UserPage, which must load and show the landlord's name.
		openDetails().findViewById(R.id.exchange_landlord_icon).performClick();
		UserPage page = TestSupport.next(UserPage.class);
		TestSupport.waitUntil("the landlord's page", () -> "老周".equals(text(page, R.id.user_name)));
	}
}

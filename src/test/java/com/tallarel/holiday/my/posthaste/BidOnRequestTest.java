/*
 * Exercises the rush-rental request list, reached from the my tab, and bidding on a request.
 * Requests are rows in the seek table, listed newest first, ten to a page, with pull-down refresh
 * and pull-up for more. The user withdraws their own request, then bids one of their twelve
 * houses, picked from a second paged list, on another user's request. Every count from
 * AccountSteps.rows includes two rows that are not data, hence the + 2 in each wait. The bid is
 * read back from the bids array stored on the seek row.
 */
package com.tallarel.holiday.my.posthaste;

import static com.tallarel.holiday.my.balance.AccountSteps.rowText;
import static com.tallarel.holiday.my.balance.AccountSteps.rows;
import static com.tallarel.holiday.my.balance.AccountSteps.shownRow;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.balance.AccountSteps;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BidOnRequestTest {

	/**
	 * One backend per test, started in setUp and stopped in tearDown.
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

	/** An open request, as lease.PosthasteLease publishes it. */
	private void seek(int userid, String cityname) {
		// newId gives each call a later id, so later requests are newer. Every other field is
		// fixed, and status 1 marks the request as open.
		backend.data.table("seek").add(Backend.json("seekrentid", backend.data.newId("seek"), "userid", userid,
				"citycode", 330100, "cityname", cityname, "checkin", "2030-5-1", "checkout", "2030-5-3", "roomnumber",
				"2", "sprice", "300", "eprice", "500", "protype", "2", "roomtype", "1", "ctime", "2030-4-1", "status", 1));
	}

	@Test
	public void bidOnRushRentalRequestFromMypage() throws Exception {
		int me = Integer.parseInt(PaySteps.loggedInUser(backend, "13800001651", "0.00"));
		int other = PaySteps.otherUser(backend, "13800001652");
		for (int i = 1; i <= 12; i++) {
			// Houses 1 to 12 of the user: more than one page of the house list.
			backend.data.table("house").add(Backend.json("houseid", i, "userid", me, "hosename", "我的别墅" + i,
					"housetype", 2, "status", 1));
		}
		seek(other, "杭州市");
		// This request is added after the other user's, so it is the newer one and lists first, as
		// the row 1 check shows.
		seek(me, "宁波市");
		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		main.findViewById(R.id.layout_5).performClick();
		// navigation_5 on the my tab opens CompetitiveTender.
		main.findViewById(R.id.navigation_5).performClick();
		CompetitiveTender tender = TestSupport.next(CompetitiveTender.class);
		ListView requests = (ListView) tender.findViewById(R.id.competitive_list);
		TestSupport.waitUntil("the open requests", () -> rows(requests) == 2 + 2);
		assertEquals("宁波市", rowText(requests, 1, R.id.address));
		// Row 2 is the other user's request, and the asserted text is what its protype of 2 is
		// shown as.
		assertEquals("别墅", rowText(requests, 2, R.id.estate_type));

		for (int i = 0; i < 10; i++) {
			seek(other, "上海市");
		}
		// The downward pull refreshes from the first page, which now holds the ten newest
		// requests, all the ones just added.
		AccountSteps.pull(requests, 400);
		TestSupport.waitUntil("the newest requests after a refresh", () -> rows(requests) == 10 + 2);
		// Selecting the last request row brings the end of the list into view, so the upward pull
		// asks for more.
		requests.setSelection(rows(requests) - 2);
		AccountSteps.pull(requests, -400);
		// The second page adds the two older requests, mine and then the other user's, making 12.
		TestSupport.waitUntil("the older requests after more", () -> rows(requests) == 12 + 2);
		// withdrawing my own request removes its row
		assertEquals("宁波市", rowText(requests, 11, R.id.address));
		// Abandon on my own request sets its status to 0 in the backend and removes the row, so
		// the other user's request moves up to row 11.
		shownRow(requests, 11).findViewById(R.id.abandon).performClick();
		TestSupport.waitUntil("my request gone", () -> rows(requests) == 11 + 2);
		assertEquals(0, backend.data.find("seek", "cityname", "宁波市").optInt("status"));

		// Row 11 is now the other user's request. Its tender button opens StayHouseInfo, where a
		// house is chosen for the bid.
		requests.performItemClick(shownRow(requests, 11), 11, 11);
		shownRow(requests, 11).findViewById(R.id.tender).performClick();
		StayHouseInfo houses = TestSupport.next(StayHouseInfo.class);
		ListView mine = (ListView) houses.findViewById(R.id.house_list);
		// The houses load ten to a page, like the requests.
		TestSupport.waitUntil("my houses", () -> rows(mine) == 10 + 2);
		// scrolled to my last house, pulled up for more
		mine.setSelection(rows(mine) - 2);
		AccountSteps.pull(mine, -400);
		TestSupport.waitUntil("my other houses", () -> rows(mine) == 12 + 2);
		// Row 12 is the last house loaded, the one with houseid 12 in the check below.
		AccountSteps.tapRow(mine, 12);
		// A price of 0 is refused with a toast, so the row is tapped again for another dialog
		// before the real price.
		bid("0");
		TestSupport.waitUntil("the stand-in's msg", () -> "请输入正确的价格".equals(ShadowToast.getTextOfLatestToast()));
		AccountSteps.tapRow(mine, 12);
		bid("380");
		// The house screen closes once the bid is accepted.
		TestSupport.waitUntil("the bid", houses::isFinishing);

		// The bid sits on the other user's request. The price of 380 is stored as 380.00.
		JSONObject bid = backend.data.find("seek", "cityname", "杭州市").getJSONArray("bids").getJSONObject(0);
		assertEquals(12, bid.optInt("houseid"));
		assertEquals("380.00", bid.optString("price"));
	}

	/** A pull up right after the bid list opens brings the next page of requests. */
	@Test
	public void moreRushRentalRequestsOnFirstPullUp() throws Exception {
		// Here only the other user's twelve requests exist.
		PaySteps.loggedInUser(backend, "13800001653", "0.00");
		int other = PaySteps.otherUser(backend, "13800001654");
		for (int i = 0; i < 12; i++) {
			seek(other, "上海市");
		}
		CompetitiveTender tender = TestSupport.launch(CompetitiveTender.class);
		ListView requests = (ListView) tender.findViewById(R.id.competitive_list);
		// Opened directly with twelve requests, the first page shows ten.
		TestSupport.waitUntil("the first requests", () -> rows(requests) == 10 + 2);
		requests.setSelection(rows(requests) - 2);
		// The first upward pull after opening loads the remaining two.
		AccountSteps.pull(requests, -400);
		TestSupport.waitUntil("the older requests after more", () -> rows(requests) == 12 + 2);
	}

	private static void bid(String price) {
		// dialogWith finds the open dialog that holds a confirm view. The price is typed into that
		// dialog before it is confirmed.
		Dialog dialog = AccountSteps.dialogWith(R.id.confirm);
		((TextView) dialog.findViewById(R.id.price)).setText(price);
		dialog.findViewById(R.id.confirm).performClick();
	}
}

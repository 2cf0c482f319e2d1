/*
 * Checks that the my tab of the main screen refreshes its summary after a card is bought on other
 * screens. The main activity is built through an ActivityController, so its lifecycle can be
 * driven by hand while BusinessCardDetails and BuyCard are launched on top. The tab first shows
 * the starting balance and nights. After the purchase, the controller replays a return to the
 * screen and the tab shows the new balance, nights and card count.
 */
package com.tallarel.holiday.my.mypage;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Gallery;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.businessCard.BusinessCardDetails;
import com.tallarel.holiday.my.businessCard.BuyCard;
import com.tallarel.holiday.my.exchange.CardSteps;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** My summary on the my page (Mypage, tab 4): the balance, the nights and the cards, as bought and paid, when
 * the main screen comes back by Back. */
@RunWith(RobolectricTestRunner.class)
public class MySummaryTest {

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

	@Test
	public void mySummaryShowsCardBoughtAndNewBalanceBesideAnOldCard() throws Exception {
		String me = PaySteps.loggedInUser(backend, "13800001771", "500.00");
		int seller = PaySteps.otherUser(backend, "13800001772");
		// Seller 0 and five nights: this old card makes the starting night total 5.
		CardSteps.holding(backend, Integer.parseInt(me), 0, "老房卡", 5, "2030-12-31");
		int promise = CardSteps.card(backend, seller, "西湖别墅卡", 10, 2, 1, 330106, "2030-1-1", "2030-12-31");
		// The details screen is opened with rentcardid 5. Buying this card should take its
		// rentprice of 240.00 from the balance and add its balance of 3 nights.
		backend.data.table("rentcard").add(Backend.json("rentcardid", "5", "userid", seller, "promiseid", promise,
				"cardname", "西湖房卡", "cardimg", "", "cardtype", 1, "renttype", 1, "balance", "3", "rentprice", "240.00",
				"teetype", 2, "vstime", "2030-1-1", "vetime", "2030-12-31", "houses", new JSONArray()));
		// setup() takes the activity through create, start and resume. The controller is kept so
		// the return by Back can be replayed later.
		ActivityController<HolidayMainActivity> controller = Robolectric.buildActivity(HolidayMainActivity.class).setup();
		HolidayMainActivity main = controller.get();
		// layout_5 switches to the my tab, whose balance_text and room_text are read below.
		main.findViewById(R.id.layout_5).performClick();
		TestSupport.waitUntil("my balance", () -> "500.00".equals(text(main, R.id.balance_text)));
		TestSupport.waitUntil("my nights", () -> "5".equals(text(main, R.id.room_text)));

		BusinessCardDetails details = TestSupport.launch(BusinessCardDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessCardDetails.class).putExtra("rentcardid", "5"));
		TestSupport.waitUntil("the card", () -> "西湖房卡".equals(text(details, R.id.card_name)));
		click(details, R.id.reserve);
		BuyCard buy = TestSupport.next(BuyCard.class);
		click(buy, R.id.buy);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the payment", buy::isFinishing);

		// pause, stop, restart, resume is the lifecycle of coming back by Back, and the tab
		// reloads its summary on that path.
		controller.pause().stop().restart().resume();
		// 500.00 less the 240.00 price is 260.00.
		TestSupport.waitUntil("my new balance", () -> "260.00".equals(text(main, R.id.balance_text)));
		// The old card's 5 nights plus the bought card's 3 make 8.
		TestSupport.waitUntil("my nights", () -> "8".equals(text(main, R.id.room_text)));
		// Two cards in the gallery: the old one and the one just bought.
		assertEquals(2, ((Gallery) main.findViewById(R.id.my_gallery)).getAdapter().getCount());
	}
}

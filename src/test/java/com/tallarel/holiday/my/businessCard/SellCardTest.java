/*
 * One test with two users. The seller owns two cards: a house card with 5 nights tied to
 * commitment 3, and a card of type 2 with no commitment. The seller lists three nights of the
 * first card for sale in parts. The buyer, logged in by rewriting the stored user id, then sees
 * the listing in the market, and the buyer's own empty sell screen starts nothing. The seller is
 * logged in second, and the first screens are expected to run as the seller.
 */
package com.tallarel.holiday.my.businessCard;

import static com.tallarel.holiday.my.balance.AccountSteps.rowText;
import static com.tallarel.holiday.my.balance.AccountSteps.rows;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SellCardTest {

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
	public void sellMyCardInPartsFromCardStore() throws Exception {
		String buyer = PaySteps.loggedInUser(backend, "13800001642", "0.00");
		int me = Integer.parseInt(PaySteps.loggedInUser(backend, "13800001641", "0.00"));
		// House 1 and commitment 3 give card 1 its commitment, which the listing shows as its
		// guarantee type. Card 2 has promiseid 0.
		backend.data.table("house").add(Backend.json("houseid", 1, "userid", me, "city", 330106, "status", 1));
		backend.data.table("promise").add(Backend.json("promiseid", 3, "userid", me, "houseid", 1, "teetype", 1));
		backend.data.table("card").add(Backend.json("cardid", 1, "userid", me, "cardtype", 1, "roomcount", 5,
				"cardname", "西湖房卡", "cardimg", "", "promiseid", 3, "validityetime", "2030-12-31"));
		backend.data.table("card").add(Backend.json("cardid", 2, "userid", me, "cardtype", 2, "roomcount", 800,
				"cardname", "消费卡", "cardimg", "", "promiseid", 0, "validityetime", "2030-6-30"));
		click(TestSupport.launch(Card_Store.class), R.id.selling_card);
		MyCard sell = TestSupport.next(MyCard.class);
		TestSupport.waitUntil("my first card", () -> "西湖房卡".equals(text(sell, R.id.my_card_name)));
		Gallery gallery = (Gallery) sell.findViewById(R.id.my_gallery);
		// Moving the gallery selection forward and back checks that the name follows the selected
		// card, and leaves card 1 selected for the sale.
		gallery.setSelection(1);
		TestSupport.waitUntil("my second card", () -> "消费卡".equals(text(sell, R.id.my_card_name)));
		gallery.setSelection(0);
		TestSupport.waitUntil("my first card again", () -> "西湖房卡".equals(text(sell, R.id.my_card_name)));
		// only the panel of the card shown
		assertEquals(View.VISIBLE, sell.findViewById(R.id.card_type_1).getVisibility());
		assertEquals(View.GONE, sell.findViewById(R.id.card_type_2).getVisibility());

		// sell_type_2 picks selling in parts, which takes a count and a unit price.
		click(sell, R.id.sell_type_2);
		type(sell, R.id.sell_house_time_number, "6");
		type(sell, R.id.unit_price, "120");
		click(sell, R.id.sell);
		// Six is more than the 5 nights the card holds, so the sale is refused with a toast and no
		// new screen opens.
		TestSupport.waitUntil("the stand-in's msg", () -> "请输入正确的出售数量".equals(ShadowToast.getTextOfLatestToast()));
		// Three of five is accepted, and the manage screen lists it.
		type(sell, R.id.sell_house_time_number, "3");
		click(sell, R.id.sell);
		SellingManage manage = TestSupport.next(SellingManage.class);
		ListView mine = (ListView) manage.findViewById(R.id.selling_manage_listview);
		TestSupport.waitUntil("my listing", () -> rows(mine) == 1);
		assertEquals("3个房晚", rowText(mine, 0, R.id.house_time));
		assertEquals("120.00元(零卖)", rowText(mine, 0, R.id.price));
		assertEquals("现金担保", rowText(mine, 0, R.id.commitment_type));
		// 5 − 3 = 2 nights stay on card 1 in the backend.
		assertEquals(2, backend.data.find("card", "cardid", 1).optInt("roomcount"));

		// another user finds it in the market
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit().putString("userID", buyer).commit();
		ListView market = (ListView) TestSupport.launch(Card_Store.class).findViewById(R.id.card_store_listview);
		TestSupport.waitUntil("the listing in the market", () -> rows(market) == 1);
		assertEquals("西湖房卡", rowText(market, 0, R.id.card_name));
		// The market row shows the card's validity end.
		assertEquals("2030-12-31到期", rowText(market, 0, R.id.validity));

		// the buyer has no card: sell does nothing
		MyCard none = TestSupport.launch(MyCard.class);
		// The buyer holds no cards, so the gallery's adapter is empty.
		TestSupport.waitUntil("no cards", () -> ((Gallery) none.findViewById(R.id.my_gallery)).getAdapter().isEmpty());
		click(none, R.id.sell);
		// A null from follow is taken to mean that the sell click started no screen.
		assertEquals(null, TestSupport.follow());
	}
}

/*
 * One test opens a listed card's details by its id, reserves it, and buys all 3 left on the buy
 * screen with the pay password. It then checks the backend: the buyer's balance, a new card owned
 * by the buyer with the bought count, and the listing's count down to zero.
 */
package com.tallarel.holiday.my.businessCard;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyCardTest {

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
	public void buyListedCardFromBalance() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001031", "500.00");
		int seller = PaySteps.otherUser(backend, "13800001032");
		// Another user lists the card with 3 left and a rentprice of 240.00. The details screen is
		// opened with the same rentcardid as its extra.
		backend.data.table("rentcard").add(Backend.json("rentcardid", "5", "userid", seller, "cardname", "西湖房卡",
				"cardimg", "", "cardtype", 1, "cardtypes", "住宿券", "renttype", 1, "balance", "3", "rentprice",
				"240.00", "price", "80.00", "teetype", 1, "issuer", "西湖花园", "vstime", "2030-1-1", "vetime",
				"2030-12-31", "houses", new JSONArray()));

		BusinessCardDetails details = TestSupport.launch(BusinessCardDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), BusinessCardDetails.class).putExtra("rentcardid", "5"));
		TestSupport.waitUntil("the card", () -> "西湖房卡".equals(text(details, R.id.card_name)));
		click(details, R.id.reserve);
		BuyCard buy = TestSupport.next(BuyCard.class);
		// The buy screen shows the listing's balance field as the count on offer.
		assertEquals("3", text(buy, R.id.card_balance));
		click(buy, R.id.buy);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the payment", buy::isFinishing);

		// The price is read after the screen is finishing; its views still hold the text.
		assertEquals("¥240.00", text(buy, R.id.buy_price));
		// 500.00 − 240.00 = 260.00.
		assertEquals("260.00", backend.data.user(id).optString("balance"));
		JSONObject card = backend.data.find("card", "userid", id);
		assertEquals("西湖房卡", card.optString("cardname"));
		// The buyer's card gets all 3 nights, and the listing's balance drops to the string 0.
		assertEquals(3, card.optInt("roomcount"));
		assertEquals("0", backend.data.find("rentcard", "rentcardid", "5").optString("balance"));
	}
}

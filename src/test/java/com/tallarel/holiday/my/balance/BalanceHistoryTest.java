/*
 * One test runs against a backend started fresh for it. It books a top-up for the user, buys a
 * card on the BuyCard screen paying from the balance, then opens the history from Balance. It
 * checks both entries in order with their text and icon, and finally opens each entry's details.
 * The 500 top-up covers the 240.00 price, since the user starts at 0.00.
 */
package com.tallarel.holiday.my.balance;

import static com.tallarel.holiday.my.balance.AccountSteps.rowText;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.businessCard.BuyCard;
import com.tallarel.holiday.pay.PaySteps;

import java.math.BigDecimal;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BalanceHistoryTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A top-up and a payment from the balance are listed, newest first, with their amount and kind, and open. */
	@Test
	public void seeBalanceHistoryFromBalance() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001601", "0.00");
		// The top-up is written straight into the backend data before any screen runs, so it is
		// the older of the two entries.
		backend.data.book(backend.data.user(id), new BigDecimal("500"), "余额充值");
		int seller = PaySteps.otherUser(backend, "13800001602");
		// Another user lists one card with 2 left at 240.00. The buy screen is started with the
		// same id and count as extras.
		backend.data.table("rentcard").add(Backend.json("rentcardid", "7", "userid", seller, "cardname", "西湖房卡",
				"cardtype", 1, "renttype", 1, "balance", "2", "rentprice", "240.00", "houses", new JSONArray()));
		BuyCard buy = TestSupport.launch(BuyCard.class, new Intent(RuntimeEnvironment.getApplication(), BuyCard.class)
				.putExtra("rentcardid", "7").putExtra("balance", "2"));
		click(buy, R.id.buy);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the payment", buy::isFinishing);

		// The history is opened only after the buy screen is finishing, so the payment is already
		// in place.
		click(TestSupport.launch(Balance.class), R.id.detail);
		Detail detail = TestSupport.next(Detail.class);
		ListView list = (ListView) detail.findViewById(R.id.detail_list);
		// Exactly two rows are expected: row 0 is the payment made last, row 1 the earlier top-up.
		TestSupport.waitUntil("the history", () -> AccountSteps.rows(list) == 2);
		assertEquals("支付订单C1-240.00", rowText(list, 0, R.id.datails_text));
		assertEquals("余额充值+500.00", rowText(list, 1, R.id.datails_text));
		// one meaning of the type: money out has the withdrawal's icon, money in the top-up's
		assertEquals(R.drawable.drawings, iconOf(list, 0));
		assertEquals(R.drawable.top_up, iconOf(list, 1));

		AccountSteps.tapRow(list, 0);
		DetailsDetails payment = TestSupport.next(DetailsDetails.class);
		// The details screen fills its fields after it starts, so the test waits on the signed
		// amount before reading the other fields.
		TestSupport.waitUntil("the payment's details", () -> "-240.00".equals(text(payment, R.id.income_and_expenses)));
		assertEquals("消费", text(payment, R.id.type));
		assertEquals("支付订单C1", text(payment, R.id.details));
		AccountSteps.tapRow(list, 1);
		DetailsDetails topUp = TestSupport.next(DetailsDetails.class);
		TestSupport.waitUntil("the top-up's details", () -> "+500.00".equals(text(topUp, R.id.income_and_expenses)));
		assertEquals("获取", text(topUp, R.id.type));
	}

	/**
	 * Reads which drawable resource the row icon's background was created from, through its
	 * Robolectric shadow. The check therefore compares resource ids, not pixels.
	 */
	private static int iconOf(ListView list, int position) {
		return shadowOf(list.getAdapter().getView(position, null, list).findViewById(R.id.image_type).getBackground())
				.getCreatedFromResId();
	}
}

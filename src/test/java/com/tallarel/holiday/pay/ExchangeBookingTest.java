/*
 * Books the exchange house 9 through its details screen, its time screen and the cash screen. The
 * test checks that online payment leaves the order unpaid and the balance unchanged, while paying
 * from the balance marks the order paid and takes the money. The backend is started fresh for each
 * test and stopped afterwards. The order row is fetched once and then checked as later payments
 * change it.
 */
package com.tallarel.holiday.pay;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.exchange.ExchangeDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ExchangeBookingTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Online payment is billing and stays unpaid; the balance pays the order; a second booking keeps the nightly price. */
	@Test
	public void reserveExchangeHouseOnlineStaysUnpaidBalancePays() throws Exception {
		// The logged-in guest starts with a balance of 500.00.
		String id = PaySteps.loggedInUser(backend, "13800001011", "500.00");
		int landlord = PaySteps.otherUser(backend, "13800001012");
		// The service price of 80.00 is the nightly price for exchange bookings.
		backend.data.table("house").add(Backend.json("exchange", 1, "houseid", 9, "proid", 4, "hosename", "海景房", "proname",
				"海湾小区", "hosedesc", "看海的房子", "serviceprice", "80.00", "imgurl", "", "userid", landlord));

		ExchangeDetails details = TestSupport.launch(ExchangeDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeDetails.class).putExtra("houseID", 9));
		TestSupport.waitUntil("the house", () -> "海景房".equals(text(details, R.id.exchange_title)));
		click(details, R.id.reserve);
		PayHouseTime time = TestSupport.next(PayHouseTime.class);
		assertEquals("¥80.00/晚", text(time, R.id.unit_price));
		PaySteps.pickDate(time, R.id.check_in_time, 2030, 6, 1);
		PaySteps.pickDate(time, R.id.check_out_time, 2030, 6, 3);
		// June 1 to June 3 is 2 nights at 80.00, which gives 160.00.
		TestSupport.waitUntil("the cost of 2 nights", () -> "¥160.00".equals(text(time, R.id.total_price)));
		click(time, R.id.submit);
		PaySteps.returnResult(details, time);

		PayCash cash = TestSupport.next(PayCash.class);
		assertEquals("¥160.00", text(cash, R.id.order_price));
		// The order is stored when the cash screen opens, before any payment.
		JSONObject order = backend.data.find("exorder", "userid", id);
		click(cash, R.id.online_pay);
		// The online path stores nothing as paid: paystatus stays 0, the balance stays 500.00 and
		// the screen stays open.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
		assertFalse(cash.isFinishing());
		assertEquals(0, order.optInt("paystatus"));
		assertEquals("500.00", backend.data.user(id).optString("balance"));

		click(cash, R.id.yue_pay);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the payment", cash::isFinishing);
		// Paying from the balance sends the order's number to orderExSynNot.
		assertEquals(order.optString("orderNo"), backend.lastRequest("orderExSynNot").get("orderNo"));
		assertEquals(1, order.optInt("paystatus"));
		// 500.00 minus 160.00 leaves 340.00.
		assertEquals("340.00", backend.data.user(id).optString("balance"));

		// A second reservation still shows the 80.00 nightly price.
		click(details, R.id.reserve);
		assertEquals("¥80.00/晚", text(TestSupport.next(PayHouseTime.class), R.id.unit_price));
	}
}

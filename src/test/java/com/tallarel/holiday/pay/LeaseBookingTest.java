/*
 * Books the lease house 7 through its details screen, its time screen and the cash screen, then
 * pays from the balance with the pay password. The test checks the success toast, the lowered
 * balance, and the order row, found by the number sent to orderSynNot, with its start date and
 * paid state. The backend is started fresh for each test and stopped afterwards.
 */
package com.tallarel.holiday.pay;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.lease.LeaseDetails;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LeaseBookingTest {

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
	public void reserveLeaseHouseAndPayFromBalance() throws Exception {
		// The logged-in guest starts with a balance of 500.00.
		String id = PaySteps.loggedInUser(backend, "13800001001", "500.00");
		int landlord = PaySteps.otherUser(backend, "13800001002");
		backend.data.table("house").add(Backend.json("rent", 1, "houseid", 7, "proid", 3, "hosename", "西湖小屋", "proname",
				"西湖花园", "hosedesc", "湖边两室一厅", "price", "100.00", "imgurl", "", "userid", landlord));

		LeaseDetails lease = TestSupport.launch(LeaseDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), LeaseDetails.class).putExtra("houseID", 7));
		// The details screen shows the house's 100.00 price per day once it has loaded.
		TestSupport.waitUntil("the house", () -> "¥100.00/日".equals(text(lease, R.id.this_room_price)));
		click(lease, R.id.reserve);
		PayHouseTime time = TestSupport.next(PayHouseTime.class);
		PaySteps.pickDate(time, R.id.check_in_time, 2030, 5, 1);
		PaySteps.pickDate(time, R.id.check_out_time, 2030, 5, 4);
		// May 1 to May 4 is 3 nights at 100.00, which gives 300.00.
		TestSupport.waitUntil("the cost of 3 nights", () -> "¥300.00".equals(text(time, R.id.total_price)));
		click(time, R.id.submit);
		// Passes the time screen's result back to the details screen, which then opens PayCash.
		PaySteps.returnResult(lease, time);

		PayCash cash = TestSupport.next(PayCash.class);
		assertEquals("¥300.00", text(cash, R.id.order_price));
		assertEquals("西湖小屋", text(cash, R.id.order_name));
		click(cash, R.id.yue_pay);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the payment", cash::isFinishing);

		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		// 500.00 minus 300.00 leaves 200.00.
		assertEquals("200.00", backend.data.user(id).optString("balance"));
		// The order is found by the number the payment sent to orderSynNot.
		JSONObject order = backend.data.find("rentorder", "orderNo", backend.lastRequest("orderSynNot").get("orderNo"));
		// The start date is stored without zero padding.
		assertEquals("2030-5-1", order.optString("stime"));
		assertEquals(1, order.optInt("paystatus"));
	}
}

/*
 * One test types 100 on the top-up screen and pays online, then checks the backend. A recharge
 * record for the user is stored at 100.00 with paystatus 0, the balance stays 50.00, and the
 * screen stays open after the toast.
 */
package com.tallarel.holiday.my.balance;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopUpTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Paying a top-up online is billing: it stays unpaid and the balance stays as it was. */
	@Test
	public void topUpOnlineStaysUnpaid() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001021", "50.00");
		Balance balance = TestSupport.launch(Balance.class);
		// The expected text has the currency sign and two spaces before the amount, so a change in
		// the screen's number format fails this wait.
		TestSupport.waitUntil("the balance", () -> "¥  50.00".equals(text(balance, R.id.balance_number)));
		click(balance, R.id.top_up);
		Top_Up topUp = TestSupport.next(Top_Up.class);
		type(topUp, R.id.top_up_ed, "100");
		click(topUp, R.id.top_up_pay);
		// The toast marks that the online payment ended without completing. The screen must then
		// still be open.
		TestSupport.waitUntil("the online payment", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));

		assertFalse(topUp.isFinishing());
		JSONObject recharge = backend.data.find("recharge", "userid", id);
		// The typed 100 is stored with two decimals.
		assertEquals("100.00", recharge.optString("price"));
		assertEquals(0, recharge.optInt("paystatus"));
		assertEquals("50.00", backend.data.user(id).optString("balance"));
	}
}

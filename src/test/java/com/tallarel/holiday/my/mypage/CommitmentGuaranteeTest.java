/*
 * Drives the cash guarantee flow of the commitment screen against a backend started for this test.
 * A logged-in user with a balance of 1000.00 and a house with id 12 opens SettingCommitment for
 * that house. The test chooses the cash guarantee, fills the days, the amount and the validity
 * range, then pays 300 on CommentPayPage with the pay password. The checks read the backend
 * afterwards: the user's balance and the promise row it stored.
 */
package com.tallarel.holiday.my.mypage;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.exchange.CardSteps;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommitmentGuaranteeTest {

	/**
	 * One backend per test, started in setUp and stopped in tearDown, so no rows carry over
	 * between tests.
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
	public void payCommitmentCashGuaranteeFromBalance() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001051", "1000.00");
		// The house row has to exist before launch, because the screen is opened with houseID 12
		// and the wait below keys on this house's name.
		backend.data.table("house").add(Backend.json("houseid", 12, "userid", Integer.parseInt(id), "hosename", "湖景房",
				"imgurl", "", "status", 1, "rstime", "2030-1-1", "retime", "2030-12-31"));

		SettingCommitment setting = TestSupport.launch(SettingCommitment.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingCommitment.class).putExtra("houseID", 12));
		// The name showing means the house request has come back, so the fields below are filled
		// on a loaded screen.
		TestSupport.waitUntil("the house", () -> "湖景房".equals(text(setting, R.id.commitment_house)));
		click(setting, R.id.cash_assurance_layout);
		type(setting, R.id.may_chenck_in_days, "5");
		type(setting, R.id.commitment_money, "300");
		click(setting, R.id.validity_time);
		// Picks the range in the date dialog that the validity_time click just opened, so the
		// click must come first.
		CardSteps.pickDates(new int[] {2030, 1, 1}, new int[] {2030, 12, 31});
		click(setting, R.id.setting_finish);
		CommentPayPage pay = TestSupport.next(CommentPayPage.class);
		assertEquals("¥300", text(pay, R.id.price_text));
		click(pay, R.id.pay);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		// isFinishing turns true once the pay screen closes after paying, and only then are the
		// backend writes checked.
		TestSupport.waitUntil("the payment", pay::isFinishing);

		// 1000.00 less the 300 guarantee is 700.00, compared as a string, so the two-decimal form
		// matters.
		assertEquals("700.00", backend.data.user(id).optString("balance"));
		JSONObject promise = backend.data.find("promise", "userid", id);
		assertEquals("300.00", promise.optString("eprice"));
		assertEquals(1, promise.optInt("status"));
	}
}

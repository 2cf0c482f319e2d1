/*
 * Two tests withdraw from a 300.00 balance to a card seeded straight into the bankcard table with
 * backid 4. A shared helper logs the user in, opens Drawings from Balance, waits for the one card,
 * picks it and types the amount. Each test then enters pay passwords and checks the stored balance
 * and bill.
 */
package com.tallarel.holiday.my.balance;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WithdrawTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A user with 300.00 and a bound card, on Drawings with the card picked and the amount typed. */
	private Drawings drawingsWithCardPicked(String mobile, String amount) throws Exception {
		String id = PaySteps.loggedInUser(backend, mobile, "300.00");
		// The userid is stored as a number here, parsed from the string id that loggedInUser
		// returns.
		backend.data.table("bankcard").add(Backend.json("backid", 4, "userid", Integer.parseInt(id), "backnumber",
				"6222020200112233", "cardname", "王小明", "backname", "银行卡", "cardspecies", "储蓄卡"));
		click(TestSupport.launch(Balance.class), R.id.drawings);
		Drawings drawings = TestSupport.next(Drawings.class);
		ListView cards = (ListView) drawings.findViewById(R.id.my_bank_card_list);
		TestSupport.waitUntil("my card", () -> AccountSteps.rows(cards) == 1);
		// Tapping the only row picks the card whose backid the withdrawal request later carries.
		AccountSteps.tapRow(cards, 0);
		type(drawings, R.id.drawings_ed, amount);
		return drawings;
	}

	@Test
	public void withdrawToBoundCardFromBalance() throws Exception {
		Drawings drawings = drawingsWithCardPicked("13800001611", "120.50");
		String id = backend.data.userByMobile("13800001611").optString("userid");
		// the keypad put away sends nothing
		click(drawings, R.id.pay);
		// Two digits followed by a cancel must send no userWith request; settle comes before the
		// check.
		PaySteps.enterPayPassword("12");
		ShadowDialog.getLatestDialog().cancel();
		TestSupport.settle(backend);
		assertTrue(backend.requests("userWith").isEmpty());

		click(drawings, R.id.pay);
		PaySteps.enterPayPassword("654321");
		TestSupport.waitUntil("the stand-in's msg", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password keeps the screen open, so the same screen can be used to try again.
		assertFalse(drawings.isFinishing());
		click(drawings, R.id.pay);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the withdrawal", drawings::isFinishing);

		assertEquals("4", backend.lastRequest("userWith").get("backid"));
		// 300.00 − 120.50 = 179.50. The bill stores the amount as negative, and its reason ends
		// with 2233, the last four digits of the card number.
		assertEquals("179.50", backend.data.user(id).optString("balance"));
		JSONObject bill = backend.data.find("bill", "userid", id);
		assertEquals("-120.50", bill.optString("price"));
		assertEquals("提现到尾号2233", bill.optString("reason"));
	}

	@Test
	public void withdrawMoreThanBalanceIsRefused() throws Exception {
		Drawings drawings = drawingsWithCardPicked("13800001612", "300.01");
		click(drawings, R.id.pay);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);

		// 300.01 is one cent over the balance, so the withdrawal is refused. The balance stays
		// 300.00 and no bill row is written.
		TestSupport.waitUntil("the stand-in's msg", () -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(drawings.isFinishing());
		assertEquals("300.00", backend.data.userByMobile("13800001612").optString("balance"));
		assertTrue(backend.data.table("bill").isEmpty());
	}
}

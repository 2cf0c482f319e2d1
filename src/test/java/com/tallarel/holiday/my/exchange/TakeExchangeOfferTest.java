/*
 * Takes a market offer into the order screen and pays its fee, first online and then from the
 * balance. The backend's tables and the user's balance are checked after each attempt. The second
 * test opens the order screen straight from an intent, with the demand id and a days extra. There,
 * a wrong pay password stores nothing, and a fee over the balance is stopped on the screen before
 * any request.
 */
package com.tallarel.holiday.my.exchange;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Taking an offer of the exchange-card market (a row of MyExchangeCardHome → ExchangOrder) and paying its fee. */
@RunWith(RobolectricTestRunner.class)
public class TakeExchangeOfferTest {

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
	public void takeExchangeOfferOnlineStaysUnpaidBalancePays() throws Exception {
		// The balance is 500. The user holds 6 nights of the wanted card, shown as 可用6个房晚,剩余6个房晚.
		// The demand asks 5 nights at 30 a night, with ratio numbers 3 and 2.
		String id = PaySteps.loggedInUser(backend, "13800001711", "500.00");
		int owner = PaySteps.otherUser(backend, "13800001712");
		int publisher = PaySteps.otherUser(backend, "13800001713");
		int wanted = CardSteps.card(backend, owner, "三亚海景卡", 10, 2, 1, 440305, "2030-1-1", "2030-12-31");
		CardSteps.holding(backend, Integer.parseInt(id), wanted, "三亚海景卡", 6, "2030-12-31");
		int offered = CardSteps.card(backend, publisher, "西湖别墅卡", 8, 2, 1, 330106, "2030-1-1", "2030-12-31");
		int demand = CardSteps.demand(backend, publisher, offered, wanted, 1, 5, 3, 2, "30");

		MyExchangeCardHome market = TestSupport.launch(MyExchangeCardHome.class);
		ListView list = (ListView) market.findViewById(R.id.my_exchange_card_listview);
		TestSupport.waitUntil("the offer", () -> CardSteps.rows(list).size() == 1);
		// Tapping the offer's name opens the order screen for it.
		CardSteps.tap(CardSteps.rows(list).get(0).findViewById(R.id.commitment_house_name));
		ExchangOrder order = TestSupport.next(ExchangOrder.class);
		TestSupport.waitUntil("the offer's terms", () -> "西湖别墅卡".equals(text(order, R.id.this_card_name)));
		assertEquals("信用担保", text(order, R.id.this_card_assurance_type));
		assertEquals("信用担保", text(order, R.id.my_card_type));
		// The demand's 3 and 2 read here as 2：3. The expected 7.5 equals 5 × 3 ÷ 2, and the fee
		// line is 30 × 5 = 150.
		assertEquals("交换比例：\t2：3", text(order, R.id.exchange_proportion));
		assertEquals("7.5", text(order, R.id.pay_number));
		assertEquals("30元/晚x5 = 150元", text(order, R.id.exchang_price));
		assertEquals("可用6个房晚,剩余6个房晚", text(order, R.id.surplus));
		assertEquals("当前余额：500.00 元", text(order, R.id.my_balance));

		// The online payment does not complete here, so the screen stays open with 支付未完成. An order
		// row is still stored, unpaid at 150.00, and the balance is untouched.
		click(order, R.id.zhifubao_layout);
		click(order, R.id.submit_order);
		TestSupport.waitUntil("the online payment", () -> "支付未完成".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(order.isFinishing());
		JSONObject unpaid = backend.data.find("excardorder", "userid", id);
		assertEquals(0, unpaid.optInt("paystatus"));
		assertEquals("150.00", unpaid.optString("price"));
		assertEquals("500.00", backend.data.user(id).optString("balance"));

		// Paying from the balance takes 500.00 − 150.00 = 350.00. The paid order is table row 1
		// because row 0 is the unpaid one left by the online attempt.
		click(order, R.id.yue_laout);
		click(order, R.id.submit_order);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the payment", order::isFinishing);
		assertEquals("350.00", backend.data.user(id).optString("balance"));
		JSONObject paid = backend.data.table("excardorder").get(1);
		assertEquals(1, paid.optInt("paystatus"));
		assertEquals(demand, paid.optInt("demandid"));
		assertEquals("西湖别墅卡", paid.optString("cardname"));
		assertEquals(5, paid.optInt("roomnumber"));
		assertEquals(1, paid.optInt("status"));
	}

	/** The screen's balance check stops an order the balance cannot pay; a wrong pay password keeps no order. */
	@Test
	public void exchangeOrderRefusedWithoutMoneyOrPayPassword() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001714", "200.00");
		int owner = PaySteps.otherUser(backend, "13800001715");
		int wanted = CardSteps.card(backend, owner, "三亚海景卡", 10, 2, 1, 440305, "2030-1-1", "2030-12-31");
		CardSteps.holding(backend, Integer.parseInt(id), wanted, "三亚海景卡", 6, "2030-12-31");
		int publisher = PaySteps.otherUser(backend, "13800001716");
		int demand = CardSteps.demand(backend, publisher, CardSteps.card(backend, publisher, "西湖别墅卡", 8, 2, 1,
				330106, "2030-1-1", "2030-12-31"), wanted, 0, 2, 1, 1, "30");
		// This intent skips the market and is reused for both launches below, so both screens load
		// the same demand.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExchangOrder.class).putExtra("exdemandid", demand)
				.putExtra("days", 8);

		ExchangOrder order = TestSupport.launch(ExchangOrder.class, intent);
		TestSupport.waitUntil("the offer", () -> "当前余额：200.00 元".equals(text(order, R.id.my_balance)));
		// 5 nights × 30 = 150 fits inside the 200 balance, so the balance check passes and the pay
		// password is asked. The wrong password stores no order and moves no money.
		PaySteps.type(order, R.id.exchang_number, "5");
		click(order, R.id.yue_laout);
		click(order, R.id.submit_order);
		PaySteps.enterPayPassword("654321");
		TestSupport.waitUntil("the refusal", () -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(backend.data.table("excardorder").isEmpty());
		assertEquals("200.00", backend.data.user(id).optString("balance"));

		// At a balance of 150, asking 6 nights costs 180, which is more than the balance. The
		// screen refuses on its own, and no dialog holding button_1 opens. The single setExCOder
		// request is the one from the first attempt.
		backend.data.user(id).put("balance", "150.00");
		ExchangOrder again = TestSupport.launch(ExchangOrder.class, intent);
		TestSupport.waitUntil("the offer", () -> "当前余额：150.00 元".equals(text(again, R.id.my_balance)));
		PaySteps.type(again, R.id.exchang_number, "6");
		click(again, R.id.yue_laout);
		click(again, R.id.submit_order);
		assertEquals("你的余额不足,请充值或选择其他支付方式...", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getShownDialogs().stream()
				.noneMatch(dialog -> dialog.isShowing() && dialog.findViewById(R.id.button_1) != null));
		assertEquals(1, backend.requests("setExCOder").size());
	}
}

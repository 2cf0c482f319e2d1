/*
 * Drives the guest's order screen, OrderMyOrder, end to end against the backend that TestSupport
 * starts: the lease, exchange, exchange-card and business-card tabs, the detail screens,
 * cancelling and commenting. setUp stores a guest and a landlord, logs the guest in, and adds a
 * lease house 7, an exchange house 9 and a promise on house 9. Each test then adds orders, either
 * directly as OrderSteps rows or by booking through the real screens. The tests check both the
 * texts on screen and the stored rows the backend changed. tearDown stops the backend after every
 * test.
 */
package com.tallarel.holiday.order;

import static com.tallarel.holiday.order.OrderSteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.exchange.ExchangeDetails;
import com.tallarel.holiday.my.mypage.Mypage;
import com.tallarel.holiday.order.myorder.OrderMyOrder;
import com.tallarel.holiday.pay.PayCash;
import com.tallarel.holiday.pay.PayHouseTime;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** My orders as the guest (OrderMyOrder): the lists, the details, cancelling and commenting. */
@RunWith(RobolectricTestRunner.class)
public class MyOrdersTest {

	/**
	 * Started fresh for each test; the tests read and change its stored tables directly through
	 * backend.data.
	 */
	private Backend backend;
	/**
	 * User id of the guest who is logged in for every test; every order the tests store belongs to
	 * this user.
	 */
	private int guest;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		guest = OrderSteps.user(backend, "13800001321", "小陈");
		int landlord = OrderSteps.user(backend, "13800001322", "老周");
		OrderSteps.logIn(guest);
		// Lease house 7 costs 100.00, so a 3-night lease booking costs 300.00.
		OrderSteps.house(backend, 7, landlord, "西湖小屋", "rent", 1, "price", "100.00", "proaddr", "湖滨路1号");
		// The exchange range pair own 1, other 2 is what the exchange details screen shows as
		// "1:2".
		OrderSteps.house(backend, 9, landlord, "海景房", "exchange", 1, "serviceprice", "80.00", "proaddr", "三亚湾路2号",
				"range", new JSONArray().put(Backend.json("own", "1", "other", "2")));
		// The landlord's promise on house 9: its name fills the address slot of the exchange row,
		// and its eprice and effetime show as the guarantee in the exchange details.
		backend.data.table("promise").add(Backend.json("promiseid", 1, "userid", landlord, "houseid", 9, "name",
				"海景承诺卡", "teetype", 1, "eprice", "1000.00", "effetime", "2030-12-31", "status", 1));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** OrderMyOrder with its list showing the rows count. */
	private static ListView orders(OrderMyOrder screen, int count) {
		// Both counts must match. The adapter may already hold the rows before the list has laid
		// them out as children, and the callers use getChildAt on the result.
		ListView list = (ListView) screen.findViewById(R.id.my_order_list);
		TestSupport.waitUntil(count + " orders", () -> list.getAdapter().getCount() == count && list.getChildCount() == count);
		return list;
	}

	@Test
	public void myLeaseAndExchangeOrdersOpenTheirDetails() {
		// The exchange order is made through the real screens, so the app itself stores it, as E1.
		ExchangeDetails house = TestSupport.launch(ExchangeDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeDetails.class).putExtra("houseID", 9));
		TestSupport.waitUntil("the house", () -> "海景房".equals(text(house, R.id.exchange_title)));
		house.findViewById(R.id.reserve).performClick();
		PayHouseTime time = TestSupport.next(PayHouseTime.class);
		PaySteps.pickDate(time, R.id.check_in_time, 2030, 6, 1);
		PaySteps.pickDate(time, R.id.check_out_time, 2030, 6, 3);
		// Two nights, June 1 to June 3, at the 80.00 service price give 160.00.
		TestSupport.waitUntil("the cost", () -> "¥160.00".equals(text(time, R.id.total_price)));
		time.findViewById(R.id.submit).performClick();
		// Passes the time screen's result back to the details screen, which then opens PayCash.
		// The test leaves the order unpaid there.
		PaySteps.returnResult(house, time);
		TestSupport.next(PayCash.class);
		// The lease order is stored directly. As the first rentorder row it gets number R1, and
		// its fixed ordertime is what the details screen shows below.
		OrderSteps.booking(backend, "rentorder", guest, 7, "2030-5-1", "2030-5-4", 3, "300.00", 1);

		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		// layout_5 brings up the Mypage tab of the main screen, and its navigation_1 opens
		// OrderMyOrder, whose lease tab shows first.
		main.findViewById(R.id.layout_5).performClick();
		OrderSteps.tab(main, Mypage.class).findViewById(R.id.navigation_1).performClick();
		OrderMyOrder mine = TestSupport.next(OrderMyOrder.class);
		View lease = orders(mine, 1).getChildAt(0);
		assertEquals("西湖小屋 湖滨路1号 2030-5-1~2030-5-4 ¥300.00 租 取消订单", row(lease));
		lease.performClick();
		OrderDetailsLease leaseDetails = TestSupport.next(OrderDetailsLease.class);
		TestSupport.waitUntil("the lease order", () -> "订单编号：R1".equals(text(leaseDetails, R.id.order_number)));
		assertEquals("预定房客：小陈", text(leaseDetails, R.id.user_name));
		assertEquals("入住时间：2030-5-1~2030-5-4", text(leaseDetails, R.id.check_in_time));
		assertEquals(" ¥300.00", text(leaseDetails, R.id.money));
		assertEquals("下单时间：2030-04-01 10:00", text(leaseDetails, R.id.order_date));

		mine.findViewById(R.id.exchang_label).performClick();
		View exchange = orders(mine, 1).getChildAt(0);
		// No price shows on the exchange row, because row() leaves out hidden views.
		assertEquals("海景房 海景承诺卡 2030-6-1~2030-6-3 换 取消订单", row(exchange));
		exchange.performClick();
		OrderDetailsExchage exchangeDetails = TestSupport.next(OrderDetailsExchage.class);
		TestSupport.waitUntil("the exchange order", () -> "订单编号：E1".equals(text(exchangeDetails, R.id.order_number)));
		assertEquals("现金担保", text(exchangeDetails, R.id.guarantee_text));
		assertEquals("¥1000.00", text(exchangeDetails, R.id.guarantee_price));
		assertEquals("2030-12-31到期", text(exchangeDetails, R.id.expire_time));
		assertEquals("共2个房晚", text(exchangeDetails, R.id.house_number));
		assertEquals("1:2", text(exchangeDetails, R.id.exchange_proportion));
		assertEquals("13800001322", text(exchangeDetails, R.id.linkman_phone));
		JSONObject order = backend.data.find("exorder", "orderNo", "E1");
		// The exchange order's time was written by the app, not fixed by OrderSteps, so it is read
		// back from the stored row.
		assertEquals(order.optString("ordertime"), text(exchangeDetails, R.id.order_date));
		assertEquals(View.VISIBLE, exchangeDetails.findViewById(R.id.acncel_order).getVisibility());
	}

	/** The texts of an order row, in order. */
	private static String row(View row) {
		// Joins the visible texts with single spaces. An empty visible text still adds its space,
		// which explains the double space in the exchange-card row.
		StringBuilder texts = new StringBuilder();
		for (int id : new int[] {R.id.order_name, R.id.order_address, R.id.order_time, R.id.order_price, R.id.label,
				R.id.button_2}) {
			TextView text = (TextView) row.findViewById(id);
			// Hidden views are skipped, so a row's string shows exactly what the user sees.
			if (text.isShown()) {
				texts.append(texts.length() == 0 ? "" : " ").append(text.getText());
			}
		}
		return texts.toString();
	}

	@Test
	public void myExchangeCardAndBusinessCardOrders() throws Exception {
		// paystatus 0 leaves this exchange-card order unpaid, and its row offers cancelling.
		backend.data.table("excardorder").add(Backend.json("orderNo", "X1", "userid", guest, "price", "200.00",
				"paystatus", 0, "demandid", 1, "cardname", "三亚换住卡", "cardimg", "", "roomnumber", "3", "stime",
				"2030-8-1", "etime", "2030-8-4", "status", 1));
		backend.data.table("rentcard").add(Backend.json("rentcardid", 1, "cardname", "西湖名片卡", "cardimg", "",
				"vstime", "2030-1-1", "vetime", "2030-12-31", "issuer", "西湖酒店"));
		// This business-card order is paid (paystatus 1), and its row offers a comment instead.
		backend.data.table("cardorder").add(Backend.json("orderNo", "C1", "userid", guest, "price", "150.00",
				"paystatus", 1, "rentcardid", "1", "number", "2"));
		OrderMyOrder mine = TestSupport.launch(OrderMyOrder.class);
		// Waits for the lease tab's empty list before switching tabs.
		orders(mine, 0);
		mine.findViewById(R.id.exchange_card).performClick();
		assertEquals("三亚换住卡  2030-8-1~2030-8-4 ¥200.00 租 取消订单", row(orders(mine, 1).getChildAt(0)));
		assertEquals("1", backend.lastRequest("getExCardOrder").get("oType"));
		mine.findViewById(R.id.business_card).performClick();
		// Both card tabs hold one row, so orders(mine, 1) can pass while the previous tab's row
		// still shows. Only the expected text proves that the new tab has loaded.
		TestSupport.waitUntil("the business-card order", () -> "西湖名片卡 西湖酒店 2030-1-1~2030-12-31 ¥150.00 租 评论"
				.equals(row(orders(mine, 1).getChildAt(0))));
	}

	/**
	 * The tall screen lets every row be laid out as a child, which orders() requires.
	 */
	@Test
	@Config(qualifiers = "w360dp-h1200dp")
	public void cancelPendingOrderFromItsRowAndFromItsDetails() throws Exception {
		JSONObject lease = OrderSteps.booking(backend, "rentorder", guest, 7, "2030-5-1", "2030-5-4", 3, "300.00", 1);
		JSONObject older = OrderSteps.booking(backend, "exorder", guest, 9, "2030-6-1", "2030-6-3", 2, "160.00", 1);
		// The newer exchange order is unpaid, so cancelling it must refund nothing.
		JSONObject newer = OrderSteps.booking(backend, "exorder", guest, 9, "2030-7-1", "2030-7-3", 2, "160.00", 1)
				.put("paystatus", 0);
		// The guest's balance starts at 100.00.
		JSONObject me = backend.data.user(String.valueOf(guest)).put("balance", "100.00");
		OrderMyOrder mine = TestSupport.launch(OrderMyOrder.class);
		orders(mine, 1).getChildAt(0).findViewById(R.id.button_2).performClick();
		TestSupport.waitUntil("the lease row cancelled",
				() -> "已取消".equals(text(orders(mine, 1).getChildAt(0), R.id.button_2)));
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		assertEquals(4, lease.optInt("status"));
		// The 300.00 refund of the paid lease order raises the balance from 100.00 to 400.00, and
		// one bill row records it.
		assertEquals("400.00", me.optString("balance"));
		JSONObject refund = backend.data.find("bill", "userid", guest);
		assertEquals("1 +300.00", refund.optInt("type") + " " + refund.optString("price"));

		mine.findViewById(R.id.exchang_label).performClick();
		// Child 1 is the older order, because the newer one is listed first.
		orders(mine, 2).getChildAt(1).findViewById(R.id.button_2).performClick();
		TestSupport.waitUntil("the exchange row cancelled",
				() -> "已取消".equals(text(orders(mine, 2).getChildAt(1), R.id.button_2)));
		assertEquals(4, older.optInt("status"));
		orders(mine, 2).getChildAt(0).performClick();
		OrderDetailsExchage details = TestSupport.next(OrderDetailsExchage.class);
		TestSupport.waitUntil("the cancel button", () -> details.findViewById(R.id.acncel_order).isShown());
		details.findViewById(R.id.acncel_order).performClick();
		TestSupport.waitUntil("the details to close", details::isFinishing);
		assertEquals(4, newer.optInt("status"));
		// 400.00 plus the older order's 160.00 gives 560.00. The unpaid newer order added nothing.
		assertEquals("560.00", me.optString("balance"));
	}

	/** Comments the order of the first row with four stars, anonymously. */
	private static void comment(OrderMyOrder mine, String content) {
		// Opens the comment page from the first row's button_2, which shows on commentable rows.
		orders(mine, 1).getChildAt(0).findViewById(R.id.button_2).performClick();
		CommentPage comment = TestSupport.next(CommentPage.class);
		((TextView) comment.findViewById(R.id.comment_ed)).setText(content);
		((RatingBar) comment.findViewById(R.id.comment_star)).setRating(4);
		((RadioButton) comment.findViewById(R.id.anonymity)).performClick();
		comment.findViewById(R.id.submit).performClick();
		TestSupport.waitUntil("the comment sent", comment::isFinishing);
	}

	/** A finished stay and a bought business card of the same house: both comments show on the house. */
	@Test
	public void commentFinishedStayAndCardOrderShowInHouseComments() {
		// Status 2 makes this exchange stay finished, so its row offers a comment.
		JSONObject order = OrderSteps.booking(backend, "exorder", guest, 9, "2030-6-1", "2030-6-3", 2, "160.00", 2);
		// promiseid 1 ties this card to the promise on house 9, and that is how the card order's
		// comment reaches house 9.
		backend.data.table("rentcard").add(Backend.json("rentcardid", 1, "promiseid", 1, "cardname", "海景名片卡",
				"cardimg", "", "vstime", "2030-1-1", "vetime", "2030-12-31"));
		backend.data.table("cardorder").add(Backend.json("orderNo", "C1", "userid", guest, "price", "150.00",
				"paystatus", 1, "rentcardid", "1", "number", "2"));
		OrderMyOrder mine = TestSupport.launch(OrderMyOrder.class);
		mine.findViewById(R.id.exchang_label).performClick();
		comment(mine, "海景很美");
		JSONObject stored = backend.data.find("comment", "orderNo", order.optString("orderNo"));
		assertEquals(4, stored.optInt("star"));
		assertEquals(1, stored.optInt("anonymous"));
		mine.findViewById(R.id.business_card).performClick();
		TestSupport.waitUntil("the card order", () -> "海景名片卡".equals(text(orders(mine, 1).getChildAt(0), R.id.order_name)));
		comment(mine, "卡很好用");

		ExchangeDetails house = TestSupport.launch(ExchangeDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ExchangeDetails.class).putExtra("houseID", 9));
		ListView comments = (ListView) house.findViewById(R.id.exchange_comment_listciew);
		TestSupport.waitUntil("the comments shown", () -> comments.getAdapter().getCount() == 2);
		// The newest comment, the card's, comes first. Only its first line is compared, because
		// the second holds a time the test does not know.
		assertEquals("匿名用户：卡很好用", text(comments.getAdapter().getView(0, null, comments), R.id.comment_text)
				.split("\n")[0]);
		assertEquals("匿名用户：海景很美\n" + stored.optString("evatime"),
				text(comments.getAdapter().getView(1, null, comments), R.id.comment_text));
	}
}

/*
 * Tests the host's view of bookings on their houses, UserOrder, against a backend started fresh
 * for each test. The test stores 11 lease bookings and one exchange booking, then pages the list
 * by pulling, agrees and refuses from rows and from the lease details, and switches tabs. It then
 * logs in as the guest to check that OrderMyOrder shows each outcome. The stored rows are checked
 * after every action, and each step depends on the state the earlier steps leave.
 */
package com.tallarel.holiday.order;

import static com.tallarel.holiday.order.OrderSteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.order.myorder.OrderMyOrder;
import com.tallarel.holiday.order.userorder.UserOrder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The orders on my houses (UserOrder), as their host: the list, more of it, agreeing and refusing, lease and exchange orders. */
@RunWith(RobolectricTestRunner.class)
public class UserOrderTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The rows' adapter count of the pulled list (its hint rows left out). */
	private static int rows(ListView list) {
		// The pulled list's refresh and load-more hints sit in header and footer views, so they
		// are subtracted from the adapter count.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Scrolls the list by hand to its end (1) or its top (-1). */
	private static void scroll(ListView list, int way) {
		for (int i = 0; i < 30; i++) {
			// Thirty half-height scrolls reach either end of any list these tests fill.
			list.scrollListBy(way * list.getHeight() / 2);
		}
	}

	@Test
	@Config(qualifiers = "w360dp-h1200dp")
	public void ordersOnMyHousesListMoreAgreeAndRefuse() throws Exception {
		int host = OrderSteps.user(backend, "13800001331", "老周");
		int guest = OrderSteps.user(backend, "13800001332", "小陈");
		OrderSteps.house(backend, 7, host, "西湖小屋", "rent", 1, "proaddr", "湖滨路1号");
		OrderSteps.house(backend, 9, host, "海景房", "exchange", 1, "proaddr", "三亚湾路2号");
		JSONObject exchange = OrderSteps.booking(backend, "exorder", guest, 9, "2030-6-1", "2030-6-3", 2, "160.00", 1);
		List<JSONObject> orders = new ArrayList<>();
		for (int day = 1; day <= 11; day++) {
			// Each booking goes in at index 0, so orders.get(0) is the newest (May 11) and matches
			// the first row.
			orders.add(0, OrderSteps.booking(backend, "rentorder", guest, 7, "2030-5-" + day, "2030-5-" + (day + 1), 1,
					"100.00", 1));
		}
		OrderSteps.logIn(host);
		TestSupport.launch(OrderMyOrder.class).findViewById(R.id.user_order).performClick();
		UserOrder incoming = TestSupport.next(UserOrder.class);
		ListView list = (ListView) incoming.findViewById(R.id.my_order_list);
		// The first page holds 10 of the 11 lease bookings.
		TestSupport.waitUntil("the first page", () -> rows(list) == 10 && list.getChildCount() > 1);
		// Position 1 because the header takes position 0.
		View first = OrderSteps.row(list, 1);
		assertEquals("小陈", text(first, R.id.user_name));
		assertEquals("2030-5-11~2030-5-12", text(first, R.id.order_time));
		assertEquals("同意", text(first, R.id.button_1));

		// the guest cancels the newest meanwhile; a pull down shows it, the hint staying until the reply comes
		orders.get(0).put("status", 4);
		// agreeing to it before the list shows so: refused, and the screen is free again
		first.findViewById(R.id.button_1).performClick();
		TestSupport.waitUntil("the refusal", () -> "订单已处理".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		OrderSteps.drag(list, 400);
		// The header view whose first child is the refresh hint.
		TextView hint = (TextView) ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		// Holding backend.data's monitor while the looper idles keeps the hint under test while
		// the refresh is pending.
		synchronized (backend.data) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
			assertEquals(View.VISIBLE, hint.getVisibility());
			assertEquals("正在刷新...", hint.getText().toString());
		}
		TestSupport.waitUntil("the cancelled order", () -> "已取消".equals(text(OrderSteps.row(list, 1), R.id.button_2)));
		assertEquals(View.GONE, OrderSteps.row(list, 1).findViewById(R.id.button_1).getVisibility());
		assertEquals(View.GONE, hint.getVisibility());

		// Reaching the end and pulling up loads the second page, which holds the one remaining
		// booking.
		scroll(list, 1);
		OrderSteps.drag(list, -400);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil("the second page added", () -> rows(list) == 11);
		// another tab starts at its first page; the tab's request queue stops once answered
		int threads = TestSupport.volleyThreads();
		incoming.findViewById(R.id.exchang_label).performClick();
		TestSupport.waitUntil("the exchange order", () -> rows(list) == 1);
		TestSupport.waitUntil("the tab's request queue to stop", () -> TestSupport.volleyThreads() == threads);
		incoming.findViewById(R.id.lease_label).performClick();
		// Coming back to the lease tab restarts at its first page of 10.
		TestSupport.waitUntil("the lease orders again", () -> rows(list) == 10);

		scroll(list, -1);
		// Row 2 is orders.get(1). Agreeing stores status 2 and closes the screen.
		OrderSteps.row(list, 2).findViewById(R.id.button_1).performClick();
		TestSupport.waitUntil("the order agreed", incoming::isFinishing);
		assertEquals(2, orders.get(1).optInt("status"));
		UserOrder again = TestSupport.launch(UserOrder.class);
		ListView list2 = (ListView) again.findViewById(R.id.my_order_list);
		TestSupport.waitUntil("the orders again", () -> list2.getChildCount() > 3);
		assertEquals("已同意", text(OrderSteps.row(list2, 2), R.id.button_2));
		// Row 3 is orders.get(2). Refusing stores status 3.
		OrderSteps.row(list2, 3).findViewById(R.id.button_2).performClick();
		TestSupport.waitUntil("the order refused", again::isFinishing);
		assertEquals(3, orders.get(2).optInt("status"));

		// the details' agreement: launched here with the order's number, as no screen leads the host there yet
		OrderDetailsLease details = TestSupport.launch(OrderDetailsLease.class,
				new Intent(RuntimeEnvironment.getApplication(), OrderDetailsLease.class).putExtra("orderNO",
						orders.get(3).optString("orderNo")));
		TestSupport.waitUntil("the order", () -> "预定房客：小陈".equals(text(details, R.id.user_name)));
		details.findViewById(R.id.affirm).performClick();
		TestSupport.waitUntil("the order agreed", details::isFinishing);
		assertEquals(2, orders.get(3).optInt("status"));

		OrderSteps.logIn(guest);
		OrderMyOrder mine = TestSupport.launch(OrderMyOrder.class);
		ListView my = (ListView) mine.findViewById(R.id.my_order_list);
		// The guest sees the first 10 of the 11 bookings.
		TestSupport.waitUntil("the guest's orders", () -> my.getAdapter().getCount() == 10);
		List<String> states = new ArrayList<>();
		for (int i = 0; i < 5; i++) {
			states.add(text(my.getAdapter().getView(i, null, my), R.id.button_2));
		}
		// The labels follow the outcomes from newest to oldest: cancelled, agreed, refused, agreed
		// in the details, and still pending.
		assertEquals("[已取消, 评论, 被拒绝, 评论, 取消订单]", states.toString());

		// the exchange booking of the host's other house, on its own tab: refused, and the guest sees it so
		OrderSteps.logIn(host);
		UserOrder exchanges = TestSupport.launch(UserOrder.class);
		exchanges.findViewById(R.id.exchang_label).performClick();
		ListView list3 = (ListView) exchanges.findViewById(R.id.my_order_list);
		// Also checks the row's name, because the lease list left behind can show one row before
		// the exchange list arrives.
		TestSupport.waitUntil("the exchange order", () -> rows(list3) == 1
				&& "海景房".equals(text(OrderSteps.row(list3, 1), R.id.order_name)));
		OrderSteps.row(list3, 1).findViewById(R.id.button_2).performClick();
		TestSupport.waitUntil("the exchange refused", exchanges::isFinishing);
		assertEquals(3, exchange.optInt("status"));
		OrderSteps.logIn(guest);
		OrderMyOrder again2 = TestSupport.launch(OrderMyOrder.class);
		again2.findViewById(R.id.exchang_label).performClick();
		ListView my2 = (ListView) again2.findViewById(R.id.my_order_list);
		TestSupport.waitUntil("the refusal shown", () -> my2.getAdapter().getCount() == 1
				&& "被拒绝".equals(text(my2.getAdapter().getView(0, null, my2), R.id.button_2)));
	}
}

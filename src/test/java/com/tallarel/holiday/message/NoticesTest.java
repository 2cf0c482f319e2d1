/*
 * Builds a landlord's notices through the app's own flows and reads them in the message centre's
 * first tab. A guest books the landlord's house through LeaseDetails, PayHouseTime and PayCash and
 * asks to join the landlord's circle. As the landlord, the test accepts the application, opens the
 * booking notice and its link to the order list, and deletes one notice by swipe. The second test
 * covers a refresh on an empty list and paging over eleven notices, including an offline
 * load-more.
 */
package com.tallarel.holiday.message;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.circle_of_friends.CircleSteps;
import com.tallarel.holiday.lease.LeaseDetails;
import com.tallarel.holiday.order.myorder.OrderMyOrder;
import com.tallarel.holiday.pay.PayCash;
import com.tallarel.holiday.pay.PayHouseTime;
import com.tallarel.holiday.pay.PaySteps;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A guest books the landlord's house and asks to join the landlord's circle: the landlord's notices. */
	@Test
	public void readAnswerAndDeleteNotices() throws Exception {
		String guest = PaySteps.loggedInUser(backend, "13800001561", "0.00");
		int landlord = PaySteps.otherUser(backend, "13800001562");
		// userid makes the landlord the owner of house 61, whose booking produces the landlord's
		// notice.
		backend.data.table("house").add(Backend.json("rent", 1, "houseid", 61, "hosename", "西湖小屋", "price", "100.00",
				"imgurl", "", "userid", landlord));
		LeaseDetails lease = TestSupport.launch(LeaseDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), LeaseDetails.class).putExtra("houseID", 61));
		// LeaseDetails loads the house from the backend after launch, so the test polls for the
		// price text.
		TestSupport.waitUntil("the house", () -> "¥100.00/日".equals(text(lease, R.id.this_room_price)));
		click(lease, R.id.reserve);
		PayHouseTime time = TestSupport.next(PayHouseTime.class);
		PaySteps.pickDate(time, R.id.check_in_time, 2030, 5, 1);
		PaySteps.pickDate(time, R.id.check_out_time, 2030, 5, 4);
		// Check-in and check-out are three days apart, and 3 × 100.00 gives the 300.00 total.
		TestSupport.waitUntil("the cost", () -> "¥300.00".equals(text(time, R.id.total_price)));
		click(time, R.id.submit);
		// returnResult passes PayHouseTime's result back to LeaseDetails, which then opens
		// PayCash.
		PaySteps.returnResult(lease, time);
		TestSupport.next(PayCash.class);
		// The circle and the guest's application are created through CircleSteps on the backend,
		// not through screens.
		JSONObject circle = CircleSteps.circle(backend, landlord, "西湖民宿圈");
		CircleSteps.apply(backend, circle, guest);

		CircleSteps.logIn(landlord);
		MessagePage page = MessageSteps.openMessages();
		ListView list = MessageSteps.list(page);
		TestSupport.waitUntil("the notices", () -> MessageSteps.titles(list).size() == 2);
		// The circle application, created after the booking, is listed first.
		assertEquals(Arrays.asList("入圈申请", "预订通知"), MessageSteps.titles(list));

		MessageSteps.tap(list, 0);
		MessageDetails application = TestSupport.next(MessageDetails.class);
		// button_layout showing marks the application notice as loaded; the booking notice keeps
		// it GONE.
		TestSupport.waitUntil("the notice", () -> application.findViewById(R.id.button_layout).isShown());
		assertEquals("13800001561 申请加入圈子 西湖民宿圈", text(application, R.id.conent_text));
		click(application, R.id.ok);
		TestSupport.waitUntil("the answer", application::isFinishing);
		// Accepting adds the guest's id, stored as a quoted string, to the circle's members.
		assertTrue(circle.optJSONArray("members").toString().contains("\"" + guest + "\""));

		MessageSteps.tap(list, 1);
		MessageDetails booking = TestSupport.next(MessageDetails.class);
		TestSupport.waitUntil("the notice", () -> booking.findViewById(R.id.examine).isShown());
		assertEquals("13800001561 预订了您的房屋 西湖小屋（2030-5-1 至 2030-5-4）", text(booking, R.id.conent_text));
		assertEquals(View.GONE, booking.findViewById(R.id.button_layout).getVisibility());
		click(booking, R.id.examine);
		// The intent that examine fired is checked by its target class rather than by running that
		// screen.
		Intent orders = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(OrderMyOrder.class.getName(), orders.getComponent().getClassName());

		MessageSteps.swipeDelete(list, 0);
		TestSupport.waitUntil("the notice deleted", () -> MessageSteps.titles(list).equals(Arrays.asList("预订通知")));
		// One row left in the notice table shows the delete reached the backend, not only the
		// list.
		assertEquals(1, backend.data.table("notice").size());
		page.onBackPressed();
		assertTrue(page.isFinishing());
	}

	/** No notices yet: a refresh; then eleven: the first ten, and after a load-more that the network fails, the last. */
	@Test
	public void refreshAndLoadMoreNotices() throws Exception {
		String user = PaySteps.loggedInUser(backend, "13800001563", "0.00");
		// list is fetched once from the first tab and reused for every pull below.
		ListView list = MessageSteps.list(MessageSteps.openMessages());
		TestSupport.settle(backend);
		// The first refresh runs with no notices, so it only checks that the hint appears and
		// clears on an empty list.
		MessageSteps.pull(list, 400, backend, false);
		// The notices are added after the screen has opened, so only the next refresh picks them
		// up.
		for (int i = 1; i <= 11; i++) {
			backend.data.table("notice").add(Backend.json("noticeid", i, "userid", user, "noticetitle", "通知" + i));
		}
		MessageSteps.pull(list, 400, backend, false);
		// One refresh loads a single page of ten out of the eleven.
		assertEquals(10, MessageSteps.rows(list));
		// The offline load-more leaves the count at ten; the online one after it brings the
		// eleventh.
		MessageSteps.pull(list, -400, backend, true);
		MessageSteps.pull(list, -400, backend, false);
		TestSupport.waitUntil("the second page", () -> MessageSteps.rows(list) == 11);
		// Position 0 is the refresh header, so position 11 holds 通知1, the lowest id, showing
		// notices are listed highest id first.
		assertEquals("通知1", ((MessageBean) list.getItemAtPosition(11)).noticetitle);
	}
}

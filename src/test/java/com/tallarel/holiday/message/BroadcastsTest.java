/*
 * Covers the broadcasts tab (msg_radio2) of the message centre. The first test opens one of the
 * backend's two broadcasts and deletes the other by swipe. It reopens the tab to check that the
 * deletion and the read mark persist, then logs in as another user who still sees both. The second
 * test grows the list to eleven broadcasts and checks paging: ten rows first, the eleventh after a
 * load-more pull, then a pull with the network off.
 */
package com.tallarel.holiday.message;

import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.circle_of_friends.CircleSteps;
import com.tallarel.holiday.pay.PaySteps;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The operator's two broadcasts: one read, the other deleted for this member only. */
	@Test
	public void readAndDeleteBroadcasts() throws Exception {
		PaySteps.loggedInUser(backend, "13800001571", "0.00");
		// otherUser's int id is kept to log in as that second member later.
		int other = PaySteps.otherUser(backend, "13800001572");
		MessagePage page = MessageSteps.openMessages();
		ListView list = MessageSteps.openTab(page, R.id.msg_radio2);
		TestSupport.waitUntil("the broadcasts", () -> MessageSteps.titles(list).size() == 2);
		// Position 0 is 系统维护通知 and position 1 is 欢迎使用, which the taps and deletes below rely on.
		assertEquals(Arrays.asList("系统维护通知", "欢迎使用"), MessageSteps.titles(list));

		MessageSteps.tap(list, 0);
		BroadcastDetails details = TestSupport.next(BroadcastDetails.class);
		TestSupport.waitUntil("the broadcast", () -> "系统维护通知".equals(text(details, R.id.broadcast_title)));
		WebView web = (WebView) details.findViewById(R.id.web_view);
		// The body is loaded into the WebView as data, and the shadow records the last
		// loadDataWithBaseURL call so its text can be searched.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("本周日凌晨2点至4点系统维护"));

		// Deleting position 1 removes 欢迎使用, the broadcast that was never opened.
		MessageSteps.swipeDelete(list, 1);
		TestSupport.waitUntil("the broadcast deleted", () -> MessageSteps.titles(list).size() == 1);
		// Leaving the tab and coming back, then settling, shows what the list holds after
		// reopening rather than the adapter's earlier state.
		MessageSteps.openTab(page, R.id.msg_radio1);
		ListView again = MessageSteps.openTab(page, R.id.msg_radio2);
		TestSupport.settle(backend);
		assertEquals(Arrays.asList("系统维护通知"), MessageSteps.titles(again));
		// The opened broadcast now shows no mark, so reading it was recorded.
		assertEquals(View.GONE, MessageSteps.row(again, 0).findViewById(R.id.message_mark).getVisibility());

		// The deletion applied to the first member only: the other user's list still has both.
		CircleSteps.logIn(other);
		MessagePage theirs = MessageSteps.openMessages();
		ListView theirList = MessageSteps.openTab(theirs, R.id.msg_radio2);
		TestSupport.waitUntil("their broadcasts", () -> MessageSteps.titles(theirList).size() == 2);
	}

	/** Eleven broadcasts: the first ten, the eleventh, then a load-more that the network fails. */
	@Test
	public void loadMoreBroadcasts() throws Exception {
		PaySteps.loggedInUser(backend, "13800001573", "0.00");
		// The loop starts at 3 because two broadcasts already exist, so ids 3 through 11 make
		// eleven in all.
		for (int i = 3; i <= 11; i++) {
			backend.data.operator.getJSONArray("broadcast").put(Backend.json("broid", i, "brotitle", "广播" + i));
		}
		ListView list = MessageSteps.openTab(MessageSteps.openMessages(), R.id.msg_radio2);
		TestSupport.waitUntil("the first page", () -> MessageSteps.rows(list) == 10);
		// The count of request threads before the load-more lets the test wait for the screen's
		// queue to stop before the offline pull.
		int before = TestSupport.volleyThreads();
		MessageSteps.pull(list, -400, backend, false);
		TestSupport.waitUntil("the second page", () -> MessageSteps.rows(list) == 11);
		// Position 0 is the refresh header, so position 11 is the eleventh row; it holds 欢迎使用, one
		// of the original pair.
		assertEquals("欢迎使用", ((MessageBean) list.getItemAtPosition(11)).brotitle);
		TestSupport.waitUntil("the screen's request queue to stop", () -> TestSupport.volleyThreads() == before);
		// pull only checks that the load-more hint appears and clears with the network off; the
		// row count is not asserted afterwards.
		MessageSteps.pull(list, -400, backend, true);
	}
}

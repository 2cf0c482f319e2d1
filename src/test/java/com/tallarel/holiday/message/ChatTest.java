/*
 * Drives one-to-one chat between two backend users. In the first test the guest opens
 * MessageChatDetails with the host's id and sends a message. The host then finds the conversation
 * in the chat tab (msg_radio3) with an unread count, answers it, and deletes the conversation from
 * the host's own list, while the guest still sees both messages. The second test writes eleven
 * conversations into the chat table to check paging. talk turns a chat's rows into "me:" and
 * "other:" strings so both sides can be compared.
 */
package com.tallarel.holiday.message;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.circle_of_friends.CircleSteps;
import com.tallarel.holiday.pay.PaySteps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** A guest writes to the host (as an activity's consult opens the chat); the host answers, then deletes it. */
	@Test
	public void chatWithAnotherUserAndDeleteTheConversation() throws Exception {
		String host = PaySteps.loggedInUser(backend, "13800001581", "0.00");
		int guest = PaySteps.otherUser(backend, "13800001582");
		// The names are set while holding backend.data's monitor, so other code that locks it
		// cannot interleave with these edits.
		synchronized (backend.data) {
			// The guest's name 李四 is what the host's conversation list and chat title are asserted
			// to show.
			backend.data.user(String.valueOf(guest)).put("username", "李四");
			backend.data.user(host).put("username", "张三");
		}
		CircleSteps.logIn(guest);
		// revid is the host's id, the partner the guest's message goes to.
		MessageChatDetails asked = TestSupport.launch(MessageChatDetails.class, new Intent(
				RuntimeEnvironment.getApplication(), MessageChatDetails.class).putExtra("revid", host).putExtra("name", "张三"));
		type(asked, R.id.chat_ed, "房子五一还空吗？");
		click(asked, R.id.send);
		// The sent text shows on the sender's side as "me:", and the wait covers the send.
		TestSupport.waitUntil("the message sent", () -> talk(asked).equals(Arrays.asList("me: 房子五一还空吗？")));

		CircleSteps.logIn(host);
		MessagePage page = MessageSteps.openMessages();
		ListView list = MessageSteps.openTab(page, R.id.msg_radio3);
		TestSupport.waitUntil("the conversation", () -> MessageSteps.titles(list).equals(Arrays.asList("李四")));
		View row = MessageSteps.row(list, 0);
		assertEquals("房子五一还空吗？", ((TextView) row.findViewById(R.id.message_content)).getText().toString());
		// message_mark holds the count of messages the host has not read: the guest's one message.
		assertEquals("1", ((TextView) row.findViewById(R.id.message_mark)).getText().toString());
		MessageSteps.tap(list, 0);
		MessageChatDetails chat = TestSupport.next(MessageChatDetails.class);
		assertEquals("李四", text(chat, R.id.linkman_name));
		// The host sees the same message on the other side, as "other:".
		TestSupport.waitUntil("the message", () -> talk(chat).equals(Arrays.asList("other: 房子五一还空吗？")));
		type(chat, R.id.chat_ed, "还空，欢迎入住");
		click(chat, R.id.send);
		TestSupport.waitUntil("the answer", () -> talk(chat).size() == 2);
		assertEquals(Arrays.asList("other: 房子五一还空吗？", "me: 还空，欢迎入住"), talk(chat));
		// After sending, the input field is cleared.
		assertEquals("", text(chat, R.id.chat_ed));

		// Deleting the conversation from the host's list does not remove the messages: the guest,
		// logged in again, still sees both.
		MessageSteps.swipeDelete(list, 0);
		TestSupport.waitUntil("the conversation deleted", () -> MessageSteps.titles(list).isEmpty());

		CircleSteps.logIn(guest);
		MessageChatDetails theirs = TestSupport.launch(MessageChatDetails.class, new Intent(
				RuntimeEnvironment.getApplication(), MessageChatDetails.class).putExtra("revid", host));
		TestSupport.waitUntil("the answer seen", () -> talk(theirs).size() == 2);
		// The two messages now appear with their sides swapped, since "me" and "other" are
		// relative to the logged-in user.
		assertEquals(Arrays.asList("me: 房子五一还空吗？", "other: 还空，欢迎入住"), talk(theirs));
	}


	/** Eleven conversations: the first ten, the eleventh, then a load-more that the network fails. */
	@Test
	public void loadMoreConversations() throws Exception {
		String me = PaySteps.loggedInUser(backend, "13800001583", "0.00");
		for (int i = 1; i <= 11; i++) {
			// Each conversation needs its own partner: "138000016" + (10 + i) gives 13800001611
			// for i = 1 up to 13800001621 for i = 11.
			int other = PaySteps.otherUser(backend, "138000016" + (10 + i));
			// Rows go straight into the chat table with chatid 1 to 11, bypassing the send screen.
			backend.data.table("chat").add(Backend.json("chatid", i, "sendid", other, "receiveid", me, "content",
					"你好" + i, "hidden", new JSONArray()));
		}
		ListView list = MessageSteps.openTab(MessageSteps.openMessages(), R.id.msg_radio3);
		TestSupport.waitUntil("the first page", () -> MessageSteps.rows(list) == 10);
		MessageSteps.pull(list, -400, backend, false);
		TestSupport.waitUntil("the second page", () -> MessageSteps.rows(list) == 11);
		// Position 11 holds 你好1, the first conversation added, so higher chat ids are listed first
		// and the oldest arrives on the second page.
		assertEquals("你好1", ((MessageBean) list.getItemAtPosition(11)).content);
		MessageSteps.pull(list, -400, backend, true);
	}

	/** The chat's rows, oldest first: "me: ..." on my side, "other: ..." on the other's. */
	private static List<String> talk(MessageChatDetails chat) {
		ListView list = (ListView) chat.findViewById(R.id.chat_list);
		List<String> talk = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// getView with no recycled view builds a fresh row for each position, so the result
			// does not depend on which rows are on screen.
			View row = list.getAdapter().getView(i, null, list);
			// my_layout's visibility decides both the prefix and which TextView, my_talk or
			// other_talk, is read.
			boolean mine = row.findViewById(R.id.my_layout).getVisibility() == View.VISIBLE;
			talk.add((mine ? "me: " : "other: ")
					+ ((TextView) row.findViewById(mine ? R.id.my_talk : R.id.other_talk)).getText());
		}
		return talk;
	}
}

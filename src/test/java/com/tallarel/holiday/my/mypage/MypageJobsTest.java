/*
 * Covers three jobs reached from the my tab: the nights per card, the friend list leading to a
 * friend's page, and giving a card to another user by mobile. Each test seeds users and rows in
 * the backend and writes the login preferences the app reads. It then opens HolidayMainActivity on
 * its my tab with openMypage, follows the next screens with TestSupport.next, and checks what they
 * show or what the backend stored. Waits are used wherever a screen fills from a request.
 */
package com.tallarel.holiday.my.mypage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.my.setting.MyFriend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The house nights, my friends and giving a card, from the "my" tab (Mypage). */
@RunWith(RobolectricTestRunner.class)
public class MypageJobsTest {

	/**
	 * One backend per test, started in setUp and stopped in tearDown.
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

	/** A user stored in the stand-in and logged in as Login leaves it ("LOGIN" userID, account). */
	private String logIn(String mobile) {
		// The password is stored in its Md5.getPassString form. The returned user JSON gives the
		// id as a string.
		String id = backend.data.addUser(mobile, Md5.getPassString("abc123")).optString("userid");
		// commit() writes synchronously, so the screens launched next already find the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
				.putString("userID", id).putString("account", mobile).commit();
		return id;
	}

	private void addCard(String userid, String name, int nights) {
		// The new card id is reused as the card's promiseid.
		int cardid = backend.data.newId("card");
		// roomcount carries the nights that the my page sums and the nights list shows.
		backend.data.table("card").add(Backend.json("cardid", cardid, "userid", Integer.parseInt(userid), "cardtype", 1,
				"roomcount", nights, "cardname", name, "cardimg", "", "promiseid", cardid, "validityetime", "2030-12-31"));
	}

	/** The main screen on its "my" tab. */
	private static HolidayMainActivity openMypage() {
		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		// layout_5 is the my tab button. The ids clicked in the tests are views on that tab.
		main.findViewById(R.id.layout_5).performClick();
		return main;
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void seeHouseNightsFromMypage() {
		String id = logIn("13800000201");
		addCard(id, "西湖别墅卡", 5);
		addCard(id, "三亚海景卡", 3);
		HolidayMainActivity main = openMypage();
		// 5 nights plus 3 nights on the two cards give 8.
		TestSupport.waitUntil("the nights on my page", () -> "8".equals(text(main, R.id.room_text)));
		main.findViewById(R.id.house_time_layout).performClick();

		AccountHouseTime nights = TestSupport.next(AccountHouseTime.class);
		ListView list = (ListView) nights.findViewById(R.id.house_time_list);
		// The adapter is only set once the data arrives, hence the null check before the count.
		TestSupport.waitUntil("the cards listed", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Each row is a plain string of name, nights and expiry joined by two spaces, in the order
		// the cards were added.
		assertEquals("西湖别墅卡  5个房晚  2030-12-31到期", list.getAdapter().getItem(0));
		assertEquals("三亚海景卡  3个房晚  2030-12-31到期", list.getAdapter().getItem(1));
	}

	@Test
	public void listFriendsFromMypageAndOpenOne() throws Exception {
		String friend = backend.data.addUser("13800000203", Md5.getPassString("abc123")).optString("userid");
		// The friend gets a username, so the list and the page can be checked by name.
		backend.data.user(friend).put("username", "老李");
		String id = logIn("13800000202");
		// The friend row links the logged-in user to the friend by their ids.
		backend.data.table("friend").add(Backend.json("userid", id, "friendid", friend));
		// navigation_6 on the my tab opens MyFriend.
		openMypage().findViewById(R.id.navigation_6).performClick();

		MyFriend friends = TestSupport.next(MyFriend.class);
		ListView list = (ListView) friends.findViewById(R.id.friend_list);
		TestSupport.waitUntil("my friend listed", () -> list.getAdapter().getCount() == 1);
		ListAdapter adapter = list.getAdapter();
		// The row is read by asking the adapter for its view directly, without depending on the
		// list having laid it out.
		assertEquals("老李", ((TextView) adapter.getView(0, null, list).findViewById(R.id.friend_name)).getText().toString());
		// Clicking position 0 opens that friend's UserPage.
		list.performItemClick(adapter.getView(0, null, list), 0, 0);

		UserPage page = TestSupport.next(UserPage.class);
		TestSupport.waitUntil("the friend's page", () -> "老李".equals(text(page, R.id.user_name)));
		// Because the friend row already exists, the add button shows the already-added text.
		assertEquals("已添加", text(page, R.id.add_friend));
	}

	@Test
	public void giveCardByMobileFromMypage() {
		String other = backend.data.addUser("13800000205", Md5.getPassString("abc123")).optString("userid");
		String id = logIn("13800000204");
		addCard(id, "西湖别墅卡", 5);
		// give_card on the my tab opens MakeOver.
		openMypage().findViewById(R.id.give_card).performClick();

		MakeOver give = TestSupport.next(MakeOver.class);
		TestSupport.waitUntil("my card shown", () -> "西湖别墅卡".equals(text(give, R.id.my_card_name)));
		assertEquals("5个房晚", text(give, R.id.house_time_number));
		((TextView) give.findViewById(R.id.mobile_ed)).setText("13800000205");
		give.findViewById(R.id.give).performClick();

		TestSupport.waitUntil("the stand-in's msg", () -> "赠送成功".equals(ShadowToast.getTextOfLatestToast()));
		// The one card added above, the first card row, now carries the other user's id as its
		// owner.
		assertEquals(other, backend.data.table("card").get(0).optString("userid"));
	}
}

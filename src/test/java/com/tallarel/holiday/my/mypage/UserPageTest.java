/*
 * Opens another user's page from an intent carrying their userid. It checks their name, sign and
 * picture, then adds them as a friend and starts a chat. The picture is a real 12 by 10 PNG
 * uploaded to the backend, so the downloaded bitmap can be told by its width. Between the add and
 * the friend list, the test waits for the Volley thread count to fall back to its earlier value.
 */
package com.tallarel.holiday.my.mypage;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.message.MessageChatDetails;
import com.tallarel.holiday.my.exchange.CardSteps;
import com.tallarel.holiday.my.setting.MyFriend;
import com.tallarel.holiday.pay.PaySteps;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Another user's page (UserPage, from a house's landlord): their picture, adding them, writing to them. */
@RunWith(RobolectricTestRunner.class)
public class UserPageTest {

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

	@Test
	public void seeUserAddAsFriendAndWriteToThem() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001761", "0.00");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 12 by 10 bitmap compressed to PNG gives real image bytes. Its width of 12 identifies
		// it after download.
		Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		JSONObject other = backend.data.user(String.valueOf(PaySteps.otherUser(backend, "13800001762")));
		// head holds what CardSteps.upload returns for those bytes, and the page loads the picture
		// from it.
		other.put("username", "老王").put("summary", "爱看海").put("head", CardSteps.upload("wang.png", png.toByteArray()));

		UserPage page = TestSupport.launch(UserPage.class, new Intent(RuntimeEnvironment.getApplication(), UserPage.class)
				.putExtra("userid", other.optString("userid")));
		TestSupport.waitUntil("the user's page", () -> "老王".equals(text(page, R.id.user_name)));
		assertEquals("爱看海", text(page, R.id.user_sign));
		ImageView background = (ImageView) page.findViewById(R.id.icon_background);
		// the user's picture (12 wide) once downloaded
		TestSupport.waitUntil("the background picture", () -> background.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) background.getDrawable()).getBitmap().getWidth() == 12);

		// The thread count before the click is the baseline that the wait below returns to. The
		// add request's queue has then stopped before MyFriend starts requests of its own.
		int before = TestSupport.volleyThreads();
		click(page, R.id.add_friend);
		TestSupport.waitUntil("added", () -> "已添加".equals(text(page, R.id.add_friend)));
		TestSupport.waitUntil("the screen's request queue to stop", () -> TestSupport.volleyThreads() == before);
		// A fresh MyFriend is launched directly to see the row that the add created.
		ListView friends = (ListView) TestSupport.launch(MyFriend.class).findViewById(R.id.friend_list);
		TestSupport.waitUntil("my friend listed", () -> friends.getAdapter().getCount() == 1);
		// The backend row pairs the logged-in id with the other user's id.
		assertEquals(other.optString("userid"), backend.data.find("friend", "userid", id).optString("friendid"));

		// The page is still alive under MyFriend, so its send button can still be clicked.
		click(page, R.id.send_message);
		MessageChatDetails chat = TestSupport.next(MessageChatDetails.class);
		// The chat screen opens with the other user's name as the contact.
		assertEquals("老王", text(chat, R.id.linkman_name));
	}
}

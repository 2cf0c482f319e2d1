/*
 * Runs four settings flows against the backend: filling in a profile when none exists, submitting
 * real-name details, sending feedback, and filing a complaint about another user from their page.
 * Each test logs in through the same preference keys the app reads and drives the screens with the
 * small type, text and click helpers. It checks both what the next screen shows and what the
 * backend stored on the user or in the feedback table. Feedback and complaints share the FeedBack
 * screen and that table, told apart by type 1 and 2.
 */
package com.tallarel.holiday.my.setting;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.my.mypage.UserPage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The profile, real-name, feedback and complaint screens, from the settings screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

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
		// The password is stored in its Md5.getPassString form. The id comes back as a string.
		String id = backend.data.addUser(mobile, Md5.getPassString("abc123")).optString("userid");
		// commit() writes synchronously, so the screen launched next already finds the login.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
				.putString("userID", id).putString("account", mobile).commit();
		return id;
	}

	private static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	@Test
	public void editProfileFromMyselfInfo() throws Exception {
		// no profile yet (the server gives its userinfoid as JSON null): MyselfInfo sends the user to fill it in,
		// with what is known filled
		backend.data.user(logIn("13800000101")).put("userinfoid", JSONObject.NULL);
		// MyselfInfo is only launched. With userinfoid null it starts SettingMyselfInfo, which is
		// taken next.
		TestSupport.launch(MyselfInfo.class);
		SettingMyselfInfo edit = TestSupport.next(SettingMyselfInfo.class);
		// The name field is prefilled with the mobile, so this wait shows that the known data has
		// loaded.
		TestSupport.waitUntil("the profile in the fields", () -> "13800000101".equals(text(edit, R.id.name_ed)));
		type(edit, R.id.name_ed, "小王");
		type(edit, R.id.sign_ed, "爱旅行");
		// Gender is chosen by clicking, not typing. It is read back below as the gender text on
		// MyselfInfo.
		click(edit, R.id.sex_male);
		type(edit, R.id.birthday_ed, "1990-05-01");
		type(edit, R.id.location_ed, "杭州市西湖区");
		// Saving leads to a new MyselfInfo showing the saved fields, with the phone still the
		// login mobile.
		click(edit, R.id.save);

		MyselfInfo info = TestSupport.next(MyselfInfo.class);
		TestSupport.waitUntil("the saved name", () -> "小王".equals(text(info, R.id.user_name)));
		assertEquals("爱旅行", text(info, R.id.user_sign));
		assertEquals("男", text(info, R.id.user_gender));
		assertEquals("1990-05-01", text(info, R.id.user_birthday));
		assertEquals("杭州市西湖区", text(info, R.id.user_location));
		assertEquals("13800000101", text(info, R.id.phone_number));
	}

	@Test
	public void setRealNameFromMyselfInfo() throws Exception {
		String id = logIn("13800000102");
		// With a userinfoid set, MyselfInfo shows the profile itself instead of sending the user
		// to the edit screen.
		backend.data.user(id).put("userinfoid", id);
		MyselfInfo info = TestSupport.launch(MyselfInfo.class);
		// Before any submission, the status shows the not-verified text.
		TestSupport.waitUntil("the profile", () -> "未认证".equals(text(info, R.id.real_name_the_authentication)));
		click(info, R.id.setting_real_name);
		RealNameTheAuthentication auth = TestSupport.next(RealNameTheAuthentication.class);
		TestSupport.waitUntil("the details", () -> "未认证".equals(text(auth, R.id.auth_status)));
		type(auth, R.id.real_name_ed, "王小明");
		type(auth, R.id.id_card_ed, "33010619900501123X");
		// The backend stores the name and ID number on the user. Reopening MyselfInfo then shows
		// the pending status.
		click(auth, R.id.submit);

		TestSupport.waitUntil("the stand-in's msg", () -> "提交成功，等待审核".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject user = backend.data.user(id);
		assertEquals("王小明", user.optString("realname"));
		assertEquals("33010619900501123X", user.optString("idcard"));
		MyselfInfo again = TestSupport.launch(MyselfInfo.class);
		TestSupport.waitUntil("the new status", () -> "待审核".equals(text(again, R.id.real_name_the_authentication)));
	}

	@Test
	public void submitFeedbackFromSettingPage() {
		String id = logIn("13800000103");
		// opinion_feedback on SettingPage opens FeedBack for feedback.
		click(TestSupport.launch(SettingPage.class), R.id.opinion_feedback);
		FeedBack feedBack = TestSupport.next(FeedBack.class);
		type(feedBack, R.id.feed_back_content, "希望增加更多海边房源");
		click(feedBack, R.id.submit);

		TestSupport.waitUntil("the stand-in's msg", () -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject row = backend.data.table("feedback").get(0);
		assertEquals(id, row.optString("userid"));
		// Type 1 marks feedback from the settings screen. The complaint test expects type 2.
		assertEquals(1, row.optInt("type"));
		assertEquals("希望增加更多海边房源", row.optString("content"));
	}

	@Test
	public void complainAboutUserFromUserPage() {
		// The other user exists only in the backend. Only the complainer is logged in.
		String other = backend.data.addUser("13800000105", Md5.getPassString("abc123")).optString("userid");
		logIn("13800000104");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserPage.class).putExtra("userid", other);
		UserPage page = TestSupport.launch(UserPage.class, intent);
		// With no username set, the page shows the user's mobile as the name.
		TestSupport.waitUntil("the user's page", () -> "13800000105".equals(text(page, R.id.user_name)));
		click(page, R.id.complaint);
		FeedBack complaint = TestSupport.next(FeedBack.class);
		// The same FeedBack screen, opened from a user page, carries the complaint title.
		assertEquals("投诉", text(complaint, R.id.feed_back_title));
		type(complaint, R.id.feed_back_content, "发布虚假房源");
		click(complaint, R.id.submit);

		TestSupport.waitUntil("the stand-in's msg", () -> "提交成功，感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject row = backend.data.table("feedback").get(0);
		assertEquals(2, row.optInt("type"));
		// target holds the id of the user complained about.
		assertEquals(other, row.optString("target"));
		assertEquals("发布虚假房源", row.optString("content"));
	}
}

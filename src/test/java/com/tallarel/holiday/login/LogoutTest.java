/*
 * A user logs in through saved preferences with RememberPassword and AutoLogin set, opens
 * SettingPage from the my-page tab and taps exit_login. The app must then stay on First_Login: no
 * pwdLogin request is made, the screen is not finishing, and userID is gone from LOGIN. Login must
 * still prefill the account, so one tap logs back in with the same id.
 */
package com.tallarel.holiday.login;

import static com.tallarel.holiday.login.LoginSteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.StartActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.my.setting.SettingPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private static final String MOBILE = "13800000008";
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** With 记住密码 and 自动登录 ticked: logging out stays logged out, and Login still fills the account in. */
	@Test
	public void logOutFromSettings() {
		String id = backend.data.addUser(MOBILE, Md5.getPassString("abc123")).optString("userid");
		// A saved userID makes StartActivity go straight to HolidayMainActivity instead of
		// First_Login.
		LoginSteps.login().edit().putString("userID", id).putString("account", MOBILE)
				.putString("user_passWord", Md5.getPassString("abc123")).putBoolean("RememberPassword", true)
				.putBoolean("AutoLogin", true).commit();
		TestSupport.launch(StartActivity.class);
		HolidayMainActivity main = TestSupport.next(HolidayMainActivity.class);
		// layout_5 switches to the my-page tab, which holds the navigation_8 entry that opens
		// SettingPage.
		click(main, R.id.layout_5);
		click(main, R.id.navigation_8);
		click(TestSupport.next(SettingPage.class), R.id.exit_login);

		First_Login first = TestSupport.next(First_Login.class);
		// Waiting on the backend first means a late auto-login attempt would already show up as a
		// pwdLogin request before the null check.
		TestSupport.settle(backend);
		assertNull(backend.lastRequest("pwdLogin"));
		assertFalse(first.isFinishing());
		assertNull(LoginSteps.login().getString("userID", null));

		click(first, R.id.first_login);
		Login login = TestSupport.next(Login.class);
		// The account is still prefilled after logout because exit_login removes only the saved
		// user id.
		assertEquals(MOBILE, LoginSteps.text(login, R.id.username_ed));
		click(login, R.id.login);
		TestSupport.next(HolidayMainActivity.class);
		assertEquals(id, LoginSteps.login().getString("userID", null));
	}
}

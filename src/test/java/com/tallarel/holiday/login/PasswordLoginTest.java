/*
 * Logs in with mobile and password against a backend user whose stored password is the hash of
 * abc123. A wrong password must show the 密码错误 toast, keep Login open and start no activity. The
 * right password with 记住密码 ticked reaches HolidayMainActivity and saves the userID. After a
 * logout, Login prefills the account and sends the stored hash.
 */
package com.tallarel.holiday.login;

import static com.tallarel.holiday.login.LoginSteps.click;
import static com.tallarel.holiday.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.CheckBox;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordLoginTest {

	private static final String MOBILE = "13800000002";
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
	public void logInWithMobileAndPassword() {
		String id = backend.data.addUser(MOBILE, Md5.getPassString("abc123")).optString("userid");
		Login login = LoginSteps.openLogin();
		type(login, R.id.username_ed, MOBILE);
		// abc124 differs from the registered abc123 by one character, so the backend rejects it.
		type(login, R.id.password_ed, "abc124");
		click(login, R.id.login);
		// The toast appears only after the backend answers, so the test polls for its text.
		TestSupport.waitUntil("the stand-in's msg", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		// A null next activity shows that the failed login started no other screen.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

		type(login, R.id.password_ed, "abc123");
		((CheckBox) login.findViewById(R.id.remember_password)).performClick();
		click(login, R.id.login);
		TestSupport.next(HolidayMainActivity.class);
		assertEquals(id, LoginSteps.login().getString("userID", null));

		// next time the account is filled in and the stored hash is sent
		LoginSteps.loggedOut();
		login = LoginSteps.openLogin();
		assertEquals(MOBILE, LoginSteps.text(login, R.id.username_ed));
		click(login, R.id.login);
		TestSupport.next(HolidayMainActivity.class);
		// The password sent equals the hash of abc123, not a hash of that hash, so the app stores
		// the hashed value and sends it unchanged.
		assertEquals(Md5.getPassString("abc123"), backend.lastRequest("pwdLogin").get("password"));
		assertEquals(id, LoginSteps.login().getString("userID", null));
	}
}

/*
 * Logs in twice through the qq_login button of ElseLogin. The first time no mobile is bound, so
 * SettingPassWord binds one with an SMS code read from the backend and a password, and the main
 * screen opens as the user created for that mobile. After loggedOut the same path goes straight to
 * the main screen as that user.
 */
package com.tallarel.holiday.login;

import static com.tallarel.holiday.login.LoginSteps.click;
import static com.tallarel.holiday.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.login.other.ElseLogin;
import com.tallarel.holiday.login.other.SettingPassWord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ElseLoginTest {

	private static final String MOBILE = "13800000005";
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
	public void logInThroughAnotherPlatform() {
		click(LoginSteps.startApp(), R.id.else_login);
		click(TestSupport.next(ElseLogin.class), R.id.qq_login);
		// first time: the account is not bound yet, so bind a mobile and set a password
		SettingPassWord bind = TestSupport.next(SettingPassWord.class);
		type(bind, R.id.phone_number, MOBILE);
		click(bind, R.id.send_verification_code);
		// The code is read from the backend once it exists, so the test never types a guessed one.
		TestSupport.waitUntil("the SMS code", () -> backend.data.smsCode(MOBILE, "5") != null);
		type(bind, R.id.verification_code, backend.data.smsCode(MOBILE, "5"));
		type(bind, R.id.old_password_ed, "abc123");
		// Both password fields get the same value.
		type(bind, R.id.new_password, "abc123");
		click(bind, R.id.save);
		TestSupport.next(HolidayMainActivity.class);
		String id = backend.data.userByMobile(MOBILE).optString("userid");
		assertEquals(id, LoginSteps.login().getString("userID", null));

		// next time: straight to the main screen as the same user
		LoginSteps.loggedOut();
		click(LoginSteps.startApp(), R.id.else_login);
		click(TestSupport.next(ElseLogin.class), R.id.qq_login);
		TestSupport.next(HolidayMainActivity.class);
		assertEquals(id, LoginSteps.login().getString("userID", null));
	}
}

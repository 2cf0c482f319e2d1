/*
 * Resets a forgotten password end to end. A backend user is created with the hash of old123, and
 * LOGIN already remembers the mobile and that hash. ForgetPassWord takes the SMS code the backend
 * recorded, sets new456 and saves, which opens HolidayMainActivity with the user's id saved. After
 * a logout, the prefilled Login must succeed, so the stored password is expected to be the new
 * one.
 */
package com.tallarel.holiday.login;

import static com.tallarel.holiday.login.LoginSteps.click;
import static com.tallarel.holiday.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.login.other.ForgetPassWord;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {

	private static final String MOBILE = "13800000004";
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
	public void resetForgottenPasswordThenLogInWithTheRememberedOne() {
		String id = backend.data.addUser(MOBILE, Md5.getPassString("old123")).optString("userid");
		// The account, the hash and RememberPassword are seeded before Login opens, so Login fills
		// the mobile in and the forget screen can show it, as the assertion below expects.
		LoginSteps.login().edit().putString("account", MOBILE).putString("user_passWord", Md5.getPassString("old123"))
				.putBoolean("RememberPassword", true).commit();
		Login login = LoginSteps.openLogin();
		click(login, R.id.forget_paseeword);
		ForgetPassWord forget = TestSupport.next(ForgetPassWord.class);
		assertEquals(MOBILE, LoginSteps.text(forget, R.id.phone_number));
		click(forget, R.id.send_verification_code);
		// The code is sent asynchronously, so the test polls until the backend holds a code for
		// this mobile under key "6" and only then types it.
		TestSupport.waitUntil("the SMS code", () -> backend.data.smsCode(MOBILE, "6") != null);
		type(forget, R.id.verification_code, backend.data.smsCode(MOBILE, "6"));
		type(forget, R.id.old_password_ed, "new456");
		type(forget, R.id.new_password, "new456");
		click(forget, R.id.save);
		TestSupport.next(HolidayMainActivity.class);
		// The userID saved in LOGIN must equal the id that addUser returned, which shows the reset
		// also logged the user in.
		assertEquals(id, LoginSteps.login().getString("userID", null));

		// Only userID is dropped, so the account, the remembered hash and the flag survive for the
		// next Login.
		LoginSteps.loggedOut();
		// the remembered password is the new one: the filled-in login goes through
		login = LoginSteps.openLogin();
		assertEquals(MOBILE, LoginSteps.text(login, R.id.username_ed));
		click(login, R.id.login);
		TestSupport.next(HolidayMainActivity.class);
		assertEquals(id, LoginSteps.login().getString("userID", null));
	}
}

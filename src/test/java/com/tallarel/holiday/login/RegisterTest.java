/*
 * Registers a new mobile from First_Login's register button: it requests an SMS code, types the
 * code the backend recorded, enters the password twice and saves. Success is checked on both
 * sides. The backend's new user holds the hash of abc123, and LOGIN holds that user's userid and
 * the mobile as account.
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	private static final String MOBILE = "13800000001";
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
	public void registerWithMobileSmsCodeAndPassword() {
		click(LoginSteps.startApp(), R.id.first_register);
		Register register = TestSupport.next(Register.class);
		type(register, R.id.phone_number, MOBILE);
		click(register, R.id.send_verification_code);
		// Codes are looked up by mobile and a key, here "2" (forgot-password uses "6", SMS login
		// "1"); the wait covers the asynchronous send.
		TestSupport.waitUntil("the SMS code", () -> backend.data.smsCode(MOBILE, "2") != null);
		type(register, R.id.verification_code, backend.data.smsCode(MOBILE, "2"));
		type(register, R.id.old_password_ed, "abc123");
		type(register, R.id.new_password, "abc123");
		click(register, R.id.save);

		TestSupport.next(HolidayMainActivity.class);
		// The user has no id before saving, so it is read back from the backend once the main
		// screen is open.
		JSONObject user = backend.data.userByMobile(MOBILE);
		assertEquals(Md5.getPassString("abc123"), user.optString("pwd"));
		assertEquals(user.optString("userid"), LoginSteps.login().getString("userID", null));
		assertEquals(MOBILE, LoginSteps.login().getString("account", null));
	}
}

/*
 * Logs in by SMS code. shortcut_login switches Login to code mode, the test requests a code for an
 * existing user's mobile and types the code the backend recorded into the password field. Success
 * means HolidayMainActivity opens and LOGIN holds the user's id and mobile.
 */
package com.tallarel.holiday.login;

import static com.tallarel.holiday.login.LoginSteps.click;
import static com.tallarel.holiday.login.LoginSteps.type;
import static org.junit.Assert.assertEquals;

import android.view.View;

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

@RunWith(RobolectricTestRunner.class)
public class SmsLoginTest {

	private static final String MOBILE = "13800000003";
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
	public void logInWithSmsCode() {
		String id = backend.data.addUser(MOBILE, Md5.getPassString("abc123")).optString("userid");
		Login login = LoginSteps.openLogin();
		// Code mode must be chosen before the mobile is typed and the code requested.
		click(login, R.id.shortcut_login);
		type(login, R.id.username_ed, MOBILE);
		click(login, R.id.get_verification_code);
		// The wait treats password_ed turning visible as the sign that the code request finished;
		// only then is the code read from the backend under key "1".
		TestSupport.waitUntil("the code field", () -> login.findViewById(R.id.password_ed).getVisibility() == View.VISIBLE);
		type(login, R.id.password_ed, backend.data.smsCode(MOBILE, "1"));
		click(login, R.id.login);

		TestSupport.next(HolidayMainActivity.class);
		assertEquals(id, LoginSteps.login().getString("userID", null));
		assertEquals(MOBILE, LoginSteps.login().getString("account", null));
	}
}

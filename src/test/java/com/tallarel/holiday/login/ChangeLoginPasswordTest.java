/*
 * Changes the login password from the account security screen and checks that the stored hash and
 * the remembered login both follow. The user starts logged in with "old123" remembered in the
 * login prefs; after the change, loggedOut and a tap on login with the fields as the app fills
 * them must reach the main screen as the same user.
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
import com.tallarel.holiday.my.setting.AccountSecurity;
import com.tallarel.holiday.my.setting.AmendRegisterPassword;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeLoginPasswordTest {

	private static final String MOBILE = "13800000009";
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
	public void changeLoginPasswordFromAccountSecurity() {
		String id = backend.data.addUser(MOBILE, Md5.getPassString("old123")).optString("userid");
		// The remembered password is stored in its MD5 form, with RememberPassword set so the
		// login screen fills it in.
		LoginSteps.login().edit().putString("userID", id).putString("account", MOBILE)
				.putString("user_passWord", Md5.getPassString("old123")).putBoolean("RememberPassword", true).commit();
		click(TestSupport.launch(AccountSecurity.class), R.id.amend_register_password);
		AmendRegisterPassword amend = TestSupport.next(AmendRegisterPassword.class);
		type(amend, R.id.old_password_ed, "old123");
		type(amend, R.id.new_password, "new456");
		click(amend, R.id.save);

		TestSupport.waitUntil("the stand-in's msg", () -> "密码修改成功".equals(ShadowToast.getTextOfLatestToast()));
		// The backend keeps the MD5 of the new password.
		assertEquals(Md5.getPassString("new456"), backend.data.user(id).optString("pwd"));

		// the remembered password is the new one: the filled-in login goes through
		LoginSteps.loggedOut();
		click(LoginSteps.openLogin(), R.id.login);
		TestSupport.next(HolidayMainActivity.class);
		assertEquals(id, LoginSteps.login().getString("userID", null));
	}
}

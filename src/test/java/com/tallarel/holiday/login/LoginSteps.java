/*
 * Helpers shared by the login tests. startApp and openLogin drive the app from StartActivity to
 * First_Login and on to Login. type, text and click act on a screen's views by id, and login and
 * loggedOut read and edit the LOGIN preferences the app saves its session in.
 */
package com.tallarel.holiday.login;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.StartActivity;
import com.tallarel.holiday.TestSupport;

import org.robolectric.RuntimeEnvironment;

/** Steps the login tests share: what a user does on a screen, and the app's saved login. */
final class LoginSteps {

	private LoginSteps() {
	}

	/** Starts the app (StartActivity) and returns the First_Login it opens. */
	static First_Login startApp() {
		TestSupport.launch(StartActivity.class);
		// TestSupport.next returns the First_Login that StartActivity opened, so callers act on
		// the live screen.
		return TestSupport.next(First_Login.class);
	}

	/** From a fresh start, First_Login's 登录 button: the Login screen. */
	static Login openLogin() {
		// Every openLogin starts from StartActivity, so a test that seeds LOGIN beforehand sees
		// Login apply those values when it opens.
		click(startApp(), R.id.first_login);
		return TestSupport.next(Login.class);
	}

	/**
	 * Sets the text directly rather than simulating key presses; the view must be a TextView, or
	 * the cast throws.
	 */
	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static void click(Activity screen, int id) {
		// performClick runs the view's click listener synchronously on the test thread, so its
		// effects are visible on return.
		screen.findViewById(id).performClick();
	}

	/** The app's saved login ("LOGIN": userID, account...). */
	static SharedPreferences login() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
	}

	/** What logging out leaves (SettingPage exit_login drops the saved user id), for a test's "next time". */
	static void loggedOut() {
		// Only userID is removed; account, password hash and the remember and auto-login flags
		// stay for the next Login.
		login().edit().remove("userID").commit();
	}
}

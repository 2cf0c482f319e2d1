package com.tallarel.holiday.pay;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the paying tests share: a logged-in user with money and a pay password, and what a user does. */
public final class PaySteps {

	/**
	 * loggedInUser stores this password only as its Md5.getPassString hash, and enterPayPassword
	 * keys it in digit by digit.
	 */
	public static final String PAY_PASSWORD = "123456";

	private PaySteps() {
	}

	/** A user stored with a balance credit and the pay password (as AmendPayPassword sets it), logged in as Login does. */
	public static String loggedInUser(Backend backend, String mobile, String balance) throws JSONException {
		JSONObject user = backend.data.addUser(mobile, Md5.getPassString("login123"));
		// Backend.answer runs every handler while holding this same lock, so these puts cannot
		// interleave with a request being answered.
		synchronized (backend.data) {
			user.put("balance", balance);
			user.put("paypwd", Md5.getPassString(PAY_PASSWORD));
		}
		// commit() writes synchronously, so the login is in place before the test starts a screen.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit()
				.putString("account", mobile).putString("userID", user.optString("userid")).commit();
		// The id comes back as a string ("" when absent), whereas otherUser returns it as an int.
		return user.optString("userid");
	}

	/** Another user (a landlord, a seller, an organiser). */
	public static int otherUser(Backend backend, String mobile) {
		return backend.data.addUser(mobile, Md5.getPassString("login123")).optInt("userid");
	}

	public static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	public static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Taps the date field and sets the date picker that opens (month 1..12). */
	public static void pickDate(Activity screen, int id, int year, int month, int day) {
		click(screen, id);
		// The cast fails unless the click opened a DatePickerDialog as the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so passing month 3 sets index 2.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/** Waits for the 6-digit pay password keypad (pay.PayPassWord) and keys the digits in. */
	public static void enterPayPassword(String digits) {
		int[] keys = {R.id.button_0, R.id.button_1, R.id.button_2, R.id.button_3, R.id.button_4, R.id.button_5,
				R.id.button_6, R.id.button_7, R.id.button_8, R.id.button_9};
		// The keypad can open after this call begins, so the helper polls until the latest dialog
		// is a showing AlertDialog that holds the digit buttons.
		TestSupport.waitUntil("the pay password keypad", () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			return dialog instanceof AlertDialog && dialog.isShowing() && dialog.findViewById(R.id.button_1) != null;
		});
		Dialog keypad = ShadowDialog.getLatestDialog();
		for (char digit : digits.toCharArray()) {
			// Subtracting '0' turns '7' into index 7; any character other than 0-9 falls outside
			// the array and throws.
			keypad.findViewById(keys[digit - '0']).performClick();
		}
	}

	/** Hands the result of the finished screen back to the screen that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		// Robolectric does not deliver a result on its own, so this hands the finished screen's
		// result code and intent to the caller, matched by the intent that started it.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}
}

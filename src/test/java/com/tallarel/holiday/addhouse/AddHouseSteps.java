/*
 * Seeds Backend tables with a logged-in user, an estate and a finished house, then drives the
 * add-house screens through Robolectric: clicks, text, dialogs, pickers and activity results. The
 * seeding calls chain: loggedIn returns the user id that estate and house take as owner, estate
 * returns the proid that house needs, and house returns the houseid that publish and reopen open.
 * The dialog helpers act on ShadowDialog.getLatestDialog, so each must run right after the click
 * that opened its dialog. call posts a form straight to the app's API and parses the JSON reply.
 */
package com.tallarel.holiday.addhouse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.map.MapLocation;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the add-house tests share: a logged-in owner, the estate and house the first jobs make, what a user does. */
final class AddHouseSteps {

	/**
	 * Holds only static helpers, so it is never instantiated.
	 */
	private AddHouseSteps() {
	}

	/** A user stored in the stand-in and logged in as Login leaves it; returns the user id. */
	static String loggedIn(Backend backend, String mobile) {
		// The password is stored in its Md5.getPassString form, and the new row's userid is
		// returned as a string because the tests compare it with optString values.
		String id = backend.data.addUser(mobile, Md5.getPassString("abc123")).optString("userid");
		// Mode 0 is a private preferences file; commit writes synchronously, so the next launched
		// screen already finds the user as logged in.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit().putString("userID", id)
				.putString("account", mobile).commit();
		return id;
	}

	/** An estate in Hangzhou (region 330100) as setProInfo stores it; returns its proid. */
	static int estate(Backend backend, String owner, String name, int housetype) {
		int proid = backend.data.newId("estate");
		// The owner string from loggedIn is parsed back to an int for the row. City 330100 is the
		// code the exchange tests later query and assert, and lat/lng are kept as strings.
		backend.data.table("estate").add(Backend.json("proid", proid, "proname", name, "protype", "公寓", "proaddr",
				"浙江省杭州市西湖区龙井路1号", "prodec", "湖边小区", "imgurl", "upload/cover.jpg", "city", "330100", "lat",
				"30.23", "lng", "120.12", "housetype", housetype, "userid", Integer.parseInt(owner)));
		return proid;
	}

	/** A described house (jobs 2 to 6 done) of the owner in the estate; returns its id. */
	static int house(Backend backend, String owner, int proid, String name) throws Exception {
		// proid must name an estate added before, because nine of its fields are copied into the
		// house below.
		JSONObject estate = backend.data.find("estate", "proid", proid);
		int houseid = backend.data.newId("house");
		// Status 1 and the filled room counts make this a finished house; tests that describe
		// rooms again set status back to 0 themselves.
		JSONObject house = Backend.json("houseid", houseid, "userid", Integer.parseInt(owner), "status", 1, "hosename",
				name, "hosedesc", "两室一厅", "bedroom", 2, "parlour", 1, "toilet", 1, "bed", 2, "acreage", "80");
		// The house row carries its estate's name, address, city and coordinates, so a screen
		// reading only the house still shows them, e.g. the exchange page's location.
		// JSONObject.get throws if a field is absent, hence the throws clause.
		for (String field : new String[] { "proid", "proname", "protype", "proaddr", "imgurl", "city", "lat", "lng",
				"housetype" }) {
			house.put(field, estate.get(field));
		}
		backend.data.table("house").add(house);
		return houseid;
	}

	/** Accomplish (jobs 1 to 6 done) for the house, and the settings page its button opens (hire or exchange). */
	static SeetingExchangeAndLease publish(int houseid, String name, int button) {
		// houseID goes in as a String extra here, while AddRoom is given an int.
		Accomplish done = TestSupport.launch(Accomplish.class, new Intent(RuntimeEnvironment.getApplication(),
				Accomplish.class).putExtra("houseID", houseid + "").putExtra("houseName", name));
		// button is R.id.hire or R.id.exchange; each starts SeetingExchangeAndLease, which next()
		// then returns.
		click(done, button);
		return TestSupport.next(SeetingExchangeAndLease.class);
	}

	/** The settings page opened again from my houses, as MyHouse opens a finished house (on the exchange page). */
	static SeetingExchangeAndLease reopen(int houseid) {
		// The "type" extra "exchange" opens the exchange page; houseID is again a string.
		return TestSupport.launch(SeetingExchangeAndLease.class, new Intent(RuntimeEnvironment.getApplication(),
				SeetingExchangeAndLease.class).putExtra("houseID", houseid + "").putExtra("type", "exchange"));
	}

	static void click(Activity screen, int id) {
		screen.findViewById(id).performClick();
	}

	static void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * A View overload for fragment pages and list cells, which have no Activity.
	 */
	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	/** Waits until the grid or list shows at least that many cells. */
	static void waitFor(AdapterView<?> list, int count) {
		// getChildCount counts laid-out child views, not adapter items, so after this wait
		// getChildAt(count - 1) is non-null.
		TestSupport.waitUntil(count + " cells shown", () -> list.getChildCount() >= count);
	}

	/** Sets the number of the number picker dialog that opened and closes it. */
	static void pickNumber(int value) {
		// This is whichever dialog opened last, so a stale dialog would be used if the opening
		// click did not show one.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((NumberPicker) dialog.findViewById(R.id.number_picker)).setValue(value);
		// Closing through R.id.close is what applies the value; describeTheRooms picks 3 and finds
		// Bedroom 3 in the bundle sent on.
		dialog.findViewById(R.id.close).performClick();
	}

	/** Sets the time of the time picker dialog that opened and confirms it. */
	static void pickTime(int hour, int minute) {
		TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
		dialog.updateTime(hour, minute);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the callbacks the confirm button posted before the test
		// reads the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the date (month 1..12) of the date picker dialog that opened and confirms it. */
	static void pickDate(int year, int month, int day) {
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months are 0-based, so pickDate(2030, 7, 10) sets month 6.
		dialog.updateDate(year, month - 1, day);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** In the address picker (MapLocation), the address found for the text typed, picked. */
	static void pickAddress(MapLocation picker, String line) throws Exception {
		// One address with the same coordinates the estate helper stores, in the province and city
		// the tests expect.
		Address found = new Address(Locale.CHINA);
		found.setAdminArea("浙江省");
		found.setLocality("杭州市");
		found.setAddressLine(0, line);
		found.setLatitude(30.23);
		found.setLongitude(120.12);
		// The screen's private geocoder is reached by reflection so its shadow returns exactly
		// this address; this has to happen before the search click below.
		Field geocoder = MapLocation.class.getDeclaredField("geocoder");
		geocoder.setAccessible(true);
		shadowOf((Geocoder) geocoder.get(picker)).setFromLocation(Arrays.asList(found));
		((EditText) picker.findViewById(R.id.map_location_ed)).setText(line);
		click(picker, R.id.map_location_search);
		AdapterView<?> list = (AdapterView<?>) picker.findViewById(R.id.map_location_list);
		// Exactly one row is expected because the shadow geocoder was given one address.
		TestSupport.waitUntil("the address found", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The picker finishes once an address is picked; the caller then hands its result back
		// with returnResult.
		TestSupport.waitUntil("the picker to return", picker::isFinishing);
	}

	/** In the photo dialog that opened: the gallery, a picture picked, and the crop written where the screen asks. */
	static void pickPhoto(Activity screen) throws Exception {
		// R.id.image in the photo dialog starts the gallery pick, which is popped from the
		// started-activity queue below.
		ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
		Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A content URI stands for the picked picture; the screen answers it by starting a crop.
		shadowOf(screen).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The crop intent's EXTRA_OUTPUT is the file the screen will read once the crop returns.
		Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream file = new FileOutputStream(out.getPath())) {
			// A 16×9 JPEG is written there so the upload has a real image; try-with-resources
			// closes the file before the result is delivered.
			Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, file);
		}
		// The crop result carries no data because the screen reads the image from the output file.
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
	}

	/** Hands the result of the finished screen back to the screen that started it for a result. */
	static void returnResult(Activity caller, Activity finished) {
		// The finished screen's own start intent is the request handed back, with the result code
		// and intent it set before finishing.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** The stand-in's reply to a call of the app's API, as a tab's list asks for it. */
	static JSONObject call(String name, String... keysAndValues) throws Exception {
		HttpURLConnection http = (HttpURLConnection) new URL("http://203.0.113.10/hendujia//api/" + name + ".shtml")
				.openConnection();
		// setDoOutput makes this a POST with the form as its body.
		http.setDoOutput(true);
		StringBuilder form = new StringBuilder();
		// keysAndValues alternate key and value; ("city", "330100", "page", "1") gives
		// "city=330100&page=1". Only values are URL-encoded, and an odd count throws at i + 1.
		for (int i = 0; i < keysAndValues.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(keysAndValues[i]).append('=')
					.append(URLEncoder.encode(keysAndValues[i + 1], "UTF-8"));
		}
		// The body is written and closed before the reply is read.
		try (OutputStream out = http.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		try (BufferedReader in = new BufferedReader(new InputStreamReader(http.getInputStream(), StandardCharsets.UTF_8))) {
			// The reply lines are joined with no separator and parsed as one JSON object.
			return new JSONObject(in.lines().collect(Collectors.joining()));
		}
	}
}

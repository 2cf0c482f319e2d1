/*
 * Helpers the home tests share to put the app into a known state and act on it through
 * Robolectric. The state lives in two prefs files: LOGIN for the user and test for the city. Both
 * must be written before start launches StartActivity and follows it to the main screen. Rows and
 * grid cells are read by building them from their adapters. A location fix is simulated by giving
 * the client's geocoder an address and sending a GPS location through the shadow LocationManager.
 */
package com.tallarel.holiday.home;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocationClient;
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.StartActivity;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Steps the home tests share: a saved login and city, the start, the home tab, a fix of the device. */
public final class HomeSteps {

	private HomeSteps() {
	}

	/** A user stored in the stand-in and logged in as Login leaves it. */
	static void logIn(Backend backend, String mobile) {
		// Stores the password as Md5.getPassString of a fixed plain text, and takes the generated
		// userid back from the new user row.
		String id = backend.data.addUser(mobile, Md5.getPassString("abc123")).optString("userid");
		// commit, not apply, writes synchronously, so StartActivity launched right after sees the
		// login.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", Context.MODE_PRIVATE).edit()
				.putString("userID", id).putString("account", mobile).commit();
	}

	/** The city picked before, as SelectLocation leaves it in prefs "test". */
	static void savedCity(String name, String code) {
		// Also committed synchronously, so the city is in place before start launches anything.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", Context.MODE_PRIVATE).edit()
				.putString("CITY", name).putString("cityCode", code).putBoolean("IsFirst", false).commit();
	}

	/** Starts the app (StartActivity with the saved login) and returns the main screen it opens. */
	static ActivityController<HolidayMainActivity> start() {
		TestSupport.launch(StartActivity.class);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Fails fast when StartActivity opens some other screen or none, naming the intent it got,
		// or null.
		if (intent == null || !HolidayMainActivity.class.getName().equals(intent.getComponent().getClassName())) {
			throw new AssertionError("StartActivity did not open the main screen: " + intent);
		}
		// The main screen is built from that same intent so it gets StartActivity's extras; setup
		// takes it through create, start and resume.
		return Robolectric.buildActivity(HolidayMainActivity.class, intent).setup();
	}

	/** The home tab (page 0) of the main screen. */
	static HomePageFragement home(HolidayMainActivity main) {
		// FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", so this
		// finds page 0 of the pager mian; the result is null until the pager has made that page.
		return (HomePageFragement) main.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.mian + ":0");
	}

	/** Waits until the home tab shows the destination topics named so, in that order. */
	static void waitForFeed(HomePageFragement home, String... tours) {
		// Compares whole lists, so extra or reordered topics keep the wait polling until
		// TestSupport.waitUntil gives up.
		TestSupport.waitUntil("the home feed with " + Arrays.toString(tours),
				() -> Arrays.asList(tours).equals(names(home.goalGridview)));
	}

	/** The texts of the grid_item_name views of a home grid's cells. */
	static List<String> names(AdapterView<?> grid) {
		List<String> names = new ArrayList<>();
		// A still-null adapter yields an empty list instead of throwing, so waits can poll before
		// the feed arrives.
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
			// Each cell is built anew with no convertView, so the read does not depend on what the
			// grid has laid out.
			View cell = ((ListAdapter) grid.getAdapter()).getView(i, null, grid);
			names.add(((TextView) cell.findViewById(R.id.grid_item_name)).getText().toString());
		}
		return names;
	}

	/** The row a list shows at the position. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps a cell of a home grid, as a user does. */
	static void tap(AdapterView<?> grid, int position) {
		// Passes the built cell, with the position also used as the id, to reach the grid's item
		// listener as a real tap would, without the cell being on screen.
		grid.performItemClick(((ListAdapter) grid.getAdapter()).getView(position, null, grid),
				position, position);
	}

	/** The address the device's Geocoder gives for a place. */
	public static Address address(String province, String city, String district, double lat, double lng) {
		// The address line joins the three names, e.g. 广东省, 深圳市 and 南山区 give 广东省深圳市南山区, which the
		// picker then shows.
		Address address = new Address(Locale.CHINA);
		address.setAdminArea(province);
		address.setLocality(city);
		address.setSubLocality(district);
		address.setAddressLine(0, province + city + district);
		address.setLatitude(lat);
		address.setLongitude(lng);
		return address;
	}

	/** The device's GPS gets a fix at the address, while the client waits for one. */
	public static void fix(AMapLocationClient client, Address address) {
		// The geocoder's answer is set first, so it is ready when the location arrives.
		shadowOf(client.geocoder).setFromLocation(Arrays.asList(address));
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(address.getLatitude());
		location.setLongitude(address.getLongitude());
		location.setTime(System.currentTimeMillis());
		// The simulated location goes to listeners registered with the shadow LocationManager,
		// which is how a waiting client gets the fix.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(location);
	}
}

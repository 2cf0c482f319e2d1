/*
 * Helpers the lease tests share for seeding the backend and acting on the lease tab. loggedIn and
 * house run before the main screen launches, since the tab loads its list at once; leaseTab then
 * gives the view that list reads, and the other helpers work on the XListView it returns. Row
 * helpers go through the adapter's getView, not the views on screen, so they see every row
 * whatever the list height.
 */
package com.tallarel.holiday.lease;

import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.ui.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Steps the lease tests share: a logged-in user in Hangzhou, seeded houses, and what a user does on the lease tab. */
final class LeaseSteps {

	/** Where the user stands (prefs "test" Lat/long), in Hangzhou (330100). */
	static final double LAT = 30.25, LNG = 120.15;

	private LeaseSteps() {
	}

	/** A user stored and logged in as Login leaves it, with Hangzhou as the current city. */
	static String loggedIn(Backend backend, String mobile) {
		// The user is stored with the MD5 form of "login123"; only userID and account go into the
		// LOGIN prefs, and commit writes them before the app reads them.
		String id = backend.data.addUser(mobile, Md5.getPassString("login123")).optString("userid");
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit().putString("userID", id)
				.putString("account", mobile).commit();
		// LAT and LNG are stored as strings, next to the city code 330100 that getRent sends.
		RuntimeEnvironment.getApplication().getSharedPreferences("test", 0).edit().putString("CITY", "杭州市")
				.putString("cityCode", "330100").putString("Lat", String.valueOf(LAT))
				.putString("long", String.valueOf(LNG)).commit();
		return id;
	}

	/**
	 * A house published for lease in Hangzhou (see Data), {@code metres} north of the user: a whole flat (housetype
	 * 1) of the estate type 公寓, 2 bedrooms, 2 beds, at 100.00 a day; {@code more} sets other fields.
	 */
	static JSONObject house(Backend backend, int proid, String name, int metres, Object... more) throws Exception {
		// metres / 111195.0 turns metres into degrees of latitude: 100 m adds about 0.0009 to LAT
		// while LNG stays, so the distance grows only with metres.
		JSONObject house = Backend.json("houseid", backend.data.newId("house"), "userid", 0, "status", 1, "rent", 1,
				"proid", proid, "proname", "小区" + proid, "protype", "公寓", "city", 330100, "lat",
				String.valueOf(LAT + metres / 111195.0), "lng", String.valueOf(LNG), "housetype", 1, "bedroom", 2,
				"bed", 2, "hosename", name, "price", "100.00", "imgurl", "");
		// more holds key, value pairs that replace the defaults above; an odd length makes more[i
		// + 1] throw.
		for (int i = 0; i < more.length; i += 2) {
			house.put((String) more[i], more[i + 1]);
		}
		backend.data.table("house").add(house);
		return house;
	}

	/** The view of the lease tab (tab 1) of the main screen, after a tap on its tab. */
	static View leaseTab(HolidayMainActivity main) {
		// The tab is tapped first so its fragment is present; if no NewLeasePageFragment is found
		// the step fails with an AssertionError.
		main.findViewById(R.id.layout_2).performClick();
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (fragment instanceof NewLeasePageFragment) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no lease tab");
	}

	static XListView list(View tab) {
		return (XListView) tab.findViewById(R.id.lease_page_listview);
	}

	/** The names the list's rows show, top first. */
	static List<String> names(XListView list) {
		return column(list, R.id.lease_house_name);
	}

	/** The texts a view of each row shows, top first. */
	static List<String> column(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		// XListView wraps its adapter with headers and footer; unwrapping makes index 0 the first
		// house, and a missing adapter gives an empty list.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> texts = new ArrayList<>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// A null convertView makes each row a fresh view built from the adapter's data.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** Taps row {@code row} (0: the first house) of the lease list, below its two headers. */
	static void tapRow(XListView list, int row) {
		// Here the wrapped adapter is used, two headers first, so row -1 lands on the second
		// header.
		list.performItemClick(list.getAdapter().getView(row + 2, null, list), row + 2, 0);
	}

	/** Drags the top of the list down and lets go (pull to refresh). */
	static void pullDown(XListView list) {
		// One DOWN at y 10, ten MOVEs 50 px apart up to y 510, then UP there: a 500 px drag from
		// the top, all stamped with the same time.
		long now = SystemClock.uptimeMillis();
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 510; y += 50) {
			list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 510, 0));
	}

	/** Taps the date field of the view and sets the date picker that opens (month 1..12). */
	static void pickDate(View screen, int id, int year, int month, int day) {
		screen.findViewById(id).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// updateDate counts months from 0, hence month - 1.
		picker.updateDate(year, month - 1, day);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work so whatever the date choice posts is done before the
		// caller reads.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the list's footer ("加载更多"), as a pull up at the bottom does. */
	static void loadMore(XListView list) {
		footer(list).performClick();
	}

	/** The text of the list's footer: "加载更多", or "正在加载..." while a page loads. */
	static TextView footer(XListView list) {
		ListAdapter adapter = list.getAdapter();
		// The footer is the wrapped adapter's last item; its first child is the text view.
		return (TextView) ((ViewGroup) adapter.getView(adapter.getCount() - 1, null, list)).getChildAt(0);
	}
}

/*
 * Shared setup and lookup steps for the order and exchange tests. It writes users, houses and
 * bookings straight into the backend's tables and logs a user in through the LOGIN preferences. It
 * also finds tab views, list rows and texts, and drags a list with touch events. Each method
 * stands alone, but logIn must run before a screen that reads the login is launched.
 */
package com.tallarel.holiday.order;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

/** Steps the exchange and order tests share: users, houses and orders stored as the other jobs store them, and rows. */
public final class OrderSteps {

	private OrderSteps() {
	}

	/** A user named so (username), stored as registering stores one. */
	public static int user(Backend backend, String mobile, String name) throws JSONException {
		// Every user gets the same hashed password, and the id that addUser assigns is returned.
		JSONObject user = backend.data.addUser(mobile, Md5.getPassString("login123"));
		// The name is set while holding the monitor of backend.data, the same object UserOrderTest
		// locks while it checks a refresh that is still pending.
		synchronized (backend.data) {
			user.put("username", name);
		}
		return user.optInt("userid");
	}

	/** The user logged in, as Login leaves it ("LOGIN" userID, account). */
	public static void logIn(int userid) {
		// commit() writes the preference synchronously, so a screen launched next already sees the
		// new user. Mode 0 is private.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit()
				.putString("userID", String.valueOf(userid)).commit();
	}

	/** A house row (see Data) of the owner, with more fields as key, value pairs. */
	public static JSONObject house(Backend backend, int houseid, int owner, String name, Object... more)
			throws JSONException {
		JSONObject house = Backend.json("houseid", houseid, "userid", owner, "hosename", name, "imgurl", "");
		// The extras are key and value pairs. An odd count throws an index error, and a key that
		// is not a String throws a ClassCastException.
		for (int i = 0; i < more.length; i += 2) {
			house.put((String) more[i], more[i + 1]);
		}
		backend.data.table("house").add(house);
		return house;
	}

	/** A booking as setROrder ("rentorder") or setEOrder ("exorder") stores it, in the status given. */
	public static JSONObject booking(Backend backend, String table, int guest, int houseid, String stime, String etime,
			int days, String price, int status) {
		// The number is R or E followed by the table's next id, for example R1 for the first lease
		// row. Every booking is paid, with a fixed ordertime that callers can change afterwards.
		JSONObject order = Backend.json("orderNo", (table.equals("rentorder") ? "R" : "E") + backend.data.newId(table),
				"userid", guest, "price", price, "paystatus", 1, "ordertime", "2030-04-01 10:00", "houseid", houseid,
				"stime", stime, "etime", etime, "days", days, "status", status);
		backend.data.table(table).add(order);
		return order;
	}

	/** The view of the main screen's tab (a fragment of that class). */
	public static View tab(FragmentActivity main, Class<? extends Fragment> type) {
		// Returns the view of the first fragment of the given class. That view is null if the
		// fragment has not built its view yet.
		for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return fragment.getView();
			}
		}
		throw new AssertionError("no tab " + type.getSimpleName());
	}

	/** The shown row of the list at the position (headers counted). */
	public static View row(ListView list, int position) {
		// Turns an adapter position into a child index. For example, with position 3 and first
		// visible position 1 it returns child 2, or null when the row is not laid out.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static String text(Activity screen, int id) {
		// Searches the whole window from its decor view, so any id on the screen can be read.
		return text(screen.getWindow().getDecorView(), id);
	}

	public static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** A finger dragged down (dy > 0) or up the list, and lifted. */
	public static void drag(ListView list, float dy) {
		// Every event shares one timestamp, so the list sees no speed between them.
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// A drag down starts 10 px below the top and a drag up starts 10 px above the bottom, so
		// the whole drag stays inside the list.
		float y = dy > 0 ? 10 : list.getHeight() - 10;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			// Ten moves of dy/10 each. For dy 400 starting at y 10, the finger passes 50, 90 and
			// so on to 410, where it lifts.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, y + dy * step / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y + dy, 0));
	}
}

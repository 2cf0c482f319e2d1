/*
 * Helpers that seed the in-process backend with circles, activities and join applications, set the
 * logged-in user in the shared preferences, and feed synthetic touch gestures to lists and the map
 * picker. Every seeding method holds the backend data lock while it takes a new id and adds the
 * row, and returns the stored JSON row, so callers can change it further under the same lock. The
 * gesture helpers send a down event, ten moves and an up event with rising timestamps, so the list
 * sees a continuous drag rather than separate taps.
 */
package com.tallarel.holiday.circle_of_friends;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.map.MapLocation;
import com.tallarel.holiday.pay.PaySteps;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Steps the circle and message tests share: who is logged in, circles and activities as others made them, gestures. */
public final class CircleSteps {

	/**
	 * No instances: only static helpers.
	 */
	private CircleSteps() {
	}

	/** Logs the user in as Login does (the saved user id that every screen reads). */
	public static void logIn(Object userid) {
		// commit rather than apply, so the id is written before the next screen is launched and
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit()
				.putString("userID", String.valueOf(userid)).commit();
	}

	/** A public activity of the organiser, as createNewsAct stores one. */
	public static JSONObject activity(Backend backend, Object organiser, String name, String... images) {
		synchronized (backend.data) {
			// Ids come from the backend per table; the actid is then stored as a string.
			int actid = backend.data.newId("activity");
			// ispublic is 2 here; tests that tie an activity to a circle overwrite it with 1 and
			// set circleid. The images, if any, become the actimg array, which is empty when none
			// are given.
			JSONObject act = Backend.json("actid", String.valueOf(actid), "actname", name, "userid",
					String.valueOf(organiser), "circleid", "", "ispublic", 2, "depa", "杭州", "dest", "千岛湖", "actsdate",
					"2030-05-01", "actedate", "2030-05-03", "people", "10", "join", "0", "money", "50", "content",
					name + "，欢迎参加", "actimg", new JSONArray(Arrays.asList(images)), "isstay", 1);
			backend.data.table("activity").add(act);
			return act;
		}
	}

	/** A circle of the creator with these members besides the creator, as createCircle and agreeing make one. */
	public static JSONObject circle(Backend backend, Object creator, String name, Object... members) {
		synchronized (backend.data) {
			// The creator is always the first member and every id is stored as a string, which the
			// quoted-id search in ExamineCircleMemberTest depends on.
			JSONArray list = new JSONArray().put(String.valueOf(creator));
			for (Object member : members) {
				list.put(String.valueOf(member));
			}
			// The type is always 民宿 and the description is the name followed by 的简介, which
			// CircleDetailsTest and CirclesTest rely on.
			JSONObject circle = Backend.json("circleid", backend.data.newId("circle"), "circlename", name,
					"circletype", "民宿", "circledesc", name + "的简介", "circleimg", "", "creator", String.valueOf(creator),
					"members", list);
			backend.data.table("circle").add(circle);
			return circle;
		}
	}

	/** The user's application to join the circle, waiting, and the creator's notice of it. */
	public static JSONObject apply(Backend backend, JSONObject circle, Object userid) {
		synchronized (backend.data) {
			// The application row starts with status 1, and the notice carries its circleuid,
			// tying the notice to the application.
			int circleuid = backend.data.newId("circleuser");
			backend.data.table("circleuser").add(Backend.json("circleuid", circleuid, "circleid",
					circle.optString("circleid"), "userid", String.valueOf(userid), "status", 1));
			// The applicant must already exist as a backend user, since the notice text is built
			// from their username.
			JSONObject user = backend.data.user(String.valueOf(userid));
			return backend.data.notice(circle.optString("creator"), user, "入圈申请",
					user.optString("username") + " 申请加入圈子 " + circle.optString("circlename"), 1, 1, circleuid);
		}
	}

	/** The app started at the circle tab (tab 4). */
	public static HolidayMainActivity openCircleTab() {
		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		// The circle tab is the fourth bottom tab; the click switches to it inside the launched
		// main activity.
		main.findViewById(R.id.layout_4).performClick();
		return main;
	}

	/** A finger dragged over the list: down (pulling down at the top) or up (pulling up at the end), then lifted. */
	public static void pull(ListView list, boolean down) {
		if (!down) {
			// Selecting the last data row puts the list at its end before the drag. For example,
			// ten rows plus header and footer give a count of 12, so position 10, the last row, is
			// selected and the footer at 11 is skipped. The short idle lets the scroll settle
			// first.
			list.setSelection(list.getCount() - 2); // the last row (the footer is not selectable)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		long time = SystemClock.uptimeMillis();
		// Drags at x 100 between y 10 and 600: downward from near the top to refresh, upward from
		// lower down to load more.
		float y = down ? 10 : 600, to = down ? 600 : 10;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, y, 0));
		// Ten moves 10 ms apart, each a tenth of the way; pulling down, the third move is at 10 +
		// 590 * 3 / 10 = 187.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, 100,
					y + (to - y) * i / 10, 0));
		}
		// The up event comes at 120 ms, after the last move at 100 ms, and lands exactly on the
		// target.
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** A finger swiped to the left over a row of the list. */
	public static void swipeLeft(ListView list, View row) {
		long time = SystemClock.uptimeMillis();
		// Starts 20 pixels from the right edge at the row's vertical centre; getTop is relative to
		// the list, the coordinate space of the events the list receives.
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() - 20;
		list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Moves 25 pixels left per step, so the up event lands 250 pixels left of the start.
			list.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x - i * 25, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, x - 250, y, 0));
	}

	/** Taps the place button of the screen and, in the MapLocation it opens, finds the address and picks it. */
	public static void pickPlace(Activity screen, int button, String line) {
		screen.findViewById(button).performClick();
		MapLocation picker = TestSupport.next(MapLocation.class);
		// The picker's geocoder is reached by its field name and its shadow set to return only
		// this address, so the search finds exactly one result.
		Address found = new Address(Locale.CHINA);
		found.setAdminArea("浙江省");
		found.setLocality("杭州市");
		found.setAddressLine(0, line);
		shadowOf((Geocoder) ReflectionHelpers.getField(picker, "geocoder")).setFromLocation(Arrays.asList(found));
		((EditText) picker.findViewById(R.id.map_location_ed)).setText(line);
		picker.findViewById(R.id.map_location_search).performClick();
		ListView list = (ListView) picker.findViewById(R.id.map_location_list);
		// Waits for the single search result, then clicks row 0 using the view its adapter builds.
		TestSupport.waitUntil("the address found", () -> list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// Once the picker has finished, PaySteps.returnResult carries its result back to the
		// screen that opened it.
		TestSupport.waitUntil("the picker to return", picker::isFinishing);
		PaySteps.returnResult(screen, picker);
	}
}

/*
 * Static helpers for the exchange tests. They seed houses, commitments, cards and demands straight
 * into the backend's tables, each with an id taken from backend.data.newId for that table. They
 * also act on the screen as a finger does: they send touch events at the spot a view occupies in
 * its window, drag a list, fill the two-date dialog and pick a region. Unlike AccountSteps, the
 * row and dialog helpers here read only what is laid out and fail at once when nothing matches,
 * instead of waiting.
 */
package com.tallarel.holiday.my.exchange;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.backend.Backend;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;

/** Steps the card tests share: cards, commitments and demands as other jobs store them, and what a user does. */
public final class CardSteps {

	private CardSteps() {
	}

	/**
	 * A described house of the user (housetype, region code), a valid commitment on it from..to, and the user's
	 * card of it with its nights; returns the commitment's id.
	 */
	public static int card(Backend backend, int userid, String name, int nights, int teetype, int housetype, int city,
			String from, String to) {
		// Both ids are taken before any row is added. The house and the commitment share the name
		// plus the 房 suffix, and the commitment's effective period from..to matches the house's
		// rstime..retime.
		int houseid = backend.data.newId("house");
		int promiseid = backend.data.newId("promise");
		backend.data.table("house").add(Backend.json("houseid", houseid, "userid", userid, "status", 1, "hosename",
				name + "房", "housetype", housetype, "city", city, "imgurl", "", "rstime", from, "retime", to));
		backend.data.table("promise").add(Backend.json("promiseid", promiseid, "userid", userid, "houseid", houseid,
				"days", nights, "img", "", "name", name + "房", "teetype", teetype, "effstime", from, "effetime", to,
				"status", 1));
		// The card the user holds expires at the commitment's end date.
		holding(backend, userid, promiseid, name, nights, to);
		return promiseid;
	}

	/** The user's card of a commitment (bought or received). */
	public static void holding(Backend backend, int userid, int promiseid, String name, int nights, String to) {
		// The card gets cardtype 1, and its roomcount is the nights.
		backend.data.table("card").add(Backend.json("cardid", backend.data.newId("card"), "userid", userid, "cardtype", 1,
				"roomcount", nights, "cardname", name, "cardimg", "", "promiseid", promiseid, "validityetime", to));
	}

	/** An open demand (as setCardDem stores it); returns its id. */
	public static int demand(Backend backend, int userid, int mine, int wanted, int type, int number, int my, int other,
			String fee) {
		int id = backend.data.newId("exdemand");
		// The user and both commitment ids are stored as strings, while type, number, my and other
		// stay numbers; status 1 is the open state.
		backend.data.table("exdemand").add(Backend.json("exdemandid", id, "userid", String.valueOf(userid), "mypromID",
				String.valueOf(mine), "opromID", String.valueOf(wanted), "type", type, "number", number, "my", my, "other",
				other, "price", fee, "status", 1));
		return id;
	}

	/** The shown rows of a list (its laid-out children that are not headers or footers). */
	public static List<View> rows(ListView list) {
		List<View> rows = new ArrayList<>();
		// Child i shows adapter position firstVisible + i. getCount includes headers and footers,
		// so with 1 header, 10 items and 1 footer the count is 12 and positions 1..10 are kept.
		for (int i = 0; i < list.getChildCount(); i++) {
			int position = list.getFirstVisiblePosition() + i;
			if (position >= list.getHeaderViewsCount() && position < list.getCount() - list.getFooterViewsCount()) {
				rows.add(list.getChildAt(i));
			}
		}
		return rows;
	}

	public static String text(View row, int id) {
		// Fails with a cast error if the view is not a TextView.
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** A finger's tap at the middle of the view (scrolled into sight), as the screen delivers it to its window. */
	public static void tap(View view) {
		// The view's own bounds are scrolled into sight first, and the idle lets layout settle, so
		// the window location read next is current.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The tap lands at the centre: a view at window x 40 with width 200 is tapped at x 140.
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		View root = view.getRootView();
		long now = SystemClock.uptimeMillis();
		// The events go to the root view in window coordinates, so every parent on the way can
		// intercept them as it would for a real tap. The up comes 50 ms after the down, which is
		// short for a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		// The 500 ms of idle time let the click and the work it posts run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A drag up from the bottom of the list (a pull to load more). */
	public static void dragUp(ListView list) {
		long now = SystemClock.uptimeMillis();
		float x = list.getWidth() / 2f;
		// The drag starts 5 px above the bottom edge, so the down lands inside the list.
		float y = list.getHeight() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int step = 1; step <= 10; step++) {
			// Ten moves 40 px and 20 ms apart carry the finger 400 px up by 200 ms. The up follows
			// at 220 ms at that same point.
			list.dispatchTouchEvent(MotionEvent.obtain(now, now + step * 20, MotionEvent.ACTION_MOVE, x, y - step * 40, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 220, MotionEvent.ACTION_UP, x, y - 400, 0));
	}

	/** In the open two-date dialog (layout dailog): sets the first and the second date (month 1..12), then OK. */
	public static void pickDates(int[] from, int[] to) {
		// Works on the latest dialog, so the date dialog must be the one shown last.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A null from leaves the first date as the dialog set it. DatePicker months start at 0, so
		// month 3 is passed as 2.
		if (from != null) {
			((DatePicker) dialog.findViewById(R.id.datepicker_1)).updateDate(from[0], from[1] - 1, from[2]);
		}
		((DatePicker) dialog.findViewById(R.id.datepicker_2)).updateDate(to[0], to[1] - 1, to[2]);
		// The second date is always set before OK, so to must not be null.
		dialog.findViewById(R.id.select_ok).performClick();
	}

	/** Taps the row of the open region dialog's list whose text is the name. */
	public static void pickRegion(View list, String name) {
		// Only laid-out rows are searched, so a region scrolled out of sight is not found and the
		// assertion error is thrown.
		for (View row : rows((ListView) list)) {
			if (name.equals(((TextView) row.findViewById(R.id.text)).getText().toString())) {
				tap(row);
				return;
			}
		}
		throw new AssertionError("no region " + name + " in the list");
	}

	/** Uploads a file to the image host as the app's uploads do; returns its path there. */
	public static String upload(String name, byte[] bytes) throws Exception {
		// setDoOutput makes this a POST with one multipart part named file. The boundary declared
		// in the header must match the one written into the body, and the closing boundary ends
		// with two extra dashes.
		HttpURLConnection post = (HttpURLConnection) new URL("http://file.example/").openConnection();
		post.setDoOutput(true);
		post.setRequestProperty("Content-Type", "multipart/form-data; boundary=b0undary");
		try (OutputStream out = post.getOutputStream()) {
			out.write(("--b0undary\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name
					+ "\"\r\nContent-Type: image/png\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(bytes);
			out.write("\r\n--b0undary--\r\n".getBytes(StandardCharsets.UTF_8));
		}
		// Reading the input stream sends the request and takes the reply. The path is the url of
		// the first element of the data array; a reply without it throws a JSONException.
		JSONObject reply = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
		return reply.getJSONArray("data").getJSONObject(0).getString("url");
	}

	/** The shown dialog that holds the view. */
	public static Dialog dialogWith(int id) {
		// Returns the first showing dialog that holds the view. Unlike AccountSteps.dialogWith it
		// does not wait, and it throws when none matches.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		throw new AssertionError("no dialog shown with the view " + id);
	}
}

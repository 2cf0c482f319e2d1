/*
 * Helpers for the message tests. openMessages reaches MessagePage from HolidayMainActivity's
 * my-page tab, and openTab switches tabs and returns the msg_listView every tab shows. titles,
 * rows, row and tap read and act on that list, allowing for its header and footer hint views. pull
 * drives a refresh or a load-more with the network on or off through TestSupport.network.
 * swipeDelete opens a row's swipe menu and taps the entry found by its 删除 text.
 */
package com.tallarel.holiday.message;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.circle_of_friends.CircleSteps;
import com.tallarel.holiday.order.OrderSteps;

import java.util.ArrayList;
import java.util.List;

/** Steps the message tests share: the message centre from my page, and its swipe lists. */
final class MessageSteps {

	private MessageSteps() {
	}

	/** My page's message button: the message centre, at its first tab (notices). */
	static MessagePage openMessages() {
		// A new HolidayMainActivity is launched on every call, so it reads whichever user is
		// logged in now, for example after CircleSteps.logIn.
		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		main.findViewById(R.id.layout_5).performClick();
		main.findViewById(R.id.banner_share).performClick();
		return TestSupport.next(MessagePage.class);
	}

	/** Taps the tab (msg_radio1..3) and returns the list of the page it shows. */
	static ListView openTab(MessagePage page, int tab) {
		page.findViewById(tab).performClick();
		// The tab click commits its fragment change asynchronously; running it now puts the new
		// page's list in place before the lookup.
		page.getSupportFragmentManager().executePendingTransactions();
		return list(page);
	}

	static ListView list(MessagePage page) {
		return (ListView) page.findViewById(R.id.msg_listView);
	}

	/** The titles (R.id.message_title) of the list's rows, top first. */
	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// Only attached child views are visited, so titles covers the rows currently laid out;
		// header and footer hints have no message_title and are skipped by the null check.
		for (int i = 0; i < list.getChildCount(); i++) {
			TextView title = (TextView) list.getChildAt(i).findViewById(R.id.message_title);
			if (title != null) {
				titles.add(title.getText().toString());
			}
		}
		return titles;
	}

	/** How many rows the list holds, without its hints. */
	static int rows(ListView list) {
		// For example, one refresh header, ten rows and one load-more footer give getCount 12 and
		// rows 10.
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/**
	 * Drags the list down at its top (dy > 0: a refresh) or up to its end and on (a load-more), offline with the
	 * network down (the proxy at a closed port), and waits until the list has stopped its hint.
	 */
	static void pull(ListView list, int dy, Backend backend, boolean offline) {
		// The network is set before the gesture and turned back on at the end, so later steps run
		// online.
		TestSupport.network(backend, !offline);
		// Position 0 is the refresh header and the last position is the load-more footer; for
		// these the adapter returns the list's own header or footer view, so hint is the view the
		// list displays.
		View hint = ((ViewGroup) list.getAdapter().getView(dy > 0 ? 0 : list.getCount() - 1, null, list)).getChildAt(0);
		// Drags repeat while the hint is hidden, at most nine of them (i from 0 to 8); if it is
		// still hidden, the tenth pass throws.
		for (int i = 0; hint.getVisibility() == View.GONE; i++) {
			if (i == 9) {
				throw new AssertionError("no hint");
			}
			OrderSteps.drag(list, dy);
		}
		// The hint hiding again marks the request as finished, whether it succeeded or failed
		// offline.
		TestSupport.waitUntil("the hint to go", () -> hint.getVisibility() == View.GONE);
		TestSupport.network(backend, true);
	}

	/** The row at this position (from 0) of the list. */
	static View row(ListView list, int position) {
		// getChildAt counts on-screen children, so the adapter position (position plus headers) is
		// shifted by the first visible position; with one header and the first item visible,
		// position 2 gives child 3. A row off screen gives null.
		return list.getChildAt(position + list.getHeaderViewsCount() - list.getFirstVisiblePosition());
	}

	/** Taps the row, as the list hands a tap on it to its OnItemClickListener. */
	static void tap(ListView list, int position) {
		// The position and the id both include the header offset, matching what the list passes to
		// its OnItemClickListener.
		int at = position + list.getHeaderViewsCount();
		list.performItemClick(row(list, position), at, list.getAdapter().getItemId(at));
	}

	/** Swipes the row to the left and taps the "删除" its menu shows. */
	static void swipeDelete(ListView list, int position) {
		View row = row(list, position);
		CircleSteps.swipeLeft(list, row);
		// find returns null when no shown 删除 exists, so a menu that did not open fails the test
		// here.
		find(row, "删除").performClick();
	}

	/**
	 * A depth-first search for a shown TextView whose text equals the given string; a view is
	 * checked before its children, and the first match wins.
	 */
	private static View find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

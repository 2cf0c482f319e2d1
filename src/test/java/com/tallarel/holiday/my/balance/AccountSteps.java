/*
 * Static helpers drive the Robolectric screens of the account tests. They take the next started
 * activity and build it, move a screen through leaving and coming back, read and tap list rows
 * through the adapter, drag a list, and find shown dialogs by a view they hold. The
 * started-activity queue and the shown-dialog list are shared Robolectric state, so each helper
 * works on whatever the test's earlier steps left there.
 */
package com.tallarel.holiday.my.balance;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.TestSupport;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Steps the my-page account tests share: screens left and come back to, list rows, pulling a list, dialogs. */
public final class AccountSteps {

	private AccountSteps() {
	}

	/** Waits for a {@code type} to be started and shows it, with its controller to leave it and come back. */
	public static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
		// The queue is only peeked while waiting, so the started intent stays queued until the
		// next line takes it. The class-name check fails the test if some other screen was started
		// first.
		TestSupport.waitUntil("an activity to start (" + type.getSimpleName() + ")",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// Building from the very intent that was started hands its extras to the new screen, and
		// setup runs it through create, start and resume.
		return Robolectric.buildActivity(type, intent).setup();
	}

	/** The screen is left for another one and, that one done, comes back to the front. */
	public static void comeBack(ActivityController<?> screen) {
		// The order follows a real return: pause and stop as another screen covers it, then
		// restart and resume. Code tied to restart or resume, such as reloading a list, therefore
		// runs again.
		screen.pause().stop().restart().resume();
	}

	/** The number of rows the list's adapter holds (headers and footers included). */
	public static int rows(ListView list) {
		// A list with no adapter yet counts as zero rows, so a condition on the count can be
		// checked before loading ends.
		return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
	}

	/** The text of the view {@code id} in the row at the adapter position. */
	public static String rowText(ListView list, int position, int id) {
		// A fresh row is built from the adapter rather than read from the screen, so this also
		// works for positions that are not laid out. It fails with a cast error if the view is not
		// a TextView.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** The row at the adapter position as the list shows it, scrolled to and laid out. */
	public static View shownRow(ListView list, int position) {
		list.setSelection(position);
		// Idling lets the scroll and layout that setSelection asked for happen before the children
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Children are counted from the first visible position: position 12 with first visible 10
		// is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void tapRow(ListView list, int position) {
		// The click gets a freshly built row and passes the position as both position and id, so a
		// listener reading either sees the same number.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Lets the list lay out, drags it by dy pixels (down when positive), releases it, and lets 2 s pass. */
	public static void pull(ListView list, int dy) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 500, 0));
		// The drag passes a half-way point before its end, all with the same time stamp. For dy
		// 300 it moves from y 500 to 650 and then 800; a negative dy drags up.
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 500 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 500 + dy, 0));
		// The 2 s of idle time let the work the release started, such as animations and posted
		// tasks, run out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/** Waits for a shown dialog holding the view {@code id} and returns it. */
	public static Dialog dialogWith(int id) {
		// The dialog is looked up again after the wait instead of being kept from the condition.
		TestSupport.waitUntil("a dialog", () -> findDialog(id) != null);
		return findDialog(id);
	}

	private static Dialog findDialog(int id) {
		// Only dialogs still showing count, and the first one holding the view wins; null means
		// none yet.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog.findViewById(id) != null) {
				return dialog;
			}
		}
		return null;
	}
}

/*
 * Helpers for Robolectric tests run with a paused main looper, where nothing the app posts, such
 * as Volley's delivered replies, runs until a helper idles the looper. A test starts the test
 * backend and launches a screen. It then waits with waitUntil for a known condition, or with
 * settle when it has none. It follows started activities with next and reads the screen with texts
 * or describe. The network helpers work from thread stack traces to tell when Volley's dispatchers
 * and the xUtils workers are parked.
 */
package com.tallarel.holiday;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.CacheDispatcher;
import com.android.volley.NetworkDispatcher;
import com.tallarel.holiday.backend.Backend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * What the tests share: the backend stand-in, waiting for the network (idling the paused main looper),
 * and following the activities a screen starts.
 */
public final class TestSupport {

	/**
	 * Ten seconds, the limit for waitUntil, settle and finishRequests alike.
	 */
	public static final long TIMEOUT_MILLIS = 10000;

	private TestSupport() {
	}

	/** Starts the backend stand-in with the JVM's HTTP proxy pointed at it; {@code stop()} it after the test. */
	public static Backend startBackend() throws IOException {
		return Backend.start();
	}

	/**
	 * Idles the main looper every 20 ms until the condition holds; false when it did not within the timeout. A
	 * condition that meets a null (a list with no adapter yet) does not hold yet.
	 */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMillis) {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			// Idling first runs callbacks the app posted, so the condition sees delivered replies.
			// The condition is checked at least once, even with a zero timeout.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				if (condition.getAsBoolean()) {
					return true;
				}
			} catch (NullPointerException notYet) {
				// what the condition reads is not there yet
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				// The interrupt flag is restored and the wait reports failure, which waitUntil
				// turns into an AssertionError.
				Thread.currentThread().interrupt();
				return false;
			}
		}
	}

	/** Waits for the condition (see {@link #waitFor}); fails the test when it does not come within 10 s. */
	public static void waitUntil(String what, BooleanSupplier condition) {
		if (!waitFor(condition, TIMEOUT_MILLIS)) {
			throw new AssertionError("timed out waiting for: " + what);
		}
	}

	/**
	 * Lets the network answer when there is nothing better to wait for: idles until the stand-in has had no
	 * request for 1.5 s (at most 10 s). A test that knows what it waits for uses {@link #waitUntil}.
	 */
	public static void settle(Backend backend) {
		long start = System.currentTimeMillis();
		// The 1.5 s floor keeps a backend that was already quiet before the call from ending the
		// wait at once; even then, settle idles for 1.5 s.
		waitFor(() -> System.currentTimeMillis() - start >= 1500 && backend.isQuiet(1500), TIMEOUT_MILLIS);
	}

	/**
	 * Lets what the app's screens asked of the network be answered and delivered: idles the main looper until,
	 * for 100 ms on end, each of the app's network threads (Volley's dispatchers, the xUtils stand-in's workers)
	 * waits for work and nothing is due on the main looper; fails after 10 s. The stand-in's {@code stop()} calls
	 * it, so that no reply to one test's request reaches the next test.
	 */
	public static void finishRequests() {
		// An array, because the lambda cannot assign a local; 0 means the quiet period has not
		// begun.
		long[] idleSince = { 0 };
		waitUntil("the app's requests to be answered and delivered", () -> {
			if (!networkIdle() || !shadowOf(Looper.getMainLooper()).isIdle()) {
				// Any busy thread or pending main-looper work restarts the 100 ms count.
				idleSince[0] = 0;
				return false;
			}
			if (idleSince[0] == 0) {
				idleSince[0] = System.currentTimeMillis();
			}
			return System.currentTimeMillis() - idleSince[0] >= 100;
		});
	}

	/** Makes the app's requests fail as with no network (its proxy at a closed port), or reach the stand-in again. */
	public static void network(Backend backend, boolean up) {
		// Port 1 serves as a closed port, so connections through the proxy fail as with no
		// network.
		System.setProperty("http.proxyPort", up ? String.valueOf(backend.port()) : "1");
	}

	/** How many of Volley's dispatcher threads are alive: a request queue that is never stopped keeps five. */
	public static int volleyThreads() {
		int count = 0;
		// One cache dispatcher and Volley's default four network dispatchers make the five per
		// queue.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
				count++;
			}
		}
		return count;
	}

	/** True when each Volley dispatcher waits in its queue's take() and each xUtils worker in its pool's getTask(). */
	private static boolean networkIdle() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			Thread thread = entry.getKey();
			String waitsIn;
			if (thread instanceof NetworkDispatcher || thread instanceof CacheDispatcher) {
				waitsIn = "take";
			} else if (thread.getName().equals("HttpUtils")) {
				// Threads named HttpUtils are counted as the xUtils workers, parked in their
				// pool's getTask.
				waitsIn = "getTask";
			} else {
				continue;
			}
			boolean waiting = false;
			for (StackTraceElement frame : entry.getValue()) {
				waiting |= frame.getMethodName().equals(waitsIn);
			}
			Thread.State state = thread.getState();
			// Both the waiting frame and a WAITING or TIMED_WAITING state are needed. With no such
			// threads at all, the network counts as idle.
			if (!waiting || (state != Thread.State.WAITING && state != Thread.State.TIMED_WAITING)) {
				return false;
			}
		}
		return true;
	}

	/** Creates, starts, resumes and shows the activity. */
	public static <T extends Activity> T launch(Class<T> type) {
		return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	public static <T extends Activity> T launch(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** The activity started last (its Intent taken), created and shown; null when none was started. */
	public static Activity follow() {
		// getNextStartedActivity consumes the Intent, so each started activity is followed at most
		// once. The class is loaded by name and launched with the same Intent, extras included.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			return launch(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError("started an activity that does not exist: " + intent, e);
		}
	}

	/** Waits until an activity is started, checks it is a {@code type} and returns it created and shown. */
	public static <T extends Activity> T next(Class<T> type) {
		// peek leaves the Intent in place for follow to take.
		waitUntil("an activity to start (" + type.getSimpleName() + ")",
				() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Activity next = follow();
		if (!type.isInstance(next)) {
			throw new AssertionError("expected " + type.getName() + " to start, but " + next.getClass().getName() + " did");
		}
		return type.cast(next);
	}

	/** The texts of the activity's shown views (an empty EditText gives its hint in brackets). */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Views that are not shown are skipped, as are laid-out views wholly outside the visible
		// area. A view with width 0 is kept, since it may not have been measured yet.
		if (!view.isShown() || (view.getWidth() > 0 && !view.getGlobalVisibleRect(new Rect()))) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			CharSequence hint = ((TextView) view).getHint();
			// An empty EditText lists its hint; other empty TextViews are left out.
			if (text.length() > 0) {
				texts.add(text.toString());
			} else if (view instanceof EditText && hint != null && hint.length() > 0) {
				texts.add("[" + hint + "]");
			}
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** The activity's class, its shown texts and the last toast, one per line. */
	public static String describe(Activity activity) {
		StringBuilder text = new StringBuilder("Screen: " + activity.getClass().getName());
		for (String line : texts(activity)) {
			text.append("\n  ").append(line);
		}
		// The latest toast may come from any earlier step of the test, not only from this screen.
		if (ShadowToast.getTextOfLatestToast() != null) {
			text.append("\n  (toast) ").append(ShadowToast.getTextOfLatestToast());
		}
		return text.toString();
	}
}

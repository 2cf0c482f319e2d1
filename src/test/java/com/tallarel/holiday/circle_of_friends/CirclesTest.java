/*
 * Tests the second page of the circle tab: the grid of the user's own circles and the recommended
 * circles shown as keyword labels in groups. The user belongs to two circles (one created, one as
 * a member) and twelve others exist; the test pages through the recommendations, then checks that
 * switching pages keeps the grid and that a grid cell opens that circle's details.
 */
package com.tallarel.holiday.circle_of_friends;

import static com.tallarel.holiday.pay.PaySteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CirclesTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Two circles of the member's and 12 others recommended in groups of 10. */
	@Test
	public void myCirclesAndRecommendedGroups() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001531", "0.00");
		int other = PaySteps.otherUser(backend, "13800001532");
		JSONObject mine = CircleSteps.circle(backend, id, "西湖民宿圈");
		// The user is a member here but not the creator, and this circle still counts among their
		// circles.
		CircleSteps.circle(backend, other, "骑行圈", id);
		for (int i = 1; i <= 12; i++) {
			CircleSteps.circle(backend, other, "推荐" + i);
		}

		HolidayMainActivity main = CircleSteps.openCircleTab();
		click(main, R.id.radio_2);
		GridView grid = (GridView) main.findViewById(R.id.my_zone);
		ViewGroup keywords = (ViewGroup) main.findViewById(R.id.random_label);
		// Two: the one created and the one joined, none of the twelve others.
		TestSupport.waitUntil("my circles", () -> grid.getAdapter().getCount() == 2);
		TestSupport.waitUntil("a group of recommended circles", () -> keywords.getChildCount() > 0);
		List<String> first = words(keywords);
		click(main, R.id.next_group);
		// Twelve names that include every one of the twelve, so no circle appears in both groups
		// and neither of the user's own circles is recommended.
		TestSupport.waitUntil("the next group", () -> !words(keywords).equals(first));
		List<String> all = new ArrayList<>(first);
		all.addAll(words(keywords));
		assertEquals(12, all.size());
		for (int i = 1; i <= 12; i++) {
			assertTrue(all.contains("推荐" + i));
		}

		// Leaving for the first page and coming back must still show the grid with the same two
		// circles once requests have finished.
		click(main, R.id.radio_1);
		click(main, R.id.radio_2);
		TestSupport.settle(backend);
		assertTrue(grid.isShown());
		assertEquals(2, grid.getAdapter().getCount());
		// The first cell opens the circle the user created, so that circle is listed first.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		CircleDetails details = TestSupport.next(CircleDetails.class);
		assertEquals(mine.optString("circleid"), details.getIntent().getStringExtra("circleid"));
	}

	/**
	 * The keyword container holds only TextViews, one per recommended circle name, read in display
	 * order.
	 */
	private static List<String> words(ViewGroup keywords) {
		List<String> words = new ArrayList<>();
		for (int i = 0; i < keywords.getChildCount(); i++) {
			words.add(((TextView) keywords.getChildAt(i)).getText().toString());
		}
		return words;
	}
}

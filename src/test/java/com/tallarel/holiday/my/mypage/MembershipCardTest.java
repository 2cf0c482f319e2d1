/*
 * Checks the paging of the membership card list. The user holds twelve cards taken from a seller's
 * card and owns one card made by CardSteps.card. MembershipCard first lists ten of them, and two
 * upward drags load the remaining two. The final count is 12, so the user's own card is not among
 * the rows. Rows are read both as child views, for their shown texts, and through the adapter, for
 * the counts and the last item.
 */
package com.tallarel.holiday.my.mypage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.exchange.CardSteps;
import com.tallarel.holiday.pay.PaySteps;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My membership cards (navigation_4 → MembershipCard): the cards bought and received, ten a page. */
@RunWith(RobolectricTestRunner.class)
public class MembershipCardTest {

	/**
	 * One backend per test, started in setUp and stopped in tearDown.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The cards listed (the list's rows less its pull hints). */
	private static int cards(ListView list) {
		// Example: 12 adapter rows with one header and one footer give 10 cards.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	@Test
	public void listMembershipCardsPaged() throws Exception {
		int id = Integer.parseInt(PaySteps.loggedInUser(backend, "13800001751", "0.00"));
		int seller = CardSteps.card(backend, PaySteps.otherUser(backend, "13800001752"), "西湖别墅卡", 30, 2, 1, 330106,
				"2030-1-1", "2030-12-31");
		// The index is both the name suffix and the night count, so card 1 shows one night, as
		// asserted below.
		for (int i = 1; i <= 12; i++) {
			CardSteps.holding(backend, id, seller, "西湖会员卡" + i, i, "2030-12-31");
		}
		CardSteps.card(backend, id, "我的承诺卡", 5, 2, 1, 330106, "2030-1-1", "2030-12-31");

		MembershipCard screen = TestSupport.launch(MembershipCard.class);
		ListView list = (ListView) screen.findViewById(R.id.my_card);
		// The child count above 1 guarantees that child index 1, read next, exists.
		TestSupport.waitUntil("the first page", () -> cards(list) == 10 && list.getChildCount() > 1);
		// Child 0 is the header hint, so child 1 is the first card row.
		View first = list.getChildAt(1);
		assertEquals("西湖会员卡1", CardSteps.text(first, R.id.card_name));
		assertEquals("2030-12-31到期", CardSteps.text(first, R.id.validity_time));
		assertEquals("1个房晚", CardSteps.text(first, R.id.card_discount));

		// Two drags with idle time between them: the first reaches the end of the list, the second
		// asks for the next page. Idling the main looper lets the drag and the request run.
		CardSteps.dragUp(list); // to the end of the list
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		CardSteps.dragUp(list);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil("the second page", () -> cards(list) == 12);
		// Adapter position 0 is the header, so the twelve cards sit at positions 1 to 12 and
		// position 12 is the last card.
		assertEquals("西湖会员卡12", ((CardItemBean) list.getAdapter().getItem(12)).cardname);
	}
}

/*
 * Drives the exchange-card market screen with Robolectric against a local test backend. Each test
 * seeds users, cards and demands straight into the backend, launches the screen and reads its list
 * rows. The market test walks every filter (region, house type, keyword and dates), checking the
 * narrowed names and then that clearing restores all three offers before the next filter starts.
 * Filters are never combined, so each result follows from one filter on its own.
 */
package com.tallarel.holiday.my.exchange;

import static com.tallarel.holiday.my.exchange.CardSteps.rows;
import static com.tallarel.holiday.my.exchange.CardSteps.text;
import static com.tallarel.holiday.pay.PaySteps.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The exchange-card market (MyExchangeCardHome, from the my page's 交换会员卡): its offers and filters. */
@RunWith(RobolectricTestRunner.class)
public class ExchangeCardMarketTest {

	/**
	 * Started fresh in setUp and stopped in tearDown, so seeded users, cards and demands never
	 * carry from one test to the next.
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

	/** The names of the offers listed, once the list holds that many. */
	private static List<String> offers(MyExchangeCardHome market, int count) {
		ListView list = (ListView) market.findViewById(R.id.my_exchange_card_listview);
		TestSupport.waitUntil(count + " offers", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& rows(list).size() == count);
		List<String> names = new ArrayList<>();
		for (View row : rows(list)) {
			names.add(text(row, R.id.commitment_house_name));
		}
		return names;
	}

	/**
	 * Walks the cascading region lists one level per name. Each level waits until its list holds
	 * the name, because a lower list fills only after the level above it is picked. Passing fewer
	 * names stops at that depth.
	 */
	private static void pickRegion(MyExchangeCardHome market, String... names) {
		int[] lists = {R.id.location_list_1, R.id.location_list_2, R.id.location_list_3};
		for (int level = 0; level < names.length; level++) {
			ListView list = (ListView) market.findViewById(lists[level]);
			String name = names[level];
			TestSupport.waitUntil("the region " + name, () -> rows(list).stream()
					.anyMatch(row -> name.equals(text(row, R.id.text))));
			CardSteps.pickRegion(list, name);
		}
	}

	@Test
	public void browseAndFilterExchangeCardMarket() throws Exception {
		// One wanted card belongs to another user, and three members each offer one of their own
		// cards for it. The market lists all three demands, in the order they were made.
		PaySteps.loggedInUser(backend, "13800001701", "0.00");
		int owner = PaySteps.otherUser(backend, "13800001702");
		int wanted = CardSteps.card(backend, owner, "三亚海景卡", 10, 2, 1, 440305, "2030-1-1", "2030-12-31");
		int p1 = PaySteps.otherUser(backend, "13800001703");
		int p2 = PaySteps.otherUser(backend, "13800001704");
		int p3 = PaySteps.otherUser(backend, "13800001705");
		CardSteps.demand(backend, p1, CardSteps.card(backend, p1, "西湖别墅卡", 6, 2, 1, 330106, "2030-1-1",
				"2030-12-31"), wanted, 0, 2, 1, 1, "20");
		CardSteps.demand(backend, p2, CardSteps.card(backend, p2, "深圳酒店卡", 4, 1, 5, 440305, "2030-6-1",
				"2030-6-30"), wanted, 1, 4, 2, 1, "30");
		CardSteps.demand(backend, p3, CardSteps.card(backend, p3, "湖滨公寓卡", 3, 2, 2, 330102, "2031-1-1",
				"2031-12-31"), wanted, 0, 1, 1, 1, "10");

		MyExchangeCardHome market = TestSupport.launch(MyExchangeCardHome.class);
		assertEquals(List.of("西湖别墅卡", "深圳酒店卡", "湖滨公寓卡"), offers(market, 3));
		// Row 1 is p2's demand. It asked 4 nights, and its last two numbers, 2 and 1, read back
		// reversed as 1：2.
		View hotel = rows((ListView) market.findViewById(R.id.my_exchange_card_listview)).get(1);
		assertEquals("4个房晚", text(hotel, R.id.commitment_house_number));
		assertEquals("现金担保", text(hotel, R.id.house_commitment_type));
		assertEquals("三亚海景卡", text(hotel, R.id.card_name));
		assertEquals("1：2", text(hotel, R.id.my) + "：" + text(hotel, R.id.other));

		// Each region pick narrows the list to the single offer from that district. region_delete
		// must bring back all three before the next pick.
		click(market, R.id.region);
		pickRegion(market, "浙江省", "杭州市", "西湖区");
		assertEquals(List.of("西湖别墅卡"), offers(market, 1));
		click(market, R.id.region);
		// After a filter, the reopened picker is read only once its province list again holds both
		// provinces, so pickRegion matches against the full list.
		TestSupport.waitUntil("the provinces", () -> rows((ListView) market.findViewById(R.id.location_list_1)).size() == 2);
		pickRegion(market, "广东省", "深圳市", "南山区");
		assertEquals(List.of("深圳酒店卡"), offers(market, 1));
		click(market, R.id.region_delete);
		offers(market, 3);
		click(market, R.id.region);
		pickRegion(market, "浙江省", "杭州市", "上城区");
		assertEquals(List.of("湖滨公寓卡"), offers(market, 1));
		click(market, R.id.region_delete);
		offers(market, 3);

		click(market, R.id.house_type);
		click(market, R.id.house_type_5);
		assertEquals(List.of("深圳酒店卡"), offers(market, 1));
		click(market, R.id.house_type_delete);
		offers(market, 3);
		click(market, R.id.house_type);
		// Picking the same house type a second time must leave no extra request-queue thread
		// running. The thread count taken before the click has to return once the result shows.
		int before = TestSupport.volleyThreads();
		click(market, R.id.house_type_5);
		assertEquals(List.of("深圳酒店卡"), offers(market, 1));
		TestSupport.waitUntil("the screen's request queue to stop", () -> TestSupport.volleyThreads() == before);
		click(market, R.id.house_type_delete);
		offers(market, 3);

		EditText search = (EditText) market.findViewById(R.id.search_page_edit);
		// The search runs on the editor's search action, as a keyboard would send it. "湖" matches
		// 西湖别墅卡 and 湖滨公寓卡 but not 深圳酒店卡.
		search.setText("湖");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(List.of("西湖别墅卡", "湖滨公寓卡"), offers(market, 2));
		click(market, R.id.search_page_delete);
		offers(market, 3);

		click(market, R.id.time);
		// A stay from 2030-6-10 to 2030-6-20 lies inside two cards' dates (all of 2030, and June
		// 1–30). It misses 湖滨公寓卡, which is dated 2031, so two offers remain.
		CardSteps.pickDates(new int[] {2030, 6, 10}, new int[] {2030, 6, 20});
		assertEquals(List.of("西湖别墅卡", "深圳酒店卡"), offers(market, 2));
		click(market, R.id.time_delete);
		offers(market, 3);
	}

	/** The card details screen (ExchangeCardDetails) opens and shows its form. */
	@Test
	public void exchangeCardDetailsOpens() {
		// Opened with no extras at all, the details screen must still lay out its form labels.
		ExchangeCardDetails details = TestSupport.launch(ExchangeCardDetails.class);
		assertTrue(TestSupport.texts(details).containsAll(List.of("卡类型", "价格")));
	}
}

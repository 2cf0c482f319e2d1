/*
 * One long test drives the card market over three listings seeded through list. It searches by
 * button and by keyboard, filters by card type, region and price, and opens a card's details. The
 * filters add up, so each expected count follows from the type, region and price still set, and
 * changing one step shifts the counts after it. Houses tie listings to a region code: house 1 is
 * in 330106 and house 2 in 440305.
 */
package com.tallarel.holiday.my.businessCard;

import static com.tallarel.holiday.my.balance.AccountSteps.rowText;
import static com.tallarel.holiday.my.balance.AccountSteps.rows;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.map.MapItemBean;
import com.tallarel.holiday.my.balance.AccountSteps;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardMarketTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/**
	 * Every listing belongs to user 9, has 3 left and one house. Its cardtype and rentprice are
	 * the fields the filters act on.
	 */
	private void list(String rentcardid, String name, int cardtype, String rentprice, int houseid, String info) {
		backend.data.table("rentcard").add(Backend.json("rentcardid", rentcardid, "userid", 9, "cardname", name,
				"cardimg", "", "cardtype", cardtype, "renttype", 1, "balance", "3", "rentprice", rentprice, "teetype", 1,
				"vetime", "2030-12-31", "cardinfo", info, "houses", new JSONArray().put(houseid)));
	}

	/** Picks the region named so in the region dialog's list. */
	private static void pick(Dialog regions, int listId, String name) {
		// The dialog's list fills its regions after it opens, so the wait runs until the name is
		// present. The click passes a null view and id 0, so only the position carries the choice.
		ListView list = (ListView) regions.findViewById(listId);
		TestSupport.waitUntil("the region " + name, () -> position(list, name) >= 0);
		list.performItemClick(null, position(list, name), 0);
	}

	/**
	 * Searches the adapter items in order by their MapItemBean name. It returns -1 when the name
	 * is absent, which keeps the wait going.
	 */
	private static int position(ListView list, String name) {
		for (int i = 0; i < rows(list); i++) {
			if (name.equals(((MapItemBean) list.getAdapter().getItem(i)).name)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void browseSearchAndFilterCardMarket() throws Exception {
		PaySteps.loggedInUser(backend, "13800001631", "0.00");
		backend.data.table("house").add(Backend.json("houseid", 1, "userid", 9, "city", 330106, "status", 1));
		backend.data.table("house").add(Backend.json("houseid", 2, "userid", 9, "city", 440305, "status", 1));
		list("5", "西湖住宿卡", 1, "300.00", 1, "西湖边三晚住宿");
		list("6", "西湖消费卡", 2, "150.00", 1, "西湖景区餐饮消费");
		list("7", "深圳消费卡", 2, "700.00", 2, "");
		Card_Store store = TestSupport.launch(Card_Store.class);
		ListView cards = (ListView) store.findViewById(R.id.card_store_listview);
		// All three listings show before any filter is set.
		TestSupport.waitUntil("the market", () -> rows(cards) == 3);

		click(store, R.id.search__ed);
		type(store, R.id.search__ed, "深圳");
		click(store, R.id.search_or_cancel);
		// The button search matches only listing 7.
		TestSupport.waitUntil("the search by the button", () -> rows(cards) == 1);
		assertEquals("深圳消费卡", rowText(cards, 0, R.id.card_name));
		// After the field is cleared, a keyboard search with empty text brings all three back.
		click(store, R.id.search_page_delete);
		((EditText) store.findViewById(R.id.search__ed)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil("the search by the keyboard", () -> rows(cards) == 3);

		click(store, R.id.card_type);
		click(store, R.id.card_type_2);
		// Type 2 keeps listings 6 and 7.
		TestSupport.waitUntil("the consume cards", () -> rows(cards) == 2);
		// the region dialog put away leaves the region as it was
		click(store, R.id.location_text);
		AccountSteps.dialogWith(R.id.location_list_1).cancel();
		// The label and the clear button are checked after settle, once the cancel's effects have
		// had time to arrive.
		TestSupport.settle(backend);
		assertEquals("区域", text(store, R.id.location_text));
		assertEquals(View.GONE, store.findViewById(R.id.location_dalete).getVisibility());
		click(store, R.id.location_text);
		Dialog regions = AccountSteps.dialogWith(R.id.location_list_1);
		pick(regions, R.id.location_list_1, "浙江省");
		pick(regions, R.id.location_list_2, "杭州市");
		pick(regions, R.id.location_list_3, "西湖区");
		// The region keeps house 1 and the type keeps 2, so only listing 6 remains.
		TestSupport.waitUntil("the cards of the region", () -> rows(cards) == 1);
		assertEquals("西湖区", text(store, R.id.location_text));
		assertEquals("西湖消费卡", rowText(cards, 0, R.id.card_name));
		// a price range refused is not kept for the next filter
		click(store, R.id.price);
		Dialog refused = AccountSteps.dialogWith(R.id.befor_price);
		((TextView) refused.findViewById(R.id.befor_price)).setText("200");
		((TextView) refused.findViewById(R.id.after_price)).setText("100");
		// 200 to 100 is refused because the lower bound is above the upper. The toast is checked
		// right away, with no wait.
		refused.findViewById(R.id.ok).performClick();
		assertEquals("价格设置不合理!", ShadowToast.getTextOfLatestToast());
		click(store, R.id.card_type_delete);
		// With the type removed and the region kept, listings 5 and 6 show, so the refused range
		// filtered nothing.
		TestSupport.waitUntil("every type of the region", () -> rows(cards) == 2);

		click(store, R.id.price);
		Dialog range = AccountSteps.dialogWith(R.id.befor_price);
		((TextView) range.findViewById(R.id.befor_price)).setText("100");
		((TextView) range.findViewById(R.id.after_price)).setText("200");
		range.findViewById(R.id.ok).performClick();
		// 100 to 200 with the region kept leaves listing 6 at 150.00, while listing 5 at 300.00
		// falls out.
		TestSupport.waitUntil("the price range", () -> rows(cards) == 1);
		assertEquals("150.00元(整卖)", rowText(cards, 0, R.id.price));

		AccountSteps.tapRow(cards, 0);
		BusinessCardDetails details = TestSupport.next(BusinessCardDetails.class);
		// The details screen loads the card, then shows its cardinfo text.
		TestSupport.waitUntil("the card", () -> "西湖消费卡".equals(text(details, R.id.card_name)));
		assertEquals("西湖景区餐饮消费", text(details, R.id.ddetails));
	}
}

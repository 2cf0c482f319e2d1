/*
 * Follows publishing an exchange demand from the market's publish button, through choosing another
 * member's card, to the terms form. The user's own card fills the header. The card list holds only
 * other members' cards, and it is narrowed first by keyword and then by region, picked in a
 * dialog. The submitted terms are checked in three places: the stored exdemand row, the management
 * list, and the market as seen by the wanted card's owner.
 */
package com.tallarel.holiday.my.exchange;

import static com.tallarel.holiday.my.exchange.CardSteps.rows;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;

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
import org.robolectric.RuntimeEnvironment;

/** Publishing an exchange demand (publish_demand → ExchangeCardDemand → ExchangeCardDemandNext). */
@RunWith(RobolectricTestRunner.class)
public class PublishDemandTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The names of the other members' cards listed, once that many are. */
	private static List<String> cards(ExchangeCardDemand screen, int count) {
		ListView list = (ListView) screen.findViewById(R.id.exchange_card_listview);
		TestSupport.waitUntil(count + " cards", () -> list.getAdapter() != null && list.getAdapter().getCount() == count
				&& rows(list).size() == count);
		List<String> names = new ArrayList<>();
		for (View row : rows(list)) {
			names.add(CardSteps.text(row, R.id.card_name));
		}
		return names;
	}

	@Test
	public void publishExchangeDemandShownInMarketAndManage() throws Exception {
		// There are three cards: the user's own, the wanted one, and a third member's. Only the
		// two that are not the user's are offered.
		String id = PaySteps.loggedInUser(backend, "13800001721", "0.00");
		int mine = CardSteps.card(backend, Integer.parseInt(id), "西湖别墅卡", 8, 2, 1, 330106, "2030-1-1", "2030-12-31");
		int owner = PaySteps.otherUser(backend, "13800001722");
		int wanted = CardSteps.card(backend, owner, "三亚海景卡", 10, 2, 1, 440305, "2030-1-1", "2030-12-31");
		CardSteps.card(backend, PaySteps.otherUser(backend, "13800001723"), "宁波老宅卡", 3, 1, 1, 330203, "2030-1-1",
				"2030-12-31");

		click(TestSupport.launch(MyExchangeCardHome.class), R.id.publish_demand);
		ExchangeCardDemand demand = TestSupport.next(ExchangeCardDemand.class);
		TestSupport.waitUntil("my card", () -> "西湖别墅卡".equals(text(demand, R.id.my_card_name)));
		assertEquals(List.of("三亚海景卡", "宁波老宅卡"), cards(demand, 2));
		View first = rows((ListView) demand.findViewById(R.id.exchange_card_listview)).get(0);
		// "(10)" is the 10 passed when the wanted card was made.
		assertEquals("(10)", CardSteps.text(first, R.id.use_range));
		assertEquals("信用担保", CardSteps.text(first, R.id.commitment_type));

		// Search narrows the list to 三亚海景卡. ed_delete must restore both cards.
		EditText search = (EditText) demand.findViewById(R.id.exchange_card_demand_ed);
		search.setText("三亚");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		cards(demand, 1);
		click(demand, R.id.ed_delete);
		cards(demand, 2);

		// Cancelling the region dialog must leave the button reading 区域. settle lets any request
		// the dialog started finish before the label is read.
		click(demand, R.id.region);
		CardSteps.dialogWith(R.id.location_list_1).cancel();
		TestSupport.settle(backend);
		assertEquals("区域", text(demand, R.id.region));
		click(demand, R.id.region);
		Dialog regions = CardSteps.dialogWith(R.id.location_list_1);
		// Here the region lists live in a dialog, so they are looked up on it, not on the screen.
		// Afterwards the button shows the deepest level picked.
		int[] lists = {R.id.location_list_1, R.id.location_list_2, R.id.location_list_3};
		String[] names = {"广东省", "深圳市", "南山区"};
		for (int level = 0; level < 3; level++) {
			ListView list = (ListView) regions.findViewById(lists[level]);
			String name = names[level];
			TestSupport.waitUntil("the region " + name, () -> rows(list).stream()
					.anyMatch(row -> name.equals(CardSteps.text(row, R.id.text))));
			CardSteps.pickRegion(list, name);
		}
		assertEquals("南山区", text(demand, R.id.region));
		assertEquals(List.of("三亚海景卡"), cards(demand, 1));

		CardSteps.tap(rows((ListView) demand.findViewById(R.id.exchange_card_listview)).get(0));
		ExchangeCardDemandNext next = TestSupport.next(ExchangeCardDemandNext.class);
		// radio_button_1 is stored as type 1. The pickers' 3 and 2 become the 3：2 ratio shown
		// later under manage.
		click(next, R.id.radio_button_1);
		PaySteps.type(next, R.id.exchange_number_ed, "5");
		click(next, R.id.exchange_proportion);
		Dialog ratio = CardSteps.dialogWith(R.id.number_1);
		((NumberPicker) ratio.findViewById(R.id.number_1)).setValue(3);
		((NumberPicker) ratio.findViewById(R.id.number_2)).setValue(2);
		ratio.findViewById(R.id.add_finish).performClick();
		PaySteps.type(next, R.id.commitment_number_ed, "30");
		click(next, R.id.confirm);
		// The screen finishes only once publishing is done, so the lookup that follows finds the
		// stored row.
		TestSupport.waitUntil("the demand published", next::isFinishing);

		// The row is found by the user id string. Both card ids are stored as strings.
		JSONObject stored = backend.data.find("exdemand", "userid", id);
		assertEquals(String.valueOf(mine), stored.optString("mypromID"));
		assertEquals(String.valueOf(wanted), stored.optString("opromID"));
		assertEquals(1, stored.optInt("type"));
		assertEquals(5, stored.optInt("number"));
		assertEquals("30", stored.optString("price"));

		ExchangeManage manage = TestSupport.launch(ExchangeManage.class);
		ListView managed = (ListView) manage.findViewById(R.id.exchange_manage_listview);
		TestSupport.waitUntil("my demand", () -> rows(managed).size() == 1);
		View row = rows(managed).get(0);
		assertEquals("西湖别墅卡", CardSteps.text(row, R.id.my_card_name));
		assertEquals("三亚海景卡", CardSteps.text(row, R.id.other_card_name));
		assertEquals("交换数量：\t5个房晚", CardSteps.text(row, R.id.exchange_number));
		assertEquals("交换比例\t3：2", CardSteps.text(row, R.id.exchange_proportion));

		// Switching the saved login to the wanted card's owner makes the next market screen load
		// as that user, who sees the new demand. commit writes synchronously, before the launch
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("LOGIN", 0).edit()
				.putString("userID", String.valueOf(owner)).commit();
		MyExchangeCardHome market = TestSupport.launch(MyExchangeCardHome.class);
		ListView offers = (ListView) market.findViewById(R.id.my_exchange_card_listview);
		TestSupport.waitUntil("the demand in the market", () -> rows(offers).size() == 1);
		assertEquals("西湖别墅卡", CardSteps.text(rows(offers).get(0), R.id.commitment_house_name));
		assertEquals("三亚海景卡", CardSteps.text(rows(offers).get(0), R.id.card_name));
	}
}

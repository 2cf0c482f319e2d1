/*
 * Checks the exchange-management screen for the logged-in user's own demands. The test seeds two
 * demands and one paid order on the first demand, then deletes that demand from the list. It
 * checks that the backend keeps the deleted row with status 0. It then switches the same ListView
 * to the records view, where the paid order shows without a delete button.
 */
package com.tallarel.holiday.my.exchange;

import static com.tallarel.holiday.my.exchange.CardSteps.rows;
import static com.tallarel.holiday.my.exchange.CardSteps.text;
import static com.tallarel.holiday.pay.PaySteps.click;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My exchange demands (manage → ExchangeManage): deleting one, and the records of the exchanges made. */
@RunWith(RobolectricTestRunner.class)
public class ManageDemandsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	@Test
	public void deleteDemandAndListExchangeRecords() throws Exception {
		// loggedInUser returns the new user's id as a string. Both demands belong to this user,
		// and the wanted card belongs to someone else.
		int id = Integer.parseInt(PaySteps.loggedInUser(backend, "13800001731", "0.00"));
		int owner = PaySteps.otherUser(backend, "13800001732");
		int wanted = CardSteps.card(backend, owner, "三亚海景卡", 10, 2, 1, 440305, "2030-1-1", "2030-12-31");
		int first = CardSteps.demand(backend, id, CardSteps.card(backend, id, "西湖别墅卡", 8, 2, 1, 330106, "2030-1-1",
				"2030-12-31"), wanted, 0, 2, 1, 1, "20");
		CardSteps.demand(backend, id, CardSteps.card(backend, id, "湖滨公寓卡", 4, 2, 2, 330102, "2030-1-1", "2030-12-31"),
				wanted, 1, 3, 2, 1, "10");
		// the owner of the wanted card took the first demand and paid (as setExCOder stores it)
		backend.data.table("excardorder").add(Backend.json("orderNo", "X1", "userid", owner, "price", "60.00",
				"paystatus", 1, "demandid", first, "cardname", "西湖别墅卡", "cardimg", "", "roomnumber", 3, "status", 1));

		// Reaching manage through the demand screen's button checks the navigation as well as the
		// list.
		click(TestSupport.launch(ExchangeCardDemand.class), R.id.manage);
		ExchangeManage manage = TestSupport.next(ExchangeManage.class);
		ListView list = (ListView) manage.findViewById(R.id.exchange_manage_listview);
		TestSupport.waitUntil("my demands", () -> rows(list).size() == 2);
		// Deleting the first demand removes it from the list. The backend row stays, with status
		// 0.
		CardSteps.tap(rows(list).get(0).findViewById(R.id.delete_demand));
		TestSupport.waitUntil("the demand deleted", () -> rows(list).size() == 1);
		assertEquals("湖滨公寓卡", text(rows(list).get(0), R.id.my_card_name));
		assertEquals(0, backend.data.find("exdemand", "exdemandid", first).optInt("status"));

		// The records view reuses the same ListView. The one order shows its own card, the wanted
		// card, and the order's roomnumber of 3 as "3个房晚". Records have no delete button.
		click(manage, R.id.exchange_manage_show_record);
		TestSupport.waitUntil("the records", () -> rows(list).size() == 1
				&& "西湖别墅卡".equals(text(rows(list).get(0), R.id.my_card_name)));
		View record = rows(list).get(0);
		assertEquals("三亚海景卡", text(record, R.id.other_card_name));
		assertEquals("交换数量：\t3个房晚", text(record, R.id.exchange_number));
		assertEquals(View.GONE, record.findViewById(R.id.delete_demand).getVisibility());
	}
}

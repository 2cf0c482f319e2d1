/*
 * One test walks from the drawings screen to the add-card screen. It first leaves that screen by
 * its back button. It then fills in a card and confirms, first abandoning the password entry and
 * then giving the right pay password. Finally it brings drawings back to the front to see the new
 * card listed. The drawings controller is kept so that the return can be played once the add
 * screen finishes.
 */
package com.tallarel.holiday.my.balance;

import static com.tallarel.holiday.my.balance.AccountSteps.rowText;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BindBankCardTest {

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
	public void bindBankCardFromDrawings() throws Exception {
		PaySteps.loggedInUser(backend, "13800001621", "0.00");
		click(TestSupport.launch(Balance.class), R.id.drawings);
		// A controller rather than the bare activity is kept, so that comeBack can move the screen
		// from pause to resume later.
		ActivityController<Drawings> drawings = AccountSteps.nextController(Drawings.class);
		click(drawings.get(), R.id.use_others_bank_card);
		AddBankCard leftAlone = TestSupport.next(AddBankCard.class);
		click(leftAlone, R.id.add_bank_cad_back);
		// The back button alone must finish the add screen, with nothing entered.
		assertTrue(leftAlone.isFinishing());

		click(drawings.get(), R.id.use_others_bank_card);
		AddBankCard add = TestSupport.next(AddBankCard.class);
		type(add, R.id.name_for_bank_card, "王小明");
		type(add, R.id.bank_card_nubmer, "6222020200112233");
		click(add, R.id.affirm);
		PaySteps.enterPayPassword("1");
		// Cancelling the password dialog after one digit abandons the entry. After settle, no
		// setMyBack request may have reached the backend.
		ShadowDialog.getLatestDialog().cancel();
		TestSupport.settle(backend);
		assertTrue(backend.requests("setMyBack").isEmpty());
		click(add, R.id.affirm);
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the card bound", add::isFinishing);

		// The card is expected only after the return, when the resumed drawings screen shows its
		// list again.
		AccountSteps.comeBack(drawings);
		ListView cards = (ListView) drawings.get().findViewById(R.id.my_bank_card_list);
		TestSupport.waitUntil("the new card listed", () -> AccountSteps.rows(cards) == 1);
		assertEquals("6222020200112233", rowText(cards, 0, R.id.card_number));
		assertEquals("王小明", rowText(cards, 0, R.id.card_name));
	}
}

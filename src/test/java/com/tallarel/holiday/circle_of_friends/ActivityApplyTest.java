/*
 * Pays for joining an activity from the wallet balance. An activity row is seeded with its fee and
 * stay price, the details screen leads to ActivityApply, and the pay password confirms the
 * payment.
 */
package com.tallarel.holiday.circle_of_friends;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityApplyTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The fee is 50 for the activity and 2 nights at 100 for its stay. */
	@Test
	public void applyToActivityAndPayFromBalance() throws Exception {
		// The applicant starts with a balance of 500.00, and the organiser is a separate user.
		String id = PaySteps.loggedInUser(backend, "13800001041", "500.00");
		int organiser = PaySteps.otherUser(backend, "13800001042");
		// isstay 2 with price 100.00 and staydays 2 adds the stay to the fee. join 2 is the
		// participant count before applying.
		backend.data.table("activity").add(Backend.json("actid", "4", "actname", "西湖骑行", "userid", organiser,
				"circleid", 1, "ispublic", 2, "depa", "杭州", "dest", "西湖", "actsdate", "2030-5-1", "actedate",
				"2030-5-3", "people", "10", "join", "2", "actimg", new JSONArray(), "content", "环湖骑行",
				"money", "50.00", "isstay", 2, "price", "100.00", "staydays", "2"));

		ActivityDetails details = TestSupport.launch(ActivityDetails.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityDetails.class).putExtra("actid", "4"));
		TestSupport.waitUntil("the activity", () -> "西湖骑行".equals(text(details, R.id.activity_name)));
		click(details, R.id.apply);
		ActivityApply apply = TestSupport.next(ActivityApply.class);
		click(apply, R.id.apply);
		// The pay password is entered in the dialog the apply click opens, and the screen finishes
		// once payment succeeds.
		PaySteps.enterPayPassword(PaySteps.PAY_PASSWORD);
		TestSupport.waitUntil("the payment", apply::isFinishing);

		// The total is 50 + 2 × 100 = 250. The balance therefore drops from 500.00 to 250.00, and
		// join rises from 2 to 3.
		assertEquals("¥250.00", text(apply, R.id.apply_price));
		assertEquals("250.00", backend.data.user(id).optString("balance"));
		assertEquals("3", backend.data.find("activity", "actid", "4").optString("join"));
	}
}

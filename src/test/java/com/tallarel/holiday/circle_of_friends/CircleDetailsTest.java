/*
 * Checks the circle details screen as the circle's creator sees it and as an ordinary member sees
 * it: the counts, texts and the bottom button's label and target. The backend is seeded under its
 * data lock, the screen is launched with the circle id, and the same launch intent is reused after
 * only the logged-in user is switched.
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

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CircleDetailsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The creator's circle with one more member, a house each and one activity; a member sees it too. */
	@Test
	public void aCircleAndItsCreatorsActivityButton() throws Exception {
		String creator = PaySteps.loggedInUser(backend, "13800001541", "0.00");
		int member = PaySteps.otherUser(backend, "13800001542");
		JSONObject circle = CircleSteps.circle(backend, creator, "西湖民宿圈", member);
		// Both houses belong to people of the circle, which gives a house count of 2; the activity
		// is public and tied to this circle, which gives an activity count of 1.
		synchronized (backend.data) {
			backend.data.table("house").add(Backend.json("houseid", 51, "userid", Integer.parseInt(creator), "status", 1));
			backend.data.table("house").add(Backend.json("houseid", 52, "userid", member, "status", 1));
			CircleSteps.activity(backend, creator, "圈内聚会").put("ispublic", 1).put("circleid", circle.optString("circleid"));
		}
		// The circle id goes as a string extra, the form in which CircleSteps stores it.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), CircleDetails.class).putExtra("circleid",
				circle.optString("circleid"));

		CircleDetails details = TestSupport.launch(CircleDetails.class, open);
		TestSupport.waitUntil("the circle", () -> "西湖民宿圈".equals(text(details, R.id.circle_name)));
		assertEquals("1", text(details, R.id.activity_number));
		assertEquals("2", text(details, R.id.house_number));
		assertEquals("民宿", text(details, R.id.circle_house_type));
		assertEquals("西湖民宿圈的简介", text(details, R.id.circle_content));
		// Two people: the creator plus the one member passed to CircleSteps.circle.
		assertEquals("共 2人", text(details, R.id.cricle_prople_number));
		assertEquals("发布活动", text(details, R.id.submit));
		// For the creator the button opens CreatActivity carrying the same circle id, so the new
		// activity is posted into this circle.
		click(details, R.id.submit);
		CreatActivity creat = TestSupport.next(CreatActivity.class);
		assertEquals(circle.optString("circleid"), creat.getIntent().getStringExtra("circleid"));

		// Only the saved user id changes while the backend state stays, so the second screen
		// differs from the first only by who is looking at it.
		CircleSteps.logIn(member);
		CircleDetails theirs = TestSupport.launch(CircleDetails.class, open);
		TestSupport.waitUntil("the circle", () -> "西湖民宿圈".equals(text(theirs, R.id.circle_name)));
		assertEquals("加入活动", text(theirs, R.id.submit));
	}
}

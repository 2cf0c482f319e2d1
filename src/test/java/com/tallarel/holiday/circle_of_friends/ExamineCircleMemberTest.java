/*
 * Tests the creator's review of join applications: two users apply through CircleSteps.apply, the
 * creator opens the circle's details and then the member review, agrees to one and refuses the
 * other. The test checks each row's status, the circle's member list, the notice's state and the
 * link from a member's icon to their page. statuses joins the visible rows' status texts with
 * spaces, and isMember searches the circle's members array for the quoted id.
 */
package com.tallarel.holiday.circle_of_friends;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.mypage.UserPage;
import com.tallarel.holiday.pay.PaySteps;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExamineCircleMemberTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** Two applications to the creator's circle: one agreed to, one refused. */
	@Test
	public void agreeAndRefuseApplicants() throws Exception {
		String creator = PaySteps.loggedInUser(backend, "13800001551", "0.00");
		int first = PaySteps.otherUser(backend, "13800001552");
		int second = PaySteps.otherUser(backend, "13800001553");
		JSONObject circle = CircleSteps.circle(backend, creator, "西湖民宿圈");
		// Only the first notice is kept, to check later that agreeing also marks it handled.
		JSONObject firstNotice = CircleSteps.apply(backend, circle, first);
		CircleSteps.apply(backend, circle, second);

		CircleDetails details = TestSupport.launch(CircleDetails.class, new Intent(RuntimeEnvironment.getApplication(),
				CircleDetails.class).putExtra("circleid", circle.optString("circleid")));
		TestSupport.waitUntil("the circle", () -> "西湖民宿圈".equals(text(details, R.id.circle_name)));
		// go_forward on the creator's details screen opens the member review.
		click(details, R.id.go_forward);
		ExamineCircleMember examine = TestSupport.next(ExamineCircleMember.class);
		ListView list = (ListView) examine.findViewById(R.id.member_list);
		// Three rows: the creator and then the two applicants, in the order they applied.
		TestSupport.waitUntil("the members", () -> list.getChildCount() == 3);
		assertEquals("西湖民宿圈", text(examine, R.id.cricle_name));
		assertEquals("圈主 待审核 待审核", statuses(list));

		// Row 1 is the first applicant and row 2 the second; each click goes to that row's own
		// button.
		list.getChildAt(1).findViewById(R.id.agree).performClick();
		TestSupport.waitUntil("the first agreed to", () -> statuses(list).equals("圈主 已同意 待审核"));
		list.getChildAt(2).findViewById(R.id.refuse).performClick();
		TestSupport.waitUntil("the second refused", () -> statuses(list).equals("圈主 已同意 已拒绝"));
		// Refusing keeps the row in the list with its new status rather than removing it.
		assertEquals(3, list.getAdapter().getCount());
		// These JSON objects are the rows the backend stored, so the changes made on agreeing show
		// in them directly.
		assertTrue(isMember(circle, first));
		assertEquals(1, firstNotice.optInt("opestatus"));

		// The first applicant's icon opens UserPage with that user's id as a string extra.
		list.getChildAt(1).findViewById(R.id.icon).performClick();
		Intent user = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(UserPage.class.getName(), user.getComponent().getClassName());
		assertEquals(String.valueOf(first), user.getStringExtra("userid"));
	}

	private static String statuses(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			// The separator goes only between rows, so three rows read, for example, 圈主 待审核 待审核.
			text.append(i == 0 ? "" : " ").append(((TextView) list.getChildAt(i).findViewById(R.id.member_status)).getText());
		}
		return text.toString();
	}

	private static boolean isMember(JSONObject circle, int userid) {
		// Ids are stored as quoted strings, so searching for the quoted id keeps 12 from matching
		// inside 123.
		return circle.optJSONArray("members").toString().contains("\"" + userid + "\"");
	}
}

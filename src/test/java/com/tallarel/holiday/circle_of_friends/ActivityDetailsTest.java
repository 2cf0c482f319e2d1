/*
 * Shows an activity's details, including its stay house and photos, then shares it and opens a
 * chat with the organiser. A second activity without photos or a stay checks the bare layout.
 * Sharing goes through the Umeng social service, whose content and media the test reads back after
 * each share click.
 */
package com.tallarel.holiday.circle_of_friends;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;

import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.message.MessageChatDetails;
import com.tallarel.holiday.pay.PaySteps;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMWebPage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityDetailsTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** An activity with four photos (the first three shown) and a stay in the organiser's house: read it, share it, ask the organiser. */
	@Test
	public void readShareAndConsultAnActivity() throws Exception {
		// The viewer needs no balance here; only the organiser's data is shown.
		PaySteps.loggedInUser(backend, "13800001511", "0.00");
		int organiser = PaySteps.otherUser(backend, "13800001512");
		JSONObject act;
		// Seeding holds the backend.data lock, so any code also locking it sees the username,
		// house and activity written together.
		synchronized (backend.data) {
			backend.data.user(String.valueOf(organiser)).put("username", "王老师");
			backend.data.table("house").add(Backend.json("houseid", 31, "userid", organiser, "status", 1, "hosename",
					"湖景房", "protype", "公寓", "proaddr", "千岛湖镇1号"));
			// House 31 is linked through the activity's houseid, and its name and address fill the
			// house info fields.
			act = CircleSteps.activity(backend, organiser, "千岛湖露营", "upload/1_a.jpg", "upload/2_b.jpg",
					"upload/3_c.jpg", "upload/4_d.jpg").put("isstay", 2)
					.put("price", "100").put("staydays", "2").put("houseid", "31");
		}

		ActivityDetails details = TestSupport.launch(ActivityDetails.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityDetails.class).putExtra("actid", act.optString("actid")));
		TestSupport.waitUntil("the activity", () -> "千岛湖露营".equals(text(details, R.id.activity_name)));
		// Dates appear zero-padded, people shows the joined count over the limit, and the route
		// joins departure and destination with an arrow.
		assertEquals("2030-05-01~2030-05-03", text(details, R.id.activity_date));
		assertEquals("0/10", text(details, R.id.people_number));
		assertEquals("杭州——>千岛湖", text(details, R.id.goal_text));
		assertEquals("¥50", text(details, R.id.unit_price));
		// The stay shows the nightly price and the day count, separated by three tabs.
		assertEquals("100元/晚\t\t\t共2天", text(details, R.id.house_price));
		assertEquals("湖景房", text(details, R.id.house_info_estate_name));
		assertEquals("千岛湖镇1号", text(details, R.id.house_info_house_name));
		assertEquals(View.VISIBLE, details.findViewById(R.id.content_image_3).getVisibility());

		click(details, R.id.sharp);
		// settle lets pending work finish before the share service is read.
		TestSupport.settle(backend);
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals("千岛湖露营，欢迎参加", share.getShareContent());
		int checked = 0;
		// Exactly two of the share media must match: a WeiXin content titled with the activity
		// name and a web page link.
		for (UMediaObject media : share.getShareMedia()) {
			if (media instanceof WeiXinShareContent) {
				assertEquals("千岛湖露营", ((WeiXinShareContent) media).getTitle());
				checked++;
			} else if (media instanceof UMWebPage) {
				assertEquals("http://www.site.example/", ((UMWebPage) media).getUrl());
				checked++;
			}
		}
		assertEquals(2, checked);

		click(details, R.id.consult);
		MessageChatDetails chat = TestSupport.next(MessageChatDetails.class);
		// The chat receives the organiser's id as a String revid and shows the username set during
		// seeding.
		assertEquals(String.valueOf(organiser), chat.getIntent().getStringExtra("revid"));
		assertEquals("王老师", text(chat, R.id.linkman_name));

		JSONObject bare = CircleSteps.activity(backend, organiser, "西湖夜跑");
		ActivityDetails plain = TestSupport.launch(ActivityDetails.class, new Intent(RuntimeEnvironment.getApplication(),
				ActivityDetails.class).putExtra("actid", bare.optString("actid")));
		TestSupport.waitUntil("the activity", () -> "西湖夜跑".equals(text(plain, R.id.activity_name)));
		// With no photos, even the first image slot is hidden.
		assertEquals(View.GONE, plain.findViewById(R.id.content_image_1).getVisibility());
		click(plain, R.id.sharp);
		TestSupport.settle(backend);
		// The same service object now holds the second activity's text, so each share click
		// replaces the share content.
		assertEquals("西湖夜跑，欢迎参加", share.getShareContent());
	}
}

/*
 * Tests creating an activity: filling the form, picking places through the map picker, choosing
 * dates in the dates dialog, uploading a cropped photo and choosing a stay through MyHouse, then
 * checking the stored row and how the list and details screens show it. Each test starts a fresh
 * backend with a logged-in user who owns one house, which tests change under the data lock as
 * needed. The photo flow is played by answering the gallery and crop requests the screen starts
 * with Robolectric's receiveResult, and MyHouse's choice is carried back with
 * PaySteps.returnResult.
 */
package com.tallarel.holiday.circle_of_friends;

import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.pay.PaySteps;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreatActivityTest {

	private Backend backend;
	private String userid;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		userid = PaySteps.loggedInUser(backend, "13800001521", "0.00");
		// House 41 belongs to the logged-in user; its name, type and address are what the stay and
		// details screens show.
		backend.data.table("house").add(Backend.json("houseid", 41, "userid", Integer.parseInt(userid), "status", 1,
				"hosename", "湖边小屋", "housetype", 4, "proaddr", "淳安县湖滨路2号", "bedroom", "2", "imgurl", ""));
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** In the circle (as first checked), with a photo and 2 nights at 100 in the member's house. */
	@Test
	public void createAnActivityWithAPhotoAndAStay() throws Exception {
		HolidayMainActivity main = CircleSteps.openCircleTab();
		// The form's first visibility option is checked by default, so the stored ispublic is 1
		// and the list later labels the row 圈内.
		click(main, R.id.add_activity);
		CreatActivity creat = TestSupport.next(CreatActivity.class);
		type(creat, R.id.name_ed, "千岛湖骑行");
		type(creat, R.id.people_number, "8");
		type(creat, R.id.unit_price, "60");
		type(creat, R.id.content_ed, "环湖骑行两天");
		CircleSteps.pickPlace(creat, R.id.start_location, "杭州市西湖区龙井路1号");
		CircleSteps.pickPlace(creat, R.id.goal_location, "杭州市淳安县千岛湖镇");
		click(creat, R.id.activity_time);
		// The dates dialog has two pickers, start and end; DatePicker months count from 0, so
		// month 4 is shown as 05 in the range text.
		Dialog dates = ShadowDialog.getLatestDialog();
		((DatePicker) dates.findViewById(R.id.datepicker_1)).updateDate(2030, 4, 1);
		((DatePicker) dates.findViewById(R.id.datepicker_2)).updateDate(2030, 4, 3);
		dates.findViewById(R.id.select_ok).performClick();
		// The sign-up end date is stored unpadded with the picker's month value as given, as the
		// endtime assertion below expects.
		PaySteps.pickDate(creat, R.id.end_time, 2030, 4, 20);
		assertEquals("2030-05-01~2030-05-03", text(creat, R.id.activity_time_text));
		uploadPhoto(creat);

		// Chooses the stay option before opening the house list.
		click(creat, R.id.radio_4);
		click(creat, R.id.selsect_house);
		MyHouse houses = TestSupport.next(MyHouse.class);
		ListView list = (ListView) houses.findViewById(R.id.house_list);
		TestSupport.waitUntil("the member's house", () -> ActivityListTest.rows(list).getCount() == 1);
		// Position 1 skips the list's header view and clicks the only house.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Two nights at 100 each, shown later in the details as 100元/晚 and 共2天.
		chooseStay(creat, houses, "2", "100");
		assertEquals("湖边小屋", text(creat, R.id.house_name));
		click(creat, R.id.next);
		TestSupport.waitUntil("the activity to be made", creat::isFinishing);
		// The toast text must match exactly, including the spaces before the exclamation mark.
		assertEquals("活动创建成功  !", ShadowToast.getTextOfLatestToast());

		JSONObject act = backend.data.find("activity", "actname", "千岛湖骑行");
		assertEquals(1, act.optInt("ispublic"));
		assertEquals("杭州市淳安县千岛湖镇", act.optString("dest"));
		assertEquals("330100", act.optString("dpcode"));
		assertEquals("2030-4-20", act.optString("endtime"));
		assertEquals(1, act.getJSONArray("actimg").length());
		// The stored image name must refer to a non-empty file the backend received, which shows
		// the cropped JPEG was uploaded.
		assertTrue(backend.file(act.getJSONArray("actimg").getString(0)).bytes.length > 0);
		assertEquals("41", act.optString("houseid"));

		ListView activities = (ListView) main.findViewById(R.id.my_activity);
		// The main screen stayed underneath; pulling down refreshes its activity list so the new
		// row appears.
		CircleSteps.pull(activities, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil("the new activity in the list", () -> ActivityListTest.rows(activities).getCount() == 1);
		// The row shows the circle-only label and the departure and destination addresses joined
		// by a tilde.
		assertEquals("圈内", text(main, R.id.ispublic));
		assertEquals("杭州市西湖区龙井路1号~杭州市淳安县千岛湖镇", text(main, R.id.goal));
		activities.performItemClick(activities.getChildAt(1), 1, 1);
		ActivityDetails details = TestSupport.next(ActivityDetails.class);
		TestSupport.waitUntil("its details", () -> "千岛湖骑行".equals(text(details, R.id.activity_name)));
		assertEquals("100元/晚\t\t\t共2天", text(details, R.id.house_price));
		assertEquals("湖边小屋", text(details, R.id.house_info_estate_name));
	}

	/** A stay without a house of the member's: the filter's "no house" choice. */
	@Test
	public void createAnActivityWithAStayButNoHouse() throws Exception {
		// An empty house table leaves MyHouse with no rows, so the filter's no-house choice must
		// be used.
		synchronized (backend.data) {
			backend.data.table("house").clear();
		}
		CreatActivity creat = TestSupport.launch(CreatActivity.class);
		click(creat, R.id.radio_4);
		click(creat, R.id.selsect_house);
		MyHouse houses = TestSupport.next(MyHouse.class);
		// Lets MyHouse's empty load finish before the filter is clicked.
		TestSupport.settle(backend);
		click(houses, R.id.filter_condition);
		chooseStay(creat, houses, "3", "80");
		assertEquals("3", text(creat, R.id.days_number));
		type(creat, R.id.name_ed, "自带帐篷");
		click(creat, R.id.activity_time);
		// Accepts the dates dialog without touching the pickers; its initial dates are enough for
		// the activity to be created.
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ok).performClick();
		click(creat, R.id.next);
		TestSupport.waitUntil("the activity to be made", creat::isFinishing);
		JSONObject act = backend.data.find("activity", "actname", "自带帐篷");
		// No house id is stored, yet the nightly price still is.
		assertEquals("", act.optString("houseid"));
		assertEquals("80", act.optString("price"));
	}

	/** Photo choices given up (the photo dialog, the crop screen) add no tile, upload nothing and send no photo. */
	@Test
	public void cancelledPhotoChoicesAddNothing() throws Exception {
		CreatActivity creat = TestSupport.launch(CreatActivity.class);
		// Tile 0 is the add-photo tile; with no photo added the adapter holds only it.
		MyGridView photos = (MyGridView) creat.findViewById(R.id.activity_image);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		// First path given up: the photo choice dialog is cancelled.
		ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick();
		// Second path: the crop screen returns RESULT_CANCELED with no data, so the tile's
		// progress view must stay hidden and no tile is added.
		shadowOf(creat).receiveResult(choosePhoto(creat).intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.GONE, photos.getChildAt(0).findViewById(R.id.progressview).getVisibility());
		assertEquals(1, photos.getAdapter().getCount());
		type(creat, R.id.name_ed, "西湖徒步");
		click(creat, R.id.activity_time);
		ShadowDialog.getLatestDialog().findViewById(R.id.select_ok).performClick();
		click(creat, R.id.next);
		TestSupport.waitUntil("the activity to be made", creat::isFinishing);
		// The activity is still created, with an empty image array.
		assertEquals(0, backend.data.find("activity", "actname", "西湖徒步").getJSONArray("actimg").length());
	}

	/** 12 houses of the member's, 10 a page: pulling up adds the last two. */
	@Test
	public void moreHousesOnPullingUp() throws Exception {
		synchronized (backend.data) {
			// Eleven more houses (42 to 52) plus house 41 from setUp make 12, leaving two for a
			// second page after the first 10.
			for (int i = 42; i <= 52; i++) {
				backend.data.table("house").add(Backend.json("houseid", i, "userid", Integer.parseInt(userid), "status", 1));
			}
		}
		MyHouse houses = TestSupport.launch(MyHouse.class);
		ListView list = (ListView) houses.findViewById(R.id.house_list);
		TestSupport.waitUntil("the first page", () -> ActivityListTest.rows(list).getCount() == 10);
		CircleSteps.pull(list, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		TestSupport.waitUntil("the second page", () -> ActivityListTest.rows(list).getCount() == 12);
	}

	/** The first photo tile: the gallery's picture, cropped by the crop screen, uploaded. */
	private void uploadPhoto(CreatActivity creat) throws Exception {
		IntentForResult crop = choosePhoto(creat);
		// The crop request names its output file as a Uri extra; a small 32 by 18 JPEG is written
		// there, as the crop screen would, before success is reported.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra("output")).getPath());
		try (FileOutputStream out = new FileOutputStream(cropped)) {
			Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Answering RESULT_OK makes the screen take the file and upload it; the upload is done
		// once its success toast appears.
		shadowOf(creat).receiveResult(crop.intent, Activity.RESULT_OK, null);
		TestSupport.waitUntil("the upload", () -> "上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The first photo tile, the gallery's picture: the crop screen it opens. */
	private IntentForResult choosePhoto(CreatActivity creat) {
		MyGridView photos = (MyGridView) creat.findViewById(R.id.activity_image);
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		// The dialog's image option opens the gallery, whose pick request is the next activity
		// started for a result.
		ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
		IntentForResult pick = shadowOf(creat).getNextStartedActivityForResult();
		// The gallery answers with a media content Uri, after which the screen starts the crop
		// request returned to the caller.
		shadowOf(creat).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		return shadowOf(creat).getNextStartedActivityForResult();
	}

	/** Days and price per night in MyHouse's dialog, and the choice handed back to CreatActivity. */
	private void chooseStay(CreatActivity creat, MyHouse houses, String days, String price) {
		// MyHouse shows its stay dialog after a house row or the no-house filter is clicked.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.days_number)).setText(days);
		((TextView) dialog.findViewById(R.id.unit_price)).setText(price);
		dialog.findViewById(R.id.ok).performClick();
		// MyHouse finishes with the choice as its result, which returnResult then passes on to
		// CreatActivity.
		TestSupport.waitUntil("the stay to be chosen", houses::isFinishing);
		PaySteps.returnResult(creat, houses);
	}
}

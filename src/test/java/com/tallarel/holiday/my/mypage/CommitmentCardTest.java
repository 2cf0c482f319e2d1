/*
 * Tests the commitment list and the flow that makes a new commitment with a credit guarantee and
 * then its card. The card step picks an album photo through a fake media-store provider. Expiry
 * texts are computed from today's date, so the dates are built relative to now. The results are
 * checked in three places: the stored card and uploaded file, the commitment list, and the my
 * page's night total and card gallery.
 */
package com.tallarel.holiday.my.mypage;

import static com.tallarel.holiday.my.exchange.CardSteps.rows;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.my.exchange.CardSteps;
import com.tallarel.holiday.pay.PaySteps;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** My commitments (navigation_3 → CommitmentPage) and a new one with a credit guarantee, with its card (refused without validity dates). */
@RunWith(RobolectricTestRunner.class)
public class CommitmentCardTest {

	/**
	 * Year, month and day without zero padding, matching stored dates such as 2030-1-1 and the
	 * validity label.
	 */
	private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("uuuu-M-d");

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	/** The device's media store as the photo album leaves it: a picked image's file. */
	public static class Gallery extends ContentProvider {
		/**
		 * Set by the test before the pick result arrives. It is static because Robolectric creates
		 * the provider instance itself.
		 */
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every query, whatever its uri or projection, answers one row whose DATA column holds
			// path. Looking up the picked uri therefore yields the PNG file.
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {path});
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return "image/png";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The commitment rows shown once there are that many: name, nights, expiry, guarantee, validity. */
	private static String row(CommitmentPage page, int count, int index) {
		ListView list = (ListView) page.findViewById(R.id.commitment_listview);
		TestSupport.waitUntil(count + " commitments", () -> rows(list).size() == count);
		View row = rows(list).get(index);
		return CardSteps.text(row, R.id.commitment_house_name) + " " + CardSteps.text(row, R.id.commitment_house_number)
				+ " " + CardSteps.text(row, R.id.validity_time) + " " + CardSteps.text(row, R.id.house_commitment_type)
				+ " " + CardSteps.text(row, R.id.commitment_type_show);
	}

	@Test
	public void listCommitmentWithoutEndDate() throws Exception {
		int id = Integer.parseInt(PaySteps.loggedInUser(backend, "13800001742", "0.00"));
		// A card made with no validity dates must still list, rather than break the page.
		CardSteps.card(backend, id, "旧卡", 3, 2, 1, 330106, "", "");
		assertEquals("旧卡 3个房晚 0天后到期 信用担保 有效承诺", row(TestSupport.launch(CommitmentPage.class), 1, 0));
	}

	@Test
	public void listCommitmentsAndMakeOneWithCreditGuaranteeAndItsCard() throws Exception {
		int id = Integer.parseInt(PaySteps.loggedInUser(backend, "13800001741", "0.00"));
		LocalDate today = LocalDate.now();
		// The validity ends 30 days from today, so the row reads 30天后到期 on any day the test runs.
		CardSteps.card(backend, id, "西湖别墅卡", 8, 2, 1, 330106, "2020-1-1", today.plusDays(30).format(DATE));
		// The house is added directly so the house list offers it for a new commitment.
		backend.data.table("house").add(Backend.json("houseid", 50, "userid", id, "hosename", "湖景房", "imgurl", "",
				"status", 1, "rstime", "2030-1-1", "retime", "2030-12-31"));

		CommitmentPage page = TestSupport.launch(CommitmentPage.class);
		assertEquals("西湖别墅卡 8个房晚 30天后到期 信用担保 有效承诺", row(page, 1, 0));
		click(page, R.id.setting_commitment);
		MayCommitmentHouseList houses = TestSupport.next(MayCommitmentHouseList.class);
		ListView list = (ListView) houses.findViewById(R.id.may_commitment_house_list);
		// Of the two houses listed, the second is the one just added, as the next screen's name
		// confirms.
		TestSupport.waitUntil("my houses", () -> rows(list).size() == 2);
		CardSteps.tap(rows(list).get(1));
		SettingCommitment setting = TestSupport.next(SettingCommitment.class);
		TestSupport.waitUntil("the house", () -> "湖景房".equals(text(setting, R.id.commitment_house)));
		click(setting, R.id.credit_assurance_layout);
		PaySteps.type(setting, R.id.may_chenck_in_days, "5");
		// Finishing without validity dates is refused with a toast and writes no promise for house
		// 50.
		click(setting, R.id.setting_finish);
		TestSupport.waitUntil("no validity refused", () -> "请设置有效期".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, backend.data.table("promise").stream().filter(p -> p.optInt("houseid") == 50).count());
		click(setting, R.id.validity_time);
		LocalDate end = today.plusDays(60);
		// Only the end date is picked. The start stays today, as the label today~end shows.
		CardSteps.pickDates(null, new int[] {end.getYear(), end.getMonthValue(), end.getDayOfMonth()});
		assertEquals(today.format(DATE) + "~" + end.format(DATE), text(setting, R.id.validity_time));
		click(setting, R.id.setting_finish);

		GenerateCard card = TestSupport.next(GenerateCard.class);
		TestSupport.waitUntil("the card", () -> "湖景房卡".equals(text(card, R.id.card_name)));
		// The card takes the house's name plus 卡, and the 5 nights typed become its benefit count.
		assertEquals("权益数：5", text(card, R.id.benefit_number));
		click(card, R.id.exchang_background);
		CardSteps.dialogWith(R.id.select_photo_album).findViewById(R.id.select_photo_album).performClick();
		// Choosing the album starts an activity for result. Its intent is captured so a result can
		// be delivered back to it.
		Intent pick = shadowOf(card).getNextStartedActivityForResult().intent;
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lake.png");
		try (FileOutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.setupContentProvider(Gallery.class, "media");
		Gallery.path = photo.getPath();
		shadowOf(card).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		TestSupport.waitUntil("the photo uploaded", () -> "上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));
		PaySteps.type(card, R.id.card_name, "湖景卡");
		click(card, R.id.affirm);
		TestSupport.waitUntil("the card saved", card::isFinishing);

		JSONObject made = backend.data.find("card", "cardname", "湖景卡");
		// cardimg must name a file the backend actually received. The assert message shows the
		// stored value if it did not.
		assertTrue(made.optString("cardimg"), backend.file(made.optString("cardimg")) != null);
		// The new card lists second, with its 5 nights and 60 days to expiry.
		assertEquals("湖景卡 5个房晚 60天后到期 信用担保 有效承诺", row(TestSupport.launch(CommitmentPage.class), 2, 1));

		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		// The 13 nights equal the 8 of 西湖别墅卡 plus the 5 just committed.
		main.findViewById(R.id.layout_5).performClick();
		TestSupport.waitUntil("my nights", () -> "13".equals(text(main, R.id.room_text)));
		((android.widget.Gallery) main.findViewById(R.id.my_gallery)).setSelection(1);
		TestSupport.waitUntil("the new card", () -> "湖景卡".equals(text(main, R.id.my_card_name)));
	}
}

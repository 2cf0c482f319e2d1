/*
 * Covers the settings screens: the cache size and clearing on SettingPage, the push switch and the
 * about screen, changing the pay password and the phone number through SMS codes from
 * AccountSecurity, and adding and editing favourite contacts, including picking and cropping a
 * photo. Screens that wait for results are answered by reply, which takes the last started intent
 * from the shadow application and feeds a result back. The picker and crop activities therefore
 * never run. FavoritesLinkman is held by an ActivityController, so AccountSteps.comeBack can bring
 * it back after a child screen closes.
 */
package com.tallarel.holiday.my.setting;

import static com.tallarel.holiday.my.balance.AccountSteps.rowText;
import static com.tallarel.holiday.my.balance.AccountSteps.rows;
import static com.tallarel.holiday.pay.PaySteps.click;
import static com.tallarel.holiday.pay.PaySteps.text;
import static com.tallarel.holiday.pay.PaySteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.login.Login;
import com.tallarel.holiday.my.balance.AccountSteps;
import com.tallarel.holiday.my.setting.linkman.AddFavoritesLinkman;
import com.tallarel.holiday.my.setting.linkman.FavoritesLinkman;
import com.tallarel.holiday.pay.PaySteps;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import cn.jpush.android.api.JPushInterface;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Settings, account security and favourite contacts, from the screens that open them. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	/**
	 * One backend per test, started in setUp and stopped in tearDown.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static boolean pushStopped() {
		// The push switch is observed through JPushInterface's static stopped field, read by
		// reflection.
		return ReflectionHelpers.getStaticField(JPushInterface.class, "stopped");
	}

	@Test
	public void clearCacheSwitchPushAndSeeAboutFromSettingPage() throws Exception {
		PaySteps.loggedInUser(backend, "13800001661", "0.00");
		File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "images/cover.jpg");
		// The images subfolder has to exist before the file can be written.
		cached.getParentFile().mkdirs();
		// 2048 zero bytes make the cache exactly 2.00KB as the settings screen formats it.
		Files.write(cached.toPath(), new byte[2048]);
		SettingPage settings = TestSupport.launch(SettingPage.class);
		assertEquals("2.00KB", text(settings, R.id.rubbish_number));
		// Clicking the size clears the cache directory, so the text drops to 0.00KB and the file
		// is gone.
		click(settings, R.id.rubbish_number);
		assertEquals("0.00KB", text(settings, R.id.rubbish_number));
		assertFalse(cached.exists());

		// The message switch toggles push: one click stops it, the next starts it again.
		click(settings, R.id.setting_message_infrom);
		assertTrue(pushStopped());
		click(settings, R.id.setting_message_infrom);
		assertFalse(pushStopped());

		click(settings, R.id.about_us);
		AboutUs about = TestSupport.next(AboutUs.class);
		click(about, R.id.about_us_back);
		// The about screen's back button finishes it.
		assertTrue(about.isFinishing());
	}

	@Test
	public void changePayPasswordAndPhoneFromAccountSecurity() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001662", "0.00");
		AccountSecurity security = TestSupport.launch(AccountSecurity.class);
		click(security, R.id.amend_pay_password);
		AmendPayPassword pay = TestSupport.next(AmendPayPassword.class);
		click(pay, R.id.send_verification_code);
		// The backend keeps SMS codes per mobile and a type string. 4 is the type the pay-password
		// screen requests, and 3 the phone screen.
		TestSupport.waitUntil("the SMS code", () -> backend.data.smsCode("13800001662", "4") != null);
		type(pay, R.id.old_password_ed, PaySteps.PAY_PASSWORD);
		type(pay, R.id.new_password, "654321");
		// The code is read back from the backend, so it matches the one sent.
		type(pay, R.id.verification_code, backend.data.smsCode("13800001662", "4"));
		click(pay, R.id.save);
		TestSupport.waitUntil("the pay password changed", pay::isFinishing);
		// The backend stores the Md5.getPassString form, so the new password is compared in that
		// form.
		assertEquals(Md5.getPassString("654321"), backend.data.user(id).optString("paypwd"));

		click(security, R.id.amend_phone_number);
		AmendPhoneNumber phone = TestSupport.next(AmendPhoneNumber.class);
		// The current number is entered first, and the code goes to it. The new number is only
		// typed afterwards.
		type(phone, R.id.phone_number_ed, "13800001662");
		click(phone, R.id.send_verification_code);
		TestSupport.waitUntil("the SMS code", () -> backend.data.smsCode("13800001662", "3") != null);
		type(phone, R.id.new_phone_number, "13900001662");
		type(phone, R.id.verification_code, backend.data.smsCode("13800001662", "3"));
		click(phone, R.id.save);
		TestSupport.waitUntil("the phone number changed", phone::isFinishing);

		// the next login uses the new number
		Login login = TestSupport.launch(Login.class);
		type(login, R.id.username_ed, "13900001662");
		type(login, R.id.password_ed, "login123");
		// A successful login with the new number leads to HolidayMainActivity.
		click(login, R.id.login);
		TestSupport.next(HolidayMainActivity.class);
		// The same user id now answers to the new number.
		assertEquals(id, backend.data.userByMobile("13900001662").optString("userid"));
	}

	@Test
	public void addAndEditFavouriteContactsFromSettingPage() throws Exception {
		String id = PaySteps.loggedInUser(backend, "13800001663", "0.00");
		// One existing contact with an empty img, which is the row edited later.
		backend.data.table("contact").add(Backend.json("id", String.valueOf(backend.data.newId("contact")), "userid", id,
				"name", "老王", "phone", "13800001664", "img", ""));
		click(TestSupport.launch(SettingPage.class), R.id.open_linkman);
		// nextController gives the started FavoritesLinkman as a controller, so it can be brought
		// back after the add and edit screens close.
		ActivityController<FavoritesLinkman> favourites = AccountSteps.nextController(FavoritesLinkman.class);
		ListView contacts = (ListView) favourites.get().findViewById(R.id.linkman_list);
		// One contact plus the two rows that are not contacts.
		TestSupport.waitUntil("my contact", () -> rows(contacts) == 1 + 2);

		click(favourites.get(), R.id.add_linkman);
		AddFavoritesLinkman add = TestSupport.next(AddFavoritesLinkman.class);
		click(add, R.id.add);
		// The add click opens a dialog, and its image option starts the photo picker.
		AccountSteps.dialogWith(R.id.image).findViewById(R.id.image).performClick();
		// The picker answers with a content Uri. The screen then starts a crop activity.
		reply(add, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		// peek leaves the crop intent queued for reply to take. Its EXTRA_OUTPUT Uri names the
		// file the crop writes to.
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			// A 60 by 60 JPEG written to that path is the cropped photo the screen then reads.
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The crop step returns null data. The screen reads the photo from the output file and
		// uploads it.
		reply(add, null);
		TestSupport.waitUntil("the photo uploaded", () -> "上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));
		type(add, R.id.linkman_name, "小李");
		type(add, R.id.linkman_phone_number, "13800001665");
		click(add, R.id.submit);
		TestSupport.waitUntil("the contact saved", add::isFinishing);
		JSONObject saved = backend.data.find("contact", "name", "小李");
		// The saved contact's img names a file uploaded to the backend, and that file has bytes.
		assertTrue(backend.file(saved.optString("img")).bytes.length > 0);
		// The thread count before the list reloads is the baseline that the second wait returns
		// to, so the screen's request queue is done before rows are read.
		int before = TestSupport.volleyThreads();
		// comeBack resumes the list, which reloads the contacts.
		AccountSteps.comeBack(favourites);
		TestSupport.waitUntil("the new contact listed", () -> rows(contacts) == 2 + 2);
		TestSupport.waitUntil("the screen's request queue to stop", () -> TestSupport.volleyThreads() == before);
		// The new contact lists as row 2, after the existing one.
		assertEquals("小李", rowText(contacts, 2, R.id.linkman_name));

		// Row 1 opens the existing contact in AddFavoritesLinkman for editing.
		AccountSteps.tapRow(contacts, 1);
		AddFavoritesLinkman edit = TestSupport.next(AddFavoritesLinkman.class);
		TestSupport.waitUntil("the contact's details", () -> "老王".equals(text(edit, R.id.linkman_name)));
		// no photo yet: the add-photo sign stays
		assertEquals(View.VISIBLE, edit.findViewById(R.id.add).getVisibility());
		type(edit, R.id.linkman_phone_number, "13800001666");
		click(edit, R.id.submit);
		TestSupport.waitUntil("the change saved", edit::isFinishing);
		AccountSteps.comeBack(favourites);
		TestSupport.waitUntil("the change listed", () -> "13800001666".equals(rowText(contacts, 1, R.id.linkman_phone_number)));
		// Still four rows: the edit changed a row in place and added none.
		assertEquals(2 + 2, rows(contacts));
	}

	@Test
	public void cropContactPhotoWhileTheScreenIsRecreated() throws Exception {
		PaySteps.loggedInUser(backend, "13800001667", "0.00");
		// Built with a controller so the screen can be recreated in the middle of the flow.
		ActivityController<AddFavoritesLinkman> add = Robolectric.buildActivity(AddFavoritesLinkman.class).setup();
		click(add.get(), R.id.add);
		AccountSteps.dialogWith(R.id.image).findViewById(R.id.image).performClick();
		// Same picker and crop steps as in the contact test above.
		reply(add.get(), new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		Intent crop = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// the system recreates the screen while the crop app is in front
		add.recreate();
		// The crop result reaches the recreated instance, so the upload only succeeds if the crop
		// output path was kept across the recreation.
		reply(add.get(), null);
		TestSupport.waitUntil("the photo uploaded", () -> "上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The screen gets the result of the activity it started last (taken from the started ones), all right. */
	private static void reply(Activity screen, Intent data) {
		// getNextStartedActivity removes the intent, so each reply uses up one started activity.
		// The crop intent, only peeked before, is still there for this call.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// receiveResult delivers RESULT_OK and the given data to the screen for the request that
		// started that intent.
		shadowOf(screen).receiveResult(started, Activity.RESULT_OK, data);
	}
}

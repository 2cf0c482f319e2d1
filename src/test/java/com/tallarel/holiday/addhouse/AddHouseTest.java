/*
 * Tests of adding a house: choosing its kind, finding an estate or creating one, picking a hotel's
 * room, describing the rooms and setting the rules. Each test starts its own Backend, seeds rows
 * with AddHouseSteps, drives the screens and reads back the rows and requests the app caused. The
 * screens run in order House_Type, Add_House, HouseSearchPage or AddEstate, AddRoom, AddLimit and
 * Accomplish; a hotel room goes from ShortCutAddHotel straight to Accomplish. Each screen is
 * handed its id as the intent extra "houseID" or in the "room" bundle.
 */
package com.tallarel.holiday.addhouse;

import static com.tallarel.holiday.addhouse.AddHouseSteps.click;
import static com.tallarel.holiday.addhouse.AddHouseSteps.text;
import static com.tallarel.holiday.addhouse.AddHouseSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.map.MapLocation;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Adding a house: its kind, its estate (found, a hotel's room, or new), its rooms, its rules. */
@RunWith(RobolectricTestRunner.class)
public class AddHouseTest {

	private Backend backend;

	@Before
	public void setUp() throws Exception {
		// A fresh Backend for every test, so the rows a test causes are found at index 0.
		backend = TestSupport.startBackend();
	}

	@After
	public void tearDown() {
		// Stopped after every test so the next setUp starts anew.
		backend.stop();
	}

	/**
	 * A missing house_type extra reads as 0, which matches no expected type, so the extra must
	 * really be sent.
	 */
	private static Add_House chooseType(House_Type types, int button, int houseType) {
		click(types, button);
		Add_House add = TestSupport.next(Add_House.class);
		assertEquals(houseType, add.getIntent().getIntExtra("house_type", 0));
		return add;
	}

	@Test
	public void chooseTheKindOfHouse() {
		AddHouseSteps.loggedIn(backend, "13800001421");
		HolidayMainActivity main = TestSupport.launch(HolidayMainActivity.class);
		// The first navigation item opens the house-type chooser.
		click(main, R.id.navigation_1);
		House_Type types = TestSupport.next(House_Type.class);
		// The six kind buttons must map to house types 1 to 6 in this order.
		chooseType(types, R.id.null_house, 1);
		chooseType(types, R.id.null_room_layout, 2);
		chooseType(types, R.id.house_type_button_3, 3);
		chooseType(types, R.id.house_type_4, 4);
		chooseType(types, R.id.house_type_button_5, 5);
		chooseType(types, R.id.house_type_6, 6);
		// Trusteeship and steward open their own screens instead of Add_House.
		click(types, R.id.trusteeship);
		TestSupport.next(ApplyManage.class);
		click(types, R.id.steward);
		TestSupport.next(Steward.class);

		// MyHouse's add button reaches the same chooser, where R.id.null_room also gives type 2.
		MyHouse mine = TestSupport.launch(MyHouse.class);
		click(mine, R.id.add_hosue);
		chooseType(TestSupport.next(House_Type.class), R.id.null_room, 2);
	}

	/** Add_House for the house type, the search typed and sent: the search page. */
	private static HouseSearchPage search(int houseType, String name) {
		Add_House add = TestSupport.launch(Add_House.class,
				new Intent(RuntimeEnvironment.getApplication(), Add_House.class).putExtra("house_type", houseType));
		type(add, R.id.shortcut_edit, name);
		click(add, R.id.add_house);
		return TestSupport.next(HouseSearchPage.class);
	}

	@Test
	public void addHouseToExistingEstate() {
		String owner = AddHouseSteps.loggedIn(backend, "13800001422");
		int proid = AddHouseSteps.estate(backend, owner, "西湖花园", 1);
		HouseSearchPage page = search(1, "西湖");
		AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.house_earch_listview);
		// Exactly one estate was seeded, so one match is expected once the adapter is set.
		TestSupport.waitUntil("the estate found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		// The header counts the matches found.
		assertEquals("已搜索到1条相关信息!", text(page, R.id.search_result_number));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// Picking a found estate creates a house row with status 0 for the logged-in owner and
		// that estate, and passes its id to AddRoom.
		AddRoom room = TestSupport.next(AddRoom.class);
		JSONObject house = backend.data.table("house").get(0);
		assertEquals(house.optInt("houseid"), room.getIntent().getIntExtra("houseID", 0));
		assertEquals(owner, house.optString("userid"));
		assertEquals(proid, house.optInt("proid"));
		assertEquals(0, house.optInt("status"));
		// AddRoom loads the house and shows the estate name as the house name.
		TestSupport.waitUntil("the house's name", () -> "西湖花园".equals(text(room, R.id.hose_Name)));
	}

	@Test
	public void addRoomOfExistingHotel() throws Exception {
		// The hotel and its room belong to a first user; the second login replaces the stored
		// user, so the search and the new house are the second user's.
		String hotel = AddHouseSteps.loggedIn(backend, "13800001424");
		int proid = AddHouseSteps.estate(backend, hotel, "海景酒店", 5);
		int room = AddHouseSteps.house(backend, hotel, proid, "海景大床房");
		String owner = AddHouseSteps.loggedIn(backend, "13800001425");
		// House type 5 searches hotels, matching the hotel estate's housetype.
		HouseSearchPage page = search(5, "海景");
		AdapterView<?> list = (AdapterView<?>) page.findViewById(R.id.house_earch_listview);
		TestSupport.waitUntil("the hotel found", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

		// Picking a hotel lists its rooms instead of creating a house.
		ShortCutAddHotel rooms = TestSupport.next(ShortCutAddHotel.class);
		AdapterView<?> roomList = (AdapterView<?>) rooms.findViewById(R.id.lease_search_result_listview);
		TestSupport.waitUntil("the rooms", () -> roomList.getAdapter() != null && roomList.getAdapter().getCount() == 1);
		assertEquals("海景酒店", text(rooms, R.id.lease_search_title));
		roomList.performItemClick(roomList.getAdapter().getView(0, null, roomList), 0, 0);

		// Picking a room copies it into a new house that is already finished (status 1), so the
		// flow skips straight to Accomplish; houseID is a string extra here.
		Accomplish done = TestSupport.next(Accomplish.class);
		JSONObject house = backend.data.house(done.getIntent().getStringExtra("houseID"));
		assertEquals(owner, house.optString("userid"));
		assertEquals("海景大床房", house.optString("hosename"));
		assertEquals(1, house.optInt("status"));
		// No other house was added after the seeded room, so the copy takes the next id.
		assertEquals(room + 1, house.optInt("houseid"));
		click(done, R.id.hire);
		SeetingExchangeAndLease settings = TestSupport.next(SeetingExchangeAndLease.class);
		TestSupport.waitUntil("its lease terms", () -> "海景大床房".equals(text(settings, R.id.setting_hire_title)));
	}

	@Test
	public void createNewEstate() throws Exception {
		AddHouseSteps.loggedIn(backend, "13800001426");
		// direct_add_house skips the search and opens AddEstate.
		Add_House add = TestSupport.launch(Add_House.class,
				new Intent(RuntimeEnvironment.getApplication(), Add_House.class).putExtra("house_type", 1));
		click(add, R.id.direct_add_house);
		AddEstate estate = TestSupport.next(AddEstate.class);
		AdapterView<?> types = (AdapterView<?>) estate.findViewById(R.id.estate_type_gridview);
		AdapterView<?> env = (AdapterView<?>) estate.findViewById(R.id.env_type_gridview);
		// Both grids load their cells; waiting for eight environments and two types makes the
		// getChildAt calls below safe.
		AddHouseSteps.waitFor(env, 8);
		AddHouseSteps.waitFor(types, 2);
		assertEquals("花园洋房", text(types.getChildAt(1), R.id.button));
		assertEquals("湖畔", text(env.getChildAt(5), R.id.button));

		type(estate, R.id.estate_name_ed, "湖畔人家");
		// Type cell 0 and environment cells 0 and 5 are chosen; they are stored as protype 公寓 and
		// env "市区,湖畔".
		types.getChildAt(0).performClick();
		env.getChildAt(0).performClick();
		env.getChildAt(5).performClick();
		type(estate, R.id.description_ed, "湖边的安静小区");
		// The region field opens MapLocation, whose picked address is handed back into AddEstate.
		click(estate, R.id.address_region);
		MapLocation picker = TestSupport.next(MapLocation.class);
		AddHouseSteps.pickAddress(picker, "浙江省杭州市西湖区北山街8号");
		AddHouseSteps.returnResult(estate, picker);
		assertEquals("浙江省杭州市西湖区北山街8号", text(estate, R.id.address_ed));
		click(estate, R.id.add_photo_1);
		AddHouseSteps.pickPhoto(estate);
		// The toast is the sign the upload reply arrived before pressing next.
		TestSupport.waitUntil("the photo uploaded", () -> "上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));
		click(estate, R.id.next);

		AddRoom room = TestSupport.next(AddRoom.class);
		JSONObject row = backend.data.table("estate").get(0);
		// Five estate fields joined with spaces are checked in one assertion.
		assertEquals("湖畔人家 公寓 市区,湖畔 330100 湖边的安静小区", row.optString("proname") + " " + row.optString("protype") + " "
				+ row.optString("env") + " " + row.optString("city") + " " + row.optString("prodec"));
		// The uploaded cover must exist in the backend's files under the stored imgurl.
		assertNotNull(backend.file(row.optString("imgurl")));
		// The new house carries the new estate's proid and the address picked on the map.
		JSONObject house = backend.data.house(room.getIntent().getIntExtra("houseID", 0));
		assertEquals(row.optInt("proid"), house.optInt("proid"));
		assertEquals("浙江省杭州市西湖区北山街8号", house.optString("proaddr"));
	}

	@Test
	public void describeTheRooms() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001427");
		// A finished house is seeded and reset to status 0 so it stands at the room-description
		// step.
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖花园");
		backend.data.house(houseid).put("status", 0);
		AddRoom room = TestSupport.launch(AddRoom.class,
				new Intent(RuntimeEnvironment.getApplication(), AddRoom.class).putExtra("houseID", houseid));
		// Typing only after the loaded name shows means the typed name is the last value set.
		TestSupport.waitUntil("the house", () -> "西湖花园".equals(text(room, R.id.hose_Name)));
		type(room, R.id.hose_Name, "西湖小筑");
		AdapterView<?> facilities = (AdapterView<?>) room.findViewById(R.id.add_facility_gridview);
		AdapterView<?> photos = (AdapterView<?>) room.findViewById(R.id.add_photo);
		// Two photo slots exist before any room is counted.
		AddHouseSteps.waitFor(photos, 2);
		// Slot 0 opens the photo dialog, and its upload sends attr "Bed", checked below.
		photos.performItemClick(photos.getChildAt(0), 0, 0);
		AddHouseSteps.pickPhoto(room);
		TestSupport.waitUntil("the photo uploaded", () -> "上传成功!!!".equals(ShadowToast.getTextOfLatestToast()));
		// a crop given up uploads nothing
		photos.performItemClick(photos.getChildAt(1), 1, 1);
		// The gallery answers OK, then the crop is cancelled.
		ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
		ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		shadowOf(room).receiveResult(app.getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/2")));
		shadowOf(room).receiveResult(app.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// With the crop cancelled, slot 1 shows no upload progress.
		assertEquals(View.GONE, photos.getChildAt(1).findViewById(R.id.progressview).getVisibility());
		AddHouseSteps.waitFor(facilities, 8);
		// Facility 0 set to 3 and facility 2 set to 1 arrive at AddLimit as Bedroom 3 and Parlour
		// 1.
		facilities.performItemClick(facilities.getChildAt(0), 0, 0);
		AddHouseSteps.pickNumber(3);
		facilities.performItemClick(facilities.getChildAt(2), 2, 2);
		AddHouseSteps.pickNumber(1);
		// The suitable-people count is picked in the same number dialog.
		click(room, R.id.may_prople_number);
		AddHouseSteps.pickNumber(4);
		type(room, R.id.area_ed, "90");
		// Counting the rooms adds a third photo slot, named 客厅.
		AddHouseSteps.waitFor(photos, 3);
		assertEquals("客厅", text(photos.getChildAt(2), R.id.facity_photo_name));
		click(room, R.id.next);

		AddLimit limit = TestSupport.next(AddLimit.class);
		// AddLimit receives the description in the "room" bundle rather than separate extras.
		Bundle sent = limit.getIntent().getBundleExtra("room");
		assertEquals("西湖小筑 3 1 4 90", sent.getString("hoseName") + " " + sent.getInt("Bedroom") + " "
				+ sent.getInt("Parlour") + " " + sent.getInt("Suitable") + " " + sent.getString("Acreage"));
		// The uploaded photo is recorded in the house's img array and its file exists.
		String photo = backend.data.house(houseid).getJSONArray("img").getString(0);
		assertNotNull(backend.file(photo));
		assertTrue(backend.lastRequest("uploadHouseImg").get("data").contains("\"attr\":\"Bed\""));

		// back from the rules, a room counted again keeps its one photo slot
		click(limit, R.id.add_house_limit_back);
		// Recounting the bedrooms after coming back must not add slots: three remain, with the
		// bedroom slot first.
		facilities.performItemClick(facilities.getChildAt(0), 0, 0);
		AddHouseSteps.pickNumber(2);
		assertEquals(3, photos.getAdapter().getCount());
		assertEquals("卧室", text(photos.getAdapter().getView(0, null, photos), R.id.facity_photo_name));
	}

	@Test
	public void describeAHouseDeletedMeanwhile() {
		AddHouseSteps.loggedIn(backend, "13800001429");
		// House 99 was never seeded, so loading it fails.
		TestSupport.launch(AddRoom.class, new Intent(RuntimeEnvironment.getApplication(), AddRoom.class).putExtra("houseID", 99));
		TestSupport.waitUntil("the answer", () -> "房源不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The loading dialog is dismissed even though the house was not found.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void setRulesAndDescription() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001428");
		int houseid = AddHouseSteps.house(backend, owner, AddHouseSteps.estate(backend, owner, "西湖花园", 1), "西湖花园");
		backend.data.house(houseid).put("status", 0);
		// The bundle AddRoom would send; Parlour is left out, and houseID is inside the bundle.
		Bundle room = new Bundle();
		room.putInt("houseID", houseid);
		room.putString("hoseName", "西湖小筑");
		room.putInt("Bedroom", 2);
		room.putInt("Suitable", 4);
		room.putString("Acreage", "90");
		AddLimit limit = TestSupport.launch(AddLimit.class,
				new Intent(RuntimeEnvironment.getApplication(), AddLimit.class).putExtra("room", room));
		AdapterView<?> rules = (AdapterView<?>) limit.findViewById(R.id.add_house_item_limit);
		// Six rule cells must be laid out before getChildAt.
		AddHouseSteps.waitFor(rules, 6);
		// Cells 0 and 2 are chosen; cell 3 is tapped twice, toggling it back off, so tag holds
		// just two rules.
		rules.getChildAt(0).performClick();
		rules.getChildAt(2).performClick();
		rules.getChildAt(3).performClick();
		rules.getChildAt(3).performClick();
		type(limit, R.id.flow_path, "近地铁，可做饭");
		click(limit, R.id.add_house_limit_next);

		// Saving the rules finishes the house (status 1) and opens Accomplish with the name typed
		// in AddRoom.
		Accomplish done = TestSupport.next(Accomplish.class);
		assertEquals("西湖小筑", done.getIntent().getStringExtra("houseName"));
		JSONObject house = backend.data.house(houseid);
		// hosedesc takes the flow_path text, and bedroom and suitable come from the bundle.
		assertEquals("西湖小筑 1 男性,抽烟 近地铁，可做饭 2 4", house.optString("hosename") + " " + house.optInt("status") + " "
				+ house.optString("tag") + " " + house.optString("hosedesc") + " " + house.optInt("bedroom") + " "
				+ house.optInt("suitable"));
		// The exchange button opens the settings page with this house's name and id.
		click(done, R.id.exchange);
		SeetingExchangeAndLease settings = TestSupport.next(SeetingExchangeAndLease.class);
		assertEquals("西湖小筑", settings.getHouseName());
		assertEquals(houseid + "", settings.getHouseID());
	}
}

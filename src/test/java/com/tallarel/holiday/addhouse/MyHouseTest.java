/*
 * Checks the owner's house list in MyHouse and the two application forms reached from House_Type,
 * each against a backend started fresh for every test. The list test seeds houses straight into
 * backend data, then follows each row to the screen it opens or deletes the row. The form tests
 * fill the fields and pick an address through MapLocation and its returned result. They then read
 * the single row the submission added to the manage table.
 */
package com.tallarel.holiday.addhouse;

import static com.tallarel.holiday.addhouse.AddHouseSteps.click;
import static com.tallarel.holiday.addhouse.AddHouseSteps.text;
import static com.tallarel.holiday.addhouse.AddHouseSteps.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowToast;

/** My houses (MyHouse), and applying for hosting (ApplyManage) or a steward (Steward) from House_Type. */
@RunWith(RobolectricTestRunner.class)
public class MyHouseTest {

	/**
	 * Started in setUp and stopped in tearDown, so the manage table is empty when each application
	 * test reads its first row.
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

	@Test
	public void continueOrDeleteMyHouses() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001431");
		int proid = AddHouseSteps.estate(backend, owner, "西湖花园", 1);
		// Three houses in creation order. The first keeps the status the house helper gives it and
		// shows as finished, while status 0 on the other two marks them unfinished.
		int finished = AddHouseSteps.house(backend, owner, proid, "西湖小筑");
		int unfinished = AddHouseSteps.house(backend, owner, proid, "西湖花园");
		int other = AddHouseSteps.house(backend, owner, proid, "湖边小屋");
		backend.data.house(unfinished).put("status", 0);
		backend.data.house(other).put("status", 0);
		MyHouse mine = TestSupport.launch(MyHouse.class);
		ListView list = (ListView) mine.findViewById(R.id.my_house_listview);
		// The list loads asynchronously, so the test waits until the adapter exists and holds all
		// three rows in creation order.
		TestSupport.waitUntil("my houses", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		ListAdapter rows = list.getAdapter();
		View first = rows.getView(0, null, list);
		assertEquals("西湖小筑 已完成", text(first, R.id.my_house_name) + " " + text(first, R.id.my_house_type));

		// a row shown again in a recycled view opens its own house
		rows.getView(1, first, list).performClick();
		// Rebinding first to position 1 must move its click to the unfinished house, which opens
		// AddRoom with an int houseID. Rebinding it back to position 0 opens the settings screen,
		// whose house id is a String.
		AddRoom room = TestSupport.next(AddRoom.class);
		assertEquals(unfinished, room.getIntent().getIntExtra("houseID", 0));
		rows.getView(0, first, list).performClick();
		SeetingExchangeAndLease settings = TestSupport.next(SeetingExchangeAndLease.class);
		assertEquals(finished + "", settings.getHouseID());

		// dalete deletes the house on the backend and the list drops the row. The same adapter
		// object stays in use, so rows reflects the shorter list.
		rows.getView(2, null, list).findViewById(R.id.dalete).performClick();
		TestSupport.waitUntil("the row removed", () -> list.getAdapter().getCount() == 2);
		assertNull(backend.data.house(other));
		// With the third house gone, position 1 still holds the unfinished house, which is deleted
		// next.
		assertEquals("西湖花园", text(rows.getView(1, null, list), R.id.my_house_name));
		rows.getView(1, null, list).findViewById(R.id.dalete).performClick();
		TestSupport.waitUntil("the row removed", () -> list.getAdapter().getCount() == 1);
		assertNull(backend.data.house(unfinished));
	}

	@Test
	public void applyForHosting() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001432");
		House_Type types = TestSupport.launch(House_Type.class);
		click(types, R.id.trusteeship);
		ApplyManage apply = TestSupport.next(ApplyManage.class);
		type(apply, R.id.hotel_name_ed, "湖畔酒店");
		click(apply, R.id.get_hotel_address);
		MapLocation picker = TestSupport.next(MapLocation.class);
		// pickAddress chooses the address in MapLocation, and returnResult passes that result back
		// to the form.
		AddHouseSteps.pickAddress(picker, "浙江省杭州市西湖区北山街8号");
		AddHouseSteps.returnResult(apply, picker);
		type(apply, R.id.linkman, "王经理");
		type(apply, R.id.linkman_phone, "13900001111");
		type(apply, R.id.email, "wang@example.com");
		click(apply, R.id.submit);

		// Submitting finishes the form and shows the confirmation toast. The stored row keeps the
		// contact's name, phone and email in the lx-prefixed columns.
		TestSupport.waitUntil("the application sent", apply::isFinishing);
		assertEquals("申请已提交，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
		JSONObject row = backend.data.table("manage").get(0);
		assertEquals(owner + " 湖畔酒店 浙江省杭州市西湖区北山街8号 王经理 13900001111 wang@example.com",
				row.optString("userid") + " " + row.optString("name") + " " + row.optString("addr") + " "
						+ row.optString("lxname") + " " + row.optString("lxphone") + " " + row.optString("lxemali"));
	}

	@Test
	public void applyForSteward() throws Exception {
		String owner = AddHouseSteps.loggedIn(backend, "13800001433");
		House_Type types = TestSupport.launch(House_Type.class);
		click(types, R.id.steward);
		Steward left = TestSupport.next(Steward.class);
		// stewart_back only finishes the screen, so a second Steward is opened for the actual
		// application.
		click(left, R.id.stewart_back);
		assertTrue(left.isFinishing());
		click(types, R.id.steward);
		Steward steward = TestSupport.next(Steward.class);
		type(steward, R.id.linkman, "李先生");
		type(steward, R.id.linkman_phone, "13900002222");
		click(steward, R.id.address_image);
		MapLocation picker = TestSupport.next(MapLocation.class);
		AddHouseSteps.pickAddress(picker, "浙江省杭州市西湖区龙井路1号");
		AddHouseSteps.returnResult(steward, picker);
		// The address returned from the map lands in address_ed.
		assertEquals("浙江省杭州市西湖区龙井路1号", text(steward, R.id.address_ed));
		click(steward, R.id.steward_type_6);
		type(steward, R.id.remark, "周末可看房");
		click(steward, R.id.submit);

		TestSupport.waitUntil("the application sent", steward::isFinishing);
		assertEquals("申请已提交，我们会尽快与您联系", ShadowToast.getTextOfLatestToast());
		JSONObject row = backend.data.table("manage").get(0);
		// Unlike the hosting form, the contact name goes to name, and the chosen steward_type_6
		// button stores type 6.
		assertEquals(owner + " 李先生 浙江省杭州市西湖区龙井路1号 13900002222 周末可看房 6",
				row.optString("userid") + " " + row.optString("name") + " " + row.optString("addr") + " "
						+ row.optString("lxphone") + " " + row.optString("remark") + " " + row.optString("type"));
	}
}

/*
 * Shows a menu of house categories and turns a tap on either a category row or its button into a
 * numeric house_type from 1 to 6, which opens Add_House with that type. The management and steward
 * buttons open their own screens and back closes the page; these leave house_type at 0, so no add
 * page opens.
 */
package com.tallarel.holiday.addhouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

public class House_Type extends BaseActivity {

	Button close;
	/**
	 * Set on each click; a value from 1 to 6 after the first switch is what opens the add page.
	 */
	int house_type;
	ImageButton add_back;
	LinearLayout null_house;
	LinearLayout null_room;
	LinearLayout special_house;
	LinearLayout move_house;
	LinearLayout holiday_house;
	LinearLayout hotel_house;
	Button trusteeship;
	Button null_house_bt;
	Button null_room_bt;
    Button house_type_button_3;
    Button house_type_button_4;
    Button house_type_button_5;
    Button house_type_button_6;
    Button steward;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.house_type);
		null_house = (LinearLayout) findViewById(R.id.null_house_layout);
		null_room = (LinearLayout) findViewById(R.id.null_room_layout);
		special_house = (LinearLayout) findViewById(R.id.house_type_3);
		move_house = (LinearLayout) findViewById(R.id.house_type_4);
		holiday_house = (LinearLayout) findViewById(R.id.house_type_5);
		hotel_house = (LinearLayout) findViewById(R.id.house_type_6);
		trusteeship = (Button) findViewById(R.id.trusteeship);
		steward=(Button) findViewById(R.id.steward);
		add_back = (ImageButton) findViewById(R.id.add_back);
		null_house_bt = (Button) findViewById(R.id.null_house);
		null_room_bt = (Button) findViewById(R.id.null_room);
		house_type_button_3 = (Button) findViewById(R.id.house_type_button_3);
		house_type_button_4 = (Button) findViewById(R.id.house_type_button_4);
		house_type_button_5 = (Button) findViewById(R.id.house_type_button_5);
		house_type_button_6 = (Button) findViewById(R.id.house_type_button_6);
	}

	@Override
	public void initData() {
		add_back.setOnClickListener(this);
		trusteeship.setOnClickListener(this);
		null_house.setOnClickListener(this);
		null_room.setOnClickListener(this);
		special_house.setOnClickListener(this);
		move_house.setOnClickListener(this);
		holiday_house.setOnClickListener(this);
		hotel_house.setOnClickListener(this);
		null_house_bt.setOnClickListener(this);
		null_room_bt.setOnClickListener(this);
		house_type_button_3.setOnClickListener(this);
		house_type_button_4.setOnClickListener(this);
		house_type_button_5.setOnClickListener(this);
		house_type_button_6.setOnClickListener(this);
		steward.setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		// Resetting first keeps a type from an earlier tap from carrying into a click that selects
		// no category.
		house_type = 0;
		switch (v.getId()) {
		case R.id.add_back:
			finish();
			break;
		// Example: tapping house_type_button_4 or the house_type_4 row both give 4.
		case R.id.house_type_button_3:
		case R.id.house_type_3:
			house_type = 3;
			break;
		case R.id.house_type_button_4:
		case R.id.house_type_4:
			house_type = 4;
			break;
		case R.id.house_type_button_5:
		case R.id.house_type_5:
			house_type = 5;
			break;
		case R.id.house_type_button_6:
		case R.id.house_type_6:
			house_type = 6;
			break;
		case R.id.null_house:
		case R.id.null_house_layout:
			house_type = 1;
			break;
		case R.id.null_room:
		case R.id.null_room_layout:
			house_type = 2;
			break;
		case R.id.trusteeship:
			Intent intent3 = new Intent(getApplicationContext(),ApplyManage.class);
			startActivity(intent3);
			break;
		case R.id.steward:
			Intent intent = new Intent(getApplicationContext(), Steward.class);
			startActivity(intent);
			break;
		}
		
		// a chosen house type opens the add-house page
		switch (house_type) {
		// Types 1 to 6 all take the same path; 0 from back, trusteeship or steward matches no
		// case.
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
			Intent intent2 = new Intent();
			// Add_House reads the type from the house_type extra.
			intent2.putExtra("house_type", house_type);
			System.out.println("房源类型是----------------->" + house_type);
			intent2.setClass(this, Add_House.class);
			startActivity(intent2);
			break;
		}
	}
}

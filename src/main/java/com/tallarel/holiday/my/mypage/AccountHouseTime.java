package com.tallarel.holiday.my.mypage;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

public class AccountHouseTime extends BaseActivity {

	ImageButton account_house_time_back;
	ListViewForScrollView house_time_list;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.account_house_time);
		account_house_time_back = (ImageButton) findViewById(R.id.account_house_time_back);
		house_time_list = (ListViewForScrollView) findViewById(R.id.house_time_list);
	}

	@Override
	public void onClickListener(View v) {

	}

	@Override
	public void initData() {
		account_house_time_back.setOnClickListener(this);
	}

}

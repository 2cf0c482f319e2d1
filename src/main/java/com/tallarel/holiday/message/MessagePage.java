/*
 * Hosts three message tabs in the msg_Fragment container. The msg_group RadioGroup picks between
 * MsgFragment, SysFragment and ChatFragment, and sta_group is checked in step to mark the active
 * tab. initView commits the first MsgFragment and checks msg_sta1, then initData attaches the back
 * button and the tab listener.
 */
package com.tallarel.holiday.message;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

public class MessagePage extends BaseActivity {
	private ImageButton message_back;
	private RadioGroup group, sta_group;
	private FragmentManager manager;
	private FragmentTransaction transaction;
	private Fragment fragment;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.message_page);
		manager = getSupportFragmentManager();
		// This transaction is used once, for the initial add; the listener starts its own
		// transaction for every later change.
		transaction = manager.beginTransaction();
		message_back = (ImageButton) findViewById(R.id.message_back);
		group = (RadioGroup) findViewById(R.id.msg_group);
		sta_group = (RadioGroup) findViewById(R.id.msg_sta);

		fragment = new MsgFragment();
		transaction.add(R.id.msg_Fragment, fragment);
		transaction.commit();
		sta_group.check(R.id.msg_sta1);

	}

	@Override
	public void initData() {
		message_back.setOnClickListener(this);
		group.setOnCheckedChangeListener(checkedChangeListener);

	}

	
	RadioGroup.OnCheckedChangeListener checkedChangeListener=new RadioGroup.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A FragmentTransaction can be committed only once, so each tab change needs a fresh
			// one.
			transaction = manager.beginTransaction();
			switch (checkedId) {
			case R.id.msg_radio1:
				sta_group.check(R.id.msg_sta1);
				fragment = new MsgFragment();
				// replace removes the fragment currently in the container, and each switch builds
				// a new instance, so a tab's earlier state is not kept.
				transaction.replace(R.id.msg_Fragment, fragment);
				transaction.commit();

				break;
			case R.id.msg_radio2:
				sta_group.check(R.id.msg_sta2);
				fragment = new SysFragment();
				transaction.replace(R.id.msg_Fragment, fragment);
				transaction.commit();
				break;

			case R.id.msg_radio3:
				sta_group.check(R.id.msg_sta3);
				fragment = new ChatFragment();
				transaction.replace(R.id.msg_Fragment, fragment);
				transaction.commit();

				break;
			}
		}
	};
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.message_back:
			finish();
			break;
		
		}
	}

}

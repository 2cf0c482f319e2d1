/*
 * Simple form screen: initData fills the account box from a PHONE extra when present and wires two
 * controls. The login button opens HolidayMainActivity directly without sending anything. change_0
 * opens Login, passing the trimmed account as PHONE when it isn't empty. Either choice finishes
 * this screen.
 */
package com.tallarel.holiday.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;

public class LoginShortmessage  extends BaseActivity{
	Button login;
	EditText user_ed;
	EditText pw_ed;
	private String getphone;
	TextView text;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.login_short_message);
		user_ed=(EditText) findViewById(R.id.username_ed);
		pw_ed=(EditText) findViewById(R.id.password_ed);
		login=(Button) findViewById(R.id.login);
		text=(TextView) findViewById(R.id.change_0);
		
	}
	@Override
	public void initData() {
		getphone = getIntent().getStringExtra("PHONE");
		// Without the extra, the box keeps its content from the layout.
		if(getphone!=null){
			user_ed.setText(getphone);
		}
		login.setOnClickListener(this);
		text.setOnClickListener(this);
	}
	@Override
	public void onClickListener(View v) {
		Intent intent=null;
		switch(v.getId()){
		case R.id.login:
			 intent=new Intent(this, HolidayMainActivity.class);
			break;
		case R.id.change_0:
			String phone = user_ed.getText().toString().trim();
			// An account made only of whitespace is not passed on, since trim reduces it to empty.
			if(!TextUtils.isEmpty(phone)){
				intent=new Intent();
				intent.putExtra("PHONE", phone);
				intent.setClass(this, Login.class);
			}else{
			 intent=new Intent(this, Login.class);
			}
			break;
		}
		// Other ids leave intent null, so nothing starts and this screen stays.
		if(intent!=null){
			startActivity(intent);
			finish();
		}
		
	}

}

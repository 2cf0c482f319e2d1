/*
 * Acts as the launch screen and routes by the stored login: without a saved userID it opens the
 * first-login screen, otherwise the main tab screen.
 */
package com.tallarel.holiday;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.testin.agent.TestinAgent;
import com.tallarel.holiday.login.First_Login;

public class StartActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_activity);
		TestinAgent.init(this,"YOUR_TESTIN_APP_KEY", "应用宝");
		SharedPreferences sp;
		sp=this.getSharedPreferences("LOGIN", MODE_PRIVATE);
		String ID = sp.getString("userID", "error");
		if(ID.equals("error")){

			Intent  intent = new Intent();
			intent.setClass(StartActivity.this, First_Login.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			startActivity(intent);
			// Each branch finishes this screen so the back key does not return to it; the login
			// branch also sets FLAG_ACTIVITY_CLEAR_TOP.
			finish();
		}else{
			Intent  intent = new Intent(StartActivity.this, HolidayMainActivity.class);
			startActivity(intent);
			finish();
		}
		
	}

}

/*
 * Confirmation screen shown after a house is added. It reads the house name and ID from the
 * launching intent. Its two buttons both open SeetingExchangeAndLease with the same name and ID,
 * plus a "type" extra of "hire" or "exchange". The back key is turned into a return to
 * HolidayMainActivity.
 */
package com.tallarel.holiday.addhouse;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;

public class Accomplish extends BaseActivity{
    ImageButton special_time_price_back;
    Button hire;
    Button exchange;
    
    private int type;
    private String houseName;
    private String houseID;
    
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.add_house_accomplish);
        
        special_time_price_back = (ImageButton)findViewById(R.id.special_time_price_back);
        hire = (Button)findViewById(R.id.hire);
        exchange = (Button)findViewById(R.id.exchange);
    }

    @Override
    public void initData() {
      // All three buttons register this activity as their listener, and their clicks are handled
      // in onClickListener by view ID. getMessage runs here during setup, before the user can
      // press either button, so houseName and houseID are set before a click reads them.
      special_time_price_back.setOnClickListener(this);
      hire.setOnClickListener(this);
      exchange.setOnClickListener(this);
      getMessage();
    }
    
    private void getMessage() {
      Intent intent = getIntent();
      // type falls back to 0 when the extra is absent. houseName and houseID become null if
      // missing and are passed on unchanged by both buttons.
      type = intent.getIntExtra("type", 0);
      houseName = intent.getStringExtra("houseName");
      houseID = intent.getStringExtra("houseID");
      System.out.println("Accomplish收到的房源id是----------------------->"+houseID);
    }

    @Override
    public void onClickListener(View view) {
      switch (view.getId()) {
        case R.id.special_time_price_back:
          finish();
          
          break;
        case R.id.hire:
        {
        	Intent intent = new Intent();
            // The receiving screen gets the mode as a string extra: "hire" here and "exchange" in
            // the next case.
            intent.putExtra("type", "hire");
            intent.putExtra("houseName", houseName);
            intent.putExtra("houseID", houseID);
            intent.setClass(this, SeetingExchangeAndLease.class);
            startActivity(intent);
          
        }
          break;
        case R.id.exchange:

            Intent intent = new Intent();
                intent.putExtra("houseID", houseID);
                intent.putExtra("type", "exchange");
                intent.putExtra("houseName", houseName);
                intent.setClass(this, SeetingExchangeAndLease.class);
                startActivity(intent);
            break;
        
        default:
          break;
      }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      if(keyCode==KeyEvent.KEYCODE_BACK)
      {
        finish();//这里重写了返回键，实现了如果点击返回键，程序能够在结束自身之前回到主界面
        Intent intent = new Intent(Accomplish.this, HolidayMainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP clears the activities above an existing HolidayMainActivity in
        // the task, rather than stacking a new copy on top of this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
      }
      return false;
    }

}

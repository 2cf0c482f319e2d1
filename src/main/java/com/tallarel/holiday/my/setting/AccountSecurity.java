/*
 * Acts as the menu for account settings. After initView binds the back button and three entry
 * buttons, initData registers this activity as their click listener, and onClickListener maps each
 * button id to an action. The back button finishes the activity. Each other button starts its own
 * screen (register password, pay password or phone number) with a new explicit Intent, which
 * leaves this menu on the back stack to return to.
 */
package com.tallarel.holiday.my.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

/**
 * 功能：设置——账号设置
 */
public class AccountSecurity extends BaseActivity {
    ImageButton account_security_back;
    //修改注册密码
    ImageButton amend_register_password;
    //修改支付密码
    ImageButton amend_pay_password;
    //修改手机号
    ImageButton amend_phone_number;
    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.account_security);
        account_security_back = (ImageButton) findViewById(R.id.account_security_back);
        amend_register_password = (ImageButton) findViewById(R.id.amend_register_password);
        amend_pay_password = (ImageButton) findViewById(R.id.amend_pay_password);
        amend_phone_number = (ImageButton) findViewById(R.id.amend_phone_number);


    }

    @Override
    public void initData() {
        // Every button bound in initView is registered here, so initView must already have run; a
        // button left out of this list would do nothing when tapped.
        account_security_back.setOnClickListener(this);
        amend_pay_password.setOnClickListener(this);
        amend_register_password.setOnClickListener(this);
        amend_phone_number.setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        // One Intent variable serves every branch; an id not in the switch leaves it unassigned
        // and nothing happens.
        Intent intent;
        switch(v.getId()){
            case R.id.account_security_back:
                finish();
                break;
            case R.id.amend_register_password:
                intent = new Intent(this,AmendRegisterPassword.class);
                startActivity(intent);
                break;
            case R.id.amend_pay_password:
                intent = new Intent(this,AmendPayPassword.class);
                startActivity(intent);
                break;
            case R.id.amend_phone_number:
                intent = new Intent(this,AmendPhoneNumber.class);
                startActivity(intent);
                break;
        }
    }
}

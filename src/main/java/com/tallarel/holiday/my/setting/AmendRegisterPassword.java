package com.tallarel.holiday.my.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

/**
 * 功能：修改注册密码
 */
public class AmendRegisterPassword extends BaseActivity {
    ImageButton amend_pay_password_back;

    EditText old_password_ed;

    EditText new_password;

    @Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.amend_pay_password);
        amend_pay_password_back = (ImageButton) findViewById(R.id.amend_pay_password_back);
        old_password_ed = (EditText) findViewById(R.id.old_password_ed);
        new_password = (EditText) findViewById(R.id.new_password);
    }

    @Override
    public void initData() {
        amend_pay_password_back.setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        switch(v.getId()){
            //返回
            case R.id.amend_pay_password_back:
                finish();
                break;
        }
    }
}

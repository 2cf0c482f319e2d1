/*
 * Shows the about screen: initView inflates the about_us layout and binds its back button and text
 * views, and initData then attaches a listener to the back button only. onClickListener closes the
 * activity when it sees that button's id. No other view on this screen is given click handling.
 */
package com.tallarel.holiday.my.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

/**
 * 功能：设置——关于我们
 */
public class AboutUs extends BaseActivity {
    ImageButton about_us_back;
    ImageButton go_forward_versions_details;
    //检测版本
    TextView detection_versions;
    //是否更新
    TextView whether_update;
    //版本详情
    TextView versions_details;
    //微信
    TextView weixin;
    @Override
    public void initView(Bundle savedInstanceState) {
        // initView must run before initData, because initData dereferences about_us_back and would
        // throw a NullPointerException if the field were still unset.
        setContentView(R.layout.about_us);
        about_us_back = (ImageButton) findViewById(R.id.about_us_back);
        go_forward_versions_details = (ImageButton) findViewById(R.id.go_forward_versions_details);
        detection_versions = (TextView) findViewById(R.id.detection_versions);
        whether_update = (TextView) findViewById(R.id.whether_update);
        versions_details = (TextView) findViewById(R.id.versions_details);
        weixin = (TextView) findViewById(R.id.weixin);
    }

    @Override
    public void initData() {
        about_us_back.setOnClickListener(this);
    }

    @Override
    public void onClickListener(View v) {
        switch(v.getId()){
            case R.id.about_us_back:
                finish();
                break;
        }
    }
}

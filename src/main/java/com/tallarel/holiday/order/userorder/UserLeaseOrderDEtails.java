/*
 * Activity screen that sets no layout, loads no data and ignores clicks, because all three
 * BaseActivity hooks are left empty.
 */
package com.tallarel.holiday.order.userorder;

import android.os.Bundle;
import android.view.View;

import com.tallarel.holiday.BaseActivity;

public class UserLeaseOrderDEtails extends BaseActivity {


    @Override
    public void initView(Bundle savedInstanceState) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void onClickListener(View v) {

    }
}

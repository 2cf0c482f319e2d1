/*
 * Shows the exchange-card order layout and registers this activity as the click listener for its
 * back, affirm and reject buttons, whose clicks arrive in onClickListener.
 */
package com.tallarel.holiday.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

public class ExcahngeCardOrder extends BaseActivity {

	ImageButton exchange_card_order_back;
	Button affirm;
	Button reject;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.order_exchange_card);
		exchange_card_order_back = (ImageButton) findViewById(R.id.exchange_card_order_back);
		affirm = (Button) findViewById(R.id.affirm);
		reject = (Button) findViewById(R.id.reject);
	}

	/**
	 * Uses the buttons bound in initView, so initView must have run first.
	 */
	@Override
	public void initData() {
		exchange_card_order_back.setOnClickListener(this);
		reject.setOnClickListener(this);
		affirm.setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}

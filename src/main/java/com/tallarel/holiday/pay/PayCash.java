/*
 * Checkout screen that reads the order number, price, house name and description, online-payment
 * sign, notify address and order type from the launching Intent and shows them. It then pays
 * through PayUtils. Balance payment sends the order number to one of two endpoints picked by type;
 * online payment hands over the sign and notify address. PayUtils finishes this screen once a
 * payment succeeds.
 */
package com.tallarel.holiday.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 收银台: 显示订单和价格, 余额支付或支付宝支付
 */
public class PayCash extends BaseActivity {
	ImageButton pay_cash_back;
	TextView order_name;
	TextView order_details;
	TextView order_number;
	TextView order_price;
	Button yue_pay;
	Button online_pay;
	private String orderNo;     //支付单号
	private String ailPaySign;  //签名
	private String price;
	private String hosename;
	private String hosedesc;
	private String notifyUrl;   //支付通知地址
	private int type;           //1 租房订单 2 换房订单

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.pay_cash);
		pay_cash_back = (ImageButton) findViewById(R.id.pay_cash_back);
		order_name = (TextView) findViewById(R.id.order_name);
		order_details = (TextView) findViewById(R.id.order_details);
		order_number = (TextView) findViewById(R.id.order_number);
		order_price = (TextView) findViewById(R.id.order_price);
		yue_pay = (Button) findViewById(R.id.yue_pay);
		online_pay = (Button) findViewById(R.id.online_pay);
	}

	@Override
	public void initData() {
		pay_cash_back.setOnClickListener(this);
		yue_pay.setOnClickListener(this);
		online_pay.setOnClickListener(this);
		// This must run before the setText calls below. A missing extra is null and shows as the
		// text null, e.g. 订单编号：null.
		getMessage();
		order_name.setText(hosename);
		order_details.setText(hosedesc);
		order_number.setText("订单编号：" + orderNo);
		order_price.setText("¥" + price);
	}

	private void getMessage() {
		Intent intent = getIntent();
		orderNo = intent.getStringExtra("orderNo");
		ailPaySign = intent.getStringExtra("ailPaySign");
		price = intent.getStringExtra("price");
		hosename = intent.getStringExtra("hosename");
		hosedesc = intent.getStringExtra("hosedesc");
		notifyUrl = intent.getStringExtra("notifyUrl");
		// The default is 1, so an Intent without type is paid as a rent order.
		type = intent.getIntExtra("type", 1);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.pay_cash_back:
			finish();
			break;
		case R.id.yue_pay:
			// A new map is built per click, because PayUtils adds key, member and the pay password
			// into the map it is given.
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderNo", orderNo);
			// Only type 2 uses the exchange endpoint; any other value goes to the rent one.
			if (type == 2) {
				PayUtils.payFromBalance(this, "http://203.0.113.10/hendujia//api/orderExSynNot.shtml", params);
			} else {
				PayUtils.payFromBalance(this, "http://203.0.113.10/hendujia//api/orderSynNot.shtml", params);
			}
			break;
		case R.id.online_pay:
			PayUtils.payOnline(this, ailPaySign, notifyUrl);
			break;
		default:
			break;
		}
	}
}

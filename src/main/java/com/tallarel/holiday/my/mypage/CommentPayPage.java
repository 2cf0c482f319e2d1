/*
 * Pays a promise guarantee. The promise id, price, order name and days come in as intent extras,
 * and the pay button posts promiseid to create a pay order. A 200 reply passes the returned
 * orderNo to PayUtils.payFromBalance. initData depends on the views bound in initView, so that
 * order of calls is required. The dialog field is shared by the request and its two callbacks,
 * which both dismiss it.
 */
package com.tallarel.holiday.my.mypage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.pay.PayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付承诺的现金担保金
 */
public class CommentPayPage extends BaseActivity {
	ImageButton comment_pay_back;
	TextView order_name;
	TextView days_text;
	TextView price_text;
	Button pay;
	private ProgressDialog dialog;
	/**
	 * Read with a default of 0 when the extra is absent; it is the only value of the screen sent
	 * to the server when the order is created.
	 */
	private int promiseid;
	/**
	 * Price, name and days are display-only; none of them is sent with the request.
	 */
	private String price;
	private String OrderName;
	private String days;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.comment_pay_page);
		comment_pay_back = (ImageButton) findViewById(R.id.comment_pay_back);
		order_name = (TextView) findViewById(R.id.order_name);
		days_text = (TextView) findViewById(R.id.days_text);
		price_text = (TextView) findViewById(R.id.price_text);
		pay = (Button) findViewById(R.id.pay);
	}

	@Override
	public void initData() {
		comment_pay_back.setOnClickListener(this);
		pay.setOnClickListener(this);
		Intent intent = getIntent();
		promiseid = intent.getIntExtra("promiseid", 0);
		price = intent.getStringExtra("price");
		OrderName = intent.getStringExtra("OrderName");
		days = intent.getStringExtra("days");
		order_name.setText(OrderName);
		// A days text of 3 displays as 3天, and a price of 50 as ¥50.
		days_text.setText(days + "天");
		price_text.setText("¥" + price);
	}

	/**
	 * 生成担保金支付单
	 */
	private void getPayOrder() {
		// The returned dialog replaces the field so the callbacks dismiss the one shown for this
		// request.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/setPromiseOrder.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		// key is the Md5 digest of the same member id that is sent as member, so the two are
		// posted as a pair.
		params.put("member", getID() + "");
		params.put("promiseid", promiseid + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed first so the dialog closes whether the reply parses or throws.
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Code 200 goes on to payment, other codes toast msg, and malformed
							// replies are only printed.
							if (200 == response.getInt("code")) {
								toNext(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Network or HTTP errors close the dialog without any message to the user.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	/**
	 * Takes only orderNo from the data object and starts balance payment against the promise
	 * notice endpoint. A reply without data throws JSONException into the caller's catch.
	 */
	private void toNext(JSONObject response) throws JSONException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderNo", response.getJSONObject("data").optString("orderNo"));
		PayUtils.payFromBalance(this, "http://203.0.113.10/hendujia//api/pmiSynNotice.shtml", params);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		// Back closes the screen; pay creates a fresh order each time it is pressed.
		switch (v.getId()) {
		case R.id.comment_pay_back:
			finish();
			break;
		case R.id.pay:
			getPayOrder();
			break;
		default:
			break;
		}
	}
}

/*
 * Lets a member buy a card. The card id and balance arrive as intent extras, the buy button posts
 * an order request with the entered number, and a 200 reply hands the returned order number to
 * PayUtils.payFromBalance. initView must run before initData, because initData wires listeners
 * onto the views it binds. The progress dialog is shared: each request stores it in the field, and
 * both the success and error callbacks dismiss it.
 */
package com.tallarel.holiday.my.businessCard;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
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
 * 购买卡券: 生成订单后余额支付
 */
public class BuyCard extends BaseActivity {
	ImageButton buy_card_back;
	TextView card_balance;
	EditText buy_number;
	TextView buy_price;
	Button buy;
	private ProgressDialog dialog;
	/**
	 * Card id read from the intent in initData and posted unchanged as rentcardid when the order
	 * is created.
	 */
	private String rentcardid;
	private String balance;  //卡余额

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.buy_card);
		buy_card_back = (ImageButton) findViewById(R.id.buy_card_back);
		card_balance = (TextView) findViewById(R.id.card_balance);
		buy_number = (EditText) findViewById(R.id.buy_number);
		buy_price = (TextView) findViewById(R.id.buy_price);
		buy = (Button) findViewById(R.id.buy);
	}

	@Override
	public void initData() {
		buy_card_back.setOnClickListener(this);
		buy.setOnClickListener(this);
		Intent intent = getIntent();
		rentcardid = intent.getStringExtra("rentcardid");
		balance = intent.getStringExtra("balance");
		card_balance.setText(balance);
		// The quantity field starts with the balance text, so pressing buy without editing submits
		// the balance as number.
		buy_number.setText(balance);
	}

	/**
	 * 生成卡券订单
	 */
	private void createOrder() {
		// The returned dialog is stored in the field so both callbacks below can dismiss the one
		// shown for this request.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/setRentOrder.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("rentcardid", rentcardid);
		// The quantity is sent as the trimmed text; any rejection comes back as a non-200 code
		// whose msg is toasted.
		params.put("number", buy_number.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Dismissed before parsing, so the dialog still closes when a
						// JSONException is thrown below.
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 goes on to payment. Any other code shows the server's
							// msg, and a missing code field lands in the catch.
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
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	/**
	 * Reads the data object of a successful order reply, shows its price, then starts balance
	 * payment with only the orderNo and the card-order notice endpoint. A missing data object
	 * throws back into the caller's catch before any payment starts.
	 */
	private void toNext(JSONObject response) throws JSONException {
		JSONObject data = response.getJSONObject("data");
		// For a price of 98.00 the label reads ¥98.00.
		buy_price.setText("¥" + data.optString("price"));
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderNo", data.optString("orderNo"));
		PayUtils.payFromBalance(this, "http://203.0.113.10/hendujia//api/rcardSynNotice.shtml", params);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		// Back closes the screen; buy sends a new order request on every press.
		switch (v.getId()) {
		case R.id.buy_card_back:
			finish();
			break;
		case R.id.buy:
			createOrder();
			break;
		default:
			break;
		}
	}
}

/*
 * Sign-up screen for an activity. initData reads the fee, stay flag, nightly stay price, days,
 * activity id and name from the Intent and shows them, and the apply button posts the member's
 * sign-up. A reply with code 200 hands its data to toNext. toNext shows the returned price, then
 * either passes the order number to PayUtils for a balance payment or, when the price is zero or
 * missing, shows the message and closes. The one ProgressDialog field is shown before the request
 * and dismissed in both callbacks.
 */
package com.tallarel.holiday.circle_of_friends;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
 * 活动报名: 报名后有费用的用余额支付
 */
public class ActivityApply extends BaseActivity {
	ImageButton activity_apply_back;
	TextView activity_name;
	TextView unit_price;
	LinearLayout stay_layout;
	TextView stay_price;
	TextView apply_price;
	Button apply;
	private ProgressDialog dialog;
	private String unit_prices; //活动费用
	private int isStay;         //2 含住宿
	private String stayPrice;   //住宿 元/晚
	private String days;        //住宿天数
	private String actid;
	private String OrderName;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_apply);
		activity_apply_back = (ImageButton) findViewById(R.id.activity_apply_back);
		activity_name = (TextView) findViewById(R.id.activity_name);
		unit_price = (TextView) findViewById(R.id.unit_price);
		stay_layout = (LinearLayout) findViewById(R.id.stay_layout);
		stay_price = (TextView) findViewById(R.id.stay_price);
		apply_price = (TextView) findViewById(R.id.apply_price);
		apply = (Button) findViewById(R.id.apply);
	}

	@Override
	public void initData() {
		activity_apply_back.setOnClickListener(this);
		apply.setOnClickListener(this);
		Intent intent = getIntent();
		unit_prices = intent.getStringExtra("unit_prices");
		// Defaults to 0 when the extra is absent, so the stay row stays hidden unless the caller
		// passes exactly 2.
		isStay = intent.getIntExtra("isStay", 0);
		stayPrice = intent.getStringExtra("stay_price");
		days = intent.getStringExtra("days");
		actid = intent.getStringExtra("actid");
		OrderName = intent.getStringExtra("OrderName");
		activity_name.setText(OrderName);
		unit_price.setText("¥" + unit_prices);
		if (isStay == 2) {
			stay_layout.setVisibility(View.VISIBLE);
			// For example, stayPrice "120" and days "3" show "120元/晚", three tabs, then "共3天".
			stay_price.setText(stayPrice + "元/晚\t\t\t共" + days + "天");
		}
	}

	/**
	 * 报名
	 */
	private void applyActivity() {
		// The returned dialog replaces the field, and both callbacks dismiss this field, so it
		// must be assigned before the request is queued.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/applyAct.shtml";
		System.out.println(url);
		// A new queue is built on every tap; it is separate from the VolleySingleton queue.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 hex of the member id, and Md5 treats a null id as empty; member uses
		// string concatenation, so a null id is sent as the text "null".
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("actid", actid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 proceeds and any other code toasts the server msg. A
							// reply lacking code or msg falls into the catch with the dialog
							// already closed and no toast.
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
						// Network failures and ParseErrors from NormalPostRequest only close the
						// dialog; no message is shown.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	/**
	 * getJSONObject throws when data is absent, and that JSONException is caught in onResponse.
	 */
	private void toNext(JSONObject response) throws JSONException {
		JSONObject data = response.getJSONObject("data");
		apply_price.setText("¥" + data.optString("price"));
		// optDouble falls back to 0 for a missing or non-numeric price, so "0" finishes the screen
		// while "35.5" starts a balance payment.
		if (data.optDouble("price", 0) > 0) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("orderNo", data.optString("orderNo"));
			// PayUtils gets this activity, a second endpoint and only orderNo; unlike the free
			// branch, this screen is not finished here.
			PayUtils.payFromBalance(this, "http://203.0.113.10/hendujia//api/actSynNotice.shtml", params);
		} else {
			showToast(response.getString("msg"));
			finish();
		}
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.activity_apply_back:
			finish();
			break;
		case R.id.apply:
			applyActivity();
			break;
		default:
			break;
		}
	}
}

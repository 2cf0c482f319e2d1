/*
 * Shows one exchange order, fetched by the orderNO intent extra, and lets the user affirm, reject
 * or cancel it. initData registers the buttons and calls getMessage, which stores orderNO and
 * starts Getdata. A code-200 reply goes to parseJson, which fills every text and image view from
 * the reply's data object. The button handlers pass the same orderNO to OrderOperation, so they
 * rely on getMessage having set it.
 */
package com.tallarel.holiday.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsExchage extends BaseActivity {

	ImageButton my_order_back;
	ImageView cover;
	TextView order_name;
	TextView user_name;
	TextView check_in_time;
	TextView exchange_days;
	TextView house_address;
	TextView linkman_phone;
	TextView exchange_proportion;
	ImageView exchange_card_image; //会员卡
	TextView exchange_card_name;
	TextView guarantee_price;
	TextView guarantee_text;
	TextView expire_time;
	TextView house_number;
	TextView order_number;
	TextView order_date;
	LinearLayout bottom_button;
	Button affirm;
	Button reject;
	Button acncel_order;
	private ProgressDialog dialog;
	/**
	 * Set once from the intent in getMessage and reused by the fetch and all three order
	 * operations.
	 */
	private String orderNO;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.order_details_exchange);
		my_order_back = (ImageButton) findViewById(R.id.my_order_back);
		cover = (ImageView) findViewById(R.id.cover);
		order_name = (TextView) findViewById(R.id.order_name);
		user_name = (TextView) findViewById(R.id.user_name);
		check_in_time = (TextView) findViewById(R.id.check_in_time);
		exchange_days = (TextView) findViewById(R.id.exchange_days);
		house_address = (TextView) findViewById(R.id.house_address);
		linkman_phone = (TextView) findViewById(R.id.linkman_phone);
		order_number = (TextView) findViewById(R.id.order_number);
		exchange_proportion = (TextView) findViewById(R.id.exchange_proportion);
		exchange_card_image = (ImageView) findViewById(R.id.exchange_card_image);
		exchange_card_name = (TextView) findViewById(R.id.exchange_card_name);
		guarantee_text = (TextView) findViewById(R.id.guarantee_text);
		guarantee_price = (TextView) findViewById(R.id.guarantee_price);
		expire_time = (TextView) findViewById(R.id.expire_time);
		house_number = (TextView) findViewById(R.id.house_number);
		order_date = (TextView) findViewById(R.id.order_date);
		bottom_button = (LinearLayout) findViewById(R.id.bottom_button);
		affirm = (Button) findViewById(R.id.affirm);
		reject = (Button) findViewById(R.id.reject);
		acncel_order  = (Button) findViewById(R.id.acncel_order);
	}

	@Override
	public void initData() {
		my_order_back.setOnClickListener(this);
		reject.setOnClickListener(this);
		affirm.setOnClickListener(this);
		acncel_order.setOnClickListener(this);
		//获取orderNO
		getMessage();
	}
	
	private void getMessage() {
		Intent intent = getIntent();
		orderNO = intent.getStringExtra("orderNO");
		System.out.println("收到orderNO------------------------->" + orderNO);
		Getdata();
	}

	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getExOrderInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member","" + getID() + "");
		// If the extra is missing, the concatenation sends the text null rather than leaving the
		// parameter out.
		params.put("orderNo",""+orderNO+"");
		params.put("type","1");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// A non-200 code shows the server's msg and leaves every view as the
							// layout drew it.
							if (200 == response.getInt("code")) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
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

	protected void parseJson(JSONObject response) {
		try {
			// getJSONObject throws when data is absent; the catch at the end then leaves every
			// view as the layout drew it.
			JSONObject data = response.getJSONObject("data");
			ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(
					getApplicationContext()).getImageLoader();
			// The image is requested at most 600 by 337, showing default_image while it loads and
			// defeat if it fails.
			mImageLoader.get("http://file.example/"
					+ data.optString("img"),
					ImageLoader.getImageListener(cover, R.drawable.default_image,
							R.drawable.defeat), 600, 337);
			// optString returns an empty string for a missing key, so absent fields show blank
			// instead of throwing.
			order_name.setText(data.optString("name"));
			// The stay is shown as the label, stime, a tilde and then etime.
			check_in_time.setText("入住时间："+data.optString("stime")+"~"+data.optString("etime"));
			house_address.setText(data.optString("addr"));
			user_name.setText(data.optString("linkman"));
			linkman_phone.setText(data.optString("linkphone"));
			exchange_days.setText(data.optString("days"));
			exchange_proportion.setText(data.optString("proportion"));
			mImageLoader.get("http://file.example/"
					+ data.optString("img"),
					ImageLoader.getImageListener(exchange_card_image, R.drawable.default_image,
							R.drawable.defeat), 600, 337);
			exchange_card_name.setText(data.optString("cardname"));
			// optInt gives 0 for a missing teetype, so only an explicit 1 shows the cash guarantee
			// with a price, for example price 200 shown as ¥200. Every other value shows the
			// credit guarantee and leaves guarantee_price as laid out.
			if (data.optInt("teetype") == 1) {
				guarantee_text.setText("现金担保");
				guarantee_price.setText("¥"+data.optString("price"));
			}else {
				guarantee_text.setText("信用担保");
			}
			expire_time.setText(data.optString("vyetime")+"到期");
			// A roomnumber of 3 is shown as 共3个房晚, the count of room nights.
			house_number.setText("共"+data.optString("roomnumber")+"个房晚");
			order_number.setText("订单编号："+data.optString("orderno"));
			order_date.setText(data.optString("paydate"));
			// Only status 1 makes acncel_order visible; any other status leaves it as the layout
			// sets it.
			if (data.optInt("status") == 1) {
				acncel_order.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
		}

	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.my_order_back:
			finish();
			break;
		case R.id.affirm:
			// Affirm, reject and cancel differ only in the second OrderOperation argument: 2, 3
			// and 4 respectively.
			new OrderOperation(2, 2, orderNO, this).updateStatus();
			break;
		case R.id.reject:
			new OrderOperation(2, 3, orderNO, this).updateStatus();
			break;
		case R.id.acncel_order:
			new OrderOperation(2, 4, orderNO, this).updateStatus();
			break;
		}
	}

}

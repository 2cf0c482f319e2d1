/*
 * Shows one balance transaction in full. initData reads the billid extra that the list screen
 * sends and requests that bill with the member id, key and page number. On a 200 code, parseJson
 * copies reason, price, date, type and serial number from the data object into fields, and
 * initDATA writes them into the labels. The fields are the only link between parsing and display,
 * so initDATA must run after parseJson has set them.
 */
package com.tallarel.holiday.my.balance;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 余额明细详情界面（类型，收支，时间，备注）
 */
public class DetailsDetails extends BaseActivity {
	ImageButton detail_back;// 返回
	TextView type;// 类型
	TextView income_and_expenses;// 收支
	TextView time;// 时间
	TextView details;// 备注
	private ProgressDialog dialog;
	/**
	 * Sent as the page parameter and kept at its default of 0 here.
	 */
	private int page;
	/**
	 * Taken from the intent extra "billid"; it is null when the screen is opened without that
	 * extra.
	 */
	private String billid;
	private String reason;
	private String price;
	/**
	 * Holds the server's type code; 1 and 2 get their own label text in initDATA.
	 */
	private int typee;
	private String date;
	private String serialnumbe;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.details_details);
		detail_back = (ImageButton) findViewById(R.id.detail_back);
		type = (TextView) findViewById(R.id.type);
		income_and_expenses = (TextView) findViewById(R.id.income_and_expenses);
		time = (TextView) findViewById(R.id.time);
		details = (TextView) findViewById(R.id.details);

	}

	@Override
	public void initData() {
		detail_back.setOnClickListener(this);
		// Must be read before GetdataDetails runs, because the request puts it into its
		// parameters.
		billid = getIntent().getStringExtra("billid");
		GetdataDetails();
	}

	/**
	 * 明细详情获取服务器数据
	 */
	private void GetdataDetails() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/server//api/getConDetInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is derived from the member id through Md5.getMD5String, and member carries the plain
		// id.
		params.put("key", Md5.getMD5String(this.getID()));
		params.put("member", this.getID() + "");
		params.put("page", page + "");
		params.put("billid", billid);
		System.out.println("上传的参数是---------->" + params.toString());
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				System.out.println("response -> " + response);
				try {
					// Only a 200 code fills the screen; other codes toast the message and leave
					// the labels as the layout set them.
					if (200 == response.getInt("code")) {
						showToast(response.getString("msg"));
						parseJson(response);
					} else {
						showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
			}
		};
		Request<JSONObject> request = new NormalPostRequest(url,
				responseListener, errorListener, params);
		requestQueue.add(request);
	}

	/***
	 * 弹窗
	 * 
	 * @param toastMsg
	 */
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	private void parseJson(JSONObject response) {
		try {
			JSONObject personObj = new JSONObject(response.toString());
			JSONObject dataObj = personObj.optJSONObject("data");
			// opt getters give an empty string or 0 for missing keys, so a partial data object
			// still fills the labels without an exception.
			reason = dataObj.optString("reason");
			price = dataObj.optString("price");
			date = dataObj.optString("date");
			typee = dataObj.optInt("type");
			serialnumbe = dataObj.optString("serialnumbe");
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
		// Runs even when parsing threw, so the labels then show whatever the fields held, which is
		// null text and type 0 on a first load.
		initDATA();
	}

	private void initDATA() {
		// Type 1 and type 2 each get their own label text; any other value leaves the type label
		// as the layout set it.
		if (typee == 1) {
			type.setText("获取");
		} else if (typee == 2) {
			type.setText("消费");
		}
		time.setText(date);
		details.setText(reason);
		// The price is shown exactly as received, with no currency sign added, unlike the balance
		// screen.
		income_and_expenses.setText(price);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.detail_back:// 返回
			finish();
			break;
		default:
			break;
		}
	}
}

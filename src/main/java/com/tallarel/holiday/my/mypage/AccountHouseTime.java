/*
 * Activity that lists the cards of the member whose id getID returns, one text line per card
 * giving its name, room-night count and expiry. initView inflates the layout and finds the views,
 * and initData, which needs those views, hooks up the back button and starts Getdata. Getdata
 * posts the member id and its MD5 key. A reply with code 200 goes to parseJson, which maps the
 * JSON with Gson into HouseTimeEntity and fills the list through a plain ArrayAdapter.
 */
package com.tallarel.holiday.my.mypage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.my.mypage.entity.HouseTimeEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountHouseTime extends BaseActivity {

	ImageButton account_house_time_back;
	ListViewForScrollView house_time_list;
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.account_house_time);
		account_house_time_back = (ImageButton) findViewById(R.id.account_house_time_back);
		house_time_list = (ListViewForScrollView) findViewById(R.id.house_time_list);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		// The back button simply finishes the activity.
		case R.id.account_house_time_back:
			finish();
			break;
		}
	}

	@Override
	public void initData() {
		account_house_time_back.setOnClickListener(this);
		Getdata();
	}

	/**
	 * Shows progress, posts member and key, and passes the reply to parseJson only when its code
	 * is 200; every path dismisses the progress first.
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/holiday///api/myPersonal.shtml";
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						try {
							if (200 == response.getInt("code")) {
								parseJson(response);
							} else {
								// Other codes show the server's msg; a reply lacking code or msg
								// only logs.
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure the progress closes and the list stays empty, with no
						// message shown.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	// 每张卡一行: 卡名 房晚数 到期日
	private void parseJson(JSONObject response) {
		// The loop reads data.mycord directly, so the reply is expected to carry both.
		HouseTimeEntity entity = new Gson().fromJson(response.toString(), HouseTimeEntity.class);
		List<String> rows = new ArrayList<String>();
		for (HouseTimeEntity.DataEntity.MycordEntity card : entity.getData().getMycord()) {
			// A card named A with roomcount 3 and validityetime T becomes "A  3个房晚  T到期".
			rows.add(card.getCardname() + "  " + card.getRoomcount() + "个房晚  " + card.getValidityetime() + "到期");
		}
		// Each call builds a new adapter over the fresh rows, replacing any earlier one.
		house_time_list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

}

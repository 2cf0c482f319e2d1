/*
 * Lists the user's houses page by page and returns a chosen house, with an entered stay length and
 * unit price, to the calling activity. getHouseInfo posts the current page. parse clears houseList
 * only for page 1 and appends otherwise, then passes it to the adapter again. Pull-down resets
 * page to 1 and pull-up advances it. Tapping a house (type 2) or the filter text (type 1) opens
 * the same input dialog. Confirming it leads to toNext, which returns result code 750 with the
 * inputs, and for type 2 also the house details, then finishes.
 */
package com.tallarel.holiday.circle_of_friends;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyHouse extends BaseActivity {

	ImageButton house_info_back;
	TextView filter_condition;
	HouseListAdapter adapter;
	PullToRefreshListView house_list;
	/**
	 * Shared with the adapter by reference, so rows appended by parse appear on the next redraw.
	 */
	List<HouseItemBean> houseList = new ArrayList<HouseItemBean>();

	/**
	 * 1-based page sent with each request; only page 1 makes parse clear the list.
	 */
	private int page = 1;
	ProgressDialog progressDialog;
	/**
	 * Index into houseList of the tapped house, already shifted past the header row; read only
	 * when type is 2.
	 */
	private int position;
	private String check_in_day;
	private String unit_prices;
	/**
	 * 1 when the dialog was opened from the filter text, 2 when a house row was tapped; toNext
	 * attaches house details only for 2.
	 */
	private int type;

	/**
	 * Both directions wait 2000 ms before requesting. Because getHouseInfo returns before its
	 * reply, setDataSource and onRefreshComplete run on the list as it stood, and parse updates
	 * the adapter again when the reply arrives.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					getHouseInfo();
					adapter.setDataSource(houseList);
					house_list.onRefreshComplete();
				}
			}, 2000);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// The page is advanced before the request, so the reply is appended after the
					// rows already loaded.
					page++;
					getHouseInfo();
					adapter.setDataSource(houseList);
					house_list.onRefreshComplete();
				}
			}, 2000);
		}

	};

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.appointment_house_info);
		house_info_back = (ImageButton) findViewById(R.id.house_info_back);
		filter_condition = (TextView) findViewById(R.id.filter_condition);
		house_list = (PullToRefreshListView) findViewById(R.id.house_list);

		// BOTH enables pull-down and pull-up refresh on the same list.
		house_list.setMode(PullToRefreshBase.Mode.BOTH);
		house_list.setOnRefreshListener(onRefreshListener2);
		adapter = new HouseListAdapter(this);
		house_list.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// 点击事件
		house_info_back.setOnClickListener(this);
		filter_condition.setOnClickListener(this);

		getHouseInfo();
		onItemListener();

	}

	private void onItemListener() {
		house_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				type = 2;
				// the pull-to-refresh header occupies the first list position
				MyHouse.this.position = position - 1;
				showSelectDialog();

			}
		});

	}

	private void getHouseInfo() {
		progressDialog = HelperUtils.showProgressDialog(progressDialog, this,
				"请求数据中...");
		String requestURL = "http://203.0.113.10/hendujia//api/getActHouse.shtml";
		System.out.println(requestURL);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		// key is the MD5 string of the same id that is sent as member.
		map.put("key", Md5.getMD5String(getID()));
		map.put("member", getID() + "");
		map.put("page", page + "");

		System.out.println("上传的参数是---------->" + map.toString());

		Request<JSONObject> mJsonObjectRequest = new NormalPostRequest(
				requestURL, new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
						try {
							// Dismissed first so the dialog closes whether the code is 200 or not.
							progressDialog.dismiss();
							if (200 == response.getInt("code")) {
								parse(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out
								.println("error____------------------------------------>"
										+ error);
						progressDialog.dismiss();
					}
				}, map);

		mQueue.add(mJsonObjectRequest);
	}

	/**
	 * Turns the reply's data array into beans. On a page above 1 they go after the existing ones,
	 * so 10 rows on page 1 and 10 on page 2 show 20 rows.
	 */
	protected void parse(JSONObject response) {
		if (page == 1) {
			houseList.clear();
		}

		try {
			JSONArray listArray = response.getJSONArray("data");
			for (int i = 0; i < listArray.length(); i++) {
				HouseItemBean bean = new HouseItemBean();
				// optInt gives 0 and optString gives "" for missing fields, and the adapter then
				// shows empty room counts as "0".
				bean.housetype = listArray.getJSONObject(i).optInt("housetype");
				bean.houseid = listArray.getJSONObject(i).optInt("houseid");
				bean.toilet = listArray.getJSONObject(i).optString("toilet");
				bean.hosename = listArray.getJSONObject(i).optString("hosename");
				bean.proaddr = listArray.getJSONObject(i).optString("proaddr");
				bean.parlour = listArray.getJSONObject(i).optString("parlour");
				bean.kitchen = listArray.getJSONObject(i).optString("kitchen");
				bean.acreage = listArray.getJSONObject(i).optString("acreage");
				bean.bedroom = listArray.getJSONObject(i).optString("bedroom");
				bean.imgurl = listArray.getJSONObject(i).optString("imgurl");

				houseList.add(bean);
			}

			adapter.setDataSource(houseList);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

	}

	public void showToast(String toastMsg) {
	}

	private void showSelectDialog() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.appointment_select_house, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		// The custom layout is set on the window after show(), replacing the AlertDialog's own
		// content.
		dialog.getWindow().setContentView(view);
		final EditText days_number = (EditText) view
				.findViewById(R.id.days_number);
		final EditText unit_price = (EditText) view
				.findViewById(R.id.unit_price);
		Button close = (Button) view.findViewById(R.id.colse);
		Button ok = (Button) view.findViewById(R.id.ok);
		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				check_in_day = days_number.getText().toString().trim();
				unit_prices = unit_price.getText().toString().trim();
				dialog.dismiss();

				// The dialog closes either way, but a result is returned only when both trimmed
				// fields are non-empty; otherwise the user stays on this screen.
				if (!check_in_day.isEmpty() && !unit_prices.isEmpty()) {
					toNext();
				}
			}
		});
	}

	private void toNext() {
		Intent intent = new Intent();
		// Stay length and price are passed as typed text, with no numeric check.
		intent.putExtra("type", type);
		intent.putExtra("check_in_day", check_in_day);
		intent.putExtra("unit_prices", unit_prices);
		// 不选房屋(type 1)时不带房屋
		if (type == 2) {
			intent.putExtra("house_name", houseList.get(position).hosename);
			intent.putExtra("house_type", houseList.get(position).housetype);
			intent.putExtra("house_cover", houseList.get(position).imgurl);
			intent.putExtra("house_address", houseList.get(position).proaddr);
			// houseid is sent as a string, while house_type stays an int.
			intent.putExtra("houseid", houseList.get(position).houseid + "");

			System.out.println("houseID ------------------------------------->"
					+ houseList.get(position).houseid);
		}

		// Uses result code 750 instead of RESULT_OK, so the caller has to test for 750.
		setResult(750, intent);
		finish();

	}

	@Override
	public void onClickListener(View v) {
		// 在BaseActivity中使用OnClickListener,子类只要在这里编写点击事件
		switch (v.getId()) {
		case R.id.house_info_back:
			finish();
			break;
		case R.id.filter_condition:
			// type 1 means the result carries no house details.
			type = 1;
			showSelectDialog();
			break;
		default:
			break;

		}

	}

}

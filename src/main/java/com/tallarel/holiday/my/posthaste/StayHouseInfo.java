/*
 * Lists houses fetched page by page for a seek-rent request, whose id arrives as the intent extra
 * "seekrentid", and lets the user bid a price on one of them. initView builds the pull-to-refresh
 * list. initData then reads the extra, loads page 1 and installs the item listener. A tap stores
 * the chosen house id and opens a price dialog, and confirming posts the price with both ids and
 * closes the screen on a 200 code. Pull gestures change the shared page counter and reload, and
 * parse either clears or appends to houseList depending on that counter.
 */
package com.tallarel.holiday.my.posthaste;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.tallarel.holiday.circle_of_friends.HouseListAdapter;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StayHouseInfo extends BaseActivity {

	ImageButton house_info_back;
	TextView filter_condition;
	PullToRefreshListView house_list;

	/**
	 * Next page to request; 1 makes parse replace houseList, and anything higher makes it append.
	 */
	private int page = 1;
	HouseListAdapter adapter;
	List<HouseItemBean> houseList = new ArrayList<HouseItemBean>();

	RelativeLayout layout_1;
	ProgressDialog progressDialog;
	/**
	 * Index into houseList of the last tapped row; it and aucthouseid are kept between the tap and
	 * the bid submission.
	 */
	private int position;
	private String unit_prices;
	private String aucthouseid;
	/**
	 * Seek-rent id read from the launching intent in initData and sent with every bid.
	 */
	private String seekrentid;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.appointment_house_info);

		layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
		// Hidden from the start, and nothing else in this class shows it again.
		layout_1.setVisibility(View.GONE);

		house_info_back = (ImageButton) findViewById(R.id.house_info_back);
		filter_condition = (TextView) findViewById(R.id.filter_condition);
		house_list = (PullToRefreshListView) findViewById(R.id.house_list);

		// BOTH enables pull-down (reload page 1) and pull-up (next page), both handled by
		// onRefreshListener2.
		house_list.setMode(PullToRefreshBase.Mode.BOTH);
		house_list.setOnRefreshListener(onRefreshListener2);
		adapter = new HouseListAdapter(this);
		house_list.setAdapter(adapter);
	}

	@Override
	public void initData() {
		house_info_back.setOnClickListener(this);
		filter_condition.setOnClickListener(this);
		
		// Read before any bid can be made; if the extra is absent the field stays null.
		seekrentid = getIntent().getStringExtra("seekrentid");
		getHouseInfo();
		onItemListener();
	}

	private void onItemListener() {
		house_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row positions reported here run one ahead of houseList indices, so 1 is
				// subtracted: a tap at position 1 selects houseList.get(0).
				StayHouseInfo.this.position = position - 1;
				// The int house id is turned into a string for the request parameter map.
				aucthouseid = houseList.get(StayHouseInfo.this.position).houseid + "";
				showSelectDialog();
			}

		});

	}

	private void getHouseInfo() {
		// Shows the progress dialog, reusing the field; every response path below dismisses it:
		// success, a JSON error and a network error.
		progressDialog = HelperUtils.showProgressDialog(progressDialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getActHouse.shtml";

		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();

		// key is the MD5 of the user id and member is the id itself, the same pair used by every
		// request here.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		// Only the page number varies between calls, so reloading and paging share this method.
		params.put("page", page + "");

		System.out.println("上传的参数是---------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());
				try {
					progressDialog.dismiss();
					// Only code 200 reaches parse; any other code shows the server's msg text and
					// leaves the list unchanged.
					if (200 == response.getInt("code")) {

						parse(response);
					} else
						showToast(response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("error____------------------------------------>" + error);
				progressDialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}
	
	protected void parse(JSONObject response) {

		// Page 1 starts a fresh list and later pages append; for example, after pages 1 and 2 of
		// 10 items each, houseList holds 20.
		if (page == 1) houseList.clear();
		JSONArray data;
		try {
			data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				HouseItemBean bean = new HouseItemBean();
				// optInt and optString fall back to defaults for missing keys, so an item with
				// absent fields is still added instead of aborting the loop.
				bean.housetype = data.getJSONObject(i).optInt("housetype");
				bean.houseid = data.getJSONObject(i).optInt("houseid");
				bean.toilet = data.getJSONObject(i).optString("toilet");
				bean.hosename = data.getJSONObject(i).optString("hosename");
				bean.proaddr = data.getJSONObject(i).optString("proaddr");
				bean.parlour = data.getJSONObject(i).optString("parlour");
				bean.kitchen = data.getJSONObject(i).optString("kitchen");
				bean.acreage = data.getJSONObject(i).optString("acreage");
				bean.bedroom = data.getJSONObject(i).optString("bedroom");
				bean.imgurl = data.getJSONObject(i).optString("imgurl");
				houseList.add(bean);
			}
			// The adapter is handed the same list object that later pages append to.
			adapter.setDataSource(houseList);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Asks for a price for the house chosen in onItemListener; close only dismisses, while confirm
	 * dismisses and submits a non-blank price.
	 */
	private void showSelectDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.competitive_tender_price_dialog,
				null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		final EditText unit_price = (EditText) layout.findViewById(R.id.price);

		Button close = (Button) layout.findViewById(R.id.close);
		Button ok = (Button) layout.findViewById(R.id.confirm);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed before the empty check, so whitespace-only input closes the dialog
				// without sending a request.
				unit_prices = unit_price.getText().toString().trim();
				dialog.dismiss();
				if (!unit_prices.isEmpty()) submit(unit_prices);
			}
		});
	}

	/**
	 * Sends the bid to the same endpoint as getHouseInfo, but with auctprice, aucthouseid and
	 * seekrentid in place of a page number.
	 */
	private void submit(String auctprice) {
		progressDialog = HelperUtils.showProgressDialog(progressDialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getActHouse.shtml";

		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();

		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("auctprice", auctprice);
		params.put("aucthouseid", aucthouseid);
		params.put("seekrentid", seekrentid);

		System.out.println("上传的参数是---------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());
				try {
					progressDialog.dismiss();
					// A 200 code ends this screen and returns to whatever started it; other codes
					// keep it open and show msg.
					if (200 == response.getInt("code")) {
						finish();
						finish();
					} else
						showToast(response.getString("msg"));
				} catch (JSONException e) {
					e.printStackTrace();
					progressDialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("error____------------------------------------>" + error);
				progressDialog.dismiss();
			}
		}, params);
		requestQueue.add(request);

	}

	/**
	 * Both gestures wait 2000 ms on the main thread before acting.
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {

			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Reset so that parse clears the list when this response arrives.
					page = 1;
					getHouseInfo();
					// The request above is asynchronous, so this pushes the list as it stands now
					// and the spinner closes without waiting; parse pushes the list again once the
					// data arrives.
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
					// Advanced before requesting, e.g. from 1 to 2, so parse appends page 2 to the
					// current items.
					page += 1;
					getHouseInfo();
					adapter.setDataSource(houseList);
					house_list.onRefreshComplete();
				}
			}, 2000);
		}
	};

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.house_info_back:
			finish();
			break;

		}
	}

}

/*
 * Shows the member's cards in a pull-to-refresh list that loads page by page. initView enables
 * both pull directions and attaches an empty MembershipAdapter, and initData wires the back button
 * and loads the first page. Pulling down resets page to 1 and pulling up increments it, each after
 * a two-second delay, and then getCardList posts the current page. parseCard either replaces
 * cardList (page 1) or appends to it, then hands it to the adapter. The page field is the state
 * that links the gestures to that replace-or-append rule.
 */
package com.tallarel.holiday.my.mypage;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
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
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MembershipCard extends BaseActivity {

	MembershipAdapter adapter;
	ImageButton card_back;
	PullToRefreshListView my_card;
	List<CardItemBean> cardList = new ArrayList<CardItemBean>();
	private ProgressDialog dialog;
	/**
	 * Starts at 1, which parseCard treats as a fresh load that clears cardList.
	 */
	private int page = 1;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.membership_card);
		card_back=(ImageButton) findViewById(R.id.card_back);
		my_card=(PullToRefreshListView) findViewById(R.id.my_card);
		// BOTH enables the pull-down and the pull-up callbacks below.
		my_card.setMode(PullToRefreshBase.Mode.BOTH);
		my_card.setOnRefreshListener(onRefreshListener2);
		adapter=new MembershipAdapter(getApplicationContext());
		my_card.setAdapter(adapter);
	}
	
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The Handler posts to the thread it was created on, here the main thread, after 2 *
			// 1000 ms.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					getCardList();
					my_card.onRefreshComplete();
				}
			}, 2 * 1000);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// After the first load, a pull-up sends page 2, and its results are appended
					// to the cards of page 1.
					page++;
					getCardList();
					my_card.onRefreshComplete();
				}
			}, 2 * 1000);

		}

	};

	@Override
	public void initData() {
		card_back.setOnClickListener(this);
		getCardList();
	}
	
	/**
	 * Sends the key, which is Md5.getMD5String of getID(), the member id and the current page
	 * number.
	 */
	private void getCardList() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/holiday//api/getMemberC.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("page", page + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
						try {
							// Dismissing before the code check closes the dialog on both the
							// success branch and the message branch.
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								parseCard(response);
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
						System.out.println("error____------------------------------------>" + error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	/**
	 * With 10 cards on page 1 and 10 on page 2, the list holds 10 and then 20. Card fields use opt
	 * reads, so only a missing data array throws. On page 1 the list has already been cleared by
	 * then, and the adapter is not updated. The server's validity, discount and usercarid values
	 * are stored in validityetime, cardinfo and cardid.
	 */
	protected void parseCard(JSONObject response) {
		try {
			if (page == 1) {
				cardList.clear();
			}
			JSONObject jSon = new JSONObject(response.toString());
			JSONArray jsonArray = jSon.getJSONArray("data");
		    for (int i = 0; i < jsonArray.length(); i++) {
				CardItemBean cardItemBean = new CardItemBean();
				cardItemBean.cardname =jsonArray.getJSONObject(i).optString("cardname");
				cardItemBean.cardimg=jsonArray.getJSONObject(i).optString("cardimg");
				cardItemBean.validityetime=jsonArray.getJSONObject(i).optString("validity");
				cardItemBean.cardinfo=jsonArray.getJSONObject(i).optString("discount");
				cardItemBean.cardid=jsonArray.getJSONObject(i).optInt("usercarid");
				cardList.add(cardItemBean);
			}
			// Passes the same cardList reference on every load.
			adapter.setDataSource(cardList);
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
	}
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.card_back:
			finish();
			break;

		default:
			break;
		}
	}
}

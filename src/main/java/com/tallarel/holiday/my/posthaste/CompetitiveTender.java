/*
 * Lists the member's seek-rent entries page by page. initData calls getTenderList, which posts the
 * member id, key and current page; on a 200 code parseList turns each item of data into a
 * TenderBean. Page 1 replaces the shared list, later pages are appended to it, and the list is
 * handed to TenderListAdapter after each parse. Pulling down resets page to 1 and pulling up
 * advances it, each after a two-second delay, and the back button finishes the activity.
 */
package com.tallarel.holiday.my.posthaste;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

/**
 * 竞价管理
 *
 */
public class CompetitiveTender extends BaseActivity{
	ImageButton competitive_back;          //返回键
	PullToRefreshListView competitive_list;                  //竞价列表
	/**
	 * Shared across pages: it is cleared only when page is 1, so items from pull-up pages
	 * accumulate here.
	 */
	List<TenderBean> list = new ArrayList<TenderBean>();	//listView的渲染绑定值
	/**
	 * The page to request next; only the refresh listener changes it, always before calling
	 * getTenderList.
	 */
	private int page = 1;                        //分页页码
	private ProgressDialog dialog;
	TenderListAdapter adapter;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.competitive_tender);
		competitive_back = (ImageButton) findViewById(R.id.competitive_back);                  
		competitive_list = (PullToRefreshListView) findViewById(R.id.competitive_list);
		// BOTH enables the pull-down and pull-up gestures handled by onRefreshListener2, which is
		// already set here because field initializers run when the activity is constructed.
		competitive_list.setMode(PullToRefreshBase.Mode.BOTH);
		competitive_list.setOnRefreshListener(onRefreshListener2);
		adapter = new TenderListAdapter(this);
		competitive_list.setAdapter(adapter);
	}
	
	@Override
	public void initData() {
		competitive_back.setOnClickListener(this);
		getTenderList();
	}
	
	private void onItemListener() {
		competitive_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private int position;
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				this.position = position - 1;
				Button tender = (Button) view.findViewById(R.id.tender);
				Button abandon = (Button) view.findViewById(R.id.abandon);
				tender.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
				abandon.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
					}
				});
			}
		});
	}
	
	//结束收取竞价
	private void colseOrder(String seekrentid) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/cancelSeek.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("seekrentid", seekrentid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response获取抢单列表-> " + response.toString());
						try {
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								getTenderList();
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
						System.out.println("error____------------------------------------>"
								+ error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	//获取已经编辑的获取竞价列表
	private void getTenderList() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getSeekList.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is Md5.getMD5String of getID(), member is the same id, and page is the current page
		// as text, for example "3" after two pull-ups from page 1.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("page", page + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response获取我的圈子-> " + response.toString());
						try {
							dialog.dismiss();
							// Only a 200 code is parsed; otherwise the server msg is toasted and
							// the list stays as it was.
							if (200 == response.getInt("code")) {
								parseList(response);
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
						System.out.println("error____------------------------------------>"
								+ error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	protected void parseList(JSONObject response) {
		// Clearing only for page 1 lets a pull-down replace the list while a pull-up appends to
		// it, so 10 items on page 1 plus 10 on page 2 leave 20 entries.
		if (page == 1) {
			list.clear();
		}
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			// A missing or non-array data value throws; the exception is logged and the adapter is
			// not updated.
			JSONArray dataJson = jsonObject.getJSONArray("data");
			for (int i = 0; i < dataJson.length(); i++) {
				TenderBean bean=new TenderBean();
				// optString yields an empty string for any missing key, so a partial item is still
				// added rather than skipped.
				bean.checkin = dataJson.getJSONObject(i).optString("checkin");
				bean.seekrentid = dataJson.getJSONObject(i).optString("seekrentid");
				bean.roomtype = dataJson.getJSONObject(i).optString("roomtype");
				bean.name = dataJson.getJSONObject(i).optString("name");
				bean.eprice = dataJson.getJSONObject(i).optString("eprice");
				bean.img = dataJson.getJSONObject(i).optString("img");
				bean.userid = dataJson.getJSONObject(i).optString("userid");
				bean.sprice = dataJson.getJSONObject(i).optString("sprice");
				bean.cityname = dataJson.getJSONObject(i).optString("cityname");
				bean.protype = dataJson.getJSONObject(i).optString("protype");
				bean.ctime = dataJson.getJSONObject(i).optString("ctime");
				bean.roomnumber = dataJson.getJSONObject(i).optString("roomnumber");
				bean.checkout = dataJson.getJSONObject(i).optString("checkout");
				list.add(bean);
			}
			// The whole accumulated list, not just this page, is passed to the adapter.
			adapter.setDataSource(list);
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
	}
	
	/**
	 * 上拉加载和下拉刷新
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The Handler posts to the calling thread's looper, so the delayed fetch runs on the
			// same thread as the pull callback.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// page goes back to 1 before fetching so that parseList clears the list;
					// onRefreshComplete runs as soon as the request is queued, not when its reply
					// arrives.
					page = 1;
					getTenderList();
					competitive_list.onRefreshComplete();
				}
			}, 2000);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Incremented before the fetch, so from page 2 a pull-up requests page 3 and
					// parseList appends its items.
					page = page + 1;
					getTenderList();
					competitive_list.onRefreshComplete();
				}
			}, 2000);
		}
	};
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.competitive_back:
			finish();
			break;
		default:
			break;
		}
	}
}

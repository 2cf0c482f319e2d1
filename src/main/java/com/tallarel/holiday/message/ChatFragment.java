/*
 * Lists the member's messages in a pull-to-refresh list with a swipe delete action, and opens a
 * chat screen on tap. onCreateView inflates the layout, and initView wires the list, its adapter,
 * the swipe menu and the listeners, then loads page 1. Refresh and load-more change the shared
 * page counter before calling getMessage, whose reply goes to parseJson; it rebuilds or extends
 * chatList and hands it to the adapter. Swipe delete posts the message id and, on success, removes
 * that row. One progress dialog field is reused by both requests.
 */
package com.tallarel.holiday.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import cn.swu.pulltorefreshswipemenulistviewsample.PullToRefreshSwipeMenuListView;
import cn.swu.swipemenulistview.SwipeMenu;
import cn.swu.swipemenulistview.SwipeMenuCreator;
import cn.swu.swipemenulistview.SwipeMenuItem;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息Fragment
 */
public class ChatFragment extends Fragment {
	private PullToRefreshSwipeMenuListView listview;
	/**
	 * Number of the last page asked for: it starts at 1, is set back to 1 by refresh, is raised by
	 * load-more and is lowered again when a request fails.
	 */
	private int page = 1;
	private ChatAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.fragment_msg, null);
		initView(view);
		return view;
	}

	private void initView(View view) {
		listview = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.msg_listView);
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		// creator and listener are field initializers, so they already exist when initView runs
		// from onCreateView.
		listview.setMenuCreator(creator);
		listview.setXListViewListener(listener);
		adapter = new ChatAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				deleteMessage(chatList.get(position).noticeid, position);
			}
		});
		getMessage();
		onItenListener();
	}

	private void onItenListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				System.out.println("点击了第----------------------------------------------------------->" + arg2);
				Intent intent = new Intent();
				// The click position is lowered by one before indexing chatList, so a tap at
				// position 1 opens the first message and passes its revid and name to
				// MessageChatDetails.
				intent.putExtra("revid", chatList.get(arg2 - 1).revid);
				intent.putExtra("name", chatList.get(arg2 - 1).name);
				intent.setClass(getActivity(), MessageChatDetails.class);
				startActivity(intent);
			}
		});
	}
	/**
	 * Shared by deleteMessage and getMessage; each call replaces it with the dialog returned by
	 * HelperUtils and dismisses it when its reply or error arrives.
	 */
	private ProgressDialog dialog;

	private void deleteMessage(String noticeid, final int position) {
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/hendujia/";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member", BaseActivity.getID() + "");
		params.put("noticeid", noticeid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								// position is the one captured when the swipe was made; the row
								// leaves chatList and the adapter is refreshed only after the
								// server answers 200.
								chatList.remove(position);
								adapter.notifyDataSetChanged();
							}else{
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

	private void getMessage() {
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getTSQQ.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member", BaseActivity.getID() + "");
		// page is sent as a decimal string, for example "2" after one load-more from the first
		// page.
		params.put("page", page+"");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// Both pull indicators are stopped first, so they end whether the reply
						// succeeds, carries an error code or cannot be parsed.
						listview.stopRefresh();
						listview.stopLoadMore();
						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								parseJson(response);
							}else{
								// A non-200 code shows the server's msg text; a missing msg throws
								// and is caught below.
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
						// the page asked for did not come: the next load-more asks it again
						page--;
						listview.stopRefresh();
						listview.stopLoadMore();
					}
				}, params);
		requestQueue.add(request);
	}

	List<MessageBean> chatList = new ArrayList<MessageBean>();

	protected void parseJson(JSONObject response) {
		// Page 1 replaces the list and later pages append to it: if page 1 returns 10 items and
		// page 2 returns 3, chatList holds 13.
		if (page == 1) {
			chatList.clear();
		}
		try {
			// The response is parsed again from its text before data is read; a missing or
			// non-array data throws, and on page 1 the list has then already been cleared while
			// setDataSource is not called.
			JSONArray array = new JSONObject(response.toString())
					.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				MessageBean mb = new MessageBean();
				// optString stores an empty string for any missing field, so no bean field is left
				// null.
				mb.head = array.getJSONObject(i).optString("head");
				mb.count = array.getJSONObject(i).optString("count");
				mb.content = array.getJSONObject(i).optString("content");
				mb.revid = array.getJSONObject(i).optString("revid");
				mb.date = array.getJSONObject(i).optString("date");
				mb.name = array.getJSONObject(i).optString("name");
				mb.noticeid = array.getJSONObject(i).optString("noticeid");
				chatList.add(mb);
			}
			adapter.setDataSource(chatList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	PullToRefreshSwipeMenuListView.IXListViewListener listener = new PullToRefreshSwipeMenuListView.IXListViewListener() {
		@Override
		public void onRefresh() {
			page = 1;
			getMessage();
		}

		@Override
		public void onLoadMore() {
			// page is raised before the request so that the request asks for the next page; the
			// error listener in getMessage lowers it back.
			page++;
			getMessage();
		}
	};
	SwipeMenuCreator creator = new SwipeMenuCreator() {
		@Override
		public void create(SwipeMenu menu) {
			// A single red delete item of width 200 is added to the swipe menu, which is why the
			// click handler ignores the index.
			SwipeMenuItem deteleItem = new SwipeMenuItem(getActivity());
			deteleItem.setBackground(new ColorDrawable(Color.RED));
			deteleItem.setWidth(200);
			deteleItem.setIcon(R.drawable.remove);
			deteleItem.setTitleColor(Color.BLACK);
			deteleItem.setTitle("删除");
			menu.addMenuItem(deteleItem);
		}
	};
	public void showToast(String toastMsg) {
		// Short toast with the host activity as context; getActivity() returns null once the
		// fragment is detached.
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
}

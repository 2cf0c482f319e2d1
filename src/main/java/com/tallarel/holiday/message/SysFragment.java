/*
 * Shows the member's broadcast messages in a pull-to-refresh list whose rows can be swiped to
 * reveal a delete button. getMessage posts the page number to the server, and parseJson turns the
 * "data" array into MessageBean rows in broadcastList, which SysAdapter displays. The refresh and
 * load-more callbacks set page before requesting. A swipe-delete goes through deleteBroadcast and
 * removes the row only on a 200 code. A tap opens BroadcastDetails with the broadcast id.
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

public class SysFragment extends Fragment{

	private SysAdapter adapter;
	private PullToRefreshSwipeMenuListView listview;
	/**
	 * One-based page number. A refresh sets it to 1, which clears the list in parseJson, while
	 * load-more raises it and appends the next page.
	 */
	private int page = 1;
	
	private ProgressDialog dialog;
	

	/**
	 * Kept in adapter row order. The delete menu and the row click both index into it.
	 */
	List<MessageBean> broadcastList = new ArrayList<MessageBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_msg, null);
		initView(view);
		return view;
	}

	private void initView(View view) {

		listview = (PullToRefreshSwipeMenuListView) view.findViewById(R.id.msg_listView);
		adapter = new SysAdapter(getActivity());
		listview.setPullLoadEnable(true);
		listview.setPullRefreshEnable(true);
		listview.setMenuCreator(creator);
        listview.setXListViewListener(listener);  
		adapter = new SysAdapter(getActivity());
		listview.setAdapter(adapter);
		listview.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
			
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// The swipe-menu position is used directly as the index. It is also passed on so
				// the success callback removes that same row.
				deleteBroadcast(broadcastList.get(position).broid, position);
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
				// The click position is one above the list index, so a tap reported as 1 reads
				// element 0.
				intent.putExtra("broid", broadcastList.get(arg2 - 1).broid);
				intent.setClass(getActivity(), BroadcastDetails.class);
				startActivity(intent);
			}
		});
		
	}

	
	/**
	 * Every row gets one red, 200-wide delete item. A click on it reaches onMenuItemClick, which
	 * does not need the item index.
	 */
	SwipeMenuCreator creator = new SwipeMenuCreator() {

		@Override
		public void create(SwipeMenu menu) {
			// create "delete" item
			SwipeMenuItem deteleItem = new SwipeMenuItem(
					getActivity());
			// set item background
			deteleItem.setBackground(new ColorDrawable(Color.RED));
			// set item width
			deteleItem.setWidth(200);
			// set a icon
			deteleItem.setIcon(R.drawable.remove);
			deteleItem.setTitleColor(Color.BLACK);
			deteleItem.setTitle("删除");
			// add to menu
			menu.addMenuItem(deteleItem);
		}
	};
	
	PullToRefreshSwipeMenuListView.IXListViewListener listener = new PullToRefreshSwipeMenuListView.IXListViewListener() {
        @Override
        public void onRefresh() {
            // Back to the first page, so parseJson replaces the rows instead of appending.
            page = 1;
            getMessage();

        }

        @Override
        public void onLoadMore() {

            // Raised before the request; the error callback lowers it again if the page does not
            // arrive.
            page++;
            getMessage();

        }
    };  
	
	private void deleteBroadcast(String broid, final int position){
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/delBro.shtml";
		System.out.println(url);
		// A fresh queue per request, stopped by whichever callback runs.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		// The key is Md5.getMD5String of the member id, sent next to that id as "member".
		Map<String, String> params = new HashMap<String, String>();
//		key	string	方法验证
		params.put("key", Md5.getMD5String((BaseActivity.getID())));
//		member	string	用户id
		params.put("member", BaseActivity.getID() + "");
//		broid	string	广播id
		params.put("broid", broid);
		
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				requestQueue.stop();
				System.out.println("response -> " + response.toString());
				try {
					dialog.dismiss();
					// Only code 200 removes the row. Any other code shows the server's "msg", and
					// a parse failure just dismisses the dialog.
					if (200 == (response.getInt("code"))) {
						broadcastList.remove(position);
						adapter.notifyDataSetChanged();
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
				requestQueue.stop();
				System.out.println("error____------------------------------------>" + error);
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}

	private void getMessage(){
		// Replaces the dialog field, which the callbacks below dismiss.
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getBroList.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
//		key	string	方法验证
		params.put("key", Md5.getMD5String((BaseActivity.getID())));
//		member	string	用户id
		params.put("member", BaseActivity.getID() + "");
//		page	int	页码
		params.put("page", page + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				requestQueue.stop();
				// The indicators are stopped before the code is checked, so they end even when the
				// server reports failure.
				listview.stopRefresh();
				listview.stopLoadMore();
				System.out.println("response -> " + response.toString());
				try {
					dialog.dismiss();
					if (200 == (response.getInt("code"))) {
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
				requestQueue.stop();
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


	protected void parseJson(JSONObject response) {
		// Page 1 drops the old rows before the new ones are added.
		if (1 == page) {
			 broadcastList.clear();
		}
		try {
			JSONObject object = new JSONObject(response.toString());
			// Here "data" is the array itself. An empty array adds nothing, but the adapter is
			// still given the list, so a refreshed empty result shows no rows.
			JSONArray list = object.getJSONArray("data");
			for (int i = 0; i < list.length(); i++) {
				MessageBean temp = new MessageBean();
				temp.broid = list.getJSONObject(i).optString("broid");
				temp.brosyn = list.getJSONObject(i).optString("brosyn");
				temp.brodate = list.getJSONObject(i).optString("brodate");
				temp.status = list.getJSONObject(i).optInt("status");
				temp.brotitle = list.getJSONObject(i).optString("brotitle");		
				System.out.println("brotitle----------------------------------------->" + list.getJSONObject(i).optString("brotitle")); 
				broadcastList.add(temp);
			}
			// Passes the whole accumulated list, old pages included.
			adapter.setDataSource(broadcastList);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Short toast in the hosting activity, used for the server's "msg" text.
	 */
	public void showToast(String toastMsg) {
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	

}

/*
 * Lists the member's balance transactions and opens a detail screen for the tapped row. initData
 * starts one load with the member id, key and page number. On a 200 code, toNext turns each
 * element of the data array into an ItemBean, appends it to datails_list and binds a new
 * ListAdapter. The adapter draws rows from that same list, and the item click handler indexes it
 * by row position to pass the row's billid to DetailsDetails. ItemBean fields are reused under
 * their own names: title holds the reason, subTitle the date, name the billid and location the
 * serial number.
 */
package com.tallarel.holiday.my.balance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.tallarel.holiday.home.adapter.ItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 * 余额明细
 */
public class Detail extends BaseActivity {
	
	ImageButton detail_back;//返回
	ListView detail_list;
	ListAdapter adapter;
	private ProgressDialog dialog;
	/**
	 * Sent as the page parameter; this class does not change it from its default of 0.
	 */
	private int page;
	/**
	 * Shared by toNext, the adapter and the click handler; rows are only appended, so a row's
	 * position in the ListView equals its index here.
	 */
	List<ItemBean> datails_list=new ArrayList<ItemBean>();
	
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.detail);
		detail_list=(ListView) findViewById(R.id.detail_list);
		detail_back=(ImageButton) findViewById(R.id.detail_back);
	}

	@Override
	public void initData() {
		detail_back.setOnClickListener(this);
		Getdata();
		onItemListener();
	}
	
	/**
	 * 明细点击事件
	 */
	private void onItemListener() {
		// Registered once in initData; it reads datails_list at click time, so it sees rows that
		// were added after registration.
		detail_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				// arg2 is the clicked row's position, which maps straight into datails_list
				// because the adapter is built on that list; the bean's name field carries the
				// billid.
				intent.putExtra("billid", datails_list.get(arg2).name);
				System.out.println("发送的billid---------------------------->"+datails_list.get(arg2).name);
				intent.setClass(getApplicationContext(), DetailsDetails.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取服务器数据
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

		String url = "http://203.0.113.10/server//api/getConDeted.shtml";
		System.out.println(url);

		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();

		// key is derived from the member id through Md5.getMD5String, and member carries the plain
		// id.
		params.put("key", Md5.getMD5String(this.getID()));
		params.put("member", this.getID() + "");
		// page is sent as text, so the default value goes out as "0".
		params.put("page", page+"");
		System.out.println("上传的参数是---------->" + params.toString());

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				dialog.dismiss();

				// 客户端接受结果

				System.out.println("response -> " + response);

				try {
					// On 200 the server message is toasted first, then toNext adds the rows and
					// rebinds the list.
					if (200 == response.getInt("code")) {
						showToast(response.getString("msg"));
						toNext(response);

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

	private void toNext(JSONObject response) {
		ItemBean bean;
		try {
			JSONObject hotelDetailObj = new JSONObject(response.toString());
			JSONArray dataObj = hotelDetailObj.getJSONArray("data");
			// Each element is read with opt getters, so a missing key yields an empty string or 0
			// instead of an exception. An element that is not an object makes getJSONObject throw,
			// which stops the loop but keeps the rows already added.
			for (int i = 0; i < dataObj.length(); i++) {
				bean=new ItemBean();
				bean.price= dataObj.getJSONObject(i).optString("price");//钱
				bean.type= dataObj.getJSONObject(i).optInt("type");//类型
				bean.title=dataObj.getJSONObject(i).optString("reason");//原因
				bean.subTitle=dataObj.getJSONObject(i).optString("date");//时间
				bean.name=dataObj.getJSONObject(i).optString("billid");//详情id
				// The response key is spelled serialnumbe, and the lookup must use that exact
				// spelling.
				bean.location=dataObj.getJSONObject(i).optString("serialnumbe");//流水号
				datails_list.add(bean);
			}
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->"+e);
			e.printStackTrace();
		}
		// Runs even after a parse error, so any rows appended before the error are still
		// displayed.
		initDetailsList();
	}
	
	
	private void initDetailsList() {
		// A new adapter is built on every load instead of refreshing the old one; because it wraps
		// the same list object, it shows every row appended so far.
		adapter=new ListAdapter(getApplicationContext(), datails_list);
		detail_list.setAdapter(adapter);
	}
	/**
	 * 明细列表
	 */
	class ListAdapter extends BaseAdapter {
		List<ItemBean> list;
		LayoutInflater inflater;
		Context context;
		public ListAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			this.context=context;
			inflater = LayoutInflater.from(context);
		}
		/**
		 * Replaces the backing list and calls notifyDataSetInvalidated, so the ListView redraws
		 * from the new list.
		 */
		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			Object obj = null;
			// Out-of-range positions or a null list return null instead of throwing.
			if (list != null && position < list.size()) {
				obj = list.get(position);
			}
			return obj;
		}
		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they change if rows are inserted ahead of a row.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder = null;
			// A row view is inflated only when none is recycled, and its Holder1 is stored in the
			// tag, so reused rows skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.details_item, parent, false);
				holder = new Holder1();
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.details = (TextView) convertView.findViewById(R.id.datails_text);
				holder.imageView=(ImageView) convertView.findViewById(R.id.image_type);
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			if (position < list.size()) {
				holder.time.setText(list.get(position).subTitle);
				System.out.println("list.get(position).subTitle--------------------->"+list.get(position).subTitle);
				// The reason and amount are joined with no separator, so reason "Top-up" and price
				// "50.00" display as "Top-up50.00".
				holder.details.setText(list.get(position).title+list.get(position).price);
				// Type 1 shows the top-up icon and type 2 the withdrawal icon. Any other value
				// sets no background, so the image keeps whatever the recycled view last had.
				if(list.get(position).type==1){
					holder.imageView.setBackground(getResources().getDrawable(R.drawable.top_up));
				}else if(list.get(position).type==2){
					holder.imageView.setBackground(getResources().getDrawable(R.drawable.drawings));
				}
			}
				return convertView;
			}
	}
	 /**
	  * Caches the three views of one row so getView can fill a recycled row without looking them
	  * up again.
	  */
	 class Holder1 {
		 TextView time;//时间
		 TextView details;//详情
		 ImageView imageView;//类型
	    }
	/**
	 * 明细详情 
	 */
	private void GetdataDetails() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/server//api/getConDeted.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(this.getID()));
		params.put("member", this.getID() + "");
		params.put("page", page + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				System.out.println("response -> " + response);
				try {
					if (200 == response.getInt("code")) {
						showToast(response.getString("msg"));
						toNext(response);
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

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.detail_back://返回
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Shows the member's friends and opens a friend's UserPage on tap. Getdata posts the member id,
 * and parseJson appends one FriendBean per element of the data array to friendList. FriendAdapter
 * holds that same list and redraws on notifyDataSetChanged. The item click listener reads
 * friendList by the clicked position, so the list and the adapter must stay the same object for
 * positions to line up.
 */
package com.tallarel.holiday.my.setting;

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
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.message.FriendBean;
import com.tallarel.holiday.my.mypage.UserPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的好友
 */
public class MyFriend extends BaseActivity {

	ImageButton my_friend_back;
	ListView friend_list;
	FriendAdapter adapter;
	/**
	 * Shared with FriendAdapter by reference; only parseJson adds to it, from Volley's response
	 * delivered on the main thread.
	 */
	List<FriendBean> friendList = new ArrayList<FriendBean>();
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.my_friend);
		my_friend_back = (ImageButton) findViewById(R.id.my_friend_back);
		friend_list = (ListView) findViewById(R.id.friend_list);
		// The adapter is attached before any data exists, so the list starts empty and fills when
		// the reply is parsed.
		adapter = new FriendAdapter(this, friendList);
		friend_list.setAdapter(adapter);
	}

	@Override
	public void initData() {
		my_friend_back.setOnClickListener(this);
		friend_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The id string of the tapped friend is passed to UserPage under the userid key.
				intent.putExtra("userid", friendList.get(position).id);
				// The application context only names the target class; startActivity is still
				// called on this activity.
				intent.setClass(getApplicationContext(), UserPage.class);
				startActivity(intent);
			}
		});
		// Requested after the click listener is set, so rows respond to taps as soon as they
		// appear.
		Getdata();
	}

	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getMyFriends.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 is parsed; other codes toast msg and leave the list as
							// it was.
							if (200 == response.getInt("code")) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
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

	/**
	 * data is read as a JSON array of friend objects. A bad element ends the loop, but the friends
	 * added before it stay, and notifyDataSetChanged runs either way.
	 */
	private void parseJson(JSONObject response) {
		try {
			JSONArray jsonArray = response.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				FriendBean friendBean = new FriendBean();
				// Fields missing from an element fall back to optString's default instead of
				// throwing.
				friendBean.id = jsonArray.getJSONObject(i).optString("id");
				friendBean.name = jsonArray.getJSONObject(i).optString("name");
				friendBean.head = jsonArray.getJSONObject(i).optString("head");
				friendBean.phone = jsonArray.getJSONObject(i).optString("phone");
				friendList.add(friendBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Called after the catch so the rows added before any parse error are still shown.
		adapter.notifyDataSetChanged();
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		// Back is the only click handled here; row taps go through the list's item listener.
		case R.id.my_friend_back:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Row adapter over the friend list that inflates my_friend_item and loads each avatar through
	 * the VolleySingleton image loader.
	 */
	class FriendAdapter extends BaseAdapter {

		List<FriendBean> list;
		LayoutInflater inflater;
		ImageLoader mImageLoader;

		public FriendAdapter(Context context, List<FriendBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null && position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// New rows are inflated and tagged with a Holder, and recycled rows reuse it, so
			// findViewById runs once per row view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_friend_item, parent, false);
				holder = new Holder();
				holder.icon = (ImageView) convertView.findViewById(R.id.friend_icon);
				holder.name = (TextView) convertView.findViewById(R.id.friend_name);
				holder.phone = (TextView) convertView.findViewById(R.id.friend_phone);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The head path is appended to the file host and decoded at most 200 by 200.
			// default_image shows while loading and defeat on failure.
			mImageLoader.get("http://files.example/" + list.get(position).head,
					ImageLoader.getImageListener(holder.icon, R.drawable.default_image, R.drawable.defeat), 200, 200);
			holder.name.setText(list.get(position).name);
			holder.phone.setText(list.get(position).phone);
			return convertView;
		}
	}

	/**
	 * Declared on the activity rather than the adapter, it caches the avatar, name and phone views
	 * of one row.
	 */
	class Holder {
		ImageView icon;
		TextView name, phone;
	}
}

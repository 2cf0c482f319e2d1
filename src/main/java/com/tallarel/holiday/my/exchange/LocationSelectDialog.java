/*
 * Shows a dialog anchored to the bottom of the screen with three cascading lists for picking a
 * location one level at a time. selectLocation builds the dialog, wires the lists and loads level
 * 1. Each pick stores the item's code in Code, and getCityCodee then posts that code as the parent
 * for the next level. A successful reply goes to parseCity, which fills that level's list and
 * attaches a new adapter. A pick in list 3 closes the dialog, leaving Code, loation and address
 * for the caller to read.
 */
package com.tallarel.holiday.my.exchange;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.map.MapItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**地理位置选择器*/
public class LocationSelectDialog {
	/**
	 * Holds the chosen names joined without separators: level 1 sets it, level 2 rebuilds it from
	 * province, and level 3 appends to it.
	 */
	public String address = "";
	/**
	 * Level-1 name kept apart, so a second pick in list 2 rebuilds address from it instead of
	 * appending to the previous level-2 name.
	 */
	private String province = "";
	ListView location_list_1;
	ListView location_list_2;
	ListView location_list_3;
	onlyStringListAdapter cityAdapter_1;
	onlyStringListAdapter cityAdapter_2;
	onlyStringListAdapter cityAdapter_3;
	Activity activity;
	/**
	 * Code of the most recent pick, as a string. Each request sends it as the parent, so on a
	 * fresh instance the first list is fetched with "0".
	 */
	public String Code = "0";
	/**
	 * Backing lists for the three levels; each adapter holds the same list object, and parseCity
	 * appends to them.
	 */
	List<MapItemBean> cityList_1 = new ArrayList<MapItemBean>();
	List<MapItemBean> cityList_2 = new ArrayList<MapItemBean>();
	List<MapItemBean> cityList_3 = new ArrayList<MapItemBean>();
	LinearLayout location_list_layout_1;
	LinearLayout location_list_layout_2;
	LinearLayout location_list_layout_3;
	public Dialog dialog;
	/**
	 * Progress indicator shared by all requests; each call hands the current one to
	 * HelperUtils.showProgressDialog and keeps the one returned.
	 */
	private ProgressDialog dialog1;
	public String loation;
	/**
	 * Member id sent as "member", and MD5-hashed as "key", in every request.
	 */
	public String ID;

	public LocationSelectDialog(String iD, Activity activity) {
		ID = iD;
		this.activity = activity;
	}

	/**
	 * Builds and shows the dialog, wires the three lists, then loads level 1; from then on the
	 * click handlers drive the rest.
	 */
	public void selectLocation() {
		LinearLayout ll = (LinearLayout) LayoutInflater
				.from(activity).inflate(
						R.layout.location_select_dialog, null);
		dialog = new AlertDialog.Builder(activity)
				.create();
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// Content is set after show() because an AlertDialog installs its own layout when first
		// shown, which would replace a view set earlier.
		dialog.show();
		dialog.getWindow()
				.setContentView(ll);
		location_list_layout_1 = (LinearLayout) ll
				.findViewById(R.id.location_list_layout_1);
		location_list_layout_2 = (LinearLayout) ll
				.findViewById(R.id.location_list_layout_2);
		location_list_layout_3 = (LinearLayout) ll
				.findViewById(R.id.location_list_layout_3);
		location_list_1 = (ListView) ll.findViewById(R.id.location_list_1);
		location_list_2 = (ListView) ll.findViewById(R.id.location_list_2);
		location_list_3 = (ListView) ll.findViewById(R.id.location_list_3);
		Button button = (Button) ll.findViewById(R.id.button);
		button.setVisibility(View.GONE);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		location_list_1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The next level is cleared before fetching so its new items are not appended to
				// those of a previous parent; the request picks up the Code just set.
				Code = cityList_1.get(position).code + "";
				cityList_2.clear();

				loation = cityList_1.get(position).name;
				address = loation;
				province = loation;
				getCityCodee(2);
				location_list_2.setVisibility(View.VISIBLE);
			}
		});

		location_list_2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Code = cityList_2.get(position).code + "";
				loation = cityList_2.get(position).name;
				// Picking A, then B, then C leaves address as "ABC"; picking B and then D in list
				// 2 gives "AD", because address is rebuilt from province.
				address = province + loation;
				cityList_3.clear();
				location_list_3.setVisibility(View.VISIBLE);
				getCityCodee(3);
			}
		});

		location_list_3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Code = cityList_3.get(position).code + "";
				loation = cityList_3.get(position).name;
				// Level 3 ends the selection: its name is appended and the dialog closes, leaving
				// Code as the deepest code.
				address += loation;
				dialog.dismiss();
			}
		});

		// Initial load; it uses whatever Code holds, which is "0" unless a caller has changed it.
		getCityCodee(1);
	};

	/** 按级别请求城市列表, type:1-3 */
	private void getCityCodee(final int type) {
		dialog1 = HelperUtils.showProgressDialog(dialog1, activity,
				"请求数据中...");
		String url = "http://203.0.113.10/hendujia///api/getCityList.shtml";
		System.out.println(url);
		// A new Volley queue is created per call; the request runs off the UI thread and the
		// listeners below run back on it.
		RequestQueue mQueue2 = Volley.newRequestQueue(activity);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(ID));
		params.put("member", ID);
		params.put("code", "" + Code);

		System.out.println("getCityCodee__上传的参数是---------->"
				+ params.toString());
		Request<JSONObject> volleyRequest2 = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog1.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 is parsed; any other code shows the server's msg and
							// leaves the lists as they are.
							if (200 == response.getInt("code")) {
								parseCity(response, type);
							} else {
								String msg = response.getString("msg");
								showToast(msg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog1.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network failures only hide the progress and log; the next list stays
						// empty.
						dialog1.dismiss();
						System.out.println("error----------------------------------->"
								+ error);

					}
				}, params);
		mQueue2.add(volleyRequest2);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(activity, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Appends each data entry as a MapItemBean to the list for type, then shows that level's list
	 * and attaches a new adapter over it.
	 */
	private void parseCity(JSONObject response, int type) {
		try {
			JSONObject obj = new JSONObject(response.toString());
			JSONArray array = obj.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				MapItemBean bean = new MapItemBean();
				// The opt getters default a missing name to an empty string and a missing code to
				// 0 instead of throwing.
				bean.name = array.getJSONObject(i).optString("name");
				bean.code = array.getJSONObject(i).optInt("code");
				if (type == 1) {
					cityList_1.add(bean);
				} else if (type == 2) {
					cityList_2.add(bean);
				} else if (type == 3) {
					cityList_3.add(bean);
				}

			}

		} catch (JSONException e) {
			System.out.println("解析出错了----------------------------->" + e);
			e.printStackTrace();
		}
		// A type outside 1 to 3 adds nothing and attaches no adapter.
		if (type == 1) {
			location_list_1.setVisibility(View.VISIBLE);
			cityAdapter_1 = new onlyStringListAdapter(activity, cityList_1);
			location_list_1.setAdapter(cityAdapter_1);
		}
		if (type == 2) {
			location_list_2.setVisibility(View.VISIBLE);
			location_list_2.setVisibility(View.VISIBLE);
			cityAdapter_2 = new onlyStringListAdapter(activity, cityList_2);
			location_list_2.setAdapter(cityAdapter_2);
		}
		if (type == 3) {
			location_list_3.setVisibility(View.VISIBLE);
			location_list_3.setVisibility(View.VISIBLE);
			cityAdapter_3 = new onlyStringListAdapter(activity, cityList_3);
			location_list_3.setAdapter(cityAdapter_3);
		}
	}

	/** 这个是只有一个文本的地址选择框的适配器 */
	class onlyStringListAdapter extends BaseAdapter {
		List<MapItemBean> list;
		Context mContext;
		LayoutInflater inflater;

		public onlyStringListAdapter(Context mContext, List<MapItemBean> list) {
			this.list = list;
			this.mContext = mContext;
			this.inflater = LayoutInflater.from(mContext);
		}

		/**
		 * Swaps the list and invalidates the adapter so the ListView rebuilds its rows.
		 */
		public void setDataSource(List<MapItemBean> list) {
			this.list = list;
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, and getItem returns null past the end instead of
			// throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null || position >= list.size() ? null : list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Rows are recycled: a new view stores its Holder as the tag so later calls skip
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.only_one_text, parent,
						false);
				holder = new Holder();
				holder.city = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// The guard keeps a stale position from reading past the end of the list; in that case
			// the row keeps its old text.
			if (position < list.size()) {
				holder.city.setText(list.get(position).name);
			}
			return convertView;
		}

	}

	class Holder {
		TextView city;
	}
}

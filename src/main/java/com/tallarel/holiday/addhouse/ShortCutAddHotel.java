/*
 * Shows the houses of one project and lets the user pick one for quick check-in. On setup,
 * getMessage reads the "proID" extra and getData posts it with the member id, an MD5 key and the
 * page number. A code-200 reply goes to parsejson, which fills leaseList and the project fields
 * and then calls initDataa to fill the header and attach a ListAdapter. Tapping a row posts that
 * row's houseid through ShortcutAddHotel, and a code-200 reply opens Accomplish with the returned
 * "data" as "houseID". Both requests share the one ProgressDialog field, which every response and
 * error path dismisses.
 */
package com.tallarel.holiday.addhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.tallarel.holiday.image.operation.ListViewForScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShortCutAddHotel extends BaseActivity {

	ImageButton posthaste_lease_back;
	TextView lease_search_title;
	TextView lease_sarch_result_text;
	Button lease_search_house_type;
	Button lease_search_house_numner;
	ImageView lease_sarch_result_image;
	ListViewForScrollView lease_search_result_listview;
	Button price_sort;
	Button area_sort;
	Button credit_sort;

	private ProgressDialog dialog;

	ImageLoader mImageLoader;

	/**
	 * stime and etime start empty; in this class they are only printed.
	 */
	protected String stime = "";
	protected String etime = "";
	/**
	 * One list object is shared: parsejson appends to it, the adapter reads it by reference, and
	 * the item click indexes into it by position.
	 */
	List<HouseItemBean> leaseList = new ArrayList<HouseItemBean>();
	/**
	 * Always "1", so getData only ever asks for the first page.
	 */
	private String page = "1"; // 页码开始

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.lease_search_result);
		posthaste_lease_back = (ImageButton) findViewById(R.id.posthaste_lease_back);
		lease_search_title = (TextView) findViewById(R.id.lease_search_title);
		lease_sarch_result_text = (TextView) findViewById(R.id.lease_sarch_result_text);
		lease_search_house_type = (Button) findViewById(R.id.lease_search_house_type);
		lease_search_house_numner = (Button) findViewById(R.id.lease_search_house_numner);
		lease_sarch_result_image = (ImageView) findViewById(R.id.lease_sarch_result_image);
		lease_search_result_listview = (ListViewForScrollView) findViewById(R.id.lease_search_result_listview);
		price_sort = (Button) findViewById(R.id.price_sort);
		area_sort = (Button) findViewById(R.id.area_sort);
		credit_sort = (Button) findViewById(R.id.credit_sort);
	}

	@Override
	public void initData() {
		// The sort buttons are registered too, but onClickListener only acts on the back button;
		// their ids fall to the default case.
		price_sort.setOnClickListener(this);
		area_sort.setOnClickListener(this);
		posthaste_lease_back.setOnClickListener(this);
		credit_sort.setOnClickListener(this);

		// getMessage sets proid before getData reads it for the request parameters.
		getMessage();
		// The item listener can be set before data arrives because it only fires on rows that
		// already exist.
		ItemOnclickListener();
	}

	/**
	 * Builds a new adapter over leaseList, so the rows shown are whatever parsejson has appended.
	 */
	private void initHouseList() {
		adapter = new ListAdapter(this, leaseList);
		lease_search_result_listview.setAdapter(adapter);
	}

	private void initDataa() {
		// proname, prodec, protype, count and imgurl are set by parsejson just before this runs;
		// if the "info" parse failed they keep their earlier values.
		lease_search_title.setText(proname);
		lease_sarch_result_text.setText(prodec);

		System.out.println("图片的地址是------------------------->" + imgurl);

		mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();

		// 图片
		String url = "http://files.example/" + imgurl;
		// Volley's listener shows default_image while loading and defeat on failure, and the
		// bitmap is limited to 600x337.
		mImageLoader.get(url, ImageLoader.getImageListener(lease_sarch_result_image, R.drawable.default_image, R.drawable.defeat), 600, 337);

		lease_search_house_type.setText(protype);
		// count is the "total" string from the top level of the reply, so a total of "12" shows
		// 共12套房.
		lease_search_house_numner.setText("共" + count + "套房");

		initHouseList();
	}

	// 获取要发送到服务器的信息
	private void getMessage() {
		proid = getIntent().getStringExtra("proID");
		getData();
		System.out.println("收到的房源id------------------------->" + proid);
		System.out.println("etime ----------------------->>>>>>" + etime);
	}

	// 跳转
	private void ItemOnclickListener() {
		lease_search_result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// houseid is an int, so it is turned into text; the position matches leaseList
				// because the adapter wraps that same list.
				ShortcutAddHotel("" + leaseList.get(position).houseid);
			}
		});
	}

	private String proname;
	private String prodec;
	private String protype;
	private String count;
	private String imgurl;
	private String proid;
	/**
	 * 快速入住
	 */
	private void ShortcutAddHotel(final String houseid) {
		// The helper's return value is stored back into dialog so the callbacks below dismiss the
		// dialog that is on screen.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		/**
		 * 地址
		 */
		String url = "http://203.0.113.10/service//api/quickHouseHotel.shtml";
		System.out.println(url);
		/**
		 * 使用volley上传数据
		 */
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// The key is the MD5 of getID() and member is the plain id, sent as a pair.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				System.out.println("response -> " + response);
				try {
					// A missing "code" or "msg" throws JSONException, which is caught and only
					// closes the dialog.
					if (200 == response.getInt("code")) {
						Intent intent = new Intent();
						// optString gives "" when "data" is absent, so Accomplish still starts,
						// with an empty id.
						intent.putExtra("houseID", response.optString("data"));
						intent.setClass(ShortCutAddHotel.this, Accomplish.class);
						startActivity(intent);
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
				// Network failures only close the dialog; the user gets no message.
				dialog.dismiss();
			}
		}, params); // 请求的参数
		requestQueue.add(request);
	}

	ListAdapter adapter;

	/**
	 * 获取列表数据
	 */
	private void getData() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/service//api/getHtHouseList.shtml";
		System.out.println(url);
		/**
		 * 使用volley上传数据
		 */
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("proid", proid);
		params.put("page", page);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());
				try {
					dialog.dismiss();
					// Only a code-200 reply is parsed; any other code shows the server message and
					// the list stays empty.
					if (200 == response.getInt("code")) {
						parsejson(response);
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
		}, params); // 请求的参数
		requestQueue.add(request);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 解析列表数据
	 */
	private void parsejson(JSONObject response) {
		try {
			// A missing "data" object throws here and jumps to the outer catch, but initDataa
			// still runs afterwards.
			JSONObject jsonObject = new JSONObject(response.toString());
			// 获取data
			JSONObject data = jsonObject.getJSONObject("data");

			// The inner try means a broken "list" does not stop "info" from being read; rows
			// parsed before the failure stay in leaseList.
			try {
				// 获取看房列表
				JSONArray jsonArray;
				jsonArray = data.getJSONArray("list");
				for (int i = 0; i < jsonArray.length(); i++) {
					// 创建一个房源条目
					HouseItemBean bean = new HouseItemBean();
					// Missing int keys become 0 and missing string keys become "", so a row is
					// still added with blanks.
					bean.houseid = jsonArray.getJSONObject(i).optInt("houseid");
					bean.proname = jsonArray.getJSONObject(i).optString("hosename");
					bean.imgurl = jsonArray.getJSONObject(i).optString("imgurl");
					bean.bedroom = jsonArray.getJSONObject(i).optString("bedroom");
					bean.parlour = jsonArray.getJSONObject(i).optString("parlour");
					bean.toilet = jsonArray.getJSONObject(i).optString("toilet");
					bean.bed = jsonArray.getJSONObject(i).optInt("bed");
					bean.acreage = jsonArray.getJSONObject(i).optString("acreage");
					leaseList.add(bean);
				}
			} catch (Exception e) {
				System.out.println("解析出错--------------------->" + e);
			}
			count = jsonObject.optString("total");
			// 获取info
			JSONObject info = data.getJSONObject("info");
			protype = info.optString("protype"); // 套房类型
			imgurl = info.optString("imgurl"); // 图片连接
			prodec = info.optString("prodec"); // 公寓详情
			proname = info.optString("proname"); // 名称
		} catch (JSONException e) {
			System.out.println("解析出错--------------------->" + e);
			e.printStackTrace();
		}
		// Called after both catches, so the header and adapter are set up even when parsing failed
		// partway.
		initDataa();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.posthaste_lease_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * Holds the list by reference, so rows appended to leaseList show up after a data-set change;
	 * a null list counts as zero rows.
	 */
	class ListAdapter extends BaseAdapter {
		List<HouseItemBean> list;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		Context mContext;

		public ListAdapter(Context context, List<HouseItemBean> list) {
			this.list = list;
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}

		public void setDataSource(List<HouseItemBean> list) {
			this.list = list;
			// Invalidating, rather than only notifying a change, makes the list view drop its
			// current rows and rebuild.
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null list or a position past the end instead of throwing.
			return list != null && position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			// The row id is just its position; onItemClick uses position, not this id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			// Inflates and binds a holder only for a new row; recycled rows reuse the holder kept
			// in their tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.search_estate_page_item, parent, false);
				holder = new Holder1();
				holder.title = (TextView) convertView.findViewById(R.id.lease_search_item_title);
				holder.details = (TextView) convertView.findViewById(R.id.lease_search_item_subtitle);

				holder.imageView = (ImageView) convertView.findViewById(R.id.lease_search_item_iamge);
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			// The guard skips binding if the list shrank below the requested position.
			if (position < list.size()) {
				/**
				 * 图片加载线路
				 */
				String url = "http://files.example/" + list.get(position).imgurl;
				mImageLoader.get(url, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 600, 337);

				holder.title.setText(list.get(position).proname);
				// For bedroom "2", parlour "1", toilet "1", bed 3 and acreage "80" this shows
				// 2室1厅1卫, two tabs, 3张床, two tabs, 80㎡.
				holder.details.setText(list.get(position).bedroom + "室" + list.get(position).parlour + "厅" + list.get(position).toilet + "卫" + "\t\t" + list.get(position).bed
						+ "张床" + "\t\t" + list.get(position).acreage + "㎡");
				url = "http://files.example/" + list.get(position).imgurl;
				mImageLoader.get(url, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 600, 337);
			}
			return convertView;
		}
	}

	/**
	 * Caches the three views of one row so getView avoids findViewById calls on recycled rows.
	 */
	class Holder1 {
		TextView title;
		TextView details;
		ImageView imageView;
	}
}

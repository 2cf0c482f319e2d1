/*
 * Shows the houses offered for exchange under one project, whose id arrives as the "proid" intent
 * extra. getMessage posts a request to the server, and parsejson appends the returned houses to
 * leaseList and reads the project header fields. initDataa then fills the header and rebinds the
 * list. The sort buttons clear leaseList, rebind an empty adapter and fetch again with an ordering
 * key. Tapping a row opens ExchangeDetails. leaseList is the same list object the adapter reads,
 * so adding to it or clearing it changes what the list shows after the next rebind.
 */
package com.tallarel.holiday.exchange;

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
import com.tallarel.holiday.addhouse.HouseItemBean;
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

/**
 * 换租房源
 *
 */
public class ExchangeEstate extends BaseActivity {
	ImageButton posthaste_lease_back;
	TextView lease_search_title, lease_sarch_result_text;
	Button lease_search_house_type, lease_search_house_numner;
	ImageView lease_sarch_result_image;
	ListViewForScrollView lease_search_result_listview;
	protected String stime = "", etime = "";
	/**
	 * Shared with every ListAdapter built by initHouseList, so row positions in the view index
	 * straight into this list.
	 */
	List<HouseItemBean> leaseList = new ArrayList<HouseItemBean>();
	ListAdapter adapter;
	/**
	 * proid comes from the intent; the other five are overwritten from the response's data.info
	 * object and total field on each successful parse.
	 */
	private String proid, proname, prodec, imgurl, count, protype;
	private ProgressDialog dialog;
	ImageLoader mImageLoader;// 图片缓存
	/**
	 * Sent as the page parameter of every request.
	 */
	private int page = 1;
	Button price_sort, area_sort, credit_sort;
	/**
	 * Set by the sort buttons and sent only when getData is called with flag 2.
	 */
	private String orderBay;

	/**
	 * Binds every view field; initData and the request callbacks dereference these fields, so this
	 * must have run before them.
	 */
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
		price_sort.setOnClickListener(this);
		area_sort.setOnClickListener(this);
		posthaste_lease_back.setOnClickListener(this);
		credit_sort.setOnClickListener(this);
		// Starts the first, unordered request; its result arrives asynchronously, so the row click
		// listener is attached before any rows exist.
		getMessage();
		ItemOnclickListener();
	}

	/**
	 * Builds a fresh adapter over the same leaseList, which makes the list view redraw from the
	 * list's current contents.
	 */
	private void initHouseList() {
		adapter = new ListAdapter(ExchangeEstate.this, leaseList);
		lease_search_result_listview.setAdapter(adapter);
	}

	/**
	 * Runs after every parse, even a failed one, copying the header fields into the views. The
	 * project image is requested at 600×337 with a placeholder and a failure drawable. A count of
	 * "5" displays as 共5套房.
	 */
	private void initDataa() {
		lease_search_title.setText(proname);
		lease_sarch_result_text.setText(prodec);
		System.out.println("图片的地址是------------------------->" + imgurl);
		mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
		mImageLoader.get("http://files.example/" + imgurl, ImageLoader.getImageListener(lease_sarch_result_image, R.drawable.default_image,
				R.drawable.defeat), 600, 337);
		lease_search_house_type.setText(protype);
		lease_search_house_numner.setText("共" + count + "套房");
		initHouseList();
	}

	private void getMessage() {

		proid = getIntent().getStringExtra("proid");
		// Flag 1 leaves orderBay out of the request, so the server's default order applies.
		getData(1);
		System.out.println("收到的房源id------------------------->" + proid);
		System.out.println("etime ----------------------->>>>>>" + etime);
	}

	/**
	 * 子选项的点击事件，进入到子选项的详情页面
	 */
	private void ItemOnclickListener() {
		lease_search_result_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// position indexes leaseList directly, which holds because the adapter's items are
				// that same list. proid is a long and is turned into a String by the + "".
				intent.putExtra("houseID", leaseList.get(position).houseid);
				intent.putExtra("proid", leaseList.get(position).proid + "");
				System.out.println("发送的房源ID是---------------------------->" + leaseList.get(position).houseid);
				intent.setClass(ExchangeEstate.this, ExchangeDetails.class);
				startActivity(intent);

			}
		});
	}

	/**
	 * 向服务器获取数据
	 * 
	 * @param flag 为 2 时按 orderBay 排序
	 */
	private void getData(int flag) {
		// Posts member, an MD5 key of the member id, proID and page as form parameters through a
		// newly created request queue. A code of 200 hands the response to parsejson; any other
		// code toasts the server's msg. A network error or a missing code field only dismisses the
		// dialog.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getProExHouse.shtml";
		System.out.println(url);

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("proID", proid);
		params.put("page", page + "");
		if (flag == 2) {
			params.put("orderBay", orderBay);
		}

		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());
				try {
					// Dismissed before the code is checked so the dialog closes on success and on
					// a server-side error alike.
					dialog.dismiss();
					if (200 == response.getInt("code")) {
						parsejson(response);
					} else {
						showToast(response.getString("msg"));
					}
				} catch (JSONException ex) {
					ex.printStackTrace();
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

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 解析数据
	 */
	private void parsejson(JSONObject response) {
		try {
			// Missing data, list or info throws JSONException. Any houses added before the throw
			// stay in leaseList, and initDataa still runs with whatever header values were last
			// set.
			JSONObject jsonObject = new JSONObject(response.toString());
			JSONObject data = jsonObject.getJSONObject("data");
			JSONArray array = data.getJSONArray("list");
			for (int i = 0; i < array.length(); i++) {
				HouseItemBean bean = new HouseItemBean();
				// opt getters fall back to "" for strings and 0 for numbers when a key is absent,
				// so a sparse item still produces a row.
				bean.vm = array.getJSONObject(i).optString("acreage");
				bean.price = array.getJSONObject(i).optString("price");
				bean.houseid = array.getJSONObject(i).optInt("houseid");
				bean.proname = array.getJSONObject(i).optString("hosename");
				bean.user_ID = array.getJSONObject(i).optInt("userid");
				bean.proid = array.getJSONObject(i).optLong("proid");
				bean.imgurl = array.getJSONObject(i).optString("imgurl");
				bean.bedroom = array.getJSONObject(i).optString("bedroom");
				bean.parlour = array.getJSONObject(i).optString("parlour");
				bean.toilet = array.getJSONObject(i).optString("toilet");
				leaseList.add(bean);
			}
			// total is read from the top-level object, not from data.
			count = jsonObject.optString("total");
			JSONObject info = data.getJSONObject("info");
			protype = info.optString("protype");
			imgurl = info.optString("imgurl");
			prodec = info.optString("prodec");
			proname = info.optString("proname");

		} catch (JSONException e) {
			System.out.println("解析出错--------------------->" + e);
			e.printStackTrace();
		}
		initDataa();
	}

	/**
	 * Each sort case stores the server's ordering key and empties leaseList. It then rebinds so
	 * the old rows vanish while loading, and requests again with flag 2. Finally it highlights the
	 * chosen button in blue_deep and resets the other two to black_64. New results are appended to
	 * the now-empty list when the response is parsed.
	 */
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.posthaste_lease_back:
			finish();
			break;
		case R.id.price_sort:
			orderBay = "Price";
			leaseList.clear();
			initHouseList();
			getData(2);
			price_sort.setTextColor(getResources().getColor(R.color.blue_deep));
			area_sort.setTextColor(getResources().getColor(R.color.black_64));
			credit_sort.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.area_sort:
			orderBay = "Acreage";
			leaseList.clear();
			initHouseList();
			getData(2);
			price_sort.setTextColor(getResources().getColor(R.color.black_64));
			area_sort.setTextColor(getResources().getColor(R.color.blue_deep));
			credit_sort.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.credit_sort:
			orderBay = "Credit";
			leaseList.clear();
			initHouseList();
			getData(2);
			price_sort.setTextColor(getResources().getColor(R.color.black_64));
			area_sort.setTextColor(getResources().getColor(R.color.black_64));
			credit_sort.setTextColor(getResources().getColor(R.color.blue_deep));
			break;
		}

	}

	/**
	 * 自定义子选项填充适配器
	 */
	class ListAdapter extends BaseAdapter {

		List<HouseItemBean> list;
		Context mContext;
		LayoutInflater inflater;
		ImageLoader mImageLoader;

		public ListAdapter(Context context, List<HouseItemBean> list) {
			this.list = list;
			this.mContext = context;
			this.inflater = LayoutInflater.from(context);
			this.mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Swaps the backing list and invalidates the view, so the adapter stops reading leaseList.
		 */
		public void setDataSource(List<HouseItemBean> mEntries) {
			this.list = mEntries;
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as zero rows rather than throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a null list or a position past the end instead of throwing.
			return (list == null || position >= list.size()) ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a row only when there is no recycled view, caching its child views in a
			// Holder on the tag. The price field is hidden at inflation, so recycled rows keep it
			// hidden.
			final Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lease_search_list_item, parent, false);
				holder = new Holder();
				holder.title = (TextView) convertView.findViewById(R.id.lease_search_item_title);
				holder.details = (TextView) convertView.findViewById(R.id.lease_search_item_subtitle);
				holder.price = (TextView) convertView.findViewById(R.id.lease_search_item_price);
				holder.price.setVisibility(View.GONE);
				holder.imageView = (ImageView) convertView.findViewById(R.id.lease_search_item_iamge);
				holder.textView = (TextView) convertView.findViewById(R.id.lease_search_item_house_type);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Guards against a position beyond the list. The type label is hidden on every bind.
			if (position < list.size()) {
				holder.textView.setVisibility(View.GONE);
				mImageLoader.get("http://files.example/" + list.get(position).imgurl, ImageLoader.getImageListener(holder.imageView,
						R.drawable.default_image, R.drawable.defeat), 600, 337);
				holder.title.setText(list.get(position).proname);
				// Bedroom "3", parlour "2" and toilet "1" give "3室2厅1卫". Four tabs and the area
				// follow, so acreage "120" shows as "120㎡".
				final String room = list.get(position).bedroom + "室" + list.get(position).parlour + "厅" + list.get(position).toilet + "卫";
				holder.details.setText(room + "\t\t\t\t" + list.get(position).vm + "㎡");
				mImageLoader.get("http://files.example/" + list.get(position).imgurl, ImageLoader.getImageListener(holder.imageView,
						R.drawable.default_image, R.drawable.defeat), 600, 337);
			}
			return convertView;

		}
	}

	/**
	 * Caches one row's child views so getView can rebind a recycled row without searching for them
	 * again.
	 */
	class Holder {
		TextView title;
		TextView details;
		TextView price;
		ImageView imageView;
		TextView textView;

	}
}

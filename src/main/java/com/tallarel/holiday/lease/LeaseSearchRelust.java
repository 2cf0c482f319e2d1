/*
 * Shows the lease listings of one estate project, whose ID comes from the "estateID" extra of the
 * launching intent. getData posts that ID, the member ID and its MD5 key to the server through
 * Volley. On a 200 reply, parsejson appends each listed house to leaseList and stores the project
 * info. initDataa then fills the header views and attaches a ListAdapter over that same list. The
 * sort buttons clear leaseList, set orderBay and request again, and tapping a row opens
 * LeaseDetails with that house's ID.
 */
package com.tallarel.holiday.lease;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
 * Screen setup is split in two: initView binds the views, then initData wires the listeners and
 * starts loading, and that order is needed because initData uses the bound views.
 */
public class LeaseSearchRelust extends BaseActivity {
	
	ImageButton posthaste_lease_back;
	TextView lease_search_title;
	TextView lease_sarch_result_text;
	Button lease_search_house_type;
	Button lease_search_house_numner;
	ImageView lease_sarch_result_image;
	ListViewForScrollView lease_search_result_listview;
	/**
	 * These five fields start empty and are filled by parsejson from the response's "info" object
	 * and its "count" field, then shown by initDataa.
	 */
	private String proname; // 项目名称
	private String prodec; // 项目描述
	private String imgurl; // 项目图片地址
	private String protype;// 项目类型
	private String count;// 房套数
	
	ImageLoader mImageLoader;
	ListAdapter adapter;
	
	private ProgressDialog dialog;
	/**
	 * Both start as empty strings and are sent as "stime" and "etime" with every request.
	 */
	protected String stime = "";
	protected String etime = "";
	private String proid;

	Button price_sort;
	Button area_sort;
	Button credit_sort;
	/**
	 * Set to "Price", "Acreage" or "Credit" by the sort buttons, and sent only when getData is
	 * called with type 2.
	 */
	private String orderBay;// 排序方式

	
	/**
	 * The adapter holds this same list object, so appending here and notifying the adapter is how
	 * rows change on screen.
	 */
	List<HouseItemBean> leaseList = new ArrayList<HouseItemBean>();
	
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
		// The activity itself is the click listener for the back and sort buttons, and
		// onClickListener below switches on their view ids.
		price_sort.setOnClickListener(this);
		area_sort.setOnClickListener(this);
		posthaste_lease_back.setOnClickListener(this);
		credit_sort.setOnClickListener(this);
		// The first request is unsorted; the row click handler does not depend on data, so it can
		// be set after the request starts.
		getMessage();
		ItemOnclickListener();
	}
	
	

	

	/**
	 * Runs after every response, so each reply builds a new adapter over the shared leaseList.
	 */
	private void initHouseList() {
		
		adapter = new ListAdapter(this, leaseList);
		lease_search_result_listview.setAdapter(adapter);
		
		
	}
	
	
	//服务器返回来的数据
	private void initDataa() {
		
		lease_search_title.setText(proname);
		lease_sarch_result_text.setText(prodec);
		
		System.out.println("图片的地址是------------------------->"+imgurl);
		mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
		// The image loads asynchronously, showing default_image while it loads and defeat on
		// failure, at most 600 by 337 pixels.
		mImageLoader.get("http://files.example/" + imgurl,
				ImageLoader.getImageListener(lease_sarch_result_image, R.drawable.default_image, R.drawable.defeat),600,337);
	
		
		
		
		lease_search_house_type.setText(protype);
		// For example, a count of "12" is shown as 共12套房.
		lease_search_house_numner.setText("共"+count+"套房");
		initHouseList();
		
	}

	private void getMessage() {
		proid = getIntent().getStringExtra("estateID");
		getData(1);
		System.out.println("收到的房源id------------------------->"+proid);
		System.out.println("etime ----------------------->>>>>>"+etime);
	}

	private void ItemOnclickListener() {
		lease_search_result_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The adapter shows leaseList in order, so the clicked position is also the index
				// into leaseList.
				intent.putExtra("houseID", leaseList.get(position).houseid);
				intent.setClass(LeaseSearchRelust.this, LeaseDetails.class);
				
				startActivity(intent);
			}
		});
	}

	// 发送数据到服务器
		private void getData(final int type) {

			dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
			String request_url = "http://203.0.113.10/app///api/getProHouse.shtml";
			System.out.println(request_url);
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			Map<String, String> params = new HashMap<String, String>();

			// The key is the MD5 hash of the member ID, and the raw ID is sent beside it as
			// "member".
			params.put("key", Md5.getMD5String(getID()));
			params.put("member", "" + getID());
			params.put("proid", proid);
			if(type==2){
				params.put("orderBay", orderBay);
			}
			params.put("stime", stime);
			params.put("etime", etime);
			System.out.println("上传的参数是---------->"+params.toString());
			Request<JSONObject> request = new NormalPostRequest(request_url,
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							System.out.println("response -> " + response.toString());
							int code;
							try {
								dialog.dismiss();
								code = response.getInt("code");
								// Only code 200 is parsed; any other code shows the server's "msg"
								// text as a toast, and the progress dialog is dismissed before
								// either branch.
								if (200 == code) {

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
							System.out.println("error____------------------------------------>"+error);
							// On a network error only the dialog is closed, so after a sort click
							// the list stays empty.
							dialog.dismiss();
						}
					}, params);

			requestQueue.add(request);

		}
		
		public void showToast(String toastMsg) {

			Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();

		}

		private void parsejson(JSONObject response) {
			try {
				// The response is copied into a new JSONObject before reading "data", its "list"
				// array and its "info" object.
				JSONObject j = new JSONObject(response.toString());
				JSONObject data = j.getJSONObject("data");
				JSONArray jsonArray = data.getJSONArray("list");
				
				for (int i = 0; i < jsonArray.length(); i++) {
					HouseItemBean bean = new HouseItemBean();
					// The opt getters never throw: a missing string field becomes an empty string
					// and a missing number becomes 0.
					bean.vm = jsonArray.getJSONObject(i).optString("vm");//大小
					bean.price = jsonArray.getJSONObject(i).optString("price");//价格
					bean.houseid = jsonArray.getJSONObject(i).optInt("houseid");//房屋ID
					bean.proname = jsonArray.getJSONObject(i).optString("hosename");//户型名
					bean.user_ID = jsonArray.getJSONObject(i).optInt("userid");//用户ID
					bean.proid = jsonArray.getJSONObject(i).optLong("proid");//项目ID
					bean.imgurl = jsonArray.getJSONObject(i).optString("imgurl");//图片地址

					
					// Beans are appended, not replaced, so rows from earlier responses stay unless
					// a sort click cleared the list first.
					leaseList.add(bean);
				}
				
				
				count = data.optString("count");
				
				JSONObject info = data.getJSONObject("info");
				protype = info.optString("protype");
				imgurl = info.optString("imgurl");
				prodec = info.optString("prodec");
				proname = info.optString("proname");
				
			} catch (JSONException e) {
				System.out.println("解析出错--------------------->"+e);
				e.printStackTrace();
				
			}
			// This call sits outside the try, so the screen is refreshed even when parsing stops
			// partway.
			initDataa();
		}
	
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.posthaste_lease_back:
			finish();
			break;
		case R.id.price_sort:
			orderBay = "Price";
			// Clearing and notifying before the request blanks the old rows while waiting, and the
			// null check covers a click that comes before the first response has created the
			// adapter.
			leaseList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getData(2);
			// The chosen sort button turns blue_deep and the other two are reset to black_64.
			price_sort.setTextColor(getResources().getColor(R.color.blue_deep)); 
			area_sort.setTextColor(getResources().getColor(R.color.black_64)); 
			credit_sort.setTextColor(getResources().getColor(R.color.black_64)); 
			break;
		case R.id.area_sort:
			orderBay = "Acreage";
			leaseList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getData(2);
			
			price_sort.setTextColor(getResources().getColor(R.color.black_64)); 
			area_sort.setTextColor(getResources().getColor(R.color.blue_deep)); 
			credit_sort.setTextColor(getResources().getColor(R.color.black_64)); 
			
			break;
		case R.id.credit_sort:
			orderBay = "Credit";
			leaseList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			getData(2);
			price_sort.setTextColor(getResources().getColor(R.color.black_64)); 
			area_sort.setTextColor(getResources().getColor(R.color.black_64)); 
			credit_sort.setTextColor(getResources().getColor(R.color.blue_deep)); 
			break;
		default:
			break;
		}
	}
	
	/**
	 * Shows HouseItemBean rows with cached views, and its images come from the shared Volley image
	 * loader.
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
			mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Replaces the held list reference, after which the adapter no longer follows changes to
		 * leaseList.
		 */
		public void setDataSource(List<HouseItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty rather than throwing.
			return null == list ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			// An index at or past the end returns null instead of throwing.
			return null != list && i < list.size() ? list.get(i) : null;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// Recycled rows reuse the Holder1 stored in their tag, so findViewById runs only when
			// a row view is first inflated.
			Holder1 holder = null;

			if (null == view) {
				view = inflater.inflate(R.layout.lease_search_list_item, viewGroup, false);

				holder = new Holder1();
				holder.title = (TextView) view.findViewById(R.id.lease_search_item_title);
				holder.details = (TextView) view.findViewById(R.id.lease_search_item_subtitle);
				holder.price = (TextView) view.findViewById(R.id.lease_search_item_price);
				holder.imageView = (ImageView) view.findViewById(R.id.lease_search_item_iamge);
				holder.textView = (TextView) view.findViewById(R.id.lease_search_item_house_type);
				view.setTag(holder);

			}
			// 对于每个子项进行重新设置
			else {
				holder = (Holder1) view.getTag();
			}
			// Rows whose index is past the list end are returned unchanged, without being filled.
			if (i < list.size()) {
				// The house-type label is hidden on every row.
				holder.textView.setVisibility(View.GONE);
				// 在后台更新图片
				mImageLoader.get("http://files.example/" + list.get(i).imgurl,
						ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat),600,337);
				holder.title.setText(list.get(i).proname);
				// The price gets a leading ¥ and the size a trailing ㎡, so vm "85" and price
				// "3000" show as 85㎡ and ¥3000.
				holder.price.setText("¥"+list.get(i).price);
				holder.details.setText(list.get(i).vm+"㎡");

				mImageLoader.get("http://files.example/" + list.get(i).imgurl,
						ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat),600,337);

			}
			return view;
		}

	}

	/**
	 * Cache of one row's child views, stored in the row's tag by getView.
	 */
	class Holder1 {
		TextView title;
		TextView details;
		TextView price;
		ImageView imageView;
		TextView textView;
	}




}

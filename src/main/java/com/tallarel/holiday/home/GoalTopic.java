/*
 * Shows one holiday topic and the houses in it. initData reads the topic id from the "id" extra
 * and requests page 1 from the server. parseJson then fills the name, the HTML body and the
 * picture, and appends each house to goalList. goalList is the one list shared by parseJson, which
 * appends to it, ListAdapter, which reads it, and the click listener, which indexes it by
 * position. Tapping a house opens LeaseDetails with its houseid. Share sends the topic title, the
 * HTML body and a snapshot of the picture to ShareUtil.
 */
package com.tallarel.holiday.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import com.tallarel.holiday.lease.LeaseDetails;
import com.tallarel.holiday.util.ShareUtil;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * 度假专题页面
 */
public class GoalTopic extends BaseActivity {

	ImageButton back,goal_topic_share;
	TextView goal_name;
	WebView goal_details;
	ImageView goal_image;
	ListViewForScrollView goal_page_listview;
	/**
	 * Filled only by parseJson, which appends and never clears, so each successful reply adds to
	 * what is already there.
	 */
	List<HouseItemBean> goalList = new ArrayList<HouseItemBean>();
	ListAdapter adapter;
	ListViewForScrollView list;
	/**
	 * Sent as the page parameter; nothing shown here changes it from "1".
	 */
	private String page = "1";//请求页数
	private ProgressDialog dialog;
	/**
	 * Null when the intent has no "id" extra; the request then sends the text "null".
	 */
	private String goalID;
	private String details;
	private String title;
	private String imgurl;
	private String name;
	private String tourid;

	@Override
    public void initView(Bundle savedInstanceState) {
        setContentView(R.layout.goal_topic);
        back = (ImageButton) findViewById(R.id.goal_topic_back);
        goal_topic_share = (ImageButton) findViewById(R.id.goal_topic_share);
        goal_name = (TextView) findViewById(R.id.goal_name);
        goal_image = (ImageView) findViewById(R.id.goal_image);
        goal_details = (WebView) findViewById(R.id.goal_details);
        goal_page_listview = (ListViewForScrollView) findViewById(R.id.goal_page_listview);
    }

    @Override
    public void initData() {
        back.setOnClickListener(this);
        goal_topic_share.setOnClickListener(this);
        getMessage();
        // The listener is set before any data arrives; rows, and so clicks, exist only after
        // initHouseList sets the adapter.
        ItemOnclickListener();
    }
    
    /**
     * 初始化listview数据
     */
    private void initHouseList() {
		// A new adapter is built on every parse and wraps goalList itself, so the rows always
		// follow the shared list.
		adapter = new ListAdapter(GoalTopic.this, goalList);
		goal_page_listview.setAdapter(adapter);
	}
    
    /**
     * listview点击事件
     */
	private void ItemOnclickListener() {
    	goal_page_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position,
    				long id) {
    			Intent intent = new Intent();
    			// The position indexes goalList directly, which holds because the adapter shows
    			// goalList in the same order.
    			intent.putExtra("houseID",goalList.get(position).houseid);
    			intent.setClass(GoalTopic.this, LeaseDetails.class);
    			startActivity(intent);
    		}
    	});
    }
    
	/**
	 * 获取传来的专题id
	 */
	private void getMessage() {
		goalID= this.getIntent().getStringExtra("id");
		System.out.println("name---------------name"+name);
		Getdata();
	}
	
	/**
	 *  请求数据
	 */
	private void Getdata() {
		// The returned dialog is stored so that both listeners dismiss the same one.
		dialog = HelperUtils.showProgressDialog(
				dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getTourInFo.shtml";
		System.out.println(url);
		// Each call builds a new Volley queue rather than using the shared singleton.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		// String concatenation turns a null goalID into "null".
		params.put("tourid",goalID+"");
		params.put("page", page+"");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 is parsed; any other code shows the server's msg, and
							// a missing "code" is caught below.
							if (200 ==response.getInt("code")) {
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
						// A network error only closes the dialog, with no message, and leaves the
						// list unset.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	/**
	 * 解析json数据
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void parseJson(JSONObject response) {
		try {
			JSONObject json = new JSONObject(response.toString());
			JSONObject data = json.getJSONObject("data");
			// The inner catch lets a missing or broken houselist skip the houses only; houses read
			// before the failure stay in goalList and the topic info still loads.
			try {
				JSONArray houselist = data.getJSONArray("houselist");
				for (int i = 0; i < houselist.length(); i++) {
					HouseItemBean bean = new HouseItemBean();
					// optString and optInt give "" or 0 for missing keys instead of throwing, so
					// an incomplete house still gets a row.
					bean.estateID =  houselist.getJSONObject(i).optString("proid");
					bean.houseid = houselist.getJSONObject(i).optInt("houseid");
					bean.hosename = houselist.getJSONObject(i).optString("hosename");
					bean.imgurl = houselist.getJSONObject(i).optString("imgurl");
					bean.count = houselist.getJSONObject(i).optInt("count");
					bean.distance =houselist.getJSONObject(i).optString("distance");
					
					bean.bedroom = houselist.getJSONObject(i).optString("bedroom");
					bean.parlour = houselist.getJSONObject(i).optString("parlour");
					bean.toilet = houselist.getJSONObject(i).optString("toilet");
					bean.bed = houselist.getJSONObject(i).optInt("bed");
					bean.acreage = houselist.getJSONObject(i).optString("acreage");
					goalList.add(bean);
				}
			} catch (Exception e) {
				System.out.println("房源信息出错了额 ---------------------------->" + e);
			}
			// A missing info object throws to the outer catch, which skips the name, the body and
			// the picture.
			JSONObject info = data.getJSONObject("info");
			tourid = info.optString("tourid");
			title = info.optString("title");
			Log.e("title--------------------------------------------->"+title);
			imgurl = info.optString("tourimg");
			name = info.optString("name");
			details = info.optString("content");
			
			goal_name.setText(name);
			// The HTML body is rendered from the string, not fetched, and is decoded as UTF-8.
			goal_details.loadDataWithBaseURL(null, details, "text/html", "utf-8", null);
			goal_details.getSettings().setJavaScriptEnabled(true);
			goal_details.setWebChromeClient(new WebChromeClient());
			ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(this.getApplicationContext()).getImageLoader();
			// The picture is bounded to 600 by 337, with default_image while loading and defeat on
			// failure.
			mImageLoader.get("http://file.holiday-media.example/"+imgurl, ImageLoader.getImageListener(goal_image, R.drawable.default_image, R.drawable.defeat), 600, 337);
			} catch (JSONException e) {
				System.out.println("解析出错了额 ---------------------------->" + e);
				e.printStackTrace();		
			}
		// Runs even after a parse error, so the list shows whatever goalList holds, possibly
		// nothing.
		initHouseList();
	}

	public void showToast(String toastMsg) {
		Toast.makeText(GoalTopic.this, toastMsg,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.goal_topic_back:
			finish();
			break;
		case R.id.goal_topic_share:
			// 把截图转化成位图
			goal_image.setDrawingCacheEnabled(true);
			// Snapshots whatever the topic picture view shows at that moment, which may still be
			// the placeholder.
			Bitmap bitmap = Bitmap.createBitmap(goal_image.getDrawingCache());
			//实例化ShareUtil对象，传入当前activity
			ShareUtil shareUtil = new ShareUtil(this, GoalTopic.this, title, details,"http://www.holiday-media.example/",bitmap);
			shareUtil.showShare();
			break;
		default:
			break;
		}
	}

	/**
	 * Caches the child views of one house row so ListAdapter can refill a reused row without new
	 * lookups.
	 */
	class Holder1 {
		TextView title;
		TextView subtitle;
		TextView number;
		ImageView imageView;
	}

	/**
	 * Adapts the list handed to it, which is goalList itself when built by initHouseList, to
	 * goal_page_item rows.
	 */
	class ListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		List<HouseItemBean> list;
		ImageLoader mImageLoader;

		public ListAdapter(Context c, List<HouseItemBean> ob) {
			this.list = ob;
			this.mContext = c;
			this.inflater = LayoutInflater.from(mContext);
			mImageLoader = VolleySingleton
					.getVolleySingleton(mContext.getApplicationContext())
					.getImageLoader();
		}

		public void setDataSource(List<HouseItemBean> ob) {
			this.list = ob;
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Positions past the end give null instead of throwing.
			return list == null || position >= list.size() ? null : list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position itself.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.goal_page_item, parent,
						false);
				holder = new Holder1();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.goal_page_item_iamge);
				holder.title = (TextView) convertView
						.findViewById(R.id.goal_page_item_title);
				holder.subtitle = (TextView) convertView
						.findViewById(R.id.goal_page_item_subtitle);
				holder.number = (TextView) convertView
						.findViewById(R.id.goal_house_number);
				// Keeping the holder as the tag lets a reused view skip the lookups above.
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			if (position < list.size()) {
				System.out.println("ddddddddddddddddddddddd---------------->http://file.holiday-media.example/"+list.get(position).imgurl);
				// The picture is bounded to 600 by 337, with the same placeholder and failure
				// images as the header.
				mImageLoader.get("http://file.holiday-media.example/"+list.get(position).imgurl,
						ImageLoader.getImageListener(holder.imageView,
								R.drawable.default_image, R.drawable.defeat), 600,
						337);
				holder.title.setText(list.get(position).hosename);
				// The subtitle joins the bedroom, parlour and toilet counts with their units, so
				// 3, 2 and 1 show as "3室2厅1卫".
				holder.subtitle.setText(list.get(position).bedroom+"室"+list.get(position).parlour+"厅"+list.get(position).toilet+"卫");
				// The count gets the 套 suffix, so 5 shows as "5套".
				holder.number.setText(list.get(position).count+"套");
			}
			return convertView;
		}
	}
}

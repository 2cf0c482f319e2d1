/*
 * Shows one seasonal topic page. The season id from the launching intent is posted to the server
 * together with the member id and its MD5 digest, and a successful reply's data object fills the
 * cover image, the title and an HTML body. Control runs initData → getMessage → Getdata, then
 * asynchronously onResponse → parseJson → initSeasonGrid, with the fields name, title, imgUrl and
 * web_content carrying the reply from one step to the next. A progress dialog stays up from the
 * request until a response or an error arrives. The share button copies the loaded cover image and
 * passes it to ShareUtil with the name and title.
 */
package com.tallarel.holiday.home;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.CycleImageView;
import com.tallarel.holiday.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;


public class SeasonTopic extends BaseActivity {

	ImageButton back;
	ImageButton season_topic_share;
	TextView season_topic_title;
	
	ImageView goal_page_cover;
	WebView content_web;
	
	private ProgressDialog dialog;
	
	List<ItemBean> seasonList = new ArrayList<ItemBean>();
	private String seasonID;
	private String name;
	private String title;
	private String imgUrl;
	private String web_content;
	/**
	 * Sent as the page parameter; nothing in the class changes it from 1.
	 */
	private String page="1";
	
	@Override
	public void initView(Bundle savedInstanceState) {

		setContentView(R.layout.season_topic);
		back = (ImageButton) findViewById(R.id.season_topic_back);
		season_topic_share = (ImageButton) findViewById(R.id.season_topic_share);
		season_topic_title = (TextView) findViewById(R.id.season_topic_title);
		goal_page_cover = (ImageView) findViewById(R.id.goal_page_cover);
		content_web = (WebView) findViewById(R.id.content_web);
	}

	@Override
	public void initData() {

		// The activity itself is the listener for both buttons; onClickListener below tells them
		// apart by view id.
		back.setOnClickListener(this);
		season_topic_share.setOnClickListener(this);
		
		getMessage();
	}

	
	private void getMessage(){
		
		// If the intent has no "id" extra, seasonID stays null and is sent as the text "null",
		// because string concatenation turns null into that word.
		seasonID = getIntent().getStringExtra("id");
		Getdata(); 
		
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initSeasonGrid() {

		ImageLoader mImageLoader;
		mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
		// The cover URL is the file host followed by the relative seasonimg path; the listener
		// shows default_image while loading and defeat on failure.
		mImageLoader.get("http://file.holidaypay.example/" + imgUrl, ImageLoader.getImageListener(goal_page_cover,
				 R.drawable.default_image,R.drawable.defeat));
		
		season_topic_title.setText(title);
		
		// The content field is raw HTML taken from the reply and rendered directly, with no base
		// URL for relative links.
		content_web.loadDataWithBaseURL(null, web_content, "text/html", "utf-8", null);
		
		
		
		System.out.println("网页内容----------------------------->" + web_content);
		
		content_web.getSettings().setJavaScriptEnabled(true);
		
		content_web.getSettings().setJavaScriptEnabled(true);

		content_web.setVisibility(View.VISIBLE);

		content_web.getSettings().setUseWideViewPort(true);

		content_web.getSettings().setJavaScriptEnabled(true);
		content_web.setWebChromeClient(new WebChromeClient());

		content_web.setWebChromeClient(new WebChromeClient());
		
		
		
		
		
		
	}
	
	

	class ItemOnClick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

		}

	}

	/**
	 * Adapter for house rows. A null list reports zero rows, and setDataSource swaps the list and
	 * tells the attached view that the old data is no longer valid.
	 */
	class ListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context mContext;
		List<HouseItemBean> list;
		ImageLoader mImageLoader;

		public ListAdapter(Context context, List<HouseItemBean> list) {
			this.list = list;
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		public void setDataSource(
				List<HouseItemBean> list) {
			this.list = list;
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return (list == null) ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return (list == null || position >= list.size()) ? null : list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled. A new view is inflated and its children are cached once in a
			// Holder1 stored as the tag; later reuses read the holder from the tag instead of
			// searching the views again.
			Holder1 vh;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lease_page_item,
						parent, false);
				vh = new Holder1();
				vh.name = (TextView) convertView
						.findViewById(R.id.lease_house_name);
				vh.distance = (TextView) convertView
						.findViewById(R.id.house_lease_type);
				vh.price = (TextView) convertView
						.findViewById(R.id.lease_house_number);
				vh.number = (TextView) convertView
						.findViewById(R.id.validity_time);

                vh.imageView = (CycleImageView) convertView.findViewById(R.id.lease_house_image);

				convertView.setTag(vh);
			} else {
				vh = (Holder1) convertView.getTag();
			}
			// Guards against a position beyond the current list, which leaves the recycled row
			// showing its old contents.
			if (position < list.size()) {

				// The image is decoded to at most 600×337 pixels before it is set on the row.
				mImageLoader.get("http://file.holidaypay.example/"
                        + list.get(position).imgurl, ImageLoader.getImageListener(vh.imageView,
                        R.drawable.default_image, R.drawable.defeat), 600, 337);
				vh.name.setText(list.get(position).proname);
				// Price gets the per-day suffix 天 and count gets the unit suffix 套.
				vh.price.setText(list.get(position).price + "/天");
				vh.distance.setText(list.get(position).distance);
				vh.number.setText(list.get(position).count + "套");

			}
			return convertView;
		}

	}

    /**
     * View holder for ListAdapter rows; each field matches an id looked up in getView.
     */
    class Holder1 {

        CycleImageView imageView;
        TextView name;
        TextView price;
        TextView distance;
        TextView number;
    }




	/**
	 * Posts the member id, its MD5 digest as key, the season id and the page number on a new
	 * Volley queue created for this call; Volley delivers the listeners' callbacks on the main
	 * thread.
	 */
	private void Getdata() {
		// Kept in a field so that the response and error callbacks can dismiss it.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

		String url = "http://203.0.113.10/holidayapp//api/getSeasoninFo.shtml";

		System.out.println(url);

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("seasonid", seasonID + "");
		params.put("page", page + "");
		
		System.out.println("上传的参数是---------->" + params.toString());

		NormalPostRequest request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						
						dialog.dismiss();
						
						System.out.println("response -> " + response);
                        try {
	                        // Only code 200 proceeds to parsing, and any other code shows the
	                        // server's msg. A missing code or msg throws JSONException, which is
	                        // caught here and dismisses the dialog.
	                        if (200 == response.getInt("code")) {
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
						// On a network failure only the dialog closes; no message is shown and the
						// page keeps its empty views.
						dialog.dismiss();
                    }
				}, params);
		requestQueue.add(request);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}


	private void parseJson(JSONObject response) {
		try {

			// Missing fields inside data come back as empty strings from optString, while a
			// missing data object throws.
			JSONObject jsonobj = new JSONObject(response.toString());
			JSONObject jsonobj2 = jsonobj.getJSONObject("data");

			name=jsonobj2.optString("name");
			title=jsonobj2.optString("title");
			imgUrl=jsonobj2.optString("seasonimg");
			web_content=jsonobj2.optString("content");
			
			
			
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}

		// Runs even after a JSONException, so the views are filled with whatever fields were set
		// before the failure, or with null if data was missing.
		initSeasonGrid();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.season_topic_back:
			finish();
			break;

		case R.id.season_topic_share:
			System.out.println("点击了分享!!");
			
			// Enables the cover view's drawing cache and copies it into a Bitmap, which ShareUtil
			// receives with the name, the title and the site link.
			goal_page_cover.setDrawingCacheEnabled(true);;
		    Bitmap bitmap = Bitmap.createBitmap(goal_page_cover.getDrawingCache()); 
		    ShareUtil shareUtil=new ShareUtil(this, this, name, title, "http://www.holidaypay.example/", bitmap);
		    shareUtil.showShare();
			break;

		}

	}

}

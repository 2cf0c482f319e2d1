/*
 * Shows the signed-in member's promise cards as a list fetched from the server. initView binds the
 * views, then initData wires the clicks and starts Getdata. Getdata posts the member id with its
 * MD5 key, and on code 200 parseJson turns each "data" entry into an ItemBean in the shared list.
 * initCommitmentList then hands that list to ListAdapter, which draws each row, loads its image
 * and works out the days left to expiry.
 */
package com.tallarel.holiday.my.mypage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommitmentPage extends BaseActivity{
	Button setting_commitment;
	ListViewForScrollView commitment_listview;
	ImageButton commitent_back;
	ListAdapter adapter;
	/**
	 * One list is shared by reference with the adapter, and parseJson appends to it.
	 */
	List<ItemBean> list=new ArrayList<ItemBean>();

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.commitment_page);
		setting_commitment=(Button) findViewById(R.id.setting_commitment);
		commitent_back=(ImageButton) findViewById(R.id.commitent_back);
		commitment_listview=(ListViewForScrollView) findViewById(R.id.commitment_listview);
		
	}

	/**
	 * Runs after initView, because it registers listeners on the views that initView looked up.
	 */
	@Override
	public void initData() {
		commitent_back.setOnClickListener(this);
		setting_commitment.setOnClickListener(this);
		Getdata();
	}

	/**
	 * Sends member and key, where key is the MD5 of the same id, and the response comes back on
	 * the listener asynchronously. Any result code other than 200 shows the server's msg as a
	 * toast, and a failed request does nothing.
	 */
	private void Getdata() {
		String url = "http://203.0.113.10/hendujia//api/getMyPromise.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		System.out.println("上传的参数是---------->"+params.toString());
		
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								parseJson(response);
							}else {
								showToast(response.getString("msg"));								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		requestQueue.add(request);
		
	}

	public void showToast(String toastMsg) {
		Toast.makeText(CommitmentPage.this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Reads the eight fields of each entry in "data". validitystime goes into title and
	 * validityetime into subTitle, and initDate later uses subTitle to count the days left.
	 */
	private void parseJson(JSONObject response) {
		JSONArray jsonArray;
		try {
			jsonArray = new JSONObject(response.toString()).getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemBean bean = new ItemBean();			
				bean.name = jsonArray.getJSONObject(i).getString("cardname");
				bean.imagePath = jsonArray.getJSONObject(i).getString("cardimg");
				bean.number = jsonArray.getJSONObject(i).getInt("days");
				bean.promiseid = jsonArray.getJSONObject(i).getInt("promiseid");
				bean.status = jsonArray.getJSONObject(i).getInt("status");
				bean.type = jsonArray.getJSONObject(i).getInt("teetype");
				bean.title = jsonArray.getJSONObject(i).getString("validitystime");
				bean.subTitle = jsonArray.getJSONObject(i).getString("validityetime");
				list.add(bean);				
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a parse error, so whatever rows were read still get shown.
		initCommitmentList();
	}

	private void toNext() {

	}

	/**
	 * A new adapter is made on each call and bound to the same list instance.
	 */
	private void initCommitmentList() {
		
		adapter = new ListAdapter(this, list);
		commitment_listview.setAdapter(adapter);
	}

	/**
	 * Gets clicks from the two views registered in initData. The back button closes the page, and
	 * the settings button opens MayCommitmentHouseList.
	 */
	@Override
	public void onClickListener(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.commitent_back:
			finish();
			break;
		case R.id.setting_commitment:
			 intent = new Intent(this,MayCommitmentHouseList.class);	
			 startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Builds one row per ItemBean and reuses row views through Holder1 tags.
	 */
	class ListAdapter extends BaseAdapter {
		List<ItemBean> list;
		LayoutInflater inflater;
		Context mContext;
		ImageLoader mImageLoader;// 图片加载器

		public ListAdapter(Context context, List<ItemBean> date) {
			this.list = date;
			mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Swaps in a new list and invalidates the view, so the list redraws completely.
		 */
		public void setDataSource(List<ItemBean> data) {
			this.list = data;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * Returns null instead of throwing when the list is null or position is past its end.
		 */
		@Override
		public Object getItem(int position) {
			return list != null && position < list.size() ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reused rows keep their earlier texts and backgrounds, so every field set here overwrites
		 * what the last bound item left behind.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.commitment_page_item, parent, false);
				holder = new Holder1();
				holder.name = (TextView) convertView
						.findViewById(R.id.commitment_house_name);
				holder.type = (TextView) convertView
						.findViewById(R.id.house_commitment_type);
				holder.time = (TextView) convertView
						.findViewById(R.id.validity_time);
				holder.show_type = (TextView) convertView
						.findViewById(R.id.commitment_type_show);
				holder.number = (TextView) convertView
						.findViewById(R.id.commitment_house_number);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.commitment_house_image);

				// Stores the holder so later calls skip the findViewById lookups.
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			if(position < list.size())
			{
				// Asks for the image at 600x337, with default_image while it loads and defeat on
				// error.
				mImageLoader.get("http://file.example/"+list.get(position).imagePath,ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat),600, 337);
				System.out.println("commitentpage-------image path---------------------------->"+"http://file.example/"+list.get(position).imagePath);
				holder.name.setText(list.get(position).name);
				holder.number.setText(list.get(position).number+"个房晚");
				// Shows the whole days from today to the validityetime date, as worked out by
				// initDate.
				holder.time.setText(initDate(position)+"天后到期");				
				if (list.get(position).type == 1) {
					holder.type.setText("现金担保");					
				}else if (list.get(position).type == 2) {
					holder.type.setText("信用担保");
					// For type 2 this sets the badge background, but the status check below
					// replaces it when status is 0 or 1.
					holder.show_type.setBackground(getResources().getDrawable(R.drawable.my_house_button_bulue));
				}
				// The status check comes after the type check, so for status 0 (red) or 1 (blue)
				// its text and background are the ones that show.
				if (list.get(position).status == 0){
					holder.show_type.setText("无效承诺");
					holder.show_type.setBackground(getResources().getDrawable(R.drawable.my_house_button_red));
				}else if (list.get(position).status == 1) {
					holder.show_type.setText("有效承诺");
					holder.show_type.setBackground(getResources().getDrawable(R.drawable.my_house_button_bulue));

				}
			}
			

			return convertView;
		}

		class Holder1 {
			TextView name, type, time, show_type, number;
			ImageView imageView;
		}
		
		/**
		 * Works out the whole days from today's date to the item's subTitle, both as yyyy-MM-dd.
		 * For example, an expiry three days ahead gives 3 × 86,400,000 ms / 86,400,000 = 3, and a
		 * past date gives a negative count.
		 */
		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		private int initDate(int position){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");			
			Date time1 = null;
			// Formatting and then parsing today's date drops the time of day, so both ends are at
			// midnight.
			try {
				// 距今天的天数
				time1 = sdf.parse(sdf.format(new Date()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			Date time2 = null;
			try {
				time2 = sdf.parse(list.get(position).subTitle);
			} catch (ParseException e) {
				e.printStackTrace();
				// If subTitle can't be parsed, the row shows 0 days.
				return 0;
			}
			
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal1.setTime(time1);
			cal2.setTime(time2);
			// The division is long integer division, which truncates toward zero before the value
			// becomes a double.
			double diff=(cal2.getTimeInMillis()-cal1.getTimeInMillis())/(24 * 60 * 60 * 1000);  
            System.out.println("\n相差"+diff+"天");
			diff = Math.floor(diff);
			return new Double(diff).intValue();
			
		}
	}
}

/*
 * Activity that shows the signed-in member's houses and lets them open, add or delete one.
 * initView binds the views and initData wires the buttons, then calls submit, which posts the
 * member ID and key. A code 200 reply goes to parseJson, which fills myHoseList and wraps it in
 * ListAdapter. Each row reads the house's status: 0 shows a red label and a delete button that
 * calls DeleteHouse, and 1 shows a blue label. Tapping a row opens AddRoom or
 * SeetingExchangeAndLease. myHoseList is shared by the activity and the adapter, so changes to it
 * reach the screen once the adapter is notified.
 */
package com.tallarel.holiday.addhouse;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;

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

public class MyHouse extends BaseActivity{
	ListAdapter adapter;
	ImageButton back;
	 ListView my_house_listview;
	 /**
	  * One list instance is shared with ListAdapter; parseJson only appends to it and DeleteHouse
	  * removes from it, and neither replaces it.
	  */
	 List<ItemBean> myHoseList=new ArrayList<ItemBean>();
	 Button add_house;
	 /**
	  * Both network calls assign this dialog before sending, and every response or error path
	  * dismisses it.
	  */
	 private ProgressDialog dialog;
	/**
	 * initData dereferences back, add_house and my_house_listview, so these lookups must have run
	 * before it.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.my_house);
		 my_house_listview = (ListView)findViewById(R.id.my_house_listview);
		 back = (ImageButton)findViewById(R.id.my_house_back);
		 add_house = (Button)findViewById(R.id.add_hosue);
	}
	/**
	 * Registers this activity for both buttons, which onClickListener below tells apart by view
	 * ID, then starts the list request.
	 */
	@Override
	public void initData() {
		back.setOnClickListener(this);
		add_house.setOnClickListener(this);
		submit();
	}

	
	/*
	 * 设置listview
	 */
	private void initListView() {
		
		// The adapter gets the same list reference rather than a copy, so the row click handler
		// can read myHoseList and the adapter can read list for the same items.
		adapter=new ListAdapter(this, myHoseList);
		my_house_listview.setAdapter(adapter);
	}
	
	
	
	/**
	 * Opens Accomplish for status 1 and AddRoom for status 0; the houseID extra is a String for
	 * the first and an int for the second, so each receiver must read it with the matching getter.
	 */
	private void ItemOnclickListener() {
		
			my_house_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent intent=new Intent();
					if(myHoseList.get(position).type==1){
					intent.putExtra("houseID", ""+myHoseList.get(position).number);
					intent.setClass(MyHouse.this, Accomplish.class);
					}else if(myHoseList.get(position).type==0){
					intent.putExtra("houseID", myHoseList.get(position).number);
					intent.setClass(MyHouse.this, AddRoom.class);
					}
					startActivity(intent);
				}
			});
		

	}
	
	/**
	 * http 网络请求
	 */
	private void submit() {
		// The progress dialog opens before the request is queued and closes in onResponse or
		// onErrorResponse.
		dialog=HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getMyHouse.shtml";
		System.out.println(url);
		  RequestQueue requestQueue = Volley.newRequestQueue(this);
		  
		  //新建Map
		  Map<String, String> params = new HashMap<String, String>();
		  //往Map中put参数，该参数会在发送POST请求时被上传
		  
		  params.put("key", Md5.getMD5String(getID()));
		  // The member ID is sent as text, together with a key that Md5.getMD5String derives from
		  // the same ID.
		  params.put("member",getID()+"");
		  System.out.println("上传的参数是---------->"+params.toString());
		  Request<JSONObject> request = new NormalPostRequest(url ,
		   new Response.Listener<JSONObject>() {

		    @Override
		    public void onResponse(JSONObject response) {
		     System.out.println("response -> " + response);
		     try {
		    	 // Dismissing first closes the dialog whatever the reply code is.
		    	 dialog.dismiss();
		      // Only code 200 is parsed; any other code shows the server's msg text, and a reply
		      // without "code" throws JSONException into the catch below.
		      if (200 == response.getInt("code")) {
		    	  parseJson(response);
		      }else{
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
		     // A network failure only closes the dialog, so the list is never built and no message
		     // is shown.
		     dialog.dismiss();
		    }

		   }, params);
		  
		  //调用add方法添加到队列里，这样就能自动发送请求了
		  requestQueue.add(request);
	}
	public void showToast(String toastMsg){
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 解析json
	 */
	private void parseJson(JSONObject response) {
		try {
			JSONObject houseJsonsObject = new JSONObject(response.toString());
			// A reply without a "data" array throws here, so no items are added, but initListView
			// below still runs with an empty list.
			JSONArray jsonArray = houseJsonsObject.getJSONArray("data");
			// Each element needs img, name, houseid and status; for example
			// {"img":"a.jpg","name":"Villa","houseid":12,"status":0} becomes an ItemBean with
			// number 12 and type 0, which shows as an unfinished row. If a field is missing, the
			// items read before it stay in the list.
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemBean houseBean=new ItemBean();
				houseBean.imagePath=jsonArray.getJSONObject(i).getString("img");
				houseBean.name=jsonArray.getJSONObject(i).getString("name");
				houseBean.number=jsonArray.getJSONObject(i).getInt("houseid");
				houseBean.type=jsonArray.getJSONObject(i).getInt("status");
				myHoseList.add(houseBean);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the try block in every case, and builds a new adapter each time parseJson is
		// called.
		initListView();
	}
	
	
	boolean isOk=false;
	/**
	 * http 网络请求删除
	 */
	private boolean DeleteHouse(final int houseID) {
		dialog=HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/delDNFHouse.shtml";
		System.out.println(url);
		  RequestQueue requestQueue = Volley.newRequestQueue(this);
		  
		  //新建Map
		  Map<String, String> params = new HashMap<String, String>();
		  //往Map中put参数，该参数会在发送POST请求时被上传
		  
		  params.put("key", Md5.getMD5String(getID()));
		  params.put("member",getID()+"");
		  params.put("houseID", houseID+"");
		  System.out.println("上传的参数是---------->"+params.toString());
		  Request<JSONObject> request = new NormalPostRequest(url ,
		   new Response.Listener<JSONObject>() {

		    @Override
		    public void onResponse(JSONObject response) {
		     System.out.println("response -> " + response);
		     try {
		    	 dialog.dismiss();
		      if (200 == response.getInt("code")) {
		    	  isOk = true;
		    	  // The loop breaks right after remove, because going on with the for-each over a
		    	  // list that has just changed would throw ConcurrentModificationException; only
		    	  // the first house with a matching number is removed.
		    	  for (ItemBean house : myHoseList) {
		    		  if (house.number == houseID) {
		    			  myHoseList.remove(house);
		    			  break;
		    		  }
		    	  }
		    	  // The removal is made directly on the shared list, so this call is what takes
		    	  // the row off the screen.
		    	  adapter.notifyDataSetChanged();
		      }else{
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
		     dialog.dismiss();
		    }

		   }, params);
		  
		  //调用add方法添加到队列里，这样就能自动发送请求了
		  requestQueue.add(request);
		  return isOk;
	}
	
	
	/**
	 * listView 适配器
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * This is the list handed in by initListView, which is myHoseList, unless setDataSource
		 * replaces it.
		 */
		List<ItemBean> list;
		Context mContext;
		ImageLoader mImageLoader;
		LayoutInflater inflater;

		public ListAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Swapping the list calls notifyDataSetInvalidated rather than notifyDataSetChanged, so
		 * the view treats the old data as no longer valid.
		 */
		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			this.notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a missing list or an index past the end instead of throwing.
			return list == null || position >= list.size() ? null : list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row inflates its views once and keeps them in a Holder1 tag; a recycled row
			// gets them back from that tag.
			Holder1 holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_house_item, parent, false);
				holder = new Holder1();
				holder.name = (TextView) convertView.findViewById(R.id.my_house_name);
				holder.type=(TextView) convertView.findViewById(R.id.my_house_type);
				holder.dalete=(Button) convertView.findViewById(R.id.dalete);
				// The delete button starts hidden and is shown again below only for status 0.
				holder.dalete.setVisibility(View.GONE);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.myhouse_item_image);
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			// The listener is set again on every bind, so a recycled row opens the house at its
			// current position rather than its old one.
			convertView.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					// Status 1 opens SeetingExchangeAndLease with a String houseID and type
					// "exchange"; status 0 opens AddRoom with an int houseID.
					if(myHoseList.get(position).type==1){
					intent.putExtra("houseID", ""+myHoseList.get(position).number);
					intent.putExtra("type", "exchange");
					intent.setClass(MyHouse.this, SeetingExchangeAndLease.class);
					}else if(myHoseList.get(position).type==0){
					intent.putExtra("houseID", myHoseList.get(position).number);
					intent.setClass(MyHouse.this, AddRoom.class);
					}
					startActivity(intent);
				}
			});
			if (position < list.size()) {
				// Loads the image from a fixed host prefix plus imagePath, showing default_image
				// while it loads and defeat if it fails, at no more than 600 by 337 pixels.
				mImageLoader.get("http://file.example/"+list.get(position).imagePath,
						ImageLoader.getImageListener(
								holder.imageView, R.drawable.default_image,
								R.drawable.defeat),600,337);	
				holder.name.setText(list.get(position).name);
				// Status 0 shows the red "未完成" (unfinished) label with delete; status 1 shows the
				// blue "已完成" (finished) label without it.
				if(list.get(position).type==0){
					holder.type.setText("未完成");
					holder.type.setBackground(getResources().getDrawable(R.drawable.my_house_button_red));
					holder.dalete.setVisibility(View.VISIBLE);
				}else if(list.get(position).type==1){
					holder.type.setText("已完成");
					holder.dalete.setVisibility(View.GONE);
					holder.type.setBackground(getResources().getDrawable(R.drawable.my_house_button_bulue));
				}
				// The anonymous listener needs a final reference to this row's holder.
				final Holder1 holder1 = holder;
				holder.dalete.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						// The button is hidden at once, before the server answers; on success the
						// row itself goes away when DeleteHouse notifies the adapter.
						DeleteHouse(list.get(position).number);
						holder1.dalete.setVisibility(View.GONE);
					}
				});
			}
			return convertView;
		}

	
	
		
		
		/**
		 * Parses title and subTitle as yyyy-MM-dd and returns how many whole days the second is
		 * after the first; for example, 36 hours apart gives 1, because the long division already
		 * drops the fraction before Math.floor runs.
		 */
		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		private int initDate(int position) {
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = null;
			try {
				date1 = dateFormat.parse(list.get(position).title);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date date2 = null;
			try {
				date2 = dateFormat.parse(list.get(position).subTitle);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			/*得到日历对象，语句如下*/
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			
			cal1.setTime(date1);
			cal2.setTime(date2);
			/*两个日期相差的天数*/
			double day = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (24 * 3600 * 1000l);
			System.out.println("\n相差" + day + "天");
			day = Math.floor(day);
			int time=new Double(day).intValue();
			return time;
		}

	}

	/**
	 * Caches a row's views; getView fills only imageView, name, type and dalete.
	 */
	class Holder1 {
		ImageView imageView;
		TextView name;
		TextView show_type;
		TextView type;
		Button dalete;
		TextView number;
		TextView time;
	}

	/**
	 * Back reopens HolidayMainActivity with FLAG_ACTIVITY_CLEAR_TOP, which removes the activities
	 * above an existing instance of it; add opens House_Type and finishes this screen so it leaves
	 * the back stack.
	 */
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.my_house_back:
			Intent intent = new Intent(this,HolidayMainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
	
			break;
		case R.id.add_hosue:
			Intent intent1 = new Intent(this,House_Type.class);
			startActivity(intent1);
			finish();
			break;

		default:
			break;
		}
	}
	
	
	
	 /**
	  * For the back key, finishes this screen and returns to HolidayMainActivity the same way the
	  * back button does; it returns false for every key and never calls super.
	  */
	 @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 if(keyCode==KeyEvent.KEYCODE_BACK){
			 finish();
				Intent intent = new Intent(this,HolidayMainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
		 }
		 return false;
	}
	

}

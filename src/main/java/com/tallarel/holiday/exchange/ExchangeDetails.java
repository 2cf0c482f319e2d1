/*
 * Shows the detail page of one house offered for exchange and drives its booking. The house id and
 * property id come from the launching Intent; two Volley POST requests then fetch the house record
 * and the first page of its reviews. Once the house record is parsed, its fields fill the views.
 * Booking is a chain of steps: the reserve button opens PayHouseTime to pick dates, the dates it
 * returns trigger submit, and the server's order reply is passed on to PayCash. Other clicks share
 * a snapshot of the image pager, open the property's full listing, or open the landlord's page.
 */
package com.tallarel.holiday.exchange;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.exchange.adapter.DemandAdapter;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.lease.adapter.CommentListAdapter;
import com.tallarel.holiday.lease.entity.CommentEntity;
import com.tallarel.holiday.my.mypage.UserPage;
import com.tallarel.holiday.pay.PayCash;
import com.tallarel.holiday.pay.PayHouseTime;
import com.tallarel.holiday.util.ShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * initData registers click handlers on views and reads fields that initView assigns, so initView
 * must run first; every request method also reads the house id that getMessage stores.
 */
public class ExchangeDetails extends BaseActivity {

	ImageButton exchange_back;//返回按钮
	ImageButton excahnge_share;//分享按钮
	TextView  exchange_title;//标题
	ViewPager excahnge_details_image;//图片浏览
	TextView  exchange_details_room_number;//几室几厅几卫
	TextView  exchange_details_area_number;//面积
	TextView  exchang_details_bed_number;//床数	
	TextView  excahnge_location_text;//当前房源地址
	TextView  exchange_distance;//地铁的距离
	TextView  exchange_room_describe_text;//房源描述
	ImageView exchange_landlord_icon;//房东头像
	TextView  exchange_landlord_name;//房东名称
	TextView  exchange_estate_name;//物业名称
	Gallery   exchange_room_estate_iamge;
	ImageButton  all_house;//全部房源
	ListViewForScrollView exchange_check_in_details;//入住须知
	ListViewForScrollView exchange_demand_list;//交换需求
	ListViewForScrollView exchange_comment_listciew;//点评
	Button        reserve;		 //预定	
	TextView      excheng_number_of_days;//预定天数
	TextView      min_exchange_util;//换房要求最小时间
	TextView 	  cash_pledge;    //现金抵押
	TextView 	  reserve_time;//预定时间
	TextView 	  check_in_time;//入住时间
	TextView 	  check_out_time;//退房时间
	TextView 	  order_time;//处理订单时长
	TextView	  handle_order_time;//处理订单时间
	
	ImageView people_label;//可住几人
	ImageView wifi_label;// 是否有WIFI
	ImageView sofa_label;// 是否有沙发
	ImageView kitchen_label;// 是否有厨房
	ImageView pp_label;// 是否有公卫

	TextView  people_text;// 可住几人
	TextView  wifi_text;// 是否有WIFI
	TextView  sofa_text;// 是否有沙发
	TextView  kitchen_text;// 是否有厨房
	TextView  pp_text;// 是否有公卫
	private ListAdapter adapter;

	/**
	 * Nothing in this class ever fills this list.
	 */
	List<ItemBean> detailsList = new ArrayList<ItemBean>();
	/**
	 * Stays null until onActivityResult copies the chosen start date from PayHouseTime; submit
	 * sends it as stime, and edate as etime.
	 */
	protected String sdate =null;
	private String edate =null;
	

	//房源的ID
	private int houseID;
	/**
	 * Passed unchanged to ExchangeEstate when the all-houses button is clicked.
	 */
	private String proid;
	/**
	 * Shared by Getdata, getCommentList and submit: each one passes the current value to
	 * HelperUtils.showProgressDialog and stores the result, so a callback dismisses whatever
	 * dialog the field holds at that moment.
	 */
	private ProgressDialog dialog;
	DemandAdapter demandAdapter;
	/**
	 * Set by parseJson and sent to UserPage; it stays null if the landlord icon is tapped before
	 * the house data arrives.
	 */
	private String userid;//房东ID
	ImageLoader mImageLoader;
	private String username;//房东名称
	private String userhead;//房东头像地址
	private String addr;
	private int year;
	private int month;
	private int day;
	private int suitable; //最多可让几个人入住
	private int wifi;      //是否有WiFi
	private int sofa;      //是否有沙发
	private int kitchen;  //是否有厨房
	/**
	 * initDATA treats 1 as paid online and 0 as paid on arrival; any other value leaves the
	 * deposit text unchanged.
	 */
	private int deposittype; //押金类型
	private String deposit;// 押金价格
	
	private String checkoutdate;// 退房时间
	private String checkindate;// 入住时间
	private int tcc;        //是否有公卫
	private String orderdisposestime;
	private String orderdisposeetime;
	/**
	 * Chooses which row showPriceDialog reveals, 1 to 5 for day, week, month, quarter and year;
	 * any other value shows no row.
	 */
	private int renttype; // 租住方式
	private String orderdisposeduration;//处理时间
	
	private String bed; //几张床
	private String toilet;//几个卫生间
	private String acreage;// 面积
	private String bedroom;// 几个房间
	private String parlour;// 几个客厅
	private String price;// 价格
	private String proname;	//物业名称
	/**
	 * Filled from the response key "houseid".
	 */
	private String estateID;//当前房源的物业ID
	private String imgurl;//图片
	private String hosename;//房源名称
	private String hosedesc;//房源描述
	/**
	 * Filled from the response key "reserve" and shown with the suffix 天.
	 */
	private int reserve_days;//预定天数
	private String orderNo; // 订单号
	private String ailPaySign; /// 支付加密串
	/**
	 * parseJson appends "range" entries (demand_type 2) first, then "appoint" entries (demand_type
	 * 1), and passes the whole list to DemandAdapter.
	 */
	List<HouseItemBean> demand_list = new ArrayList<HouseItemBean>();
	/**
	 * Relative paths; PageAdapter adds the file host prefix to each one before loading it.
	 */
	String[] imgUrl; 	//	轮播图片集合
	CommentListAdapter commentListAdapter;
	 List<CommentEntity.DataEntity> commentList  = new ArrayList<CommentEntity.DataEntity>();
	 private String notifyUrl;//通知地址
	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set before any findViewById call, or each lookup returns null.
		setContentView(R.layout.exchange_room_details);
		exchange_back=(ImageButton) this.findViewById(R.id.exchange_back);
		excahnge_share=(ImageButton) this.findViewById(R.id.excahnge_share);
		exchange_title=(TextView) this.findViewById(R.id.exchange_title);
		excahnge_details_image=(ViewPager) this.findViewById(R.id.excahnge_details_image);
		exchange_details_room_number=(TextView) this.findViewById(R.id.exchange_details_room_number);
		exchange_details_area_number=(TextView) this.findViewById(R.id.exchange_details_area_number);
		exchang_details_bed_number=(TextView) this.findViewById(R.id.exchang_details_bed_number);
		excahnge_location_text=(TextView) this.findViewById(R.id.excahnge_location_text);
		exchange_distance=(TextView) this.findViewById(R.id.exchange_distance);
		exchange_room_describe_text=(TextView) this.findViewById(R.id.exchange_room_describe_text);
		exchange_landlord_icon=(ImageView) this.findViewById(R.id.exchange_landlord_icon);
		exchange_landlord_name=(TextView) this.findViewById(R.id.exchange_landlord_name);
		exchange_check_in_details=(ListViewForScrollView) this.findViewById(R.id.exchange_check_in_details);
		exchange_comment_listciew=(ListViewForScrollView) this.findViewById(R.id.exchange_comment_listciew);	
		reserve=(Button) this.findViewById(R.id.reserve);
		excheng_number_of_days=(TextView) this.findViewById(R.id.excheng_number_of_days);
		min_exchange_util=(TextView) this.findViewById(R.id.min_exchange_util);		
		cash_pledge=(TextView) this.findViewById(R.id.cash_pledge);
		reserve_time=(TextView) this.findViewById(R.id.reserve_time);
		check_in_time=(TextView) this.findViewById(R.id.check_in_time);
		check_out_time=(TextView) this.findViewById(R.id.check_out_time);
		order_time=(TextView) this.findViewById(R.id.order_time);
		handle_order_time=(TextView) this.findViewById(R.id.handle_order_time);
		people_label = (ImageView) findViewById(R.id.people);
		wifi_label = (ImageView) findViewById(R.id.wifi);
		sofa_label = (ImageView) findViewById(R.id.sofa);
		kitchen_label = (ImageView) findViewById(R.id.kitchen);
		pp_label = (ImageView) findViewById(R.id.pp);

		people_text = (TextView) findViewById(R.id.people_text);
		wifi_text = (TextView) findViewById(R.id.wifi_text);
		sofa_text = (TextView) findViewById(R.id.sofa_text);
		kitchen_text = (TextView) findViewById(R.id.kitchen_text);
		pp_text = (TextView) findViewById(R.id.pp_text);
		
		exchange_demand_list = (ListViewForScrollView) findViewById(R.id.exchange_demand_list);
		// Both adapters start empty: parseJson later fills the demand list and getCommentList
		// fills the comment list.
		demandAdapter = new DemandAdapter(this);
		exchange_demand_list.setAdapter(demandAdapter);
		commentListAdapter = new CommentListAdapter(getApplicationContext());
		exchange_comment_listciew.setAdapter(commentListAdapter);
		exchange_estate_name=(TextView) this.findViewById(R.id.exchange_estate_name);
		all_house=(ImageButton) this.findViewById(R.id.all_house);

	}

	@Override
	public void initData() {
		reserve.setOnClickListener(this);
		exchange_back.setOnClickListener(this);
		excahnge_share.setOnClickListener(this);
		all_house.setOnClickListener(this);
		exchange_landlord_icon.setOnClickListener(this);


		// getMessage stores houseID before getCommentList reads it, so these two calls must stay
		// in this order; the two requests then run at the same time.
		getMessage();

		getCommentList();
	}
	/**接收信息*/
	private void getMessage() {
		Intent intent = getIntent();
		// Missing extras give 0 for the id and null for proid.
		houseID = intent.getIntExtra("houseID", 0);

		proid=intent.getStringExtra("proid");
		Getdata();
		System.out.println("收到的房源id------------------------->"+houseID);
	}

	/**数据插入界面*/
	private void initDATA() {
		// Called only from parseJson, so the pager adapter is built after imgUrl is known; a null
		// array gives a pager with no pages.
		PageAdapter adapter = new PageAdapter(this,imgUrl);
		excahnge_details_image.setAdapter(adapter);
		exchange_title.setText(hosename+"");//标题
		// For example, bedroom "2", parlour "1" and toilet "1" show as 2室1厅1卫.
		exchange_details_room_number.setText(bedroom+"室"+parlour+"厅"+toilet+"卫");//几室几厅几卫	
		exchange_details_area_number.setText(acreage+"㎡");//面积
		exchang_details_bed_number.setText(bed+"床");//床数	
		excahnge_location_text.setText(addr);//房屋地址
		exchange_estate_name.setText(proname);//物业名称
		// The distance is a fixed text and is never read from the response.
		exchange_distance.setText("0米");//地铁距离
		exchange_room_describe_text.setText(hosedesc); 

		// 几人入住
		if(suitable >0){
			
			people_text.setText("可住"+suitable+"人");
			people_label.setBackgroundResource(R.drawable.people);
		}else{
			
			people_text.setText("可供"+suitable+"人入住");
			people_label.setBackgroundResource(R.drawable.people_gray);
			
		}
		// 是否有Wifi
		wifi_text.setText("WIFI");
		// Any positive value selects the coloured icon; 0, which optInt returns when the key is
		// missing, selects the grey one.
		if(wifi >0){
			
			wifi_label.setBackgroundResource(R.drawable.wifi);
		}else{
			wifi_label.setBackgroundResource(R.drawable.wifi_gray);
		}
		// 是否有沙发
		sofa_text.setText(sofa+"沙发");
		if(sofa>0){
		
			sofa_label.setBackgroundResource(R.drawable.sofa);
		}else{
			sofa_label.setBackgroundResource(R.drawable.sofa_gray);
		}
		// 是否有厨房
		if(kitchen>0){
			kitchen_text.setText("有厨房");
			kitchen_label.setBackgroundResource(R.drawable.kitchen);
		}else{
			kitchen_text.setText("无厨房");
			kitchen_label.setBackgroundResource(R.drawable.kitchen_gray);
		}
		// 是否有公卫
		if(tcc>0){
			pp_text.setText("有公卫");
			pp_label.setBackgroundResource(R.drawable.pp);
		}else{
			pp_text.setText("无公卫");
			pp_label.setBackgroundResource(R.drawable.pp_gray);
		}
		mImageLoader = VolleySingleton.getVolleySingleton(
				getApplicationContext()).getImageLoader();
		// userhead is a path relative to the file host; 600 and 337 are passed to ImageLoader as
		// the maximum decode width and height.
		mImageLoader.get("http://file.app.example/"+userhead, ImageLoader.getImageListener(
				exchange_landlord_icon, R.drawable.default_image,
				R.drawable.defeat),600,337);
		System.out.println("房东头像地址--------------->"+"http://file.app.example/"+userhead);
		exchange_landlord_name.setText(username);

		// Example: deposittype 1 with deposit "500" shows 500 followed by two tabs and 在线缴纳.
		if(deposittype==1){
			cash_pledge.setText(deposit+"\t\t在线缴纳");
		}else if(deposittype==0){
			cash_pledge.setText(deposit+" \t\t到付");
			
		}
		reserve_time.setText(reserve_days+"天");
		check_in_time.setText(checkindate+"之后");
		check_out_time.setText(checkoutdate+"之前");
		order_time.setText(orderdisposeduration+"分钟");
		// Shows the order handling window as start~end, using the two times from the response.
		handle_order_time.setText(orderdisposestime+"~"+orderdisposeetime);
	}

	/**
	 * Requests the first page of reviews for houseID and replaces the comment adapter's data when
	 * the server reports success.
	 */
	private void getCommentList() {
		
		dialog = HelperUtils.showProgressDialog(dialog,this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/getHouseEva.shtml";
		System.out.println(url);
		// A new queue is created for each request and stopped in both callbacks, so it never
		// outlives its single request.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of getID() and member is the raw id; Getdata and submit sign their
		// requests the same way.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("houseID", houseID+"");
		// Only page 1 is ever requested, so the list holds at most one page of reviews.
		params.put("page", "1");
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						System.out.println("房源的评论---------------------------- -> "
								+ response.toString());
						try {
							dialog.dismiss();
							// Only code 200 counts as success; Gson then maps the whole response
							// into CommentEntity, and its data list becomes commentList.
							if(200==response.getInt("code")){
								CommentEntity c= new Gson().fromJson(response.toString(), CommentEntity.class);
								commentList = c.getData();
								
								commentListAdapter.setDataSource(commentList);
							}else{
								// On any other code the server's msg is shown as a toast and the
								// list is left as it was.
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							// Reached when code or msg is missing; the dialog is dismissed here as
							// well so it does not stay on screen.
							e.printStackTrace();
							dialog.dismiss();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						System.out.println("error____------------------------------------>"+error);
						dialog.dismiss();

					}
				}, params);
		requestQueue.add(request);
	}
	/**服务器获取数据*/
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog,this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/getExHouseInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("houseID", houseID+"");


		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						// The dialog is dismissed before parsing, so parseJson and initDATA run
						// with no progress dialog showing.
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							if(200==response.getInt("code")){

								parseJson(response);//解析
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
						requestQueue.stop();
						dialog.dismiss();

					}
				}, params);
		requestQueue.add(request);
	}
	
	
	/** 解析获得数据 */
	private void parseJson(JSONObject response) {


		try {
			// Works on a fresh parse of the response text, not on the object that Volley
			// delivered.
			JSONObject obj = new JSONObject(response.toString());
			// If "data" is missing this throws, control jumps to the catch, and every field keeps
			// its earlier value.
			JSONObject data = obj.getJSONObject("data");
			// optInt and optString return 0 and an empty string for missing keys, so absent
			// scalars never throw.
			suitable = data.optInt("suitable");
			checkindate = data.optString("checkindate");
			checkoutdate = data.optString("checkoutdate");
			addr=data.optString("addr");
			kitchen=data.optInt("kitchen");
			tcc=data.optInt("tcc");
			sofa=data.optInt("sofa");
			deposittype=data.optInt("deposittype");
			deposit=data.optString("deposit");
			price=data.optString("price");
			wifi=data.optInt("wifi");
			userid=data.optString("userid");
			toilet=data.optString("toilet");
			parlour=data.optString("parlour");
			acreage=data.optString("acreage");
			bedroom=data.optString("bedroom");
			orderdisposestime=data.optString("orderdisposestime");
			orderdisposeetime=data.optString("orderdisposeetime");
			orderdisposeduration=data.optString("orderdisposeduration");
			userhead=data.optString("userhead");
			username=data.optString("username");
			hosename=data.optString("hosename");
			hosedesc=data.optString("hosedesc");
			imgurl=data.optString("imgurl");
			bed=data.optString("bed");
			proname=data.optString("proname");
			estateID=data.optString("houseid");
			reserve_days=data.optInt("reserve");
			//图片
			JSONArray img= data.getJSONArray("img");
			imgUrl=new String[img.length()];
			for (int i = 0; i < img.length(); i++) {
				imgUrl[i]=img.getString(i);
			}
			
			JSONArray  range= data.getJSONArray("range");
			for (int i = 0; i < range.length(); i++) {
				HouseItemBean h = new HouseItemBean();
				h.exchangestime = range.getJSONObject(i).optString("exchangestime");//开始时间
				h.exchangeetime= range.getJSONObject(i).optString("exchangeetime");//结束时间
				h.protype = range.getJSONObject(i).optString("housetype");//房型
				h.proaddr = range.getJSONObject(i).optString("addr");//地址
				h.own = range.getJSONObject(i).optString("own");
				h.other = range.getJSONObject(i).optString("other");//外部因素
				// demand_type 2 marks a date-range demand with house type and address; the appoint
				// loop below uses 1 for a demand that names a house by title and image.
				h.demand_type=2;
				demand_list.add(h);
			}

			JSONArray appoint= data.getJSONArray("appoint");
			for (int i = 0; i < appoint.length(); i++) {
				HouseItemBean h = new HouseItemBean();
				h.hosename = appoint.getJSONObject(i).optString("hosename");//房源名称
				h.own= appoint.getJSONObject(i).optString("own");//物业因素
				h.other = appoint.getJSONObject(i).optString("other");//外部因素
				h.imgurl  = appoint.getJSONObject(i).optString("imgurl"); //房源图片的地址
				h.demand_type=1;
				demand_list.add(h);
			}
		} catch (JSONException e) {
			System.out.println("解析出错了---------------------------->" + e);
			e.printStackTrace();
		}
		// Runs after the try even when parsing failed part-way, so the views show whatever fields
		// were assigned before the exception.
		initDATA();
		// demand_list is only ever appended to, so every call adds its entries to those already
		// there.
		demandAdapter.setDataSource(demand_list);

	}





	/**toast提示*/
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * View lookups cached in a row's tag: type 1 rows fill title and text, type 2 rows fill text
	 * and imageView.
	 */
	class Holder1 {
		TextView title;
		TextView text;
		ImageView imageView;
	}


	/**
	 * Draws list rows in one of two layouts chosen by type: 1 for title and subtitle rows, 2 for
	 * comment rows with an avatar.
	 */
	class ListAdapter extends BaseAdapter {

		List<ItemBean> list;
		Context mContext;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		int type;

		public ListAdapter(Context context, List<ItemBean> list, int type) {
			this.list = list;
			this.mContext = context;
			this.type = type;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Swaps the list reference rather than copying it, then invalidates the views so they are
		 * rebuilt from the new list.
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
			// Returns null for a null list or an index past the end, instead of throwing.
			return list == null || position >= list.size() ? null : list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// 1：文字条目
			if (type == 1) {
				Holder1 holder;
				// A recycled convertView already carries its Holder1 in its tag, so inflate and
				// findViewById run only for new rows.
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.lease_details_item_text, parent, false);

					holder = new Holder1();

					holder.title = (TextView) convertView
							.findViewById(R.id.title);
					holder.text = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				} else {
					holder = (Holder1) convertView.getTag();

				}

				// This check keeps a stale position from indexing past the end of a list that has
				// been swapped for a shorter one.
				if (position < list.size()) {
					holder.title.setText(list.get(position).title);
					holder.text.setText(list.get(position).subTitle);
				}

			}
			// 2：评论条目
			if (type == 2) {
				Holder1 holder;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.comment_list_item,
							parent, false);

					holder = new Holder1();
					holder.text = (TextView) convertView
							.findViewById(R.id.comment_text);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.user_icon);

					convertView.setTag(holder);
				} else {
					holder = (Holder1) convertView.getTag();
				}
				if (position < list.size()) {

					holder.title.setText(list.get(position).title);
					// The avatar shows default_image while loading and defeat if the load fails.
					mImageLoader.get(list.get(position).imagePath,
							ImageLoader.getImageListener(holder.imageView,
									R.drawable.default_image,
									R.drawable.defeat));

					holder.text.setText(list.get(position).subTitle);

				}
			}

			return convertView;
		}

	}

	/**
	 * 价格列表弹出框
	 * */
	private void showPriceDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.lease_details_price_table, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();

		dialog.setCancelable(true);

		Window dialogWindow = dialog.getWindow();

		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置对话框位置
		// The custom layout is set on the window after show(), so it replaces the content that
		// AlertDialog puts in place when shown.
		dialog.show();

		dialog.getWindow().setContentView(layout);

		RelativeLayout day_layout = (RelativeLayout) layout
				.findViewById(R.id.day_layout);
		RelativeLayout week_layout = (RelativeLayout) layout
				.findViewById(R.id.week_layout);
		RelativeLayout month_layout = (RelativeLayout) layout
				.findViewById(R.id.month_layout);
		RelativeLayout quarter_layout = (RelativeLayout) layout
				.findViewById(R.id.quarter_layout);
		RelativeLayout year_layout = (RelativeLayout) layout
				.findViewById(R.id.year_layout);

		TextView day_price = (TextView) layout.findViewById(R.id.day_price);
		TextView week_price = (TextView) layout.findViewById(R.id.week_price);
		TextView month_price = (TextView) layout.findViewById(R.id.month_price);
		TextView quarter_price = (TextView) layout
				.findViewById(R.id.quarter_price);
		TextView year_price = (TextView) layout.findViewById(R.id.year_price);

		Button close = (Button) layout.findViewById(R.id.close);

		// Example: renttype 3 with price "200" shows the month row reading ¥200月.
		switch (renttype) {
		case 1:
			day_layout.setVisibility(View.VISIBLE);
			day_price.setText("¥"+price + "日");
			break;
		case 2:
			week_layout.setVisibility(View.VISIBLE);
			week_price.setText("¥"+price + "周");
			break;
		case 3:
			month_layout.setVisibility(View.VISIBLE);
			month_price.setText("¥"+price + "月");
			break;
		case 4:
			quarter_layout.setVisibility(View.VISIBLE);
			quarter_price.setText("¥"+price + "季");
			break;
		case 5:
			year_layout.setVisibility(View.VISIBLE);
			year_price.setText("¥"+price + "年");
			break;
		}

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

	}

	/**
	 * Places the order for houseID over sdate to edate; a code-200 reply goes to toNext, and any
	 * other code shows the server's msg.
	 */
	private void submit() {

		dialog = HelperUtils.showProgressDialog(dialog,this, "请求数据中...");
		// Runs only from onActivityResult, once PayHouseTime has returned both dates.
		String url = "http://203.0.113.10/app///api/setEOrder.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");	
		params.put("houseID", houseID+"");	//房源的ID
		params.put("stime", sdate);	//开始时间
		params.put("etime", edate);	//结束时间
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						System.out.println("response -> " + response);
						try {
							dialog.dismiss();
							if(200==response.getInt("code")){
								toNext(response);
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
						requestQueue.stop();
						System.out.println("error------------------------------->"+error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	/**判断是否执行下一步操作*/
	protected void toNext(JSONObject response) {
		String price = null; // the order's total; the field keeps the house's price per night

		try {
			JSONObject  jsonObject =  new JSONObject(response.toString());
			JSONObject data = jsonObject.optJSONObject("data");
			// Values are stored in fields first; if parsing throws, PayCash still starts, using
			// whatever those fields held before.
			notifyUrl=data.optString("notifyUrl");
			ailPaySign=data.optString("ailPaySign");
			price=data.optString("price");
			orderNo=data.optString("orderNo");
		} catch (JSONException e) {
			System.out.println("解析出错了--------------->"+e);
			e.printStackTrace();
		}


		Intent intent = new Intent();
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("ailPaySign", ailPaySign);
		intent.putExtra("price", price);
		intent.putExtra("price", price);
		intent.putExtra("hosename", hosename);
		intent.putExtra("hosedesc", hosedesc);
		intent.putExtra("notifyUrl",notifyUrl);
		intent.putExtra("type", 2);

		intent.setClass(this, PayCash.class);
		startActivity(intent);

	}

	
	/**
	 * Pager over the image paths: each page is one inflated banner view that loads its image from
	 * the file host.
	 */
	private class PageAdapter extends PagerAdapter {
		private Context context;
		String[] image;
		
		public PageAdapter(Context context, String[] imgUrl) {
			this.context = context;
			image = imgUrl;
			mImageLoader = VolleySingleton.getVolleySingleton(
					context.getApplicationContext()).getImageLoader();
		}
		ImageLoader mImageLoader;
		
		@Override
		public int getCount() {
			return image== null?0:image.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(ViewGroup coView, int position) {
			// The page is added to the container and returned as its own key, which is why
			// isViewFromObject compares by identity and destroyItem casts the key back to a View.
			View convertView = LayoutInflater.from(context).inflate(
					R.layout.bannerviewpager_item, null);
			viewHolder holder = new viewHolder();
			holder.im = (ImageView) convertView
					.findViewById(R.id.main_banner_viewpager);
			// Each path has the file host prefix added and is decoded at no more than 600 by 337,
			// the same limits used for the landlord icon.
			mImageLoader.get("http://file.app.example/"+image[position], ImageLoader.getImageListener(
					holder.im, R.drawable.default_image,
					R.drawable.defeat),600,337);
			coView.addView(convertView);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
				}
			});
			return convertView;
		}

		class viewHolder {
			ImageView im;
		}

	}

	// PayHouseTime 选好的入住时间, 下单
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code with RESULT_OK counts as PayHouseTime's date choice; the date range is
		// stored and the order is placed at once.
		if (resultCode == RESULT_OK) {
			sdate = data.getStringExtra("stime");
			edate = data.getStringExtra("etime");
			submit();
		}
	}

	 /**  
     * 响应点击事件  
     */  
	@Override
	public void onClickListener(View v) {
		// Receives clicks for every view registered in initData.
		switch (v.getId()) {

		case R.id.excahnge_share:

			// The drawing cache is switched on so the pager's current image can be copied into a
			// new Bitmap for ShareUtil.
			excahnge_details_image.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(excahnge_details_image.getDrawingCache());  
			ShareUtil shareUtil = new ShareUtil(this, this,
					hosename, hosedesc,
					"http://www.app.example/"
					,bitmap
					);

			shareUtil.showShare();

			break;

		// This case has no break, so it falls through to the next one and both price views open
		// the price dialog.
		case R.id.this_room_price_layout:

		case R.id.this_room_price:		
			showPriceDialog();
			break;

		case R.id.reserve:

			Intent i1 = new Intent();
			// The id is sent as a string, and request code 1 is the one whose result
			// onActivityResult turns into submit.
			i1.putExtra("houseID", houseID+"");// 房源id
			i1.putExtra("price", price);// 价格		
			i1.putExtra("OrderDetails", hosedesc);
			i1.putExtra("OrderName", hosename);
			i1.putExtra("type",2);
			i1.setClass(this, PayHouseTime.class);
			startActivityForResult(i1, 1);
			break;


		case R.id.exchange_back:
			finish();
			break;
		case R.id.all_house:
			Intent intent=new Intent();
			intent.putExtra("proid", proid);
			System.out.println("交换详情发送的--物业ID是-------------------------->"+proid);
			intent.setClass(getApplicationContext(), ExchangeEstate.class);
			startActivity(intent);
			break;
		case R.id.exchange_landlord_icon:	
			intent = new Intent();
			// userid comes from parseJson and is null until the house data has loaded.
			intent.putExtra("userid", userid);// 让房源查看房东
			intent.setClass(ExchangeDetails.this, UserPage.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}


}

/*
 * Shows one rental listing. It reads the listing id from the launching intent and makes two posts
 * to the server: one for the listing details and one for the first page of reviews. It then fills
 * the photo pager and the room, facility, landlord, rules and price views from the parsed reply.
 * The price label starts at the first non-zero price, and a bottom dialog lets the user switch to
 * another rent period, which records both the price and the period type. Reserving hands the
 * listing id, price and period to PayHouseTime for a result; the returned stay window is posted as
 * an order, and the server's payment fields go on to PayCash. Every network call builds its own
 * request queue and shares the one progress dialog field.
 */
package com.tallarel.holiday.lease;

import android.annotation.SuppressLint;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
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
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.lease.adapter.CommentListAdapter;
import com.tallarel.holiday.lease.entity.CommentEntity;
import com.tallarel.holiday.my.mypage.UserPage;
import com.tallarel.holiday.pay.PayCash;
import com.tallarel.holiday.pay.PayHouseTime;
import com.tallarel.holiday.util.ShareUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields below are views bound once in initView. The private strings and ints hold the
 * listing as parsed in parseJson and stay unset until the details reply arrives, so code that
 * reads them earlier sees nulls or zeros.
 */
public class LeaseDetails extends BaseActivity {

	TextView this_room_price ;
	TextView lease_title;
	TextView room_details_room_number;
	TextView room_details_area_number;
	TextView room_details_bed_number;
	TextView this_location_text;
	TextView distance;	
	WebView this_room_describe_text;
	TextView landlord_name;
	TextView estate_name;
	ListViewForScrollView comment_listciew;
	ViewPager lease_search_room_details_image;
	LinearLayout this_room_price_layout;
	TextView excheng_number_of_days;
	TextView min_exchange_util;
	TextView cash_pledge;
	TextView reserve_time;
	TextView check_in_time;
	TextView check_out_time;
	TextView order_time;
	TextView handle_order_time;
	TextView miaoshu;
	
	
	TextView people_text;
	TextView wifi_text;
	TextView sofa_text;
	TextView kitchen_text;
	TextView pp_text;
	
	ImageView people_label;
	ImageView wifi_label;
	ImageView sofa_label;
	ImageView kitchen_label;
	ImageView pp_label;
	
	ImageView landlord_icon;
	ImageLoader mImageLoader;

	private ProgressDialog dialog;

	private String userid;    //房东id
	private String username;  //房东姓名
	private String addr ;  //地址
	private String hosename;  //房屋名字
	private String acreage;  //面积
	private String proname; 
	private String hosedesc; //房屋描述
	private String userhead	;  //头像
	private String imgurl ;
	/**
	 * kitchen, tcc, sofa, wifi and suitable come from the reply as numbers; initDATA treats any
	 * value above zero as present and picks the coloured icon, otherwise the grey one.
	 */
	private int kitchen;
	private int tcc;
	private int sofa;
	/**
	 * A value of 1 shows the deposit as paid online and 0 as paid on arrival; any other value
	 * leaves the deposit label as the layout set it.
	 */
	private int deposittype;
	private int suitable;
	/**
	 * Read from the launching intent's houseID extra, 0 when absent, and sent with every request
	 * this screen makes.
	 */
	private int houseID;
	private int wifi;
	private String bedroom;
	private String bed;
	private String toilet;
	private String parlour;
	private String orderdisposestime;  //订单处理开始时间
	private String orderdisposeetime;  //订单处理结束时间
	private String orderdisposeduration; //订单处理时长
	private String checkindate;    //入住时间
	private String checkoutdate;   //离开时间
	private String estateID;   //物业id
	/**
	 * Period type of the first non-zero price, 1 meaning day through 5 meaning year; the reserve
	 * button falls back to it when no period was picked in the price dialog.
	 */
	private int renttype;  //租赁类型
	private String deposit;  //保证金
	/**
	 * Holds, in turn, the first non-zero price, then the price picked in the dialog, and after
	 * ordering the price returned by the server, which is the one PayCash receives.
	 */
	private String price ;   //租赁价格
	private String notifyUrl  ;    //支付通知地址
	private String ailPaySign ;    //签名
	private String orderNo;        //支付单号

	
	/**
	 * Working copy of the date in the first picker of date_select; month is stored 1-based after a
	 * change, hence the minus one when it seeds the second picker.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Smallest deposit across priceList, left at 0 when the list is empty.
	 */
	private float yaPrica;

	
	/**
	 * Relative image paths from the reply's img array; null until parseJson reads that array, a
	 * case PageAdapter.getCount answers with zero pages.
	 */
	String[] imgUrl; //填充数据到PageAdapter的数组 

	
	/**
	 * One entry per price row with deposit, price text and period type; parseJson appends to it
	 * and initDATA and showPriceDialog read it.
	 */
	List<ItemBean> priceList = new ArrayList<ItemBean>();
	List<ItemBean> detailsList = new ArrayList<ItemBean>();
	CommentListAdapter adapter; 
	ImageButton banner_back;
	ImageButton banner_share;
	ImageButton all_house;
	Button reserve;

	/**
	 * Stay start and end as text; onActivityResult sets them from PayHouseTime and submit sends
	 * them as stime and etime, while date_select writes them as year-month-day without zero
	 * padding.
	 */
	protected String sdate = null;

	private String edate = null;

	/**
	 * Period picked in the price dialog, 1 for day through 5 for year; 0 means nothing was picked
	 * yet.
	 */
	private int dataType = 0;
	List<CommentEntity.DataEntity> commentList = new ArrayList<>();
	/**
	 * Binds every view from lease_details and attaches an empty comment adapter, so the reviews
	 * reply only has to hand it a list.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.lease_details);
		miaoshu=(TextView) findViewById(R.id.miaoshu);
		banner_back = (ImageButton) findViewById(R.id.banner_back);
		banner_share = (ImageButton) findViewById(R.id.banner_share);
		lease_title = (TextView) findViewById(R.id.lease_title);
		lease_search_room_details_image = (ViewPager) findViewById(R.id.lease_search_room_details_image);
		
		//房间信息字段描述
		room_details_room_number = (TextView) findViewById(R.id.room_details_room_number);
		room_details_area_number = (TextView) findViewById(R.id.room_details_area_number);
		room_details_bed_number = (TextView) findViewById(R.id.room_details_bed_number);
		
		//物业信息字段描述
		this_location_text = (TextView) findViewById(R.id.this_location_text);
		distance = (TextView) findViewById(R.id.distance);		
		this_room_describe_text = (WebView) findViewById(R.id.this_room_describe_text);
		
		//房东信息字段描述
		
		landlord_icon = (ImageView) findViewById(R.id.landlord_icon);
		landlord_name = (TextView) findViewById(R.id.landlord_name);
		comment_listciew = (ListViewForScrollView) findViewById(R.id.comment_listciew);
		this_room_price_layout	= (LinearLayout) findViewById(R.id.this_room_price_layout);
		this_room_price = (TextView) findViewById(R.id.this_room_price);		
		estate_name = (TextView) findViewById(R.id.estate_name);
		reserve = (Button) findViewById(R.id.reserve);
		//租房须知字段描述
		 
		excheng_number_of_days = (TextView) findViewById(R.id.excheng_number_of_days);
		min_exchange_util = (TextView) findViewById(R.id.min_exchange_util);
		cash_pledge = (TextView) findViewById(R.id.cash_pledge);
		reserve_time = (TextView) findViewById(R.id.reserve_time);
		check_in_time = (TextView) findViewById(R.id.check_in_time);
		check_out_time = (TextView) findViewById(R.id.check_out_time);
		
		order_time = (TextView) findViewById(R.id.order_time);
		handle_order_time = (TextView) findViewById(R.id.handle_order_time);
		
		
		//设施字段描述
		people_label = (ImageView) findViewById(R.id.people);
		wifi_label = (ImageView) findViewById(R.id.wifi);
		sofa_label = (ImageView) findViewById(R.id.sofa);
		kitchen_label = (ImageView) findViewById(R.id.kitchen);
		pp_label = (ImageView) findViewById(R.id.pp);
		
		
		
		//设施
		people_text =(TextView) findViewById(R.id.people_text);
		wifi_text =(TextView) findViewById(R.id.wifi_text);
		sofa_text =(TextView) findViewById(R.id.sofa_text);
		kitchen_text =(TextView) findViewById(R.id.kitchen_text);
		pp_text =(TextView) findViewById(R.id.pp_text);
		all_house  = (ImageButton) findViewById(R.id.all_house);
		
		adapter = new CommentListAdapter(getApplicationContext());
		comment_listciew.setAdapter(adapter);
	}

	/**
	 * Registers the activity as the listener on the clickable views, whose ids onClickListener
	 * switches on, then starts both requests. getMessage must run first because getCommentList
	 * also sends houseID, which getMessage reads from the intent.
	 */
	@Override
	public void initData() {
		this_room_price.setOnClickListener(this);
		this_room_price_layout.setOnClickListener(this);
		reserve.setOnClickListener(this);
		banner_back.setOnClickListener(this);
		banner_share.setOnClickListener(this);
		all_house.setOnClickListener(this);
		landlord_icon.setOnClickListener(this);
		getMessage();
		getCommentList();
	}

	private void getMessage() {
		

		Intent i = getIntent();
		houseID = i.getIntExtra("houseID", 0);
		Getdata();
		System.out.println("收到的房源id------------------------->"+houseID);
		
		
	}

	
	/**
	 * Called only from parseJson once the fields are set; it copies them into the views, picks
	 * icons and works out the deposit and the first price label.
	 */
	private void initDATA(){
		PageAdapter pageAdapter = new PageAdapter(this,imgUrl);
		
		lease_search_room_details_image.setAdapter(pageAdapter);
		lease_title.setText(hosename);
		// Empty room counts become 0, so the line reads 2室0厅1卫 rather than 2室厅1卫.
		if(parlour.isEmpty()){
			parlour="0";
		}
		if(bedroom.isEmpty()){
			bedroom="0";
		}
		if(toilet.isEmpty()){
			toilet="0";
		}
		room_details_room_number.setText(bedroom + "室" + parlour + "厅"
				+ toilet + "卫");
		
		room_details_area_number.setText(acreage + "㎡");
		room_details_bed_number.setText(bed + "床");
		this_location_text.setText(addr);
		distance.setText("0"+"米");
		estate_name.setText(proname);
		//3设施布局
		miaoshu.setText(hosedesc);
		
		if(suitable>0){
			people_text.setText("可住"+suitable+"人");
			people_label.setBackgroundResource(R.drawable.people);
		}else{
			people_text.setText("可供"+suitable+"人入住");
			people_label.setBackgroundResource(R.drawable.people_gray);
		}
		
		wifi_text.setText("WIFI");
		if(wifi>0){
			wifi_label.setBackgroundResource(R.drawable.wifi);
		}else{
			wifi_label.setBackgroundResource(R.drawable.wifi_gray);
		}
		
		sofa_text.setText(sofa+"沙发");
		if(sofa>0){
			sofa_label.setBackgroundResource(R.drawable.sofa);
		}else{
			sofa_label.setBackgroundResource(R.drawable.sofa_gray);
		}
		if(kitchen>0){
			kitchen_text.setText("有厨房");
			kitchen_label.setBackgroundResource(R.drawable.kitchen);
		}else{
			kitchen_text.setText("无厨房");
			kitchen_label.setBackgroundResource(R.drawable.kitchen_gray);
		}
		if(tcc>0){
			pp_text.setText("有停车场");
			pp_label.setBackgroundResource(R.drawable.pp);
		}else{
			pp_text.setText("无停车场");
			pp_label.setBackgroundResource(R.drawable.pp_gray);	
		}
		//4房东头像
		mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader(); 
		mImageLoader.get("http://file.rentapp.example/"+userhead, ImageLoader
			.getImageListener(landlord_icon,R.drawable.default_image,R.drawable.defeat), 600, 337);	
		System.out.println("房东头像地址--------------->http://file.rentapp.example/"+userhead);
		//5房东数据
		landlord_name.setText("房东："+username);
		
		//6租房须知
		reserve_time.setText("0"+" 天");
		check_in_time.setText(checkindate+"之后");
		check_out_time.setText(checkoutdate+"之前");
		order_time.setText(orderdisposeduration+"分钟");
		handle_order_time.setText(orderdisposestime+"~"+orderdisposeetime);
		
		// 取最低的押金
		if(priceList.size()!=0){
			
			yaPrica = priceList.get(0).yaprice;
			for(int i=1;i<priceList.size();i++){
				if(yaPrica > priceList.get(i).yaprice){
					yaPrica =priceList.get(i).yaprice;
				}
			}
		}
		if(deposittype ==1){
		cash_pledge.setText("¥"+yaPrica+"\t\t在线缴纳");
		}else if(deposittype ==0){
		cash_pledge.setText("¥"+yaPrica+" \t\t到付");	
		}

		// The label starts as a prompt and keeps it when every price is 0.00 or no row has a
		// period from 1 to 5.
		this_room_price.setText("选择价格");
		// 显示第一个不为 0 的价格
		for(int i = 0;i<priceList.size();i++){
			System.out.println("价格是还好加i---------------------------->"+priceList.get(i).price);
			// Compares the trimmed text, so only a price written exactly as 0.00 counts as empty.
			// For rows 0.00 per day and 1200.00 per month, the label becomes ¥1200.00/月 and
			// renttype becomes 3.
			if(!priceList.get(i).price.trim().equals("0.00")){ 
				renttype=(priceList.get(i).type);
				 price=(priceList.get(i).price);
				 
				// Each known period returns from initDATA at the first match. A type outside 1 to
				// 5 falls through, leaving renttype and price set from that row, and the loop
				// tries the next row.
				switch(renttype){
				 
	            case 1:
					this_room_price.setText("¥"+price+"/日");
					return;
                case 2:
                	this_room_price.setText("¥"+price+"/周");
                	return;
                case 3:
                	this_room_price.setText("¥"+price+"/月");
                	return;
                case 4:
                	this_room_price.setText("¥"+price+"/季");
                	return;
                case 5:
                	this_room_price.setText("¥"+price+"/年");
                	return;
		    	}
			
		}
	}}
	/**
	 * Fetches page 1 of reviews. On code 200, Gson maps the whole reply onto CommentEntity and its
	 * data list becomes the adapter's source; otherwise the server's msg is shown as a toast.
	 */
	private void getCommentList(){
		
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		
		String url = "http://203.0.113.10/holiday//api/getHouseEva.shtml";
		
		System.out.println(url);
		
		// A fresh queue per call, stopped in both callbacks once its single request finishes.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		
		Map<String, String> params = new HashMap<>();
		// key is the MD5 of the member id from getID, sent alongside the plain id as member.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");		
		params.put("houseID",houseID +"");
		params.put("page","1");	
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestQueue.stop();

				System.out.println("房源的评论---------------------------- -> "+response.toString());

				try {
					dialog.dismiss();
					if (200 == response.getInt("code")) {

					Gson gson = new Gson();

					CommentEntity commentEntity  = gson.fromJson(response.toString(), CommentEntity.class);
					commentList =commentEntity.getData();		
						adapter.setDataSource(commentList);

						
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
				requestQueue.stop();
				 System.out.println("error____------------------------------------>"+error);
				dialog.dismiss();
			}
		}, params);
		
		requestQueue.add(request);
	}
	/**
	 * Fetches the listing details. Only a reply with code 200 reaches parseJson and so initDATA;
	 * any other code shows the server's msg and leaves the views as laid out.
	 */
	private void Getdata(){
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		
		String url = "http://203.0.113.10/holiday///api/getRentHInFo.shtml";
		
		System.out.println(url);
		
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		
		Map<String, String> params = new HashMap<>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");		
		params.put("houseID",houseID + "");	
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestQueue.stop();

				dialog.dismiss();
				
				System.out.println("response -> " + response);

				try {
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
				requestQueue.stop();
				
				dialog.dismiss();
			}
		}, params);
		
		requestQueue.add(request);
	}

	/**
	 * Copies the data object into fields using opt getters, which give 0 or an empty string for
	 * missing keys, then reads the img and price arrays with strict getters. initDATA runs even
	 * after a JSONException, so the fields read before the failure are still rendered.
	 */
	private void parseJson(JSONObject response) {
		
		try {
			JSONObject discovery = new JSONObject(response.toString());
			JSONObject dataObject = discovery.getJSONObject("data");
			// 房源
			suitable = dataObject.optInt("suitable");
			checkindate = dataObject.optString("checkindate");
			checkoutdate = dataObject.optString("checkoutdate");
			addr= dataObject.optString("addr");
			kitchen = dataObject.optInt("kitchen");
			tcc =dataObject.optInt("tcc");
			sofa =dataObject.optInt("sofa");
			deposittype =dataObject.optInt("deposittype");
			wifi =dataObject.optInt("wifi");
			userid=dataObject.optString("userid");
			toilet =dataObject.optString("toilet");
			parlour =dataObject.optString("parlour");
			acreage  =dataObject.optString("acreage");
			bedroom  =dataObject.optString("bedroom");
			orderdisposestime  =dataObject.optString("orderdisposestime");
			orderdisposeetime  =dataObject.optString("orderdisposeetime");
			orderdisposeduration  =dataObject.optString("orderdisposeduration");
			userhead  =dataObject.optString("userhead");
			username  =dataObject.optString("username");
			hosename  =dataObject.optString("hosename");
			proname  =dataObject.optString("proname");
			hosedesc  =dataObject.optString("hosedesc");
			imgurl  =dataObject.optString("imgurl");
			bed  =dataObject.optString("bed");
			// The property id arrives as proid and is what the all-houses button passes on as
			// estateID.
			estateID = dataObject.optString("proid");
			
			
			
			// The array is copied into a new String array sized to match, so the pager always gets
			// exactly one page per path.
			JSONArray imgArray = dataObject.getJSONArray("img");
			imgUrl= new String[imgArray.length()];
			
			for(int a = 0;a < imgArray.length();a++){
				imgUrl[a] = imgArray.getString(a);
			}
			
			
			// Each row becomes an ItemBean appended to priceList; a period type repeated across
			// rows yields several entries.
			JSONArray roomItems = dataObject.getJSONArray("price");
			for (int i = 0; i < roomItems.length(); i++) {
				ItemBean itemBean = new ItemBean();
				// The deposit is kept as a whole number: optInt truncates, so 150.5 is stored as
				// 150.
				itemBean.yaprice =roomItems.getJSONObject(i).optInt("deposit");
				itemBean.price = roomItems.getJSONObject(i).optString("price");
				System.out.println("price------------------------------>"+itemBean.price);
				itemBean.type = roomItems.getJSONObject(i).optInt("renttype");
				priceList.add(itemBean);
			}
		}catch (JSONException e) {
			System.out.println("解析出错了---------------------------->"+e);
			e.printStackTrace();
		}
		initDATA();
		
	}

public void showToast(String toastMsg) {
		
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Opens a bottom dialog with one row per period. Rows turn visible only for prices other than
	 * 0.00, and tapping a row stores that row's price and period and relabels the price view.
	 */
	private void showPriceDialog() {
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.lease_details_price_table, null);
	
		// This local dialog hides the ProgressDialog field of the same name, so every listener
		// below dismisses the price dialog.
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		Window dialogWindow = dialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER);
		// The content view is set after show because AlertDialog installs its own layout while
		// showing, which would replace a view set earlier.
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
		// 按租期类型(1日~5年)存放价格
		final String[] prices = new String[6];
		for (int i = 0; i < priceList.size(); i++) {		
			System.out.println("zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz"
					+priceList.get(i).price
					+priceList.get(i).price.trim().equals("0.00"));
			
			// Price text is filled for every row, but visibility changes only when the price isn't
			// 0.00.
			switch (priceList.get(i).type) {
			case 1:
				prices[1] = priceList.get(i).price;
				if(!priceList.get(i).price.trim().equals("0.00")){
				day_layout.setVisibility(View.VISIBLE);
				}
				day_price.setText("¥" + priceList.get(i).price+ "日");
				break;
			case 2:
				prices[2] = priceList.get(i).price;
				if(!priceList.get(i).price.trim().equals("0.00")){
				week_layout.setVisibility(View.VISIBLE);
				}
				week_price.setText("¥" + priceList.get(i).price+ "周");
				break;
			case 3:
				prices[3] = priceList.get(i).price;
				if(!priceList.get(i).price.trim().equals("0.00")){
				month_layout.setVisibility(View.VISIBLE);
				}
				month_price.setText("¥" + priceList.get(i).price+ "月");
				break;
			case 4:
				prices[4] = priceList.get(i).price;
				if(!priceList.get(i).price.trim().equals("0.00") ){
				quarter_layout.setVisibility(View.VISIBLE);
				}
				quarter_price.setText("¥" + priceList.get(i).price+ "季");
				break;
			case 5:
				prices[5] = priceList.get(i).price;
				if(!priceList.get(i).price.trim().equals("0.00") ){
					System.out.println("zzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzzz"
							+!priceList.get(i).price.trim().equals("0.00"));
				year_layout.setVisibility(View.VISIBLE);
				}
	
				year_price.setText("¥" + priceList.get(i).price+ "年");
				break;
			}
		}
		
		// Each row listener closes the dialog before updating price and dataType, the values the
		// reserve button later sends.
		day_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				price = prices[1];
				dataType = 1;
				this_room_price.setText("¥" + price + "/日");
			}
		});
		
		week_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				price = prices[2];
				dataType = 2;
				this_room_price.setText("¥" + price + "/周");
			}
		});
		
		month_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				price = prices[3];
				dataType = 3;
				this_room_price.setText("¥" + price + "/月");
			}
		});	
		
		quarter_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				price = prices[4];
				dataType = 4;
				this_room_price.setText("¥" + price + "/季");
			}
		});				
		year_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				dataType = 5;
				price = prices[5];
				this_room_price.setText("¥" + price + "/年");
				
			}
		});				
		close.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {				
				dialog.dismiss();				
			}
		});		
	}			
	
	/**
	 * Posts the order for houseID with the stay window from PayHouseTime; a code 200 reply goes to
	 * toNext, anything else shows msg.
	 */
	private void submit(){

		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		
		String url = "http://203.0.113.10/holiday///api/setROrder.shtml"; 
		
		System.out.println(url);
		
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		
		Map<String, String> params = new HashMap<>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID",houseID +"");
		// Both times come from onActivityResult, which sets them just before calling submit.
		params.put("stime", sdate );
		params.put("etime", edate);

		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestQueue.stop();
				System.out.println("response -> " + response);
				try {
					dialog.dismiss();
					if (200 == response.getInt("code")) {

						toNext(response);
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
				requestQueue.stop();
				System.out.println("error------------------------------->"+error);
				dialog.dismiss();
			}
		}, params);
		
		requestQueue.add(request);
	}

	/**
	 * Reads the payment fields from the reply's data object and opens PayCash with them. The
	 * activity starts even if parsing threw, carrying whatever the fields already held.
	 */
	protected void toNext(JSONObject response) {
		JSONObject data ;
		try {
			
			JSONObject discovery = new JSONObject(response.toString());
			 data= discovery.optJSONObject("data");
			notifyUrl =data.optString("notifyUrl");
			ailPaySign =data.optString("ailPaySign");
			// Overwrites the listing price with the server's order price, which is the value
			// passed to PayCash below.
			price =data.optString("price");
			orderNo =data.optString("orderNo");
		
		} catch (JSONException e) {
			System.out.println("解析出错了--------------->"+e);
			e.printStackTrace();
		}

		Intent intent = new Intent();
		intent.putExtra("orderNo", orderNo);
		intent.putExtra("ailPaySign",ailPaySign);
		intent.putExtra("price", price);
		intent.putExtra("price", price);
		intent.putExtra("hosename", hosename);
		intent.putExtra("hosedesc", hosedesc);
		intent.putExtra("notifyUrl",notifyUrl);
		
		intent.setClass(this,PayCash.class);
		startActivity(intent);
		
		
	}

	// PayHouseTime 选好的入住时间, 下单
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted. Only a RESULT_OK reply carrying stime and etime triggers
		// the order, so leaving PayHouseTime without confirming places nothing.
		if (resultCode == RESULT_OK) {
			sdate = data.getStringExtra("stime");
			edate = data.getStringExtra("etime");
			submit();
		}
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.banner_back:
			finish();
			break;
		case R.id.banner_share:
			 // The drawing cache is turned on so the pager's current rendering can be copied into
			 // a bitmap for the share sheet.
			 lease_search_room_details_image.setDrawingCacheEnabled(true);
			 Bitmap bitmap = Bitmap.createBitmap(lease_search_room_details_image.getDrawingCache());
			 ShareUtil shareUtil = new ShareUtil(this,this,hosename,hosedesc,"http://www.rentapp.example/",bitmap);
			 shareUtil.showShare();
		
			break;
		case R.id.this_room_price_layout:
		case R.id.this_room_price:
			showPriceDialog();
			break;

		case R.id.reserve:

			// PayHouseTime is started for a result with request code 1; its answer comes back
			// through onActivityResult.
			Intent intent = new Intent();
			intent.putExtra("type", 1);
			intent.putExtra("houseID", houseID+"");
			intent.putExtra("price", price);			
			intent.putExtra("OrderDetails", hosedesc);
			intent.putExtra("OrderName", hosename);
			// Without a pick in the price dialog, the period falls back to renttype from initDATA;
			// a first non-zero monthly price therefore sends dataType 3.
			if (dataType == 0) {
				dataType = renttype;
			}
			intent.putExtra("dataType", dataType);
			intent.setClass(this, PayHouseTime.class);
			startActivityForResult(intent, 1);
			
			break;
		case R.id.all_house:
			Intent intenthouse=new Intent();
			System.out.println("发送的物业ID是------------------->"+estateID);
			// estateID is the proid from the details reply, so before that reply it is null.
			intenthouse.putExtra("estateID",estateID);
			intenthouse.setClass(this, LeaseSearchRelust.class);
			startActivity(intenthouse);
			break;
		case R.id.landlord_icon:
			Intent userintent=new Intent();
			// userid is the landlord id from the details reply, which UserPage receives to show
			// that landlord.
			userintent.putExtra("userid",userid);
			userintent.setClass(this, UserPage.class);
			startActivity(userintent);
			break;
			
			
		default:
			break;
		}

	}

/**
 * Shows two date pickers. The first starts at today and, on each change, records the start date
 * and resets the second picker to that same day, so an end date exists only once the second picker
 * is moved afterwards. OK closes the dialog and shows a warning when either date is missing or the
 * end is not after the start.
 */
private void date_select(){
	LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dailog, null);

	final Dialog dialog = new AlertDialog.Builder(this).create();
	dialog.setCancelable(true);	
	dialog.getWindow().setGravity(Gravity.CENTER);
	dialog.show();
	dialog.getWindow().setContentView(layout);

	Calendar c = Calendar.getInstance();
	year = c.get(Calendar.YEAR);
	month = c.get(Calendar.MONTH);
	day = c.get(Calendar.DAY_OF_MONTH);
	
	final DatePicker datepicker_1 = (DatePicker)layout.findViewById(R.id.datepicker_1);
	final DatePicker datepicker_2 = (DatePicker)layout.findViewById(R.id.datepicker_2);

	datepicker_1.init(year, month, day, new DatePicker.OnDateChangedListener() {
			
			@Override
			public void onDateChanged(DatePicker view, int yearr, int monthOfYear,
					int dayOfMonth) {
				year = yearr;
				// month becomes 1-based here for the text form; the second picker expects it
				// 0-based again, hence month - 1 below.
				month = monthOfYear + 1;
				day = dayOfMonth;
				sdate = yearr + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
				// Re-initialising replaces the second picker's listener on every start change;
				// edate is written only from that listener.
				datepicker_2.init(year, month - 1, day, new DatePicker.OnDateChangedListener() {
					
					@Override
					public void onDateChanged(DatePicker view, int yearr, int monthOfYear,
							int dayOfMonth) {
						edate = yearr + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
					}
				});
			}
		});
	
	Button button = (Button) layout.findViewById(R.id.select_ok);
	
	button.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			dialog.dismiss();
			if(sdate == null || edate == null || initDate() <= 0){
				
				showToast("日期设置不合规范 !");
				
			}
		}
	});
	
}

@SuppressLint("SimpleDateFormat")
private int initDate() {   
    SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");   
    Date date1 = null;   
    try {   
        date1 = format.parse(this.sdate);   
    } catch (ParseException e) {   
        e.printStackTrace();  
    }  
      
    Date date2 = null;   
    try {   
        date2 = format.parse(this.edate);   
    } catch (ParseException e) {   
        e.printStackTrace();  
    }  
       
    GregorianCalendar cal1 = new GregorianCalendar();   
    GregorianCalendar cal2 = new GregorianCalendar();   
  
    cal1.setTime(date1);   
    cal2.setTime(date2);   
    // The division runs on longs, so it already truncates toward zero before widening to double,
    // and the floor that follows has no fraction to drop.
    double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24);// 从间隔毫秒变成间隔天数   
    System.out.println("\n相差" + dayCount + "天");   
    dayCount = Math.floor(dayCount);
    int total = new Double(dayCount).intValue();
    return total;
}

	class Holder1 {
		 
		ImageView imageView;
		TextView text;
		TextView title;

	}
	
/**
 * Gallery adapter over relative image paths. getView builds a fresh ImageView on each call,
 * ignoring convertView, and requests the image through the Volley image loader from
 * VolleySingleton.
 */
public class ImageAdapter extends BaseAdapter {
		
		String[] imgurl;

		ImageLoader mImageLoader ;
		
		Context mContext;
		
	/** 
	 * 用来填充参数给ImageAdapter的mContext、imgurl等
	 * @param context
	 * @param img
	 */
		public ImageAdapter(Context context, String[] img){
			mContext		= context;
			imgurl	= img;
			mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}
		
		public int getCount() {
			return imgurl.length;
		}
		
		public Object getItem(int position) {
			return imgurl[position];		
		}
		public long getItemId(int position) {
			return position;
		}
		public View getView(int position, View convertView, ViewGroup parent) { 
			ImageView imageView = new ImageView(mContext);
			
			//下面设置Gallery里面图片的属性。图片的显示。	
			
			mImageLoader.get("http://file.rentapp.example/"+ imgurl[position], ImageLoader
					.getImageListener(imageView,R.drawable.default_image,R.drawable.defeat), 600, 337);
			
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT,
					Gallery.LayoutParams.FILL_PARENT));
			// FIT_XY stretches the image to fill the cell without keeping its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			
			return imageView;
		}
	}
	
	/**
	 * Pager adapter for the listing photos. Each page inflates bannerviewpager_item, starts its
	 * image load and is added to the container. The page view itself is the key object, which
	 * isViewFromObject compares by identity and destroyItem removes.
	 */
	private class PageAdapter extends PagerAdapter {
		private Context context;
		String[] image;
		ImageLoader mImageLoader;

		public PageAdapter(Context context,String[] img) {
			this.context = context;
			image = img;
			mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		}

		@Override
		public int getCount() {
			// A null array counts as no pages, so the pager can be bound even when the reply had
			// no img array.
			return image == null?0:image.length;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position,
				Object object) {
			container.removeView((View)object);
		}

		@Override
		public Object instantiateItem(ViewGroup coView, int position) {

			View convertView = LayoutInflater.from(context).inflate(R.layout.bannerviewpager_item, null);
			viewHolder holder = new viewHolder();
			holder.im = (ImageView) convertView.findViewById(R.id.main_banner_viewpager);

			// Paths are relative and get the same file host prefix as the landlord avatar, with
			// the same size limits and placeholder images.
			mImageLoader.get("http://file.rentapp.example/"+ image[position], ImageLoader
					.getImageListener(holder.im,R.drawable.default_image,R.drawable.defeat), 600, 337);

			coView.addView(convertView);

			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
				}
			});
			return convertView;
		}
		
		class viewHolder {
			ImageView im;
		}
	}	
}

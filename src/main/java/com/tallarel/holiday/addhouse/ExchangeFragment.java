/*
 * Loads, edits and publishes the exchange settings of one house, using the host activity's house
 * ID and the member ID from getID(). When the page becomes visible, getExchangeInfo posts the
 * member, an MD5 key and the house ID. On code 200, toInitInfo copies the reply into fields, fills
 * demand_list from the appoint and range arrays, and keeps the record array as JSON text;
 * initDemand, initBaseInfo and parseJson then draw the page. Dialogs, radio groups and child
 * activities change the same fields and lists. Publish runs InitDemand to turn demand_list into
 * JSON, then submit posts everything and opens MyHouse on success.
 */
package com.tallarel.holiday.addhouse;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The host activity must be SeetingExchangeAndLease, because initData, setUserVisibleHint and
 * initBaseInfo cast getActivity() to it. The fragment is its own click listener, so every
 * registered view is routed to onClick.
 */
public class ExchangeFragment extends BaseFragment{
	/**
	 * demand_type value for range demands; appoint demands use the literal 1. Rendering and
	 * InitDemand branch only on these two values, so a bean with any other type shows empty rows
	 * and is never sent.
	 */
	static final int TYPE_SCOPE = 2;
	Button publish, brfor,setting_exchange_number, quarter , month ,after ,befor_time ,handle_indent_tiem,indent_time ;
	Button day , week, year;
	RadioGroup exchange_type_radiogroup ,pay_type_radiogroup ,server_charge_radiogroup  ;
	RadioButton exchange_radiobutton_1 ,exchange_radiobutton_2 ,pay_type_radiobutton_1 ,pay_type_radiobutton_2 ,server_charge_radiobutton_1 ,server_charge_radiobutton_2 ;ImageButton select_number_unit;
	EditText server_charge_ed,server_content_ed ;
	RelativeLayout min_exchange_unit;
	ImageButton go_forward_time ,add_demand;
	ListViewForScrollView exchange_demand_listview ,exchange_reception_listview ;
	LinearLayout ddddd;
	/**
	 * excType and exRange keep these defaults until a radio button or a range button changes them,
	 * and they are posted as they are; exRange 1 is never assigned by onClick.
	 */
	private int excType = 1, exRange = 0 ,price = 0 , member, deposittype  ;
	/**
	 * Fallback times that toInitInfo overwrites only when the server sends a non-empty string.
	 */
	private String checkindate = "14:00", houseID ,checkoutdate = "12:00" ,orderdisposestime = "10:00" ,orderdisposeetime = "10:00" ;
	String data_time;
	/**
	 * appoint and range stay null until InitDemand fills them with JSON arrays just before submit.
	 */
	private String imgurl ,houseid, hosename ,proaddr ,serviceprice = "0:00"  ,appoint ,range ;
	private String img, exchaneday  ,desc  ;
	private String orderdisposeduration = "60";//orderdisposeduration:预约时间      orderdisposestime/orderdisposeetime:处理预约时间
	/**
	 * excDate is the integer form of exchaneday and is what gets posted; reserve comes from the
	 * server or from number dialog 2.
	 */
	private int exchanetype , excDate, mid ,my ,others ,reserve = 0 ;
	private ProgressDialog dialog;
	 ListAdapter  listAdapter;

	//指定产权互换
	private String estateName ,sdate ,edate;
		
	//地址互换
	private String moderid; private String cityName ;private String hType;
	 
	/**
	 * Rows for the reception time list, rebuilt from data_time on every parseJson call.
	 */
	List<ItemBean> dateList =  new ArrayList<ItemBean>();
	/**
	 * The single list of demands: initDemand draws it, InitDemand serializes it, and the row
	 * delete buttons remove from it.
	 */
	List<HouseItemBean> demand_list =  new ArrayList<HouseItemBean>();
	DemandAdapter demandAdapter;
	ListView demandListview;
	
	/**
	 *  初始化View
	 */
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		// Views are only bound here. Most click listeners are added in initData.
		view = inflater.inflate(R.layout.exchange, container, false);
		after = (Button) view.findViewById(R.id.after);
		add_demand = (ImageButton) view.findViewById(R.id.add_demand);
		min_exchange_unit = (RelativeLayout) view.findViewById(R.id.min_exchange_unit);
		exchange_type_radiogroup = (RadioGroup) view.findViewById(R.id.exchange_type_radiogroup);
		// Radio group listeners are attached at bind time, so the setChecked calls in initBaseInfo
		// already fire RadioGroupListener and set excType, deposittype and min_exchange_unit
		// visibility.
		exchange_type_radiogroup.setOnCheckedChangeListener(new RadioGroupListener());
		exchange_radiobutton_1 = (RadioButton) view.findViewById(R.id.exchange_radiobutton_1);
		exchange_radiobutton_2 =(RadioButton) view.findViewById(R.id.exchange_radiobutton_2);
		pay_type_radiogroup = (RadioGroup) view.findViewById(R.id.pay_type_radiogroup);
		pay_type_radiogroup.setOnCheckedChangeListener(new RadioGroupListener());
		pay_type_radiobutton_1 = (RadioButton) view.findViewById(R.id.pay_type_radiobutton_1);
		pay_type_radiobutton_2 = (RadioButton) view.findViewById(R.id.pay_type_radiobutton_2);
		server_charge_radiogroup = (RadioGroup) view.findViewById(R.id.server_charge_radiogroup);
		server_charge_radiogroup.setOnCheckedChangeListener(new RadioGroupListener());
		server_charge_radiobutton_1 = (RadioButton) view.findViewById(R.id.server_charge_radiobutton_1);
		server_charge_radiobutton_2 = (RadioButton) view.findViewById(R.id.server_charge_radiobutton_2);
		setting_exchange_number = (Button) view.findViewById(R.id.setting_exchange_number);
		select_number_unit = (ImageButton) view.findViewById(R.id.select_number_unit);
		day = (Button) view.findViewById(R.id.day);
		week = (Button) view.findViewById(R.id.week);
		month = (Button) view.findViewById(R.id.month);
		quarter = (Button) view.findViewById(R.id.quarter);
		year = (Button) view.findViewById(R.id.year);
		brfor = (Button) view.findViewById(R.id.brfor);
		handle_indent_tiem = (Button) view.findViewById(R.id.handle_indent_tiem);
		indent_time= (Button) view.findViewById(R.id.indent_time);
		befor_time = (Button) view.findViewById(R.id.befor_time);
		go_forward_time= (ImageButton) view.findViewById(R.id.go_forward_time);
		server_charge_ed= (EditText) view.findViewById(R.id.server_charge_ed);
		server_content_ed = (EditText) view.findViewById(R.id.server_content_ed);
		exchange_demand_listview = (ListViewForScrollView)view.findViewById(R.id.exchange_demand_listview);
		exchange_reception_listview = (ListViewForScrollView)view.findViewById(R.id.exchange_reception_listview);
		publish = (Button) view.findViewById(R.id.publish);
		ddddd = (LinearLayout)view.findViewById(R.id.ddddd);
		
		return view;
	}
	
	/**
	 *  初始化数据
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		// Registered views with no case in onClick, such as the radio buttons, the edit texts and
		// select_number_unit, get no extra behaviour from this registration.
		add_demand.setOnClickListener(this);
		exchange_radiobutton_1.setOnClickListener(this);
		exchange_radiobutton_2.setOnClickListener(this);
		server_charge_radiobutton_1.setOnClickListener(this);
		server_charge_radiobutton_2.setOnClickListener(this);
		setting_exchange_number.setOnClickListener(this);
		select_number_unit.setOnClickListener(this);
		day.setOnClickListener(this);
		week.setOnClickListener(this);
		month.setOnClickListener(this);
		quarter.setOnClickListener(this);
		year.setOnClickListener(this);
		indent_time.setOnClickListener(this); 
		brfor.setOnClickListener(this);
		after.setOnClickListener(this);
		publish.setOnClickListener(this);
		handle_indent_tiem .setOnClickListener(this);
		befor_time.setOnClickListener(this);
		go_forward_time.setOnClickListener(this);
		server_charge_ed.setOnClickListener(this);
		server_content_ed.setOnClickListener(this);
		
		// Covers a fragment that is already visible when its data is set up; setUserVisibleHint
		// covers later page switches. The house ID is read again each time because the host
		// activity owns it.
		houseID = ((SeetingExchangeAndLease)getActivity()).getHouseID();
		if (getUserVisibleHint()) {
			// toInitInfo only appends to demand_list, so it must be cleared before each fetch, or
			// demands would appear twice.
			demand_list.clear();
			getExchangeInfo();
		}
	}
	
	/*
	 *  监听Fragment的选中状态
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// isAdded() ensures getActivity() is usable. Each time the page becomes visible, local
		// demand edits that were not published are dropped and reloaded from the server.
		if(isVisibleToUser && isAdded()){
			System.out.println("Exchange有没有选中-------------------------------->" + isVisibleToUser);
			houseID = ((SeetingExchangeAndLease)getActivity()).getHouseID();
			demand_list.clear();
			getExchangeInfo();
		}
	}
	
	/**
	 * 初始化基础数据
	 */
	private void initBaseInfo(){
		((SeetingExchangeAndLease)getActivity()).setting_hire_title.setText(hosename);
		// Must run after toInitInfo has filled the fields. The header image is requested at most
		// 600x337, with default_image while loading and defeat on error.
		ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).getImageLoader();
		mImageLoader.get("http://file.example/"+img, ImageLoader.getImageListener (((SeetingExchangeAndLease)getActivity()).house_image, R.drawable.default_image, R.drawable.defeat),600, 337);
		((SeetingExchangeAndLease)getActivity()).location.setText(proaddr);
		
		
		// exchanetype 1 or any unknown value checks the first button, and 0 checks the second. A
		// missing key also parses as 0, so it selects the second button.
		if(exchanetype == 1){
			exchange_radiobutton_1.setChecked(true);
		}else if(exchanetype == 0){
			exchange_radiobutton_2.setChecked(true);
		}else{
			exchange_radiobutton_1.setChecked(true);
		}
		
		(deposittype == 1 ? pay_type_radiobutton_1 : pay_type_radiobutton_2).setChecked(true);
		setting_exchange_number.setText((exchaneday+""));
		setting_exchange_number.setText(exchaneday);
		// Check-in time is shown on the after button and check-out on brfor. submit reads these
		// button texts back, so what is shown here is what gets posted.
		after.setText(checkindate);  //进入时间
		brfor.setText(checkoutdate);
		befor_time.setText(reserve + "");
		// Only the display gets the minutes suffix; orderdisposeduration keeps the bare number,
		// for example "60".
		indent_time.setText(orderdisposeduration+"分钟");
		handle_indent_tiem.setText(orderdisposestime +"~"+ orderdisposeetime);
		
		// The second service-charge button is always checked. RadioGroupListener has no case for
		// this group, so no field changes.
		server_charge_radiobutton_2.setChecked(true);
		// The currency sign is only for display; submit strips it before posting price. For
		// example, a server value "30" shows as "¥30" and is sent as "30".
		server_charge_ed.setText("¥" + serviceprice);
	}
	
	/**
	 *  初始化需求
	 */
	private void initDemand(){
		// Clears and redraws every row on each call, so calling it again after adding a demand
		// does not duplicate rows. Row numbers start at 1 from the list index.
		ddddd.removeAllViews();
		ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getActivity()).getImageLoader();
		for (int i=0;i<demand_list.size(); i++) {
			// bean and itemView are final so each delete listener removes exactly its own entry
			// and row.
			final HouseItemBean bean = demand_list.get(i);
			final View itemView = LayoutInflater.from(getActivity())
					.inflate(R.layout.demand_list_item, null);

			TextView number = (TextView)itemView.findViewById(R.id.number);
			ImageButton delete_demand = (ImageButton)itemView.findViewById(R.id.delete_demand);
			
			//指定产权
			RelativeLayout demand_layout_1 = (RelativeLayout)itemView.findViewById(R.id.demand_layout_1);
			RelativeLayout demand_layout_2 = (RelativeLayout)itemView.findViewById(R.id.demand_layout_2);
			TextView estate_Name = (TextView)itemView.findViewById(R.id.estate_Name);
			ImageView estate_iamge = (ImageView)itemView.findViewById(R.id.estate_iamge);
			TextView proportion = (TextView)itemView.findViewById(R.id.proportion);
			
			//地址互换
			TextView date = (TextView)itemView.findViewById(R.id.date);
			TextView location = (TextView)itemView.findViewById(R.id.location);
			TextView estate_type = (TextView)itemView.findViewById(R.id.estate_type);
			TextView proportion_1 = (TextView)itemView.findViewById(R.id.proportion_1);
			
			delete_demand.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the bean and its row without redrawing, so the other rows keep their
					// old numbers. For example, deleting row 2 of 1,2,3 leaves 1,3 until the next
					// initDemand.
					demand_list.remove(bean);
					ddddd.removeView(itemView);
				}
			});
			
			number.setText( (i+1)+"");
			
			// Type 1 hides layout_2 and shows name, my：other ratio and image; TYPE_SCOPE hides
			// layout_1 and shows the date span, place and house type.
			if(bean.demand_type == 1){
				demand_layout_2.setVisibility(View.GONE);
				estate_Name.setText(bean.proname);
				proportion.setText(bean.my  + "：" + bean.other);
				mImageLoader.get("http://file.example/"+bean.imgurl, ImageLoader.getImageListener (estate_iamge, R.drawable.default_image, R.drawable.defeat));
			}else if(bean.demand_type == TYPE_SCOPE){
				demand_layout_1.setVisibility(View.GONE);
				date.setText(bean.sdate + "~"+ bean.edate);
				location.setText(bean.hosename);
				estate_type.setText(bean.protype);
				proportion_1.setText(bean.my + "：" + bean.other);
			}
			ddddd.addView(itemView);
		}
	}
	
	/**
	 *  显示选择时间的日期选择器
	 */
	private void showDateDialog(){
		// Opens on today's date. The chosen date is only printed, and no field changes.
		Calendar c=Calendar.getInstance();
		DatePickerDialog picker=new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				System.out.println("你选择了:" + year + "年" + (monthOfYear+1) + "月" + dayOfMonth +"日");
				
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		picker.show();
	}
	
	
	/**
	 *  异步获取房屋互换所需的基础信息
	 */
	private void getExchangeInfo(){
		// The progress dialog is kept in a field so the response handlers dismiss the same
		// instance; submit reuses this field.
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/app//api/getExchange.shtml";
		System.out.println(url);
		// A new Volley request queue is created on every call.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of the member ID; member and houseID are sent as plain text.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseID);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());
				try {
					dialog.dismiss();
					// Only code 200 fills the page; any other code toasts the server's msg. A
					// network error just closes the progress dialog, with no message.
					if(200 == response.getInt("code")){
						toInitInfo(response);
					}else {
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
		}, params);
		requestQueue.add(request);
	}
	
	/**
	 * 	解析并初始化页面内容
	 * @param response
	 */
	private void toInitInfo(JSONObject response){
		try {
			// The reply is copied by re-parsing its text. info is read with optJSONObject, so it
			// is null when the key is missing.
			JSONObject JsonObj = new JSONObject(response.toString());
			JSONObject data = JsonObj.getJSONObject("data");
			JSONObject info = data.optJSONObject("info");
			// optString returns an empty string for a missing key, so the isEmpty checks keep the
			// default values. The same key also feeds excDate through optInt, which gives 0 when
			// the value is not numeric.
			if(!info.optString("exchaneday").isEmpty())exchaneday = info.optString("exchaneday"); 
			excDate = info.optInt("exchaneday");
			if(!info.optString("checkindate").isEmpty())checkindate = info.optString("checkindate");
			exchanetype = info.optInt("exchanetype");
			houseid = info.optString("houseid");
			hosename = info.optString("hosename");
			proaddr = info.optString("proaddr");
			deposittype = info.optInt("deposittype");
			if(!info.optString("checkoutdate").isEmpty())checkoutdate = info.optString("checkoutdate");
			if(!info.optString("orderdisposestime").isEmpty())orderdisposestime = info.optString("orderdisposestime");
			if(!info.optString("orderdisposeetime").isEmpty())orderdisposeetime = info.optString("orderdisposeetime");
			if(!info.optString("orderdisposeduration").isEmpty())orderdisposeduration = info.optString("orderdisposeduration");
			reserve = info.optInt("reserve");
			img = info.optString("img");
			if(!info.optString("serviceprice").isEmpty())serviceprice = info.optString("serviceprice");
			
			// Each demand array is parsed in its own try, so a missing appoint array does not stop
			// range parsing; the failure is only logged.
			try {
				JSONArray appoint = data.getJSONObject("demand").getJSONArray("appoint");
				for (int i = 0; i < appoint.length(); i++) {
					HouseItemBean bean = new HouseItemBean();
					bean.demand_type = 1;
					// For appoint entries, moderid is stored as proid, which InitDemand sends back
					// as the first Appoint value.
					bean.proid = appoint.getJSONObject(i).optInt("moderid");
					bean.my = appoint.getJSONObject(i).optInt("my");
					bean.other = appoint.getJSONObject(i).optString("other");
					bean.proname = appoint.getJSONObject(i).optString("proname");
					bean.imgurl = appoint.getJSONObject(i).optString("imgurl");
					
					demand_list.add(bean);
				}
			} catch (Exception e) {
				System.out.println("没有指定交换");
			}

			try {
				JSONArray range = data.getJSONObject("demand").getJSONArray("range");
				for (int i = 0; i < range.length(); i++) {
					HouseItemBean bean = new HouseItemBean();
					bean.demand_type = TYPE_SCOPE;
					// Range entries reuse bean fields: addr goes into hosename for display, and
					// moderid goes into proaddr, which InitDemand sends as the Range id.
					bean.hosename = range.getJSONObject(i).optString("addr");
					bean.proaddr = range.getJSONObject(i).optString("moderid");
					bean.other = range.getJSONObject(i).optString("other");
					bean.my =  range.getJSONObject(i).optInt("my");
					bean.sdate =  range.getJSONObject(i).optString("stime");
					bean.edate =  range.getJSONObject(i).optString("etime");
					bean.protype = range.getJSONObject(i).optString("htype");
					
					demand_list.add(bean);
				}
			} catch (Exception e) {
				System.out.println("没有范围交换");
			}
			
			try {
				// The record array is kept as raw JSON text. parseJson expects objects with sdate,
				// edate and type, and the ReceptionTime result replaces this text.
				data_time = data.getJSONArray("record").toString();
			} catch (Exception e) {
				System.out.println("没有接待时间");
			}
			
		} catch (JSONException e1) {
			System.out.println("解析出错了额 ---------------------------->" + e1);
			e1.printStackTrace();
		}
		
		
		// Draws demands first, then base fields, then reception times. This runs even after a
		// parse error, with whatever the fields hold by then.
		initDemand();
		initBaseInfo();
		parseJson();
	}
	
	/**
	 * 显示选择时间的Dialog
	 */
	private void showTwoTimeDialog(){
		final LinearLayout layout = (LinearLayout) LayoutInflater
				.from(getActivity()).inflate(R.layout.select_time, null);
		final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		final  TimePicker time = (TimePicker)layout.findViewById(R.id.befor_time);
		time.setIs24HourView(true);
		// The start picker shows 9:00, but orderdisposestime changes only when the picker moves,
		// so pressing OK right away keeps the previous value.
		time.setCurrentHour(9);
		time.setCurrentMinute(0);
		time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				// Minutes below 10 are zero-padded and hours are not, so 9 and 5 become "9:05".
				if(minute < 10){
					orderdisposestime  = hourOfDay + ":"+0+ minute;
				}else {
					orderdisposestime  = hourOfDay + ":"+ minute;
				}
			}
		});
		
		// The end picker keeps its default start time, the current time, and writes
		// orderdisposeetime only when it changes.
		final TimePicker time1 = (TimePicker)layout.findViewById(R.id.after_time);
		time1.setIs24HourView(true);
		time1.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
			
			@Override
			public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
				if(minute < 10){
					orderdisposeetime  = hourOfDay + ":"+0+ minute;
				}else {
					orderdisposeetime  = hourOfDay + ":"+ minute;
				}
				
			}
		});
		
		Button button = (Button)layout.findViewById(R.id.ok);
		button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// OK only updates the label, here with spaces around the tilde. The two fields
				// were already set by the listeners.
				handle_indent_tiem.setText(orderdisposestime + " ~ " +orderdisposeetime);
				dialog.dismiss();
			}
		});
	}
	
	/**
	 *  显示时间的Dialog
	 */
	 private void showTimeDialog(final Button button){
		 // Opens a 24-hour picker at the current time and writes the chosen time into the given
		 // button, which submit later reads. For example, 14 and 3 become "14:03".
		 Calendar c = Calendar.getInstance();
		 TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
				 	new TimePickerDialog.OnTimeSetListener() {
						
						@Override
					public void onTimeSet(TimePicker view,
									int hourOfDay, int minute) {
								if(minute < 10){
									button.setText(hourOfDay + ":" +0+minute);
								}else {
									button.setText(hourOfDay + ":" + minute);
								}
								
						}
					}, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);
	        	timePickerDialog.show();
	        	
	 }
	
	/**
	 * 显示选择数值的选择框
	 * @param dialogType
	 */
	 private void showDialog(final int dialogType){
		 // One number dialog serves three targets picked by dialogType: 1 is the exchange count
		 // (excDate), 2 is reserve, and 3 is the duration. The picker offers 0 to 99 and starts at
		 // 1.
		 final RelativeLayout layout = (RelativeLayout) LayoutInflater
				 		.from(getActivity()).inflate(R.layout.dilog_number_picker, null);
		 final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		 dialog.setCancelable(true);
		 dialog.getWindow().setGravity(Gravity.CENTER);
		 dialog.show();
		 dialog.getWindow().setContentView(layout);
		 final NumberPicker number_picker = (NumberPicker)layout.findViewById(R.id.number_picker);
		 number_picker.setMinValue(0);
		 number_picker.setMaxValue(99);
		 number_picker.setValue(1);
		 Button close = (Button)layout.findViewById(R.id.close);
		 close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The value is applied only when close is pressed; dismissing the dialog by back
				// or by tapping outside changes nothing.
				switch (dialogType) {
				case 1:
					setting_exchange_number.setText(number_picker.getValue() +"");
					excDate = number_picker.getValue();
					break;
				case 2:
					befor_time.setText(number_picker.getValue() + "");
					reserve = number_picker.getValue();
					break;
				case 3:
					number_picker.setMaxValue(60);
					indent_time.setText(number_picker.getValue()  + "分钟");
					orderdisposeduration =  number_picker.getValue() +"";
					break;
				}
				dialog.dismiss();
			}
		});
	 }
	 
	 /**
	  *  初始化指定产权和范围的集合
	  */
	 private  void InitDemand(){
		 // Splits demand_list by type into Appoint and Range objects, then Gson turns each list
		 // into a JSON array string. An empty list gives "[]". This must run before submit, or
		 // appoint and range are posted as null.
		 List<Appoint> appoints = new LinkedList<Appoint>(); 
		 List<Range> ranges = new LinkedList<Range>(); 
		 for (int i = 0; i < demand_list.size(); i++) {
			 if(demand_list.get(i).demand_type == 1){
				 // All three values are sent as strings. For example, proid 7, my 1 and other "2"
				 // give Appoint("7","1","2").
				 Appoint appoint = new Appoint(demand_list.get(i).proid + "", demand_list.get(i).my + "", demand_list.get(i).other + "");
				 appoints.add(appoint);
			 }else if(demand_list.get(i).demand_type == TYPE_SCOPE){
				 // The argument order is id (from proaddr), my, other, house type, start date and
				 // end date. hosename is display-only and is not sent.
				 Range range = new Range(demand_list.get(i).proaddr, demand_list.get(i).my +"",
						 demand_list.get(i).other, demand_list.get(i).protype, demand_list.get(i).sdate, demand_list.get(i).edate);
				 ranges.add(range);
			 }
		 }
		 Gson gson = new Gson();
		 appoint = gson.toJson(appoints);
		 range = gson.toJson(ranges);
	 }
	 
	 /**
	 *  上传互换信息
	 */
	 private void submit(){
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/app//api/setExchange.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseID+"");
		params.put("excDate", excDate+"");
		params.put("excType", excType+"");
		params.put("exRange", exRange+"");
		// The price is taken from the edit text with the currency sign removed, so the user's
		// typed value is posted, not the serviceprice field.
		params.put("price", server_charge_ed.getText().toString().replace("¥", "").trim());
		params.put("desc", server_content_ed.getText().toString().trim());  //服务费用的描述
		// deposittype comes from the pay radio group, either through initBaseInfo's setChecked or
		// through a user tap.
		params.put("deposittype", deposittype+"");
		// The times come from the button labels set by initBaseInfo or showTimeDialog, in the
		// "H:mm" form.
		params.put("checkindate", after.getText().toString().trim());
		params.put("checkoutdate", brfor.getText().toString().trim());
		params.put("orderdisposestime", orderdisposestime);
		params.put("orderdisposeetime", orderdisposeetime);
		params.put("orderdisposeduration", orderdisposeduration);
		params.put("reserve", reserve+"");
		// JSON array text built by InitDemand immediately before this call.
		params.put("appoint", appoint);
		params.put("range", range);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				try {
					// The server message is toasted whatever the code; only code 200 moves on to
					// MyHouse.
					dialog.dismiss();
					showToast(response.getString("msg"));
					if(200 == response.getInt("code")){
						toNext();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure closes the progress dialog with no message to the user.
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}
	 
	 public void showToast(String toastMsg){
		 Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	 }
	 
	 private void toNext(){
		 	// Starts MyHouse on top; this fragment's activity stays on the back stack.
		 	Intent intent = new Intent(getActivity(),MyHouse.class);
		 	startActivity(intent);
	 }
	
	/**
	 *  点击事件的监听
	 */
	@Override
	public void onClick(View v) {
		// One Intent is shared across the cases, but only the two child-activity cases use it.
		Intent intent = new Intent();
		switch (v.getId()) {
		// ReceptionTime gets TYPE 1 and the house ID. Its result is handled in onActivityResult
		// under result code 100.
		case R.id.go_forward_time:
			intent.putExtra("TYPE",1);
			intent.putExtra("houseID",houseID);
			intent.setClass(getActivity(), ReceptionTime.class);
			startActivityForResult(intent, 100);
			break;
		// AddDemand is opened with no extras. New demands come back under result codes 101
		// (appoint) or 102 (range).
		case R.id.add_demand:
			intent.setClass(getActivity(), AddDemand.class);
			startActivityForResult(intent, 101);
			break;
		case R.id.setting_exchange_number:
			showDialog(1);
			break;
		// Range codes are day 0, week 2, month 3, quarter 4 and year 5. The chosen button turns
		// blue_deep and the rest black_64.
		case R.id.day:
			exRange = 0;
			day.setTextColor(getResources().getColor(R.color.blue_deep));
			week.setTextColor(getResources().getColor(R.color.black_64));
			month.setTextColor(getResources().getColor(R.color.black_64));
			quarter.setTextColor(getResources().getColor(R.color.black_64));
			year.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.week:
			exRange = 2;
			day.setTextColor(getResources().getColor( R.color.black_64));
			week.setTextColor(getResources().getColor(R.color.blue_deep));
			month.setTextColor(getResources().getColor(R.color.black_64));
			quarter.setTextColor(getResources().getColor(R.color.black_64));
			year.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.month:
			exRange = 3;
			day.setTextColor(getResources().getColor( R.color.black_64));
			week.setTextColor(getResources().getColor(R.color.black_64));
			month.setTextColor(getResources().getColor(R.color.blue_deep));
			quarter.setTextColor(getResources().getColor(R.color.black_64));
			year.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.quarter:
			exRange = 4;
			day.setTextColor(getResources().getColor( R.color.black_64));
			week.setTextColor(getResources().getColor(R.color.black_64));
			month.setTextColor(getResources().getColor(R.color.black_64));
			quarter.setTextColor(getResources().getColor(R.color.blue_deep));
			year.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.year:
			exRange = 5;
			day.setTextColor(getResources().getColor( R.color.black_64));
			week.setTextColor(getResources().getColor(R.color.black_64));
			month.setTextColor(getResources().getColor(R.color.black_64));
			quarter.setTextColor(getResources().getColor(R.color.black_64));
			year.setTextColor(getResources().getColor(R.color.blue_deep));
			break;
		case R.id.after:
			showTimeDialog(after);
			break;
		case R.id.brfor:
			showTimeDialog(brfor);
			break;
		case R.id.befor_time:
			showDialog(2);
			break;
		case R.id.indent_time:
			showDialog(3);
			break;
		case R.id.handle_indent_tiem:
			showTwoTimeDialog();
			break;
		// InitDemand must run first, because submit posts the appoint and range strings it builds.
		case R.id.publish:
			InitDemand();
			submit();
			break;
		}
	}
	
	/**
	 * The exchange group sets excType to 1 and shows min_exchange_unit, or sets it to 0 and hides
	 * it. The pay group sets deposittype to 1 or 0. Any other group is ignored.
	 */
	class RadioGroupListener implements RadioGroup.OnCheckedChangeListener{
		
		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (group.getId()) {
			case R.id.exchange_type_radiogroup:
				if (checkedId == R.id.exchange_radiobutton_1) {
					excType = 1;
					min_exchange_unit.setVisibility(View.VISIBLE);
			
				} else if (checkedId == R.id.exchange_radiobutton_2) {
					min_exchange_unit.setVisibility(View.GONE);
					excType = 0;
				}
				break;
			case R.id.pay_type_radiogroup:
				if (checkedId == R.id.pay_type_radiobutton_1) {
					deposittype = 1;
				
				} else if (checkedId == R.id.pay_type_radiobutton_2) {
					deposittype = 0;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 *  解析接待时间
	 */
	private void parseJson() {
		try {
			 // dateList is cleared first. A null or malformed data_time throws and is caught,
			 // leaving the list empty, or partly filled if the error comes part way through.
			 dateList.clear();
			 System.out.println("data_time-------------------------------->" + data_time);
			 JSONArray jsonArray = new JSONArray(data_time);
			 for (int i=0; i<jsonArray.length(); i++) {
				 ItemBean bean = new ItemBean();
				 // The title is "sdate~edate". edate uses getString, so an entry without edate
				 // throws and ends the loop; a missing sdate only gives an empty start.
				 bean.title = jsonArray.getJSONObject(i).optString("sdate") + "~" + jsonArray.getJSONObject(i).getString("edate");
				 bean.subTitle = repetitionType(jsonArray.getJSONObject(i).optInt("type"));
				 
				 dateList.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		initTimeList();
	}

	/**
	 *  判断日期的重复类型
	 * @param type
	 * @return
	 */
	private String repetitionType(int type){
		// Codes 0 to 3 map to fixed labels, and labels 1 to 3 end with a space. Any other code,
		// including negatives, gets the all-year label, so the result is never null.
		String s = null;
		switch (type) {
		case 0:
			s = "不重复";
			break;
		case 1:
			s = "年重复 ";
			break;
		case 2:
			s = "月重复 ";
			break;
		case 3:
			s = "周重复 ";
			break;
		default:
			s = "全年接待";
			break;
		}
		return s;
	}

	/**
	 *  初始化接待时间的集合
	 */
	private void initTimeList(){
		try {
			// get(0) throws on an empty list, so the catch below skips creating an adapter. The
			// list view then keeps any earlier adapter, which shares this same dateList object.
			System.out.println("uuuuuuuuuuuuuuuu----------->" + dateList.get(0).title);
			listAdapter = new ListAdapter(getActivity(), dateList);
			exchange_reception_listview.setAdapter(listAdapter);
		} catch (Exception e) {
			// 列表为空时不设置适配器
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatch is on resultCode, not requestCode, so the child activities must return 100, 101
		// or 102. RESULT_OK, RESULT_CANCELED and other codes are ignored.
		switch (resultCode) {
		case 100:
			// The extra holds the reception record JSON text in the same form parseJson reads.
			data_time = data.getStringExtra("dadada");
			System.out.println("拿到的参数---------------------->" + data_time);
			parseJson();
			break;

		case 101:
			//指定产权互换
			Bundle bundle = new Bundle();
			// The demand bundle is stored under the result code as a string, "101" here and "102"
			// below.
			bundle = data.getBundleExtra(resultCode +"");
			estateName = bundle.getString("estateName");
			imgurl = bundle.getString("imgurl");
			// Missing ints default to 0. others is turned into a string to match the other field
			// read from the server.
			mid = bundle.getInt("mid", 0);
			my = bundle.getInt("my", 0);
			others = bundle.getInt("others", 0);
			
			HouseItemBean bean = new HouseItemBean();
			bean.proid = mid;
			bean.demand_type = 1;
			bean.imgurl = imgurl;
			bean.my = my;
			bean.other = others + "";
			bean.proname = estateName;
	
			// The new bean is appended, and initDemand redraws every row with fresh numbering.
			demand_list.add(bean);
			initDemand();
			
			System.out.println("接受指定物业到数据------------------>" + "http://file.example/" + imgurl);
			break;
		case 102:
			//地址互换
			Bundle bundle_1 = new Bundle();
			bundle_1 = data.getBundleExtra(resultCode +"");
			
			// moderid goes into proaddr and the city name into hosename, the same layout
			// toInitInfo uses for server ranges, so InitDemand sends it the same way.
			moderid = bundle_1.getString("moderid");
			cityName = bundle_1.getString("CityName");
			my = bundle_1.getInt("my", 0);
			others = bundle_1.getInt("others", 0);
			hType = bundle_1.getString("hType");
			sdate =  bundle_1.getString("sdate");
			edate =  bundle_1.getString("edate");
			
			HouseItemBean bean_1 = new HouseItemBean();
			bean_1.hosename = cityName;
			bean_1.protype = hType;
			bean_1.demand_type = TYPE_SCOPE;
			bean_1.proaddr = moderid;
			bean_1.my = my;
			bean_1.other = others +"";
			bean_1.sdate = sdate;
			bean_1.edate = edate;
			
			demand_list.add(bean_1);
			initDemand();
			
			break;
		}
	}
	
	/**
	 * A view-holder list adapter over demand beans. It holds the caller's list reference, so its
	 * deletions change that list directly.
	 */
	class DemandAdapter extends BaseAdapter{
		Context mContext ;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		List<HouseItemBean> list;

		/**
		 * The image loader comes from the application-context singleton, so the adapter holds no
		 * activity for image loading.
		 */
		public DemandAdapter(Context context, List<HouseItemBean> list){
			this.list = list;
			mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Swaps in a new list and invalidates the old data set.
		 */
		public void setDataSource(List<HouseItemBean> list ){
			this.list = list;
			this.notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return (list == null || position>=list.size()) ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A row is inflated only when no recycled view is given; its child views are cached in
			// a Holder stored as the view tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.demand_list_item, parent, false);
				holder = new Holder();
				holder.delete = (ImageButton)convertView.findViewById(R.id.delete_demand);
				holder.layout_1 = (RelativeLayout)convertView.findViewById(R.id.demand_layout_1);
				holder.layout_2 = (RelativeLayout)convertView.findViewById(R.id.demand_layout_2);
				holder.layout_3 = (RelativeLayout)convertView.findViewById(R.id.demand_layout_3);
				holder.number = (TextView)convertView.findViewById(R.id.number);
				holder.estateName = (TextView)convertView.findViewById(R.id.estate_Name);
				holder.imageView = (ImageView)convertView.findViewById(R.id.estate_iamge);
				holder.proportion = (TextView)convertView.findViewById(R.id.proportion);
				holder.proportion_1 = (TextView)convertView.findViewById(R.id.proportion_1);
				holder.date = (TextView)convertView.findViewById(R.id.date);
				holder.location = (TextView)convertView.findViewById(R.id.location);
				holder.estate_type = (TextView)convertView.findViewById(R.id.estate_type);
				convertView.setTag(holder);
			}else {
				holder = (Holder)convertView.getTag();
			}
			
			if(position<list.size()){
				
				// layout_3 is made visible for every row after the first.
				if(position>0)holder.layout_3.setVisibility(View.VISIBLE);
				if(position==list.size())holder.layout_3.setVisibility(View.GONE);
				
				
				holder.number.setText((position+1)+"");
				if(list.get(position).demand_type == 1){
					holder.layout_2.setVisibility(View.GONE);
					mImageLoader.get("http://file.example/"+list.get(position).imgurl, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat),600, 337);
					holder.estateName.setText(list.get(position).proname);
					holder.proportion.setText( list.get(position).my  + "：" + list.get(position).other);
				}else if(list.get(position).demand_type == TYPE_SCOPE){
					holder.layout_1.setVisibility(View.GONE);
					holder.proportion_1.setText(list.get(position).my  + "：" +list.get(position).other);
					holder.date.setText( list.get(position).sdate +"～" + list.get(position).edate);
					holder.location.setText(list.get(position).hosename);
					holder.estate_type.setText(list.get(position).protype);
				}
				
				// The listener captures the position at bind time; it removes by index and
				// notifyDataSetChanged rebinds the rows.
				holder.delete.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						list.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return convertView;
		}
	}
	/**
	 * Caches the child views of one demand row so getView avoids repeated findViewById calls.
	 */
	class Holder{
		TextView number ,estateName ,proportion ,proportion_1 ,date ,location ,estate_type ;
		ImageView imageView;
		RelativeLayout layout_1 ,layout_2 ,layout_3;
		ImageButton delete;
	}
	
	/**
	 * A read-only adapter that shows each reception period's title and repeat label from ItemBean.
	 */
	class ListAdapter extends BaseAdapter{
		LayoutInflater inflater;
		List<ItemBean> list;
		Context context ;

		public ListAdapter( Context context, List<ItemBean> list){
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Swaps the list and invalidates the old data set.
		 */
		public void setDataSource(List<ItemBean> list ){
			this.list = list;
			this.notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return (list == null || position>=list.size()) ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			// Uses the same recycling pattern as DemandAdapter, caching the two text views in a
			// Holder1 tag.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.reception_time_list_item, parent, false);
				holder = new Holder1();
				
				holder.textView = (TextView)convertView.findViewById(R.id.befor_and_after_time);
				holder.textView2 = (TextView)convertView.findViewById(R.id.repetition_text);
				convertView.setTag(holder);
			}else {
				holder = (Holder1) convertView.getTag();
			}
			// Positions outside the list leave the recycled row's old text in place.
			if(position < list.size()){
				holder.textView.setText(list.get(position).title);
				holder.textView2.setText(list.get(position).subTitle);
			}
			return convertView;
		}
	}
	/**
	 * Caches the period text and the repeat-label text of one reception row.
	 */
	class Holder1{
		TextView textView ,textView2;
	}

}

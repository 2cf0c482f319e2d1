/*
 * Lease-settings screen for one house: a fragment that loads the house's current rental terms,
 * lets the host edit them, and posts them back. getLeaseInfo fetches the terms, parseLease copies
 * them into fields, priceList and dateList, and initBaseInfo pushes them into this view and into
 * views owned by the hosting SeetingExchangeAndLease activity. Edits flow back into the same
 * fields through EditOnListener, the time and number dialogs, and onActivityResult from the
 * special-price and reception-time screens. Publishing must run InitPrice before submit, because
 * submit sends the pricejson string that InitPrice builds from priceList.
 */
package com.tallarel.holiday.addhouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RadioButton;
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
 * Handles every click itself through onClick, since initData registers this fragment as the
 * listener of all tabs and buttons.
 */
public class SettingLeaseFragment extends BaseFragment{
	TextView day_text,week_text,month_text,quarter_text,year_text,price,one_day_price,deposit_unit_price;//文字
	LinearLayout day,week,month,quarter,year,cost_type_layout;//布局
	EditText price_ed,deposit_ed,number_1,number_2;//输入框
	Button befor,after,befor_time,order_time,handle_indent_tiem,publish;//选择时间
	RadioButton arrive_pay,online_pay;//到付与在线支付
	ImageButton go_forward_price,open_reception_time;//特殊时间段价格/接待时间
	ListViewForScrollView reception_time_list,special_time_price;//接待时间列表/特殊时间段价格列表
	int TYPEID=0;//类型  0.日  1.周  2.月  3.季  4.年
	/**
	 * Five slots, one per rental period, indexed 0 day, 1 week, 2 month, 3 quarter, 4 year; the
	 * server's renttype is this index plus one.
	 */
	List<PriceBean> priceList=new ArrayList<PriceBean>();//价格集合
	private ProgressDialog dialog;
	private String date,houseID;//特殊时间
	/**
	 * Reception periods shown in reception_time_list; the adapter built in initTimeList holds this
	 * same list object.
	 */
	List<ItemBean> dateList = new ArrayList<ItemBean>();//接待时间list
	/**
	 * Special-period prices shown in special_time_price, rebuilt from the JSON returned by
	 * SettingSpecialTimePrice.
	 */
	List<ItemBean> specialTimeList=new ArrayList<ItemBean>();//特殊时间list
	/**
	 * Index of the period tab now selected, defaulting to 0 (day); EditOnListener writes every
	 * typed value into priceList at this index.
	 */
	private int selectType;
	
	
	 private String img,proaddr,hosename;//展示基本信息的
	 /**
	  * 1 means online payment and any other value means pay on arrival, both when read and when
	  * sent by submit.
	  */
	 private int deposittype;//支付方式
	 /**
	  * Days before arrival a booking may be made; optInt leaves it 0 when the server omits it.
	  */
	 private int reserve=0;//提前预定时间
	 /**
	  * These defaults stay in use unless the server returns a non-empty value for the matching
	  * key.
	  */
	 private String orderdisposeduration="60";//多长时间内处理
	 private String orderdisposestime="10:00";//时间段
	 private String orderdisposeetime="10:00";//时间段
	 private String checkindate="14:00";//入住时间
	 private String checkoutdate="12:00";//退房时间
	 
	 
	 List<LeasePrice> Leaseprice=new LinkedList<LeasePrice>();
	 
	 String data_time;
	 /**
	  * JSON array of LeasePrice objects built by InitPrice and sent as the "price" parameter.
	  */
	 private String pricejson;
	 ListAdapter listAdapter;
	/**
	 * Inflates the layout, binds all views and fills priceList with five empty PriceBean slots
	 * before any price parsing or editing can index into it.
	 */
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {

		view = inflater.inflate(R.layout.setting_hire, container, false);

		//----------------------------第一部分-----------------------------
		day=(LinearLayout) view.findViewById(R.id.day);
		week=(LinearLayout) view.findViewById(R.id.week);
		month=(LinearLayout) view.findViewById(R.id.month);
		quarter=(LinearLayout) view.findViewById(R.id.quarter);
		year=(LinearLayout) view.findViewById(R.id.year);


		day_text=(TextView) view.findViewById(R.id.day_text);
		week_text=(TextView) view.findViewById(R.id.week_text);
		month_text=(TextView) view.findViewById(R.id.month_text);
		quarter_text=(TextView) view.findViewById(R.id.quarter_text);
		year_text=(TextView) view.findViewById(R.id.year_text);

		price=(TextView) view.findViewById(R.id.price);
		one_day_price=(TextView) view.findViewById(R.id.one_day_price);
		deposit_unit_price=(TextView) view.findViewById(R.id.deposit_unit_price);

		price_ed=(EditText) view.findViewById(R.id.price_ed);
		deposit_ed=(EditText) view.findViewById(R.id.deposit_ed);

		// Highlights the day tab so the screen starts on the same period as selectType's default
		// of 0.
		ExchangeBackground(0);

		//******长短租切换****
		cost_type_layout=(LinearLayout) view.findViewById(R.id.cost_type_layout);
		number_1=(EditText) view.findViewById(R.id.number_1);
		number_2=(EditText) view.findViewById(R.id.number_2);




		arrive_pay=(RadioButton) view.findViewById(R.id.arrive_pay);
		online_pay=(RadioButton)view.findViewById(R.id.online_pay);

		//----------------------------第二部分-----------------------------
		go_forward_price=(ImageButton)view.findViewById(R.id.go_forward_price);

		//----------------------------第三部分-----------------------------
		open_reception_time=(ImageButton) view.findViewById(R.id.open_reception_time);
		befor=(Button) view.findViewById(R.id.befor);
		after=(Button) view.findViewById(R.id.after);
		befor_time=(Button) view.findViewById(R.id.befor_time);
		order_time=(Button) view.findViewById(R.id.order_time);
		handle_indent_tiem=(Button) view.findViewById(R.id.handle_indent_tiem);

		//----------------------------第四部分-----------------------------
		reception_time_list=(ListViewForScrollView) view.findViewById(R.id.reception_time_list);
		special_time_price=(ListViewForScrollView) view.findViewById(R.id.special_time_price);

		//----------------------------第五部分-----------------------------
		publish=(Button) view.findViewById(R.id.publish);
		//---------------------------------------------------------------
		for(int i=0;i<5;i++){
			// One empty slot per period; fields stay null until parsed or typed, and InitPrice
			// skips slots whose price is still null.
			PriceBean priceBean=new PriceBean(); 
			priceList.add(priceBean);//初始化一个价格列表
		}
		return view;
	}

	/**
	 * Wires listeners, reads houseID from the hosting activity (which must be a
	 * SeetingExchangeAndLease) and fetches the terms if the page is already visible.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {

		day.setOnClickListener(this);
		week.setOnClickListener(this);
		month.setOnClickListener(this);
		quarter.setOnClickListener(this);
		year.setOnClickListener(this);

		day_text.setOnClickListener(this);
		week_text.setOnClickListener(this);
		month_text.setOnClickListener(this);
		quarter_text.setOnClickListener(this);
		year_text.setOnClickListener(this);
		publish.setOnClickListener(this);
		go_forward_price.setOnClickListener(this);
		open_reception_time.setOnClickListener(this);

		befor.setOnClickListener(this);
		after.setOnClickListener(this);
		befor_time.setOnClickListener(this);
		order_time.setOnClickListener(this);
		handle_indent_tiem.setOnClickListener(this);

		// houseID must be read before getLeaseInfo, which sends it as a request parameter.
		houseID=((SeetingExchangeAndLease)getActivity()).getHouseID();
		System.out.println("SettingLeaseFragment获取的hoseID===="+houseID);
		
		
		//添加文本框监听
		price_ed.addTextChangedListener(new EditOnListener(R.id.price_ed));
		// Each watcher carries the id of its field so one listener class can route the text to the
		// right PriceBean field.
		deposit_ed.addTextChangedListener(new EditOnListener(R.id.deposit_ed));
		number_1.addTextChangedListener(new EditOnListener(R.id.number_1));
		number_2.addTextChangedListener(new EditOnListener(R.id.number_2));
		// Covers the case where the page is already visible when its data is set up;
		// setUserVisibleHint covers becoming visible later.
		if (getUserVisibleHint()) {
			getLeaseInfo();
		}
	}

	
	/**
	 * Refetches the terms each time the page becomes visible, so returning to the page replaces
	 * the fields with the server's values.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if (isVisibleToUser) {
			System.out.println("Lease有没有选中-------------------------------->" + isVisibleToUser);
			// Any exception from the fetch is swallowed so it cannot escape this visibility
			// callback.
			try {
				getLeaseInfo();
			} catch (Exception e) {
			}
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	
	
	
	    /**
	     * Posts member, MD5 key and houseID, then on code 200 hands the reply to parseLease; any
	     * other code shows the server's "msg" as a toast.
	     */
	    private void getLeaseInfo() {
	        dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
	        String url = "http://203.0.113.10/holiday//api/getRentInfo.shtml";
	        System.out.println(url);
	        // A new Volley queue is made for each call rather than a shared one.
	        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
	        Map<String, String> params = new HashMap<String, String>();
	        // The key is the MD5 of the member id from getID(), sent alongside the id itself.
	        params.put("key", Md5.getMD5String(getID()));
	        params.put("member", getID() + "");
	        params.put("houseID", houseID);
	        System.out.println("上传的参数是---------->"+params.toString());
	        Request<JSONObject> request = new NormalPostRequest(
	                url, new Response.Listener<JSONObject>() {

	            @Override
	            public void onResponse(JSONObject response) {

	                System.out.println("response -> " + response.toString());
	                
	                try {
						dialog.dismiss();
						 // The progress dialog is dismissed before the code is checked, so it
						 // closes on success, on a server error code, and in the JSONException
						 // path.
						 if (200==response.getInt("code")) {
							 parseLease(response);
						 }else
						 {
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
	                // Network and parse failures only dismiss the dialog; the fields keep their
	                // defaults or earlier values.
	                dialog.dismiss();
	            }

	        }, params);
	        requestQueue.add(request);

	    }

	    // 解析出来的json数据
	    private void parseLease(JSONObject response)
	    {
	    	try {
				// The reply is re-parsed from its string form into a fresh object before reading
				// "data".
				JSONObject result = new JSONObject(response.toString());
				JSONObject data_json;
				// A missing "data" or "info" object throws, jumps to the outer catch, and
				// initBaseInfo still runs with the earlier field values.
				data_json = result.getJSONObject("data");//解析出data中的所有数据
				
				hosename=data_json.getJSONObject("info").optString("hosename");//酒店名称
				proaddr=data_json.getJSONObject("info").optString("proaddr");//酒店地址
				img=data_json.getJSONObject("info").optString("img");//酒店图片
				
				
				// optString returns an empty string for a missing key, so each isEmpty check below
				// keeps the field's default, such as 14:00 check-in.
				JSONObject json_price=data_json.optJSONObject("info");//解析info下的所有数据
				 deposittype=json_price.optInt("deposittype");//支付方式

					if (!json_price.optString("checkindate").isEmpty())
					{
						checkindate=json_price.optString("checkindate");//入住时间
					}
					if(!json_price.optString("checkoutdate").isEmpty())
					{
						checkoutdate=json_price.optString("checkoutdate");//退房时间	
					}

				
				if(!json_price.optString("orderdisposestime").isEmpty()){
					orderdisposestime=json_price.optString("orderdisposestime");//处理开始时间
				}
					
				if(!json_price.optString("orderdisposeetime").isEmpty())
					{
						orderdisposeetime=json_price.optString("orderdisposeetime");//处理结束时间
					}
					
				if(!json_price.optString("orderdisposeduration").isEmpty())
					{
						orderdisposeduration=json_price.optString("orderdisposeduration");//处理时间
					}
					
				// Returns 0 when "reserve" is absent, overwriting any earlier value.
				reserve=json_price.optInt("reserve");//多少天前开始
					
				
				//*****解析接待时间集合******
				try {
					// If "record" is missing the exception fires before clear(), so dateList keeps
					// its earlier entries.
					data_time=data_json.getJSONArray("record").toString();
					// Cleared so parseJson's appends replace the list rather than adding
					// duplicates on every refetch.
					dateList.clear();
					parseJson();//解析接待时间集合
				} catch (Exception e) {		
					System.out.println("没有接待时间");
				}
				
				
				//*****解析价格******
				try {
					// optJSONArray gives null when "price" is absent; the resulting exception
					// lands in the catch below and leaves priceList untouched.
					JSONArray price_array=data_json.optJSONArray("price");
					for (int i = 0; i < price_array.length(); i++) {
						// renttype 1 to 5 maps to slots 0 to 4; for example renttype 4 fills the
						// quarter slot. A value outside that range throws and stops parsing the
						// rest of the array.
						PriceBean slot=priceList.get(price_array.getJSONObject(i).optInt("renttype")-1);//按价格类型放入
						slot.price=price_array.getJSONObject(i).optInt("price");//价格
						slot.deposit=price_array.getJSONObject(i).optInt("deposit");//押金
						slot.payment=price_array.getJSONObject(i).optInt("payment");
						slot.type=price_array.getJSONObject(i).optInt("renttype")-1;//价格类型
					}
					
				} catch (Exception e) {
					System.out.println("没有设置价格");
				}
				
				
			} catch (JSONException e) {
				System.out.println("解析出错了额 ---------------------------->"+e);
				e.printStackTrace();
			}
	    	
	    	
	    	
	    	
	    	// Runs whether or not parsing succeeded, so the views show whatever the fields now
	    	// hold.
	    	initBaseInfo();
	    }
	
	 
	    //初始化基础装修和酒店信息
	   
	    private void initBaseInfo(){
	    
	    	((SeetingExchangeAndLease)getActivity()).setting_hire_title.setText(hosename);//酒店名称
	    	//获取图片
			ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getActivity().getApplicationContext()).getImageLoader();
			// Loads the house picture into the activity's house_image, capped at 600 by 337
			// pixels, showing default_image while loading and defeat on failure.
			mImageLoader.get("http://files.example/"+img,ImageLoader.getImageListener(((SeetingExchangeAndLease)getActivity()).house_image,R.drawable.default_image, R.drawable.defeat),600,337);
			//地址
			((SeetingExchangeAndLease)getActivity()).location.setText(proaddr);
			
			(deposittype == 1 ? online_pay : arrive_pay).setChecked(true);//支付方式
			// The after button holds check-in and befor holds check-out; submit reads the values
			// back from these button texts.
			after.setText(checkindate);//入住时间
			befor.setText(checkoutdate);//退房时间	
			befor_time.setText(reserve+"");//几天前预定
			order_time.setText(orderdisposeduration+"分钟");//处理时长
			
			// The window is shown as start~end, for example 10:00~18:00.
			handle_indent_tiem.setText(orderdisposestime+"~"+orderdisposeetime);//处理时间段
	    }
	    
	    //*****生成价格json******
	    private void InitPrice()
	    {
	    	
	    	 // Builds the list sent to the server; only slots that pass the filter below are
	    	 // added.
	    	 List<LeasePrice> Leaseprice=new LinkedList<LeasePrice>();
	    	 String price= "";//价格
	    	 String deposit="";//押金
	    	 Integer payment=null;
	    	 	String renttype="1";//价格类型 
	    	System.out.println("价格列表的长度是--------------------------------------->"+priceList.size());	 
	    	// Walks all five slots in period order, so the JSON array is ordered day, week, month,
	    	// quarter, year.
	    	for (int i = 0; i < priceList.size(); i++) {
	    		
	    		// Slots 3 and 4 (quarter and year) are long-term; their payment is worked out from
	    		// the deposit and the ya multiplier.
	    		if (i>2)//长租
	    		{
	    			payment=priceList.get(i).payment;
	    			System.out.println("(priceList.get(i).deposit------------------------------------>"+priceList.get(i).deposit);
	    			System.out.println("(priceList.get(i).yayyayaya------------------------------------>"+priceList.get(i).ya);

	    			// Both values are needed for the product; otherwise payment keeps the slot's
	    			// own payment field. Example: deposit 2000 and ya 2 give payment 4000.
	    			if(priceList.get(i).deposit!=null&&priceList.get(i).ya!=null){
	    				deposit=Integer.toString(priceList.get(i).deposit);
	    				// Short-term slots below send the deposit itself as payment.
	    				payment=Integer.parseInt(deposit)*priceList.get(i).ya;
	    			}

				}else{
					//短租
					payment=priceList.get(i).deposit;
				}
	    		
	    		
	    		
	    		//只提交已填写且不为0的价格
	    		if ((i>2||priceList.get(i).deposit!=null&&priceList.get(i).deposit!=0)&&priceList.get(i).price!=null
	    				&&priceList.get(i).price!=0) {
	    			
	    			// Reached only when the price is non-null and non-zero, and for short-term
	    			// slots also a non-zero deposit. Example: day price 200 with deposit 0 is left
	    			// out.
	    			price=priceList.get(i).price+"";//价格
	    			deposit=priceList.get(i).deposit+"";//押金
	    		
	    			// Turns the slot index back into the server's renttype, for example slot 2
	    			// (month) becomes "3".
	    			renttype=(priceList.get(i).type+1)+"";//类型
	    		
	    			LeasePrice leasePrice=new LeasePrice(price+"", deposit+"", payment+"", renttype);
	    			Leaseprice.add(leasePrice);
	    		}
	    		
	    	}
	    	
	    	
	    
	    	Gson gson = new Gson();
			// Serialised by Gson into the pricejson field, which submit reads.
			pricejson = gson.toJson(Leaseprice);
	    	
	    }
	    
	    
	    /**
	     * Rebinds reception_time_list to a new adapter over dateList.
	     */
	    private void initTimeList(){
	    	try {
				 // get(0) throws on an empty dateList; the catch then skips making the adapter, so
				 // an empty list leaves the previous adapter in place.
				 System.out.println("uuuuuuuuuuuuuuuu----------->"+dateList.get(0).title);
				 listAdapter=(new ListAdapter(getActivity(), dateList));
				 reception_time_list.setAdapter(listAdapter);
			} catch (Exception e) {
			}
	    	
	    }
	    
	    /**
	     * Parses the reception-period JSON held in data_time and appends one row per entry to
	     * dateList; callers clear dateList first.
	     */
	    private void parseJson() {
	    	
	    	try {
	    		
	    		// data_time is set by parseLease from the server reply or by onActivityResult from
	    		// ReceptionTime.
	    		JSONArray jsonArray = new JSONArray(data_time);
	    		for (int i = 0; i < jsonArray.length(); i++) {
	    			
	    			ItemBean itemBean=new ItemBean();
	    			// The title reads sdate~edate; getString throws if edate is missing, which
	    			// ends the loop and keeps only the rows added before it.
	    			itemBean.title=jsonArray.getJSONObject(i).optString("sdate")+"~"+jsonArray.getJSONObject(i).getString("edate");
	    			itemBean.subTitle=repetitionType(jsonArray.getJSONObject(i).optInt("type"));//预订类型 0:不重复 1:年重复 2:月重复 3:星期 其他:全年接待
	    			
					dateList.add(itemBean);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
	    	
	    	
	    	
	    	// Runs even after a parse error, so any rows already added are still shown.
	    	initTimeList();
	    }
	    
	    /**
	     * Maps the repeat code to a label: 0 none, 1 yearly, 2 monthly, 3 weekly, and anything
	     * else, including negative codes, to year-round.
	     */
	    private String repetitionType(int type){
	    	
	    	String t=null;
	    	
	    	switch (type) {
			case 0:
				t="不重复";
				
				break;
				
			case 1:
				t="年重复 ";
				
				break;
				
			case 2:
				t="月重复 ";
				
				break;
				
			case 3:
				t="周重复 ";
				
				break;

			default:
				t="全年接待";//默认是全年
				break;
			}
	    	return t;
	    }
	    
	    
	    /**
	     * Two-picker dialog for the order-handling window; each picker writes straight into
	     * orderdisposestime or orderdisposeetime as it changes, and OK only refreshes the button
	     * text.
	     */
	    private void showTwoTimeDialog() {  

	    	LinearLayout layout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.select_time, null);

	    	// This local dialog shadows the progress-dialog field, so dismissing it leaves the
	    	// progress dialog alone.
	    	final Dialog dialog = new AlertDialog.Builder(getActivity()).create();  
	    	dialog.setCancelable(true);

	    	dialog.getWindow().setGravity(Gravity.CENTER);  //可以设置显示的位置  

	    	// The content is set after show(), so the AlertDialog's own layout, installed when it
	    	// is first shown, does not replace it.
	    	dialog.show();  

	    	dialog.getWindow().setContentView(layout);  
	    	
	    	TimePicker befor_time = (TimePicker) layout.findViewById(R.id.befor_time);
	    	
	    	befor_time.setIs24HourView(true);
	    	
	    	// The start picker opens at 9:00, but orderdisposestime changes only when the picker
	    	// moves, so an untouched picker keeps the earlier value.
	    	befor_time.setCurrentHour(9);
			befor_time.setCurrentMinute(0);
			befor_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					
					
					// Minutes below ten get a leading zero and hours are not padded: 9 h 5 min
					// gives "9:05", 14 h 30 min gives "14:30".
					if (minute<10) {
						orderdisposestime=hourOfDay+":0"+minute;
					}else{
						orderdisposestime=hourOfDay+":"+minute;
					}
					
				}
				});
	    	
	    	// The end picker gets no starting time, so it opens at its own default.
	    	TimePicker after_time = (TimePicker) layout.findViewById(R.id.after_time);
	    	after_time.setIs24HourView(true);
	    	after_time.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
				
				@Override
				public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
					if (minute<10) {
						orderdisposeetime=hourOfDay+":0"+minute;
					}else{
						orderdisposeetime=hourOfDay+":"+minute;
					}
					
				}
				});
	    	
	    	// Commits to the button only; the two time fields were already updated by the pickers.
	    	Button ok=(Button) layout.findViewById(R.id.ok);
	    	ok.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					handle_indent_tiem.setText(orderdisposestime+" ~ "+orderdisposeetime);
					
					dialog.dismiss();
					
				}
			});
	    	

	    }    
	    
	    /**
	     * Opens a 24-hour time picker and writes the chosen time into the given button, which is
	     * how check-in and check-out are edited.
	     */
	    private void showTimeDialog(final Button button){
	    	
			// The picker opens at the device's current hour and minute.
			Calendar c = Calendar.getInstance();

			TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), 

					new TimePickerDialog.OnTimeSetListener() {

				@Override

				public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
					
				// Same padding as the window dialog: 8 h 0 min becomes "8:00".
				if (minute<10) {
					button.setText(hourOfDay+":"+"0"+minute);
				}else{
					button.setText(hourOfDay+":"+minute);
					}

				}

			}

			,c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), true);

			timePickerDialog.show();
	    	
	    }
	    
		/**
		 * Number-picker dialog shared by two fields: type 1 sets the handling duration and type 2
		 * sets the days-ahead booking value; other types only close.
		 */
		private void showDialog(final int dialogType) {

			RelativeLayout layout= (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.dilog_number_picker, null);

			final Dialog dialog = new AlertDialog.Builder(getActivity()).create();



			dialog.setCancelable(true);

			dialog.getWindow().setGravity(Gravity.CENTER);  //可以设置显示的位置  

			dialog.show();

			dialog.getWindow().setContentView(layout);  

			// Allowed range 0 to 99, starting at 1 whatever the field's current value is.
			final NumberPicker number_picker = (NumberPicker)layout.findViewById(R.id.number_picker);  //初始化
			number_picker.setMinValue(0);
			number_picker.setMaxValue(99);		               
			number_picker.setValue(1);

			// The close button is the only control that commits the chosen number.
			Button close=(Button) layout.findViewById(R.id.close);
			close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 1 writes the bare number to order_time, without the minutes suffix that
					// initBaseInfo adds.
					switch (dialogType) 
					{
					
						case 1:
							
							order_time.setText(number_picker.getValue()+"");
							orderdisposeduration=number_picker.getValue()+"";
							
							break;
							
						case 2:	
							
							befor_time.setText(number_picker.getValue()+"");
							reserve=number_picker.getValue();
							
							break;
							
						default:
							break;
					}


					dialog.dismiss();	

				}
			});


		}

		//提交
		 private void submit() {
		        // Reuses the progress-dialog field, so the same ProgressDialog instance may serve
		        // both requests.
		        dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		        String url = "http://203.0.113.10/holiday//api/setRentInfo.shtml";
		        System.out.println(url);
		        RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		        Map<String, String> params = new HashMap<String, String>();
		        params.put("key", Md5.getMD5String(getID()));
		        params.put("member", getID() + "");
		        params.put("houseID", houseID+"");
		        // Re-read from the radio buttons at submit time rather than from the value parsed
		        // earlier.
		        deposittype = online_pay.isChecked() ? 1 : 0;
		        params.put("deposittype", deposittype+"");
		        // Check-in and check-out are taken from the button texts set by initBaseInfo or
		        // showTimeDialog.
		        params.put("checkindate", after.getText().toString().trim());
		        params.put("checkoutdate", befor.getText().toString().trim());
		        params.put("orderdisposestime", orderdisposestime);
		        params.put("orderdisposeetime", orderdisposeetime);
		        
		        
		        params.put("orderdisposeduration", orderdisposeduration+"");
		        params.put("reserve", reserve+"");
		        
		        // Holds whatever InitPrice last built; onClick calls InitPrice immediately before
		        // this method.
		        params.put("price", pricejson);

		        System.out.println("上传的参数是---------->"+params.toString());
		        Request<JSONObject> request = new NormalPostRequest(
		                url, new Response.Listener<JSONObject>() {

		            @Override
		            public void onResponse(JSONObject response) {

		                System.out.println("response -> " + response);
		                // The dialog is dismissed at once, so the later dismiss calls in this
		                // listener repeat it.
		                dialog.dismiss();
		                try {
		                	
		                	
		                	// Only code 200 leaves the screen, opening MyHouse; other codes show
		                	// the server message and keep the form.
		                	if (200==response.getInt("code")) {//提交成功
		                		dialog.dismiss();
		                		toNext();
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
		            	// Any network or HTTP failure shows the same fixed hint to check the
		            	// settings.
		            	dialog.dismiss();
		            	showToast("参数设置有误.请检查!!");
		            
		            }

		        }, params);
		        requestQueue.add(request);

		    }

		 public void showToast(String toastMsg) {
		        Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
		    }
		 
		/**
		 * Opens MyHouse after a successful save; this fragment does not finish its own activity.
		 */
		private void toNext(){
			
			Intent intent=new Intent(getActivity(),MyHouse.class);
			startActivity(intent);
		}	
	    
	/**
	 * Period tabs pick a priceList slot and relabel the form; the other ids open dialogs, start
	 * child screens or publish.
	 */
	@Override
	public void onClick(View v) {
		// Each period is reachable through both its layout and its label, hence the paired cases.
		switch (v.getId()) {
		case R.id.day:
		case R.id.day_text:
			// selectType must change before showPrice, because showPrice sets the EditText texts,
			// which fires EditOnListener and writes into priceList at selectType; set afterwards,
			// the old slot would be overwritten with the new slot's values.
			selectType=0;
			showPrice(selectType);
			
			deposit_unit_price.setVisibility(View.VISIBLE);
			deposit_ed.setVisibility(View.VISIBLE);
			cost_type_layout.setVisibility(View.GONE);
			
			price.setText("每日价格");
			one_day_price.setText("元/晚");
			deposit_unit_price.setText("元/晚");
			ExchangeBackground(0);
			break;
			
		case R.id.week:
		case R.id.week_text:
			selectType=1;
			showPrice(selectType);
			
			deposit_unit_price.setVisibility(View.VISIBLE);
			deposit_ed.setVisibility(View.VISIBLE);
			cost_type_layout.setVisibility(View.GONE);
			
			price.setText("每周价格");
			one_day_price.setText("元/周");
			deposit_unit_price.setText("元/周");
			ExchangeBackground(1);
			break;
			
		case R.id.month:
		case R.id.month_text:
			selectType=2;
			showPrice(selectType);
			deposit_unit_price.setVisibility(View.VISIBLE);
			deposit_ed.setVisibility(View.VISIBLE);
			cost_type_layout.setVisibility(View.GONE);
			
			price.setText("每月价格");
			one_day_price.setText("元/月");
			deposit_unit_price.setText("元/月");
			ExchangeBackground(2);
			break;
			
		case R.id.quarter:
		case R.id.quarter_text:
			selectType=3;	
			showPrice(selectType);
			
			// Long-term periods hide the deposit input and show the two-number layout (number_1
			// and number_2), and their price is labelled per month.
			deposit_ed.setVisibility(View.GONE);
			cost_type_layout.setVisibility(View.VISIBLE);
			
			
			price.setText("每月价格");
			one_day_price.setText("元/月");
			deposit_unit_price.setVisibility(View.GONE);
			ExchangeBackground(3);
			break;
			
		case R.id.year:
		case R.id.year_text:
			selectType=4;
			showPrice(selectType);
			
			deposit_ed.setVisibility(View.GONE);
			cost_type_layout.setVisibility(View.VISIBLE);
			
			price.setText("每月价格");
			one_day_price.setText("元/月");
			deposit_unit_price.setVisibility(View.GONE);
			ExchangeBackground(4);
			break;
			
		// The after button is check-in and befor, handled at the end of this switch, is check-out.
		case R.id.after://入住时间
			showTimeDialog(after);
			break;
			
		case R.id.befor_time://提前几天预定
			showDialog(2);
			break;
				
		case R.id.handle_indent_tiem://处理预约时间
			showTwoTimeDialog();
			break;
			
		// InitPrice must come first so submit sends the current prices.
		case R.id.publish://提交
			InitPrice();
			submit();
			break;
		
		case R.id.order_time://多长时间内处理
			showDialog(1);
			break;
			
		case R.id.go_forward_price://编辑特殊时间段
			Intent specialTime=new Intent();
			specialTime.putExtra("houseID", houseID);
			specialTime.setClass(getActivity(), SettingSpecialTimePrice.class);
			// Request code 105; onActivityResult reads the special-price JSON under the "date"
			// extra.
			startActivityForResult(specialTime, 105);
			break;
			
		case R.id.open_reception_time://开放接待时间
			Intent set_reception_time=new Intent();
			set_reception_time.putExtra("TYPE", 2);
			set_reception_time.putExtra("houseID", houseID);
			set_reception_time.setClass(getActivity(), ReceptionTime.class);
			// Request code 200, with TYPE 2 passed along; onActivityResult reads the
			// reception-time JSON under the "dadada" extra.
			startActivityForResult(set_reception_time, 200);
			break;	
			
		case R.id.befor://退房时间
			showTimeDialog(befor);
			break;
			

		default:
			break;
		}
	}
	
	
	//选择价格类型
	private void showPrice(int type){
		// Stamps the slot's own index as its type so InitPrice can turn it into a renttype.
		priceList.get(type).type=type;
		
				// Both branches fill price and deposit; long-term slots also fill number_1 and
				// number_2 from ya and fu. A null value clears the input instead of showing
				// "null".
				if (type<3) {
					//短租
					if (priceList.get(type).price==null) {

						price_ed.setText("");
					}else{
						price_ed.setText(priceList.get(type).price+"");
					}

					if (priceList.get(type).deposit==null) {
						
						deposit_ed.setText("");
					}else{
						deposit_ed.setText(priceList.get(type).deposit+"");
					}
				}else{
					//长租
					if (priceList.get(type).price==null) {

						price_ed.setText("");
					}else{
						price_ed.setText(priceList.get(type).price+"");
					}

					if (priceList.get(type).deposit==null) {
						
						deposit_ed.setText("");
					}else{
						deposit_ed.setText(priceList.get(type).deposit+"");
					}
					
					if (priceList.get(type).ya==null) {
						
						number_1.setText("");
					}else{
						number_1.setText(priceList.get(type).ya+"");
					}
					
					if (priceList.get(type).fu==null) {
						
						number_2.setText("");
					}else{
						number_2.setText(priceList.get(type).fu+"");
					}
					
				}
				
	}
	
	
	
	/**
	 * Branches on the result code: 105 carries special-period prices and 200 carries reception
	 * periods, each as a JSON array string.
	 */
	@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// The intent's extras are read only in these two branches.
		switch (resultCode) {
		case 105://设置特殊时间段
			// Kept in the date field and rendered into special_time_price.
			date=data.getStringExtra("date");
			initSpecialTime(date);
			System.out.println("收到的特殊时间段价格是------------------------------------------->"+date);
			break;
			
		case 200://开放接待时间
			// Replaces the reception periods wholesale: the list is cleared and rebuilt from the
			// returned JSON.
			data_time=data.getStringExtra("dadada");
			System.out.println("拿到的参数---------------------->"+data_time);
			dateList.clear();
			parseJson();

			break;

		default:
			break;
		}	
	}
	
	
	/**
	 * TextWatcher bound to one input id; it copies each edit into the priceList slot for the
	 * current selectType.
	 */
	class EditOnListener implements TextWatcher{
		int ID;
		public EditOnListener(int iD) {
			ID=iD;
		}
		/**
		 * Acts only after the text changes, so the stored value always matches the final field
		 * text.
		 */
		@Override
		public void afterTextChanged(Editable s) {
			System.out.println("变化------------------------------------------------------->"+s);
			// An empty field stores null, which InitPrice treats as not filled in; otherwise the
			// trimmed text is parsed as an int.
			switch (ID) {
			case R.id.price_ed://价格
				if (!s.toString().isEmpty()) {
					// Writes to whichever slot is selected when the edit happens, which is why
					// onClick sets selectType before showPrice.
					priceList.get(selectType).price=Integer.parseInt(s.toString().trim());
				}else{
					priceList.get(selectType).price=null;
				}
				break;
				
			case R.id.number_1://第一个数字
				if (!s.toString().isEmpty()) {
					priceList.get(selectType).ya=Integer.parseInt(s.toString().trim());
				}else{
					priceList.get(selectType).ya=null;
				}
				break;
				
			case R.id.number_2://第二个数字
				if (!s.toString().isEmpty()) {
					priceList.get(selectType).fu=Integer.parseInt(s.toString().trim());
				}else{
					priceList.get(selectType).fu=null;
				}
				break;
				
			case R.id.deposit_ed://押金
				if (!s.toString().isEmpty()) {
					priceList.get(selectType).deposit=Integer.parseInt(s.toString().trim());
				}else{
					priceList.get(selectType).deposit=null;
				}
				break;
				
			default:
				break;
			}
			
		}


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}


		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

	}
	
	
	/**
	 * Parses special-period JSON into specialTimeList and binds a fresh adapter to
	 * special_time_price.
	 */
	private void initSpecialTime(String date){
		
		 try {
			 
			 // A malformed string throws before clear(), leaving the previous entries in place.
			 JSONArray jsonArray=	new JSONArray(date);
			 specialTimeList.clear();

			 for (int i = 0; i < jsonArray.length(); i++) {

				 ItemBean itemBean=new ItemBean();

				 // The title reads sdate~edate and the subtitle holds that period's price as text.
				 itemBean.title=jsonArray.getJSONObject(i).optString("sdate")+"~"+jsonArray.getJSONObject(i).getString("edate");

				 itemBean.subTitle=jsonArray.getJSONObject(i).optString("price");//价格

				 specialTimeList.add(itemBean);
				

			 }
			 
			 // A new adapter is made on each call rather than reusing the earlier one.
			 ListAdapter listAdapter=new ListAdapter(getActivity(), specialTimeList);
			 special_time_price.setAdapter(listAdapter);
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->"+e);
			e.printStackTrace();
		}
		 
		 
		 
	}
	
	
	
	
	
	
	
	/**
	 * Highlights the tab at position and resets the other four; index order matches priceList, 0
	 * day to 4 year.
	 */
	private void ExchangeBackground(int position){
		// Arrays follow the same order as the period indexes.
		LinearLayout[] bg={day,week,month,quarter,year};
		TextView[] tv={day_text,week_text,month_text,quarter_text,year_text};
		
		for (int i = 0; i < bg.length; i++) {
			
			// A position outside 0 to 4 leaves every tab in the plain style.
			if (i==position) {
				bg[i].setBackgroundColor(getResources().getColor(R.color.white_background));
				tv[i].setTextColor(getResources().getColor(R.color.blue_deep));
			}else{
				bg[i].setBackgroundColor(getResources().getColor(R.color.white));
				tv[i].setTextColor(getResources().getColor(R.color.black_64));
			}
			
		}
		
	}
	

	
	/**
	 *         时间段列表适配器
	 */
	class ListAdapter extends BaseAdapter {
		/**
		 * Holds the caller's list by reference, so later changes to it show once the list view
		 * redraws.
		 */
		List<ItemBean> list;

		LayoutInflater inflater;

		Context context;

		/**
		 * Shared by the reception-time and special-price lists; each row shows an ItemBean's title
		 * and subTitle.
		 */
		public ListAdapter(Context context, List<ItemBean> list) {
			super();
			this.list = list;
			this.context = context;
			this.inflater = LayoutInflater.from(context);
		}

		/**
		 * Swaps the list and calls notifyDataSetInvalidated, so existing rows are rebuilt.
		 */
		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		/**
		 * A null list counts as empty instead of throwing.
		 */
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		/**
		 * Returns null for a null list or a position past the end.
		 */
		public Object getItem(int position) {
			return (list != null && position < list.size()) ? list.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses recycled rows through a ViewHolder stored in the view tag, so findViewById runs
		 * only when a row is first inflated.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are inflated with the parent but not attached, leaving attachment to the list
			// view.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reception_time_list_item, parent, false);
				holder = new ViewHolder();
				holder.titleView = (TextView) convertView.findViewById(R.id.befor_and_after_time);
				holder.subTitleView = (TextView) convertView.findViewById(R.id.repetition_text);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Rows past the end of the list keep their recycled text instead of throwing.
			if (position < list.size()) {
				holder.titleView.setText(list.get(position).title);
				holder.subTitleView.setText(list.get(position).subTitle);

			}

			return convertView;
		}
	}

	/**
	 * Caches one row's two text views: the period range and the repeat label or price.
	 */
	class ViewHolder {
		TextView titleView;//前后时间
		TextView subTitleView;//重复类型

	}
}

/*
 * Screen for finding other members' exchange cards to trade against one of the user's own cards.
 * On start it posts two requests. One loads the member's own cards into a gallery, whose selection
 * records the offered card's promise id. The other loads cards matching the current filters into a
 * list. The filters are a keyword, a region code, a house type number and a start/end date pair,
 * all kept in fields; changing or clearing any of them rewrites its field and reruns the search,
 * which always sends every filter together. Tapping a result opens the next screen with both the
 * chosen card's promise id and the selected own card's promise id.
 */
package com.tallarel.holiday.my.exchange;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.image.operation.MyRadioGroup;
import com.tallarel.holiday.image.operation.MyRadioGroup.OnCheckedChangeListener;
import com.tallarel.holiday.map.MapItemBean;
import com.tallarel.holiday.my.mypage.CardItemBean;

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

public class ExchangeCardDemand extends BaseActivity {
	Button region,house_type,time;
	ListViewForScrollView exchange_card_listview;
	Gallery my_gallery;
	TextView my_card_name,this_card_expire_time;
	ImageButton exchange_card_demand_back,ed_delete;
	Button manage;
	private ProgressDialog dialog;
	/**
	 * Own cards, appended by parseMyCard and shown by ImageAdapter; gallery positions index this
	 * list directly.
	 */
	List<CardItemBean> myCardList=new ArrayList<CardItemBean>();
	/**
	 * Search results; the same list instance is cleared by every search and handed to each new
	 * ListAdapter, so list click positions index it directly.
	 */
	private List<ItemBean> searchList=new ArrayList<ItemBean>();
	private ListAdapter adapter;
	EditText exchange_card_demand_ed;
	/**
	 * House type filter sent as "type": 0 means no filter and is restored by house_type_delete; 1
	 * to 5 come from the radio buttons.
	 */
	private int houseType=0;
	MyRadioGroup my_radio_group;
	/**
	 * Region code "0" means no region filter and is restored by region_delete; sdate and edate use
	 * yyyy-MM-dd and are empty strings while no date range is set, and they are sent even when
	 * empty.
	 */
	private String Code="0",sdate="",edate="";
	ImageView region_delete,house_type_delete,time_delete;
	/**
	 * Promise id of the own card selected in the gallery, forwarded on result clicks; it keeps the
	 * int default 0 until onItemSelected first fires.
	 */
	private int mypromID;
	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set before any findViewById below, or every lookup would return null.
		setContentView(R.layout.exchange_card_demand);
		
		//标题
		exchange_card_demand_back=(ImageButton) findViewById(R.id.exchange_card_demand_back);
		//搜索
		exchange_card_demand_ed=(EditText) findViewById(R.id.exchange_card_demand_ed);
		region=(Button) findViewById(R.id.region);
		house_type=(Button) findViewById(R.id.house_type);
		time=(Button) findViewById(R.id.time);
		ed_delete=(ImageButton) findViewById(R.id.ed_delete);
		//内容
		exchange_card_listview=(ListViewForScrollView) findViewById(R.id.exchange_card_listview);
		//我的交换卡片
		manage=(Button) findViewById(R.id.manage);
		my_card_name=(TextView) findViewById(R.id.my_card_name);
		my_gallery=(Gallery) findViewById(R.id.my_gallery);
		this_card_expire_time=(TextView) findViewById(R.id.this_card_expire_time);
		
		region=(Button) findViewById(R.id.region);
		house_type=(Button) findViewById(R.id.house_type);
		time=(Button) findViewById(R.id.time);
		
		my_radio_group=(MyRadioGroup) findViewById(R.id.my_radio_group);
		
		region_delete=(ImageView) findViewById(R.id.region_delete);
		house_type_delete=(ImageView) findViewById(R.id.house_type_delete);
		time_delete=(ImageView) findViewById(R.id.time_delete);
	}
	
	@Override
	public void initData() {

		//标题
		exchange_card_demand_back.setOnClickListener(this);
		//搜索
		exchange_card_demand_ed.setOnClickListener(this);
		region.setOnClickListener(this);
		manage.setOnClickListener(this);
		house_type.setOnClickListener(this);
		time.setOnClickListener(this);
		ed_delete.setOnClickListener(this);
		
		region.setOnClickListener(this);
		house_type.setOnClickListener(this);
		time.setOnClickListener(this);
		
		region_delete.setOnClickListener(this);
		house_type_delete.setOnClickListener(this);
		time_delete.setOnClickListener(this);
		
		myRadioGroupListener();
		getMyCard();
		searchCard();
		onItemLintener();
		edit_Listener();
	}

	/**
	 * Builds the gallery over myCardList after parsing; each selection copies that card's promise
	 * id, expiry text and name into the shared field and the labels.
	 */
	private void CardShow() {
		ImageAdapter imageAdapter=new ImageAdapter(getApplicationContext(), myCardList);
		my_gallery.setAdapter(imageAdapter);
		my_gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Later read by the result click handler, so the card offered is whichever one the
				// gallery showed last.
				mypromID = myCardList.get(position).promiseid;
				this_card_expire_time.setText(myCardList.get(position).validityetime);
				my_card_name.setText(myCardList.get(position).cardname);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	}
	
	private void onItemLintener() {
		// Each result click forwards the clicked result's promise id together with the currently
		// selected own card's id.
		exchange_card_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent=new Intent();
				// Works because the adapter shows searchList itself, so the row position and the
				// list index match.
				intent.putExtra("promiseid", searchList.get(position).promiseid);
				intent.putExtra("mypromID", mypromID);
				intent.setClass(getApplicationContext(),ExchangeCardDemandNext.class);
				startActivity(intent);
			}
			
		});
	};
	
	private void myRadioGroupListener() {
		// Checking a house type sets the button label and the houseType code, hides the group
		// again and reruns the search.
		my_radio_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				System.out.println("选中了谁-------------------------------------->"+checkedId);
				switch (checkedId) {
				case R.id.house_type_1:
					house_type.setText("家庭空房");
					my_radio_group.setVisibility(View.GONE);
					houseType=1;
					break;
				case R.id.house_type_2:
					house_type.setText("空置房间");
					my_radio_group.setVisibility(View.GONE);
					houseType=2;
					break;
				case R.id.house_type_3:
					house_type.setText("特色房源");
					my_radio_group.setVisibility(View.GONE);
					houseType=3;
					break;
				case R.id.house_type_4:
					house_type.setText("移动房源");
					my_radio_group.setVisibility(View.GONE);
					houseType=4;
					break;
				case R.id.house_type_5:
					house_type.setText("酒店");
					my_radio_group.setVisibility(View.GONE);
					houseType=5;
					break;
				}
				// Runs for any checked id, so an id outside the five cases still shows the clear
				// button and searches with houseType unchanged.
				house_type_delete.setVisibility(View.VISIBLE);
				searchCard();
			}
		});
	}
	
	public void edit_Listener(){
		// The search runs only on the keyboard's search action; typing alone never searches, and
		// the TextWatcher below only logs.
		exchange_card_demand_ed.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String search=exchange_card_demand_ed.getText().toString();
				System.out.println("输入框输入的是----------->"+search);
				if(actionId==EditorInfo.IME_ACTION_SEARCH){//软键盘输入完成后的回掉
					System.out.println("按下了搜索!!");
					searchCard();
				}
				// Returning false leaves the action unconsumed, so the system keeps its default
				// handling after the search starts.
				return false;
			}
		});
		exchange_card_demand_ed.addTextChangedListener(new  TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("你输入了 : "+s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Posts the member's id and its MD5 as "key" and, on code 200, parses the returned own cards
	 * into the gallery; any other code or an error only dismisses the progress dialog.
	 */
	private void getMyCard() {
		dialog = HelperUtils.showProgressDialog(dialog,this, "请求数据中...");
		String url ="http://203.0.113.10/app//api/getDemCard.shtml";
		System.out.println(url);
		// A new queue is made per request and stopped in either callback once its single request
		// finishes.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member",getID()+"");
		System.out.println("上传您的参数是----------------------------->"+params);

		Request<JSONObject> request = new NormalPostRequest(url,new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestQueue.stop();
				// Dismisses whatever dialog the shared field holds at that moment, which
				// searchCard may also have reassigned.
				dialog.dismiss();
				System.out.println("response -> " + response);
				try {
					int code = response.getInt("code");
					if (200 == code) {
						dialog.dismiss();
						parseMyCard(response);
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
	 * The response is copied by reparsing its text. optInt and optString turn a missing field into
	 * 0 or an empty string, so a partial card still appears. Cards are appended without clearing
	 * myCardList. CardShow runs even after a parse error, showing whatever was parsed before it.
	 */
	private void parseMyCard(JSONObject response) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			
			for(int i=0;i<jsonArray.length();i++){
				CardItemBean item=new CardItemBean();
				item.cardtype=jsonArray.getJSONObject(i).optInt("cardtype");//卡片类型
				item.roomcount=jsonArray.getJSONObject(i).optInt("roomcount");//可用房间数
				item.cardname=jsonArray.getJSONObject(i).optString("cardname");//卡片名字
				item.cardimg=jsonArray.getJSONObject(i).optString("cardimg");//卡片图片
				item.promiseid=jsonArray.getJSONObject(i).optInt("promiseid");//承诺ID
				item.cardid=jsonArray.getJSONObject(i).optInt("cardid");//卡片ID
				item.validityetime=jsonArray.getJSONObject(i).optString("validityetime");//过期时间
				myCardList.add(item);
			}
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->"+e);
			e.printStackTrace();
		}
		
		CardShow();
	}
	
	/**
	 * Sends every current filter to the other-cards endpoint and rebuilds the result list from the
	 * reply; each filter handler calls this after updating its own field.
	 */
	private void searchCard() {
		try {
			// Empties the old results first; the catch covers the first call, when initSearchList
			// has not yet created adapter and it is still null.
			searchList.clear();
			adapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
		dialog = HelperUtils.showProgressDialog(dialog,this, "请求数据中...");
		String url ="http://203.0.113.10/app///api/getOtherCard.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member",getID()+"");
		params.put("stime",sdate);//开始时间
		params.put("etime",edate);//离开时间
		params.put("type",houseType+"");//房源类型
		params.put("code",Code);//区域
		// Only the first page is ever requested.
		params.put("page","1");//页码
		// The keyword is trimmed, so input made only of spaces is sent as an empty keyword.
		params.put("nkey",exchange_card_demand_ed.getText().toString().trim());//关键词
		System.out.println("上传您的参数是----------------------------->"+params);

		Request<JSONObject> request = new NormalPostRequest(url,new Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				requestQueue.stop();
				dialog.dismiss();
				System.out.println("response -> " + response);
				try {
					// This block only logs whether any results exist; the one below decides
					// whether to parse.
					int total=response.getInt("total");
					System.out.println("是否大于0 "+(total>0));
				} catch (JSONException e1) {
					e1.printStackTrace();
					dialog.dismiss();
				}
				
				try {
					// getInt throws when "total" is absent, so such a reply never reaches parse
					// even with code 200.
					int total=response.getInt("total");
					int code = response.getInt("code");
					if (200== code) {
						dialog.dismiss();
						parse(response);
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
	 * Stores "total" in the field that initDate also writes. getString and getInt throw on a
	 * missing field, which ends the loop at that item; earlier items are kept and shown. promiseid
	 * uses optInt, so a missing one becomes 0.
	 */
	protected void parse(JSONObject response) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			this.total=jsonObject.getInt("total");
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for(int i=0;i<jsonArray.length();i++){
				ItemBean add=new ItemBean();
				add.name=jsonArray.getJSONObject(i).getString("cardname");
				add.imagePath=jsonArray.getJSONObject(i).getString("cardimg");
				add.number=jsonArray.getJSONObject(i).getInt("count");
				add.type=jsonArray.getJSONObject(i).getInt("teetype");
				add.promiseid=jsonArray.getJSONObject(i).optInt("promiseid");
				searchList.add(add);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// A new adapter is attached after every search rather than refreshing the old one.
		initSearchList();
	}
	
	private void initSearchList() {
		try {
			adapter=new ListAdapter(this, searchList);
			exchange_card_listview.setAdapter(adapter);
		} catch (Exception e) {
		}
	}
	
	@SuppressLint("SimpleDateFormat")
	private void date_select() {
		LayoutInflater inflater=LayoutInflater.from(this);
		final LinearLayout layout=(LinearLayout) inflater.inflate(R.layout.dailog, null);
		final Dialog dialog=new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL);
		dialog.show();
		dialog.getWindow().setContentView(layout);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");// 设置日期格式
		Calendar calendar = Calendar.getInstance();
		calendar.roll(Calendar.DAY_OF_YEAR, -1);
		calendar= Calendar.getInstance();
		// The defaults are today and the next day, so pressing OK without touching the pickers
		// gives a one-day span and passes the check.
		sdate=df.format(calendar.getTime());
		calendar.roll(Calendar.DAY_OF_YEAR, 1);
		edate=df.format(calendar.getTime());
		
		Calendar calendar_current = Calendar.getInstance();
		// Fills the shared year, month and day fields with today; month is zero-based, as
		// Calendar.MONTH is, which is also what DatePicker.init expects.
		year = calendar_current.get(Calendar.YEAR);// 获取当前年份
		month = calendar_current.get(Calendar.MONTH);// 获取当前月份
		day = calendar_current.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

		DatePicker datepicker_1 = (DatePicker) layout.findViewById(R.id.datepicker_1);
		DatePicker datepicker_2 = (DatePicker) layout.findViewById(R.id.datepicker_2);
		datepicker_1.init(year, month, day, new OnDateChangedListener(){
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				ExchangeCardDemand.this.year=year;
				ExchangeCardDemand.this.month=monthOfYear;
				ExchangeCardDemand.this.day=dayOfMonth;
				String month="";
				String day="";
				// monthOfYear is zero-based, so 1 is added and a zero is prefixed below ten:
				// monthOfYear 2 with day 5 gives "-03-05", while monthOfYear 11 gives "-12".
				if(monthOfYear+1<10){
					month="0";
				}
				if(dayOfMonth<10){
					day="0";
				}
				sdate=year+"-"+month+(monthOfYear+1)+"-"+day+dayOfMonth;
			}
		});

		// Unlike the first picker, this one does not update the year, month and day fields; it
		// only rebuilds edate.
		datepicker_2.init(year, month, day, new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				String month="";
				String day="";
				if(monthOfYear+1<10){
					month="0";
				}
				if(dayOfMonth<10){
					day="0";
				}
				edate=year+"-"+month+(monthOfYear+1)+"-"+day+dayOfMonth;
			}
		});

		Button button=(Button) layout.findViewById(R.id.select_ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(sdate!=null&&edate!=null){
					// Only a positive span is accepted; an end equal to or before the start yields
					// 0 or less and takes the reset branch.
					if(initDate()>0){
						time.setText(sdate+"\n"+edate);
						time.setTextSize(14);
						time.setMaxLines(2);
						time_delete.setVisibility(View.VISIBLE);
						searchCard();
					}else{
						showToast("日期设置不合规范 !");
						time.setText("使用时间");
						time.setTextSize(16);
						time_delete.setVisibility(View.GONE);
						time.setMaxLines(1);
					}
				}else{
					showToast("日期设置不合规范 !");
					time.setText("使用时间");
					time.setTextSize(16);
					time_delete.setVisibility(View.GONE);
					time.setMaxLines(1);
				}
			}
		});
	}
	
	@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
	private int initDate() {
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		try {
			date1 = sdf.parse(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = sdf.parse(edate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar cal1 = new GregorianCalendar();
		Calendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		long le = cal2.getTimeInMillis() - cal1.getTimeInMillis();
		// le is divided by 86400000 as a long before the double conversion, so partial days are
		// dropped toward zero: an end two days after the start gives 172800000 ms, which becomes
		// 2.
		double d = le / (1000 * 3600 * 24);
		System.out.println("\n相差" + d + "天");

		d = Math.floor(d);
		// The same total field holds the result count written by parse, so each of the two
		// overwrites the other's value.
		total=new Double(d).intValue();
		return total;
	}
	
	private int year,month, day,total;

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.house_type://条件选择
			// The radio group hides itself again once an option is checked.
			my_radio_group.setVisibility(View.VISIBLE);
			break;
			
		case R.id.time://日历
			date_select();
			break;
			
		case R.id.exchange_card_demand_back://标题
			finish();
			break;
			
		case R.id.manage:
			Intent intent=new Intent(getApplicationContext(),ExchangeManage.class);
			startActivity(intent);
			break;
			
		case R.id.ed_delete:
			// Clearing the keyword searches immediately, unlike typing, which waits for the search
			// key.
			exchange_card_demand_ed.setText("");
			searchCard();
			break;
			
		case R.id.region:
			final LocationSelectDialog selectDialog=new LocationSelectDialog(getID(), this);
			selectDialog.selectLocation();
			// The region is read only once the location dialog closes, from the fields that dialog
			// filled in.
			selectDialog.dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					// A null loation leaves the label, the Code and the results unchanged.
					if (selectDialog.loation == null) {
						return;
					}
					region.setText(selectDialog.loation);
					Code=selectDialog.Code;
					region_delete.setVisibility(View.VISIBLE);
					searchCard();
				}
			});
			break;

		case R.id.region_delete:
			region.setText("区域");
			region_delete.setVisibility(View.GONE);
			// "0" is the region code this screen sends for no region filter.
			Code="0";
			searchCard();
			break;
			
		case R.id.house_type_delete:
			houseType=0;
			house_type.setText("房源类型");
			house_type_delete.setVisibility(View.GONE);
			searchCard();
			break;
			
		case R.id.time_delete:
			time_delete.setVisibility(View.GONE);
			time.setText("使用时间");
			time.setTextSize(16);
			time.setMaxLines(1);
			// Empty strings put the date filter back to unset, matching the field defaults.
			sdate="";
			edate="";
			searchCard();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Adapter for the result rows; it reads the list it was given, so rows follow searchList as
	 * the search clears and fills it.
	 */
	class ListAdapter extends BaseAdapter{
		List<ItemBean> list;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		Context mContext;

		public ListAdapter(Context context,List<ItemBean> list) {
			this.list=list;
			this.mContext=context;
			this.inflater=LayoutInflater.from(context);
			mImageLoader=VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}
		
		public void setDataSource(List<ItemBean> list){
			this.list=list;
			this.notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			// A null list is reported as empty rather than failing.
			return null==list?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null==list||position>=list.size()?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View localView=convertView;
			Holder1 holder;

			// Rows are inflated once and their child views cached in a Holder1 tag; recycled rows
			// reuse those lookups.
			if(null==localView){
				localView=inflater.inflate(R.layout.exchange_card_demand_item,parent,false);
				holder=new Holder1();
				holder.name=(TextView) localView.findViewById(R.id.card_name);
				holder.imageView=(ImageView) localView.findViewById(R.id.card_image);
				holder.range=(TextView) localView.findViewById(R.id.use_range);
				holder.commmitment_type=(TextView) localView.findViewById(R.id.commitment_type);
				localView.setTag(holder);
			}else{
				holder=(Holder1) localView.getTag();
			}
			if(position<list.size()){
				// The image path is appended to a fixed host and requested at 600x337;
				// default_image shows while loading and defeat on failure.
				mImageLoader.get("http://file.example/"+list.get(position).imagePath, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image,R.drawable.defeat), 600, 337);
				holder.name.setText(list.get(position).name);
				// Shows the item's count in parentheses, for example 4 becomes "(4)".
				holder.range.setText("("+list.get(position).number+")");
				// Guarantee type 1 is shown as cash guarantee and 2 as credit guarantee.
				if(list.get(position).type==1){
					holder.commmitment_type.setText("现金担保");
				}else if(list.get(position).type==2){
					holder.commmitment_type.setText("信用担保");
				}
			}
			return localView;
		}
		
	}
	class Holder1{
		TextView name;
		TextView range;
		TextView commmitment_type;
		ImageView imageView;
	}
	
	/**
	 * Adapter for single-line text rows, each showing one MapItemBean's name; it recycles rows
	 * through the Holder tag like ListAdapter.
	 */
	class onlyStringListAdapter extends BaseAdapter{
		List<MapItemBean> list;
		LayoutInflater inflater;
		Context mContext;

		public onlyStringListAdapter(Context context,List<MapItemBean> list) {
			this.list=list;
			this.mContext=context;
			this.inflater=LayoutInflater.from(context);
		}
		
		public void setDataSource(List<MapItemBean> list){
			this.list=list;
			this.notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			return null==list?0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null==list||position>=list.size()?null:list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View localView=convertView;
			Holder holder;

			if(null==localView){
				localView=inflater.inflate(R.layout.only_one_text,parent,false);
				holder=new Holder();
				holder.city=(TextView) localView.findViewById(R.id.text);
				localView.setTag(holder);
			}else{
				holder=(Holder) localView.getTag();
			}
			// The bounds check means a position past the list end leaves the recycled row's text
			// as it was.
			if(position<list.size()){
				holder.city.setText(list.get(position).name);
			}
			return localView;
		}
	}
	
	class Holder{
		TextView city;
	}
	
	/**
	 * Supplies the own-card images for the gallery, one per entry of the list it was given.
	 */
	public class ImageAdapter extends BaseAdapter {
		List<CardItemBean> list=new ArrayList<CardItemBean>();
		public ImageAdapter(Context c,List<CardItemBean> list) {
			context = c;
			this.list=list;
			 mImageLoader=VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		}

		public int getCount() {
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			return list == null||position>=list.size() ? null : list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		private Context context;
		
		String[] imgs;
		ImageLoader mImageLoader;
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call; convertView is never reused here.
			ImageView i = new ImageView(context);
			mImageLoader.get("http://file.example/"+list.get(position).cardimg, ImageLoader.getImageListener(i, R.drawable.default_image,R.drawable.defeat), 600,337);
			// Each gallery cell is fixed at 600x300, and FIT_XY stretches the 600x337 fetched
			// image to fill it.
			i.setLayoutParams(new Gallery.LayoutParams(600,300));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Color.alpha returns the top byte of the value, which is 0 for 1, so the background
			// is fully transparent.
			i.setBackgroundColor(Color.alpha(1));

			return i;
		}
	}
}

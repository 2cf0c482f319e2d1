/*
 * Shows a searchable list of exchange cards that can be filtered by region, house type, date range
 * and keyword, and lets the user open an exchange order for a card. Every filter change writes
 * shared fields (Code, houseType, sdate, edate, the search text) and then calls Getdata, which
 * posts all of them together, clears list, refills it from the reply and binds a fresh
 * ListAdapter. Region picking drills through three columns: each pick stores its code in Code and
 * asks for the next level, and only the third pick closes the panel and reloads. Each list row
 * shows a swipeable gallery of offsetting cards whose selection updates the row's name and night
 * counts.
 */
package com.tallarel.holiday.my.exchange;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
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
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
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
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.image.operation.MyGallery;
import com.tallarel.holiday.image.operation.MyRadioGroup;
import com.tallarel.holiday.image.operation.MyRadioGroup.OnCheckedChangeListener;
import com.tallarel.holiday.map.MapItemBean;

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
 * Activity that owns all filter state; the nested adapters read the activity's fields and lists
 * directly.
 */
public class MyExchangeCardHome extends BaseActivity{
	/**
	 * Rebuilt on every successful list reply; it stays null until the first reply arrives.
	 */
	private ListAdapter adapter;
	ImageButton exchange_card_home_back;
	ListViewForScrollView my_exchange_card_listview;
	TextView position;
	EditText search_page_edit;
	Button region, house_type, time;
	ImageView region_delete,  house_type_delete, time_delete;
	LinearLayout locateion_layout;
	MyRadioGroup my_radio_group;
	private ProgressDialog dialog;
	/**
	 * Backing list for the card ListView. Getdata clears it and parseJson appends to it, so it
	 * only ever holds the latest reply.
	 */
	private List<ItemBean> list = new ArrayList<ItemBean>();
	ListView location_list_1, location_list_2, location_list_3; // 地址的滚轴！
	/**
	 * Region code sent as the search filter. "0" means no region. Level-one and level-two picks
	 * already overwrite it before the final level is chosen.
	 */
	private String Code = "0"; // 区域搜索
	onlyStringListAdapter cityAdapter_1, cityAdapter_2, cityAdapter_3, cityAdapter_4; // 动态加载
	ImageAdapter imageAdapter;
	/**
	 * 0 means no type filter; 1 to 5 are set by the radio buttons in myRadioGroupListener.
	 */
	private int houseType = 0; // 房源类型
	/**
	 * One list per region column. getCityCodee's type argument picks which list parseCity appends
	 * to.
	 */
	List<MapItemBean> cityList_1 = new ArrayList<MapItemBean>();
	List<MapItemBean> cityList_2 = new ArrayList<MapItemBean>();
	List<MapItemBean> cityList_3 = new ArrayList<MapItemBean>();
	List<MapItemBean> cityList_4 = new ArrayList<MapItemBean>();
	Button publish_demand;
	LinearLayout location_list_layout_1, location_list_layout_2, location_list_layout_3;
	ImageButton position_image,search_page_delete;
	private String nkey = "";
	/**
	 * Empty strings mean no date filter. date_select fills both in yyyy-MM-dd form.
	 */
	private String sdate = ""; // 开始时间
	private String edate = "";// 结束时间
	/**
	 * Start date kept in DatePicker form, where month is zero-based; only the first picker's
	 * listener updates these fields.
	 */
	private int year; // 起始年份
	private int month; // 起始月份
	private int day; // 起始天
	/**
	 * Whole days between sdate and edate, written by initDate.
	 */
	private int total; // 总共几天
	/**
	 * Only looks up views; every later method depends on these fields, so this must run before
	 * initData.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.my_exchange_card_home);
		my_exchange_card_listview = (ListViewForScrollView) findViewById(R.id.my_exchange_card_listview);
		position = (TextView) findViewById(R.id.position);
		exchange_card_home_back = (ImageButton) findViewById(R.id.exchange_card_home_back);
		position_image = (ImageButton)findViewById(R.id.position_image);
		search_page_edit = (EditText) findViewById(R.id.search_page_edit);
		region = (Button) findViewById(R.id.region);
		house_type = (Button) findViewById(R.id.house_type);
		time = (Button) findViewById(R.id.time);
		locateion_layout = (LinearLayout)findViewById(R.id.locateion_layout);
		my_radio_group = (MyRadioGroup)findViewById(R.id.my_radio_group);
		region_delete = (ImageView)findViewById(R.id.region_delete);
		house_type_delete = (ImageView)findViewById(R.id.house_type_delete);
		time_delete = (ImageView)findViewById(R.id.time_delete);
		location_list_layout_1 = (LinearLayout)findViewById(R.id.location_list_layout_1);
		location_list_layout_2 = (LinearLayout)findViewById(R.id.location_list_layout_2);
		location_list_layout_3 = (LinearLayout)findViewById(R.id.location_list_layout_3);
		location_list_1 = (ListView)findViewById(R.id.location_list_1);
		location_list_2 = (ListView)findViewById(R.id.location_list_2);
		location_list_3 = (ListView)findViewById(R.id.location_list_3);
		search_page_delete= (ImageButton)findViewById(R.id.search_page_delete);
		publish_demand = (Button)findViewById(R.id.publish_demand);
	}

	/**
	 * Wires click handling to onClickListener, then starts the first unfiltered load with Code
	 * "0", houseType 0, empty dates and the current search text.
	 */
	@Override
	public void initData() {
		search_page_delete.setOnClickListener(this);
		position_image.setOnClickListener(this);
		position.setOnClickListener(this);
		exchange_card_home_back.setOnClickListener(this);
		publish_demand.setOnClickListener(this);
		region.setOnClickListener(this);
		house_type.setOnClickListener(this);
		time.setOnClickListener(this);
		region_delete.setOnClickListener(this);
		house_type_delete.setOnClickListener(this);
		time_delete.setOnClickListener(this);
		Getdata(); // 获取全部的列表!!!
		onItemLintener(); // 给listView设置监听
		myRadioGroupListener();
		ItemOnListener();
		edit_Listener();
	}
	

	/**
	 * Each column's click loads the next level with the picked code. Column two and three lists
	 * are cleared and their adapters notified first, so stale names vanish while the request runs.
	 */
	private void ItemOnListener() {
		location_list_1.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Code is overwritten here, so getCityCodee(2) sends this province's code.
				Code= cityList_1.get(position).code+"";
				location_list_2.setVisibility(View.VISIBLE);
				cityList_2.clear();
				if (cityAdapter_2 != null) cityAdapter_2.notifyDataSetChanged();
				getCityCodee(2);
			}
		});
		location_list_2.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Code = cityList_2.get(position).code+"";
				location_list_3.setVisibility(View.VISIBLE);
				cityList_3.clear();
				if (cityAdapter_3 != null) cityAdapter_3.notifyDataSetChanged();
				getCityCodee(3);
				
			}
		});
		location_list_3.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a third-level pick ends the drill-down: it shows the name on the region
				// button, closes the panel and reloads cards with this code.
				region.setText(cityList_3.get(position).name);
				Code = cityList_3.get(position).code+"";
				region_delete.setVisibility(View.VISIBLE);
				locateion_layout.setVisibility(View.GONE);
				Getdata();
			}
		});
	}


	/**
	 * Each radio choice sets houseType to its number (1 to 5), relabels the button, hides the
	 * group and reloads. The delete icon and reload also run for any other id that reaches the
	 * switch.
	 */
	private void myRadioGroupListener() {
		my_radio_group.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				System.out.println("选中了谁-------------------------------------->"+checkedId);
				switch (checkedId) {
				case R.id.house_type_1:
					house_type.setText("家庭空房");
					my_radio_group.setVisibility(View.GONE);
					houseType = 1;
					break;
				case R.id.house_type_2:
					house_type.setText("空置房间");
					my_radio_group.setVisibility(View.GONE);
					houseType = 2;
					break;
					
				case R.id.house_type_3:
					house_type.setText("特色房源");
					my_radio_group.setVisibility(View.GONE);
					houseType = 3;
					break;

				case R.id.house_type_4:
					house_type.setText("移动房源");
					my_radio_group.setVisibility(View.GONE);
					houseType = 4;
					break;
					
				case R.id.house_type_5:
					house_type.setText("酒店");
					my_radio_group.setVisibility(View.GONE);
					houseType = 5;
					break;
				}
				house_type_delete.setVisibility(View.VISIBLE);
				Getdata();	
			}
		});
	}
	
	
	
	
	/**
	 * Searching reads the edit text directly in Getdata, so typing alone never reloads; only the
	 * keyboard search action does.
	 */
	public void edit_Listener(){
		
		 search_page_edit
		 				.setOnEditorActionListener(new OnEditorActionListener() {

							@Override
							public boolean onEditorAction(TextView v,
									int actionId, KeyEvent event) {
								String search = search_page_edit.getText().toString();
								System.out.println("输入框输入的是----------->"+search);
								// Other editor actions, such as done or next, are ignored.
								if ( actionId == EditorInfo.IME_ACTION_SEARCH) {
									System.out.println("按下了搜索!!");
									Getdata();
								}

								// Returning false leaves the action unconsumed, so the keyboard's
								// default handling still runs.
								return false;
							}
		 });
		 		search_page_edit.addTextChangedListener(new TextWatcher(){

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
							System.out.println("你输入了 : "+s);
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						System.out.println("你输入了 : "+s);
						// The clear button is shown only while there is text, so clearing the text
						// in onClickListener also hides it.
						if(s.length()==0)
							search_page_delete.setVisibility(View.GONE);
						else
							search_page_delete.setVisibility(View.VISIBLE);
					}
		 			
		 		});
		 
	}
	
	
	// 获取地址Id
		private void getCityCodee(final int type) {
			// Fetches one level of regions. Level one always sends code "0"; deeper levels send
			// the code picked in the previous column. A progress dialog covers the request and is
			// closed on both success and error.
			dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
			String url = "http://203.0.113.10/holiday///api/getCityList.shtml";
			System.out.println(url);
			// A new queue is made per request and stopped once its reply or error comes back.
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			Map<String, String> params = new HashMap<String, String>();
			params.put("key", Md5.getMD5String(getID()));
			params.put("member", getID() + "");
			params.put("code", type == 1 ? "0" : Code + ""); // 第一级是省份
			System.out.println("getCityCodee__上传的参数是---------->" + params.toString());
			Request<JSONObject> request = new NormalPostRequest(url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							requestQueue.stop();
							dialog.dismiss();
							System.out.println("response -> " + response);
							try {
								// Only server code 200 is parsed; any other code shows the
								// server's msg text and leaves the column unchanged.
								if (200 == response.getInt("code")) {
									parseCity(response ,type);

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
							System.out.println("error----------------------------------->"+error);

						}
					}, params);
			requestQueue.add(request);
		}
		
		
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}


	/**
	 * Appends one MapItemBean per entry in data to the list chosen by type; callers clear that
	 * list first, so repeated requests do not duplicate names. For types 1 to 3 it then shows the
	 * column and binds a new adapter to the filled list.
	 */
	private void parseCity(JSONObject response, int type) {
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MapItemBean bean = new MapItemBean();
				bean.name = jsonArray.getJSONObject(i).optString("name");
				bean.code = jsonArray.getJSONObject(i).optInt("code");
				if (type == 1){
					cityList_1.add(bean);
				}else if (type == 2){
					cityList_2.add(bean);
				}else if (type == 3){
					cityList_3.add(bean);
				}else if (type == 4){
					cityList_4.add(bean);
				}
			}
		} catch (JSONException e) {
			System.out.println("解析出错了----------------------------->"+e);
			e.printStackTrace();
		}
		
		if(type == 1 ){
			location_list_layout_1.setVisibility(View.VISIBLE);
			cityAdapter_1 = new onlyStringListAdapter(getApplicationContext(), cityList_1);
			location_list_1.setAdapter(cityAdapter_1);
		}
		if(type == 2){
			location_list_layout_2.setVisibility(View.VISIBLE);
			location_list_2.setVisibility(View.VISIBLE);
			cityAdapter_2 = new onlyStringListAdapter(getApplicationContext(), cityList_2);
			location_list_2.setAdapter(cityAdapter_2);
		}
		if(type == 3){
			location_list_layout_3.setVisibility(View.VISIBLE);
			location_list_3.setVisibility(View.VISIBLE);
			cityAdapter_3 = new onlyStringListAdapter(getApplicationContext(), cityList_3);
			location_list_3.setAdapter(cityAdapter_3);
		}
	}

	
	/**
	 * 获取数据
	 */
	private void Getdata() {
		// Clearing first, with a notify, empties the visible list while the request runs; if the
		// request fails, the list stays empty.
		list.clear();
		if (adapter != null) adapter.notifyDataSetChanged();
		String url = "http://203.0.113.10/holiday///api/getExcardList.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		// All filters are always sent, including defaults: code "0", type "0" and empty dates when
		// unset.
		params.put("code", Code+"");
		params.put("type", houseType+""); // 房源类型
		params.put("stime", sdate);
		params.put("etime", edate);
		// The keyword is trimmed, so text of only spaces is sent as an empty string.
		params.put("nkey", search_page_edit.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								parseJson(response);

							} else {
								showToast(response.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the queue is stopped; no message is shown and
						// the list stays cleared.
						requestQueue.stop();
					}
				}, params);
		requestQueue.add(request);
	}

	/**
	 * 解析出来json
	 */
	protected void parseJson(JSONObject response) {
		// Turns each data entry into an ItemBean and its hk array into child ItemBeans, then
		// rebinds the ListView. days is stored in number, which the row shows both as room nights
		// and as days to expiry and which ItemToNext passes on.
		try {
			JSONObject jsonObject = new JSONObject(response.toString());
			JSONArray jsonArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemBean bean = new ItemBean();
				bean.imagePath = jsonArray.getJSONObject(i).optString("cardimg");
				bean.name =jsonArray.getJSONObject(i).optString("cardname");
				bean.promiseid =  jsonArray.getJSONObject(i).optInt("promiseid");
				// days and teetype use getInt, so an entry without them throws and stops parsing;
				// earlier entries stay in list.
				bean.number = jsonArray.getJSONObject(i).getInt("days");
				bean.type = jsonArray.getJSONObject(i).getInt("teetype");
				bean.user_ID = jsonArray.getJSONObject(i).optInt("userid");
				JSONArray hk = jsonArray.getJSONObject(i).optJSONArray("hk");
				bean.ItemList = new ArrayList<ItemBean>();
				for (int j = 0; j < hk.length(); j++) {
					ItemBean bean2 = new ItemBean();
					// The server's own value goes into other and its other value into my; the
					// adapter shows my and other exactly as stored here.
					bean2.other = hk.getJSONObject(j).getInt("own");		// 对方需要房晚数
					bean2.my  = hk.getJSONObject(j).getInt("other");		// 抵扣你需要房晚数
					bean2.number = hk.getJSONObject(j).getInt("exdemandid"); // 抵扣房卡的id
					bean2.imagePath = hk.getJSONObject(j).getString("cardimg"); // 抵扣房卡的图片
					bean2.name = hk.getJSONObject(j).getString("cardname"); // 抵扣房卡的名称
					bean.ItemList.add(bean2);
				}
				list.add(bean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// Runs even after a parse error, so any cards read before the error are still shown.
		initCommitmentList();
	}

	/**
	 * Builds a new adapter over the same list object each time instead of notifying the old one.
	 */
	private void initCommitmentList() {
		System.out.println("执行了初始化列表");
		adapter = new ListAdapter(MyExchangeCardHome.this, list);
		my_exchange_card_listview.setAdapter(adapter);
	}

	
	/**
	 * item的点击监听
	 */
	private void onItemLintener() {
		// Rows whose hk array was empty are ignored, because ItemToNext always reads the first
		// offsetting card.
		my_exchange_card_listview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (list.get(position).ItemList.size() < 1) return;
				ItemToNext(position);
				System.out.println("传递的参数是---------->"+list.get(position).ItemList.get(0).number);
			}
		});
	}

	/**
	 * 跳转到兑换订单页
	 * @param position
	 */
	private void ItemToNext(int position) {
		// Passes the first offsetting card's exdemandid and the card's days to ExchangOrder,
		// whatever card the row's gallery currently shows.
		Intent intent = new Intent();
		intent.putExtra("exdemandid", list.get(position).ItemList.get(0).number);
		intent.putExtra("days", list.get(position).number);
		intent.setClass(MyExchangeCardHome.this, ExchangOrder.class);
		startActivity(intent);
	}
	
	
	/**
	 * 选择时间的
	 */
	@SuppressLint("SimpleDateFormat") 
	private void date_select(){
		// Opens a dialog with two date pickers for start and end, and on confirm accepts the range
		// only when the end is at least one whole day after the start.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dailog, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		// The custom layout is set on the window after show(), replacing the content the
		// AlertDialog installs when shown.
		dialog.getWindow().setContentView(layout);
		// 处理 下 ，如果开始的时间都选择了今天，那么结束的时间点就要晚于开始的时间 !
		SimpleDateFormat  df = new SimpleDateFormat("yyyy-MM-dd");
		 Calendar.getInstance().roll(Calendar.DAY_OF_YEAR, -1);
		 // Defaults are today and tomorrow, so confirming without touching either picker gives a
		 // one-day range that passes the check.
		 Calendar Cal = Calendar.getInstance();
		 sdate = df.format(Cal.getTime());
		 // roll changes only the day of year and never carries into the year field.
		 Cal.roll(Calendar.DAY_OF_YEAR, 1);
		 edate = df.format(Cal.getTime());
		
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		final DatePicker datepicker_1 = (DatePicker) layout
				.findViewById(R.id.datepicker_1);
		final DatePicker datepicker_2 = (DatePicker) layout
				.findViewById(R.id.datepicker_2);

		// Both pickers start at today. The first also updates the year, month and day fields.
		datepicker_1.init(year, month, day, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year1,
					int monthOfYear, int dayOfMonth) {
				year = year1;
				month = monthOfYear;
				day = dayOfMonth;
				String Month = "";
				String Day ="";
				if(monthOfYear+1<10){
					Month ="0";
				}
				if(dayOfMonth<10){
					Day="0";
				}
				// monthOfYear is zero-based, hence the +1, and single digits get a leading zero:
				// monthOfYear 2 and dayOfMonth 5 give Y-03-05, which matches the yyyy-MM-dd
				// pattern initDate parses.
				sdate = year+"-"+Month+(monthOfYear + 1)+"-"+Day+(dayOfMonth);
			}
		});

		datepicker_2.init(year, month, day, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				String Month = "";
				String Day ="";
				if(monthOfYear+1<10){
					Month ="0";
				}
				if(dayOfMonth<10){
					Day="0";
				}
				edate = year+"-"+Month+(monthOfYear + 1)+"-"+Day+(dayOfMonth );
			}
		});
		Button button = (Button) layout.findViewById(R.id.select_ok);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// initDate must be positive: start 01 and end 03 gives 2 and is accepted, while
				// equal dates give 0 and are rejected.
				if(sdate!=null && edate!=null && initDate() > 0){
					time.setText(sdate +"\n"+ edate);
					time.setTextSize(14);
					time.setMaxLines(2);
					time_delete.setVisibility(View.VISIBLE);
					Getdata();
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
	
	
	/**
	 * 获取时间的差值
	 */
	@SuppressLint({"SimpleDateFormat", "UseValueOf"})
	private int initDate() {
	      // Parses both dates as yyyy-MM-dd at local midnight and counts whole days from sdate to
	      // edate; a negative count means the end is before the start.
	      SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	      Date date1 = null;
		try {
			date1 = simpleDateFormat.parse(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
		} 
	      Date date2 = null;
		try {
			date2 = simpleDateFormat.parse(edate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
	      GregorianCalendar cal1 = new GregorianCalendar();
	      GregorianCalendar cal2 = new GregorianCalendar();
	
	      cal1.setTime(date1);
	      cal2.setTime(date2);
	      // The millisecond difference is divided as integers before it becomes a double, so
	      // partial days are already cut off: a gap of 47 hours gives 1.
	      double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis())/(1000*3600*24);
	      System.out.println("\n相差"+dayCount+"天");
	      dayCount = Math.floor(dayCount);
	     total = new Double(dayCount).intValue(); 
	    return  total;
	}	
	

	/**
	 * Handles clicks for the views registered in initData. The house type group and the region
	 * panel are shown one at a time, never together.
	 */
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		
			case R.id.house_type: 
				my_radio_group.setVisibility(View.VISIBLE);
					locateion_layout.setVisibility(View.GONE);
				break;
				
			case R.id.time:
				date_select();
				break;
				
			case R.id.region:
				locateion_layout.setVisibility(View.VISIBLE);
					my_radio_group.setVisibility(View.GONE);
				// Level one is cleared and refetched on every open, so the province column never
				// shows duplicates.
				cityList_1.clear();
				if (cityAdapter_1 != null) cityAdapter_1.notifyDataSetChanged();
				getCityCodee(1);
				break;
				
			case R.id.region_delete:
				// Resets region to no filter: Code goes back to "0" before the reload, and all
				// three column lists are emptied.
				cityList_1.clear();
				cityList_2.clear();
				cityList_3.clear();
				region.setText("区域");
				locateion_layout.setVisibility(View.GONE);
				region_delete.setVisibility(View.GONE);
				Code = "0";
				Getdata();
				break;
				
			case R.id.house_type_delete:
				// houseType 0 is sent as no type filter on the reload.
				houseType = 0;
				my_radio_group.clearCheck();
				house_type.setText("房源类型");
				house_type_delete.setVisibility(View.GONE);
				Getdata();
				break;
				
			case R.id.time_delete:
				time_delete.setVisibility(View.GONE);
				time.setText("使用时间");
				time.setTextSize(16); 
				time.setMaxLines(1);
				// Empty strings make Getdata send no date range.
				sdate = "";
				edate = "";
				Getdata();
				break;

			case R.id.exchange_card_home_back:
				finish();
				break;

			case R.id.search_page_delete:
				// Setting empty text also fires afterTextChanged, which hides this button; the
				// reload then runs with an empty keyword.
				search_page_edit.setText("");
				Getdata();
				break;
				
			case R.id.publish_demand:   // 点击这个需要跳转到发布需求的页面!!!
				Intent intent = new Intent(this,ExchangeCardDemand.class);
				startActivity(intent);
				break;
		}
	}
	
	
	/**
	 * Binds one card per row. Rows with offsetting cards get a gallery whose selection drives the
	 * row's card name and night counts, and rows without them hide that section.
	 */
	class ListAdapter extends BaseAdapter {
		LayoutInflater inflater;
		Context mContext;
		List<ItemBean> list;
		ImageLoader mImageLoader;
		
		public ListAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			this.mContext = context;
			inflater = LayoutInflater.from(mContext);
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		/**
		 * Swaps the backing list and invalidates the view.
		 */
		public  void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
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
		public View getView(final int position, View convertView, ViewGroup parent) {
				
			// Views are created once per recycled row and kept in a Holder1 tag, so every branch
			// below has to set each field it uses.
			Holder1 holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.exchange_card_list_item, parent,
						false);
				holder = new Holder1();
				holder.name = (TextView) convertView.findViewById(R.id.commitment_house_name);
				holder.type = (TextView) convertView.findViewById(R.id.house_commitment_type);
				holder.time = (TextView) convertView.findViewById(R.id.validity_time);  // 底部时间
				holder.number = (TextView) convertView .findViewById(R.id.commitment_house_number);
				holder.imageView = (ImageView) convertView.findViewById(R.id.image);		// 图片
				holder.my = (TextView) convertView.findViewById(R.id.my);
				holder.other = (TextView) convertView.findViewById(R.id.other);
				holder.card_name = (TextView)convertView.findViewById(R.id.card_name);
				holder.card_layout =(LinearLayout)convertView.findViewById(R.id.card_layout);
				holder.gallery = (MyGallery)convertView.findViewById(R.id.card_gallery);
				holder.gallery.setFocusable(true);
				holder.gallery.setFocusableInTouchMode(true);
				convertView.setTag(holder);
			}else {
				holder = (Holder1) convertView.getTag();
			}
				if(list.get(position).ItemList.size()<1){
					// Visibility is set in both branches, because a recycled row may come from a
					// card with the opposite case.
					holder.card_layout.setVisibility(View.GONE);
				}else{
					holder.card_layout.setVisibility(View.VISIBLE);
					// A new gallery adapter is built on every bind and is also stored in the
					// activity's imageAdapter field, which thus holds the most recently bound
					// row's adapter.
					imageAdapter = new ImageAdapter(mContext,list.get(position).ItemList); 
					holder.gallery.setAdapter(imageAdapter);		// 设置数据源
					final Holder1 holder1 = holder;
					holder.gallery.setOnItemSelectedListener(new OnItemSelectedListener() {
						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int selected, long id) {
							// The listener keeps this bind's position and holder, so swiping the
							// gallery updates the name and counts from the selected offsetting
							// card of that card.
							holder1.card_name.setText(list.get(position).ItemList.get(selected).name);
							holder1.my.setText(list.get(position).ItemList.get(selected).my+ "");
				            holder1.other.setText(list.get(position).ItemList.get(selected).other+ "");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
				}
		  // The image is requested at 600 by 337 from the card's imagePath appended to the file
		  // host, showing default_image while loading and defeat on failure.
		  if (position < list.size()) {
			  mImageLoader.get("http://file.holiday.example/"+list.get(position).imagePath, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 600, 337);
			  holder.name.setText(list.get(position).name);
			  holder.number.setText(list.get(position).number+"个房晚");
			  holder.time.setText(list.get(position).number+"天后到期");
			  // Before any gallery selection the counts show the first offsetting card.
			  if (list.get(position).ItemList.size() > 0) {
				  holder.my.setText(list.get(position).ItemList.get(0).my+ "");
				  holder.other.setText(list.get(position).ItemList.get(0).other+ "");
			  }
			  if(list.get(position).type ==1)
					 holder.type.setText("现金担保");
			  else if(list.get(position).type ==2)
					 holder.type.setText("信用担保");
		  }
		  return convertView;
		 }
	}
		
		
		/**
		 * Cached views for one card row, kept in the row's tag.
		 */
		class Holder1{
		      TextView name,  type, time,number ,my,other,card_name;
		      ImageView imageView;
		      LinearLayout card_layout;
		      MyGallery gallery;
		}
		
		/**
		 * Cached text view for one region row.
		 */
		class Holder{
			TextView city;
		}
		
		
		/**
		 * Shows only each region's name in one text view per row; the same class serves all three
		 * region columns.
		 */
		class onlyStringListAdapter extends BaseAdapter {
			LayoutInflater inflater;
			Context mContext;
			List<MapItemBean> list;					
			public onlyStringListAdapter(Context context, List<MapItemBean> list) {
				this.list = list;
				this.mContext = context;
				inflater = LayoutInflater.from(mContext);
			}

			public  void setDataSource(List<MapItemBean> list) {
				this.list = list;
				notifyDataSetInvalidated();
			}

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object getItem(int position) {
				return (list == null || position >= list.size()) ? null : list .get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				Holder holder = null;
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.only_one_text, parent,
							false);
					holder = new Holder();
					holder.city = (TextView) convertView.findViewById(R.id.text);
					convertView.setTag(holder);
				}else {
					holder = (Holder) convertView.getTag();
				}
			  // The position check guards against binding past the end while the list is being
			  // refilled.
			  if (position < list.size()) {
					 holder.city.setText(list.get(position).name);
			  }
			  return convertView;
			 }
		}	
		
		
		
	/**
	 * Feeds the row gallery with one picture per offsetting card.
	 */
	public class ImageAdapter extends BaseAdapter {
		 List<ItemBean> list = new ArrayList<ItemBean>();
		 private Context context;
		 String [] imgs;
		  ImageLoader mImageLoader;
		  public ImageAdapter(Context c,List<ItemBean> list) {
		    context = c;
		    this.list = list;
		    mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		 }
		  public int getCount() {
		   return  list == null ? 0 : list.size();
		 }

		 public Object getItem(int position) {
		    return (list == null || position >= list.size())? null:list.get(position);
		 }

		 public long getItemId(int position) {
		   return position;
		 }
		 
		  public View getView(int position, View convertView, ViewGroup parent) {
		    // A new ImageView is made on every call and convertView is never reused.
		    ImageView imageView = new ImageView(context);
		    // Same image host, request size and placeholders as the card image in ListAdapter.
		    mImageLoader.get("http://file.holiday.example/"+list.get(position).imagePath, ImageLoader.getImageListener(imageView, R.drawable.default_image, R.drawable.defeat), 600,337);
		    imageView.setLayoutParams(new Gallery.LayoutParams(600,300));
		    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		    // Color.alpha(1) is 0, so the background is fully transparent.
		    imageView.setBackgroundColor(Color.alpha(1));     
		    return imageView;
		  }
		}
}

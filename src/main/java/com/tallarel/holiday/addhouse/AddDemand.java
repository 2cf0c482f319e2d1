/*
 * Lets the user set what they want in exchange: either one property picked from a keyword search,
 * or a city range with a house type and a date period, plus a my-to-others ratio. initData
 * registers the button listeners, starts two Volley POST requests (house types and keyword search)
 * and fills the city grid from a fixed list. The responses fill grid and list adapters. Grid taps
 * flip ItemBean.isSelect flags that sendData reads back, and layout_type decides whether the
 * result Bundle carries the property fields (code 101) or the range fields (code 102) before the
 * screen finishes.
 */
package com.tallarel.holiday.addhouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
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
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.map.SelectLocation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *房源、需求 -> 设置交换需求
 *
 */
public class AddDemand extends BaseActivity {

	ListViewForScrollView setting_demand_listview;//物业搜索列表
	EditText setting_demand_ed;
	TextView search_result_number;//搜索结果

	MyGridView setting_demand_goal_gridview;//交换目标分特征
	MyGridView setting_house_type_gridview;//换房类型

	LinearLayout layout_2;//分范围
	RelativeLayout layout_1;//物业交换需求

	Button scope_exchange;//按范围
	Button tenement_exchange; //物业交换
	Button add_finish;
	Button setting_proportion;

	int FragmentType;

	List<Fragment> list = new ArrayList<Fragment>();// 存放Fragment

	ImageButton setting_demand_back;

	/**
	 * my starts at 1 and others at 0 until the ratio dialog sets them; sendData always writes
	 * both, so finishing without that dialog returns 1 and 0.
	 */
	private int my = 1;
	private int others;

	SeachAdapter seachAdapter;// 搜索列表Adapter
	TextItemAdapter textItemAdapter;// 换房目标采用

	/**
	 * Starts at 1, so the property fields are returned unless scope_exchange was pressed; sendData
	 * sets a result only for 1 or 2.
	 */
	int layout_type = 1;//响应交换目标  1----换房 2----换范围

	/**
	 * Filled in date_select. month is zero-based when read from Calendar but one-based after the
	 * start-date listener runs.
	 */
	private int year;
	private int month;
	private int day;
	/**
	 * Both use the form year-month-day with an unpadded one-based month, e.g. monthOfYear 2 and
	 * day 5 give year-3-5.
	 */
	private String sdate;
	private String edate;
	/**
	 * Copied from the chosen search row's co field (its proid); stays 0 if no row was picked.
	 */
	private int mid;// 物业ID
	private String estateName;// 物业名称
	private String imgurl;
	private String moderid;//城市邮编编码
	private String cityName;//城市名称
	private String hType;//用户选择的物业类型 （几居几厅几卫）

	/**
	 * Set by parse with optInt, so a response without total leaves it 0.
	 */
	int total;
	/**
	 * Shared by every request: each call passes the current value to
	 * HelperUtils.showProgressDialog and keeps what it returns, so the later of two running
	 * requests owns the field.
	 */
	private ProgressDialog dialog;//数据请求中的进度弹窗，请求成功后关闭

	/**
	 * Stays null until the house-type response has a data array; initEstateType reads it only
	 * after JsonParse fills it.
	 */
	String[] estateType;//可交换的房屋类型
	List<HouseItemBean> searchlist = new ArrayList<HouseItemBean>();//搜索列表，可交换房源列表
	/**
	 * Seed cities for the city grid. TextItemAdapter type 1 draws the last entry as the add-city
	 * button, so only the first two show as text.
	 */
	String[] scope = { "重庆", "北京", "海南" };
	/**
	 * Seed entries never get a subTitle; only cities added through addCity carry a code.
	 */
	List<ItemBean> citylist = new ArrayList<ItemBean>();//可交换城市列表
	/**
	 * Built from estateType by initEstateType, which appends without clearing.
	 */
	List<ItemBean> estateList = new ArrayList<ItemBean>();

	@Override
	public void initView(Bundle savedInstanceState) {

		// The listeners set in initData use these fields, so this binding has to run first.
		setContentView(R.layout.add_demand_fragment);

		layout_1 = (RelativeLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);

		setting_demand_ed = (EditText) findViewById(R.id.setting_demand_ed);

		setting_demand_listview = (ListViewForScrollView) findViewById(R.id.setting_demand_listview);

		search_result_number = (TextView) findViewById(R.id.search_result_number);

		setting_demand_goal_gridview = (MyGridView) findViewById(R.id.setting_demand_goal_gridview);
		setting_house_type_gridview = (MyGridView) findViewById(R.id.setting_house_type_gridview);

		setting_proportion = (Button) findViewById(R.id.setting_proportion);
		add_finish = (Button) findViewById(R.id.add_finish);
		setting_demand_back = (ImageButton) findViewById(R.id.setting_demand_back);
		tenement_exchange = (Button) findViewById(R.id.tenement_exchange);
		scope_exchange = (Button) findViewById(R.id.scope_exchange);

	}

	@Override
	public void initData() {
		// All five buttons are dispatched by id in onClickListener.
		setting_demand_back.setOnClickListener(this);
		tenement_exchange.setOnClickListener(this);
		scope_exchange.setOnClickListener(this);
		setting_proportion.setOnClickListener(this);
		add_finish.setOnClickListener(this);

		edit_Listener();
		onItemLintener();
		// Both requests run asynchronously, so initLimit fills the city grid before either
		// answers. The first search sends whatever the field holds at startup as proKey.
		getEstateType();//可交换的房源类型
		initLimit();//可交换的城市列表
		searchHouse();//可搜索的楼盘列表

	}

	/**
	 * 把换房设置的信息作为结果返回给上一个页面
	 */
	private void sendData() {

		System.out.println("layout_type是-------------------->" + layout_type);
		
		// If several items are flagged, the last one wins; if none is, moderid and cityName keep
		// their earlier values.
		for (int i = 0; i < citylist.size(); i++) {
			if (citylist.get(i).isSelect) {
				moderid = citylist.get(i).subTitle;
				cityName = citylist.get(i).title;
			}
		}

		for (int j = 0; j < estateList.size(); j++) {
			if (estateList.get(j).isSelect) {

				hType = estateList.get(j).title;

			}
		}

		Bundle bundle = new Bundle();

		// Type 1 returns property fields under extra key "101" with result code 101; type 2
		// returns range fields under "102" with code 102.
		if (layout_type == 1) {

			bundle.putString("estateName", estateName);
			bundle.putString("imgurl", imgurl);
			bundle.putInt("mid", mid);
			bundle.putInt("demand_type", 1);
			bundle.putInt("my", my);
			bundle.putInt("others", others);

			Intent intent = new Intent();
			intent.putExtra("101", bundle);
			setResult(101, intent);

		}
		if (layout_type == 2) {

			System.out.println("cityName----------------------->" + cityName);
			bundle.putString("moderid", moderid); // 选中城市的编码
			bundle.putString("CityName", cityName);// 选中的城市名称
			bundle.putInt("my", my);
			bundle.putInt("demand_type", 2);
			bundle.putInt("others", others);
			bundle.putString("hType", hType);// 用户选择的物业类型 （几居几厅几卫）
			bundle.putString("sdate", sdate);// 用户选期间的入住时间
			bundle.putString("edate", edate);// 用户选期间的退房时间

			Intent intent = new Intent();
			intent.putExtra("102", bundle);
			setResult(102, intent);
		}

	}

	@Override
	public void onClickListener(View v) {
		// Each case either switches the visible layout or ends the screen with a result.
		switch (v.getId()) {

		case R.id.setting_demand_back:

			finish();
			break;

		case R.id.tenement_exchange:// 物业交换
			// The selected mode gets the solid background and white text, and the other gets the
			// hollow gray style. This mirrors the scope_exchange case.
			layout_type = 1;
			layout_1.setVisibility(View.VISIBLE);
			layout_2.setVisibility(View.GONE);
			tenement_exchange.setBackground(getResources().getDrawable(
					R.drawable.button_solid_side_cricle));
			scope_exchange.setBackground(getResources().getDrawable(
					R.drawable.button_hollow_cricle_gray));
			tenement_exchange.setTextColor(getResources().getColor(
					R.color.white));
			scope_exchange.setTextColor(getResources().getColor(
					R.color.black_64));

			break;

		case R.id.scope_exchange:// 按范围交换

			layout_type = 2;
			layout_1.setVisibility(View.GONE);
			layout_2.setVisibility(View.VISIBLE);
			scope_exchange.setBackground(getResources().getDrawable(
					R.drawable.button_solid_side_cricle));
			tenement_exchange.setBackground(getResources().getDrawable(
					R.drawable.button_hollow_cricle_gray));
			tenement_exchange.setTextColor(getResources().getColor(
					R.color.black_64));
			scope_exchange.setTextColor(getResources().getColor(R.color.white));

			break;

		case R.id.add_finish:

			// Returns whatever is set now without opening the ratio dialog, so my and others are
			// the defaults or the last ratio chosen.
			System.out.println("点击了下一步");

			sendData();
			finish();

			break;
		case R.id.setting_proportion:

			// date_select runs second, so its dialog opens above the ratio dialog. Its confirm
			// button opens another ratio dialog.
			showDialog();
			date_select();
			break;

		default:
			break;
		}
	}

	/**
	 * 输入框事件监听
	 */
	public void edit_Listener() {
		// 监听输入完成
		setting_demand_ed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Read on every editor action, but only IME_ACTION_SEARCH starts a search.
						String search = setting_demand_ed.getText().toString();

						System.out.println("输入框输入的是----------->" + search);

						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							System.out.println("按下了搜索!!");
							// Clearing and rebinding empties the list at once. parse then appends
							// the new results and rebinds again.
							searchlist.clear();
							initSearchList();
							searchHouse();// 重新绑定房源

						}

						// Returning false marks the action as not consumed, so default keyboard
						// handling still runs.
						return false;
					}
				});

		// 监听输入文本
		setting_demand_ed.addTextChangedListener(new TextWatcher() {

			// Only logs; searching happens through the editor action above.
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("你输入了 : " + s);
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

	/**
	 * 查询小区
	 */
	private void searchHouse() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getAppointChange.shtml";

		System.out.println(url);

		// A new queue is built for every request rather than reusing the VolleySingleton used for
		// images.
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of getID() and member is the same id as a string.
		params.put("key",Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("proKey", setting_demand_ed.getText().toString().trim());
		// Only the first page of results is ever requested.
		params.put("page", "1");

		System.out.println("上传的参数是---------------------------------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						// parse fills searchlist and total first. The text set below then replaces
						// parse's message, so an empty search ends with the change-keyword hint,
						// not parse's add-property hint.
						parse(response);
						dialog.dismiss();

						System.out.println("response -> " + response);

						try {
							System.out.println("是否大于0 "
									+ (response.getInt("total") > 0));
						} catch (JSONException e1) {
							e1.printStackTrace();
						}

						try {
							if (response.getInt("total") > 0) {

								// Shows the field total that parse stored, read from the same key.
								search_result_number.setText("已搜索到" + total
										+ "+ 条相关信息!");

							} else {
								search_result_number.setText("没有该物业,请尝试更换关键字!");
							}

							if (200 == response
									.getInt("code")) {
								dialog.dismiss();
							}

						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error only the progress dialog closes; the list and message
						// stay as they were.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);

	}

	/**
	 * 解析返回的Json数据
	 * 
	 * @param response
	 */
	private void parse(JSONObject response) {
		try {
			// 获取总数
			JSONObject jsonObject1 = new JSONObject(response.toString());
			total = jsonObject1.optInt("total");

			// 解析数据
			JSONArray dataArray = jsonObject1.getJSONArray("data");

			// opt getters don't throw on missing fields; a missing proid gives co 0.
			for (int i = 0; i < dataArray.length(); i++) {
				HouseItemBean bean = new HouseItemBean();

				bean.proname = dataArray.getJSONObject(i).optString(
						"proname");
				bean.proaddr = dataArray.getJSONObject(i).optString(
						"proaddr");
				bean.imgurl = dataArray.getJSONObject(i).optString(
						"imgurl");
				bean.co = dataArray.getJSONObject(i).optInt("proid");
				// Appends, so earlier results stay unless the caller cleared searchlist first, as
				// the search action does.
				searchlist.add(bean);
			}
			
			System.out.println("搜到的数据有---------->" + total);
			System.out.println("rrrrrrr(total )rrrrr------------>" + total);
			
			if (total > 0) {
				search_result_number.setText("已搜索到" + total + "+ 条相关信息!");

			} else {
				search_result_number.setText("没有该物业,请点击添加物业!");
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}

		System.out.println("列表是-------------------->" + searchlist.toString());
		// Binds a new adapter over the same list rather than notifying the old one.
		initSearchList();
	}

	/**
	 * 搜索列表更新
	 */
	private void initSearchList() {

		seachAdapter = new SeachAdapter(AddDemand.this, searchlist);
		setting_demand_listview.setAdapter(seachAdapter);
	}

	/**
	 * 搜索列表item点击事件
	 */
	private void onItemLintener() {
		setting_demand_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes searchlist directly; this works because the bound SeachAdapter
				// wraps that same list.
				imgurl = searchlist.get(position).imgurl;//小区图片
				mid = searchlist.get(position).co;//封装小区ID
				estateName = searchlist.get(position).proname;//封装小区名称

				// The ratio dialog's close button calls sendData and finish, so picking a row ends
				// the screen.
				showDialog();
			}
		});
	}

	/**
	 * 交换比例设定
	 */
	private void showDialog() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.exchange_proportion, null);

		// This local dialog hides the ProgressDialog field of the same name, so the listener below
		// dismisses only this one.
		final Dialog dialog = new Dialog(this);
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		dialog.getWindow().setContentView(layout);

		final NumberPicker number_picker = (NumberPicker) layout.findViewById(R.id.number_1);
		// Both pickers allow 0 to 99 and start at 1, so an untouched dialog gives a 1:1 ratio.
		number_picker.setMinValue(0);
		number_picker.setMaxValue(99);
		number_picker.setValue(1);

		final NumberPicker number_picker_2 = (NumberPicker) layout.findViewById(R.id.number_2);
		number_picker_2.setMinValue(0);
		number_picker_2.setMaxValue(99);
		number_picker_2.setValue(1);

		Button close = (Button) layout.findViewById(R.id.add_finish);
		close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();

				// The values are read after dismiss; the picker views still hold them.
				my = number_picker.getValue();
				others = number_picker_2.getValue();

				// sendData uses the current layout_type, so the result code depends on which mode
				// is showing.
				sendData();

				finish();
			}
		});

	}

	/**
	 * 获取可交换的房屋类型
	 */
	private void getEstateType() {
		// Started right before searchHouse in initData, so that request replaces this dialog in
		// the shared field.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getRangeChange.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("key",Md5.getMD5String(getID()));
		params.put("member", getID() + "");

		System.out.println("上传的参数是---------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						dialog.dismiss();
						// Parses before the toast; if msg is missing, getString throws and the
						// catch closes the dialog.
						JsonParse(response);

						try {
							showToast(response.getString("msg"));
							if (200 == response
									.getInt("code")) {
								dialog.dismiss();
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
		requestQueue.add(request);

	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Json解析
	 * 
	 * @param response
	 */
	private void JsonParse(JSONObject response) {
		JSONArray jsonArray = response.optJSONArray("data");
		// With no data array, estateType stays null and the house-type grid is left empty.
		if (jsonArray == null) {
			return;
		}
		estateType = new String[jsonArray.length()];

		for (int i = 0; i < jsonArray.length(); i++) {

			try {
				// An element that fails to read leaves null at that index.
				estateType[i] = jsonArray.getString(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		System.out.println(Arrays.toString(estateType));
		initEstateType();

	}

	private void initLimit() {
		// Each seed city becomes an item with a title only.
		for (int i = 0; i < scope.length; i++) {
			ItemBean bean = new ItemBean();
			bean.title = scope[i];
			citylist.add(bean);
		}

		// Kept in a field so addCity can replace it; type 1 is city mode with the add button.
		textItemAdapter = new TextItemAdapter(AddDemand.this, citylist, 1);
		setting_demand_goal_gridview.setAdapter(textItemAdapter);
	}

	private void initEstateType() {
		for (int i = 0; i < estateType.length; i++) {
			ItemBean bean = new ItemBean();
			bean.title = estateType[i];
			estateList.add(bean);
		}
		// Type 2 is house-type mode, with no add button.
		TextItemAdapter adapter = new TextItemAdapter(this, estateList, 2);
		setting_house_type_gridview.setAdapter(adapter);
	}

	/**
	 * 选择期间
	 */
	private void date_select() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dailog, null);

		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		// The window content is replaced after show(), since AlertDialog builds its own content
		// when first shown and would overwrite content set earlier.
		dialog.show();
		dialog.getWindow().setContentView(layout);

		// The start picker opens on the current date.
		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		final DatePicker datepicker_1 = (DatePicker) layout
				.findViewById(R.id.datepicker_1);
		final DatePicker datepicker_2 = (DatePicker) layout
				.findViewById(R.id.datepicker_2);

		// datepicker_2 gets a date and listener only once the start date changes. Each change
		// re-initializes it to the new start date.
		datepicker_1.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				AddDemand.this.year = year;
				// Stored one-based, so 1 is subtracted when passing it to datepicker_2, whose
				// months are zero-based. Picking monthOfYear 2 stores 3 and re-initializes with 2.
				AddDemand.this.month = monthOfYear + 1;
				AddDemand.this.day = dayOfMonth;
				sdate = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

				datepicker_2.init(AddDemand.this.year,
						AddDemand.this.month - 1, AddDemand.this.day,
						new DatePicker.OnDateChangedListener() {

							@Override
							public void onDateChanged(DatePicker view,
									int year, int monthOfYear,
									int dayOfMonth) {
								edate = year + "-" + (monthOfYear + 1) + "-"
										+ dayOfMonth;
							}
						});
			}
		});

		Button button = (Button) layout.findViewById(R.id.select_ok);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both strings are rebuilt from the pickers here, so they are set even if no
				// change listener fired.
				sdate = datepicker_1.getYear() + "-" + (datepicker_1.getMonth() + 1) + "-" + datepicker_1.getDayOfMonth();
				edate = datepicker_2.getYear() + "-" + (datepicker_2.getMonth() + 1) + "-" + datepicker_2.getDayOfMonth();
				dialog.dismiss();
				showDialog();
			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 400 is handled; the request code isn't checked.
		switch (resultCode) {
		case 400:
			String City = data.getStringExtra("City");
			String CityCode = data.getStringExtra("CityCode");
			addCity(City, CityCode);
			break;
		}
	}

	/**
	 * 添加城市（MyGridView）刷新列表
	 * @param city
	 * @param code
	 */
	private void addCity(String city, String code) {
		ItemBean bean = new ItemBean();
		bean.title = city;
		bean.subTitle = code;
		// Removes the last entry (the cell drawn as the add button), then adds the new city twice.
		// The first copy shows as text and the second takes the last position, which getView draws
		// as the button again. Seed [A,B,C] becomes [A,B,X,X], showing A, B, X and the button.
		citylist.remove(citylist.size() - 1);
		citylist.add(bean);
		citylist.add(bean);

		// A new adapter restarts its TypeNumber count at 0, while the items keep their isSelect
		// flags.
		textItemAdapter = new TextItemAdapter(this, citylist, 1);
		setting_demand_goal_gridview.setAdapter(textItemAdapter);
	}

	/**
	 *	房源信息
	 *	预约换房搜索列表
	 */
	class SeachAdapter extends BaseAdapter {

		List<HouseItemBean> list;
		Context mContext;
		ImageLoader mImageLoader;
		LayoutInflater inflater;

		public SeachAdapter(Context context, List<HouseItemBean> list) {
			this.list = list;
			mContext = context;
			inflater = LayoutInflater.from(context);
			// Images are loaded through the shared singleton built on the application context.
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		public void setDataSource(List<HouseItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			if (list != null && position < list.size()) {
				return list.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			Holder holder = null;
			// Row views are inflated once and their child views cached in the tag for reuse.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.assign_exchange_item, parent,false);
				holder = new Holder();
				holder.imageView = ((ImageView) convertView
						.findViewById(R.id.lease_search_item_iamge));
				holder.title = ((TextView) convertView
						.findViewById(R.id.lease_search_item_title));
				holder.subtitle = ((TextView) convertView
						.findViewById(R.id.lease_search_item_subtitle));

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (position < list.size()) {

				// The stored imgurl is appended to a fixed base. The default image shows while
				// loading, the other drawable on failure, and decoding is capped at 600 by 337.
				String imgUrl = "http://files.example/" + list.get(position).imgurl;

				mImageLoader.get(imgUrl, ImageLoader.getImageListener(
						holder.imageView, R.drawable.default_image,
						R.drawable.defeat), 600, 337);
				holder.title.setText(list.get(position).proname);
				holder.subtitle.setText(list.get(position).proaddr);
			}

			return convertView;
		}
	}

	class Holder {
		ImageView imageView;//小区图片
		TextView title;//小区名称
		TextView subtitle;//小区地址
	}

	/**
	 *	房源交换界面
	 *	交换目标: gridView
	 */
	class TextItemAdapter extends BaseAdapter {

		List<ItemBean> list;
		/**
		 * TypeNumber counts the items selected through this adapter instance, and getView caps it
		 * at 1 through maxTypeNumaber.
		 */
		int TypeNumber;
		int maxTypeNumaber;
		int adapterType;
		LayoutInflater inflater;
		Button button;

		public TextItemAdapter(Context context, List<ItemBean> list,
				int adapterType) {
			this.list = list;
			this.adapterType = adapterType;
			inflater = LayoutInflater.from(context);
		}

		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			if (list != null && position < list.size()) {
				return list.get(position);
			}
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// Both modes share Holder1 and the same toggle logic; only type 1 binds the add
			// button.
			if (adapterType == 2) {
				// adapterType == 2 选择户型

				maxTypeNumaber = 1;

				final Holder1 holder;
				if (convertView == null) {
					convertView = inflater.inflate(
						R.layout.limit_button, parent,false);
					holder = new Holder1();
					holder.text = ((TextView) convertView
							.findViewById(R.id.button));

					convertView.setTag(holder);
				} else {
					holder = (Holder1) convertView.getTag();
				}
				if (position < list.size()) {
					holder.text.setText(list.get(position).title);

					holder.text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// The toggle reads the holder's flag and mirrors it into the item's
							// isSelect, which sendData reads. Once one item is selected, taps on
							// others do nothing until it is tapped again.
							if (holder.isSelect) {
							
								holder.isSelect = false;
								TypeNumber--;
								list.get(position).isSelect = false;
								holder.text.setBackground(getResources().getDrawable(
										R.drawable.button_hollow_cricle_gray));
								holder.text.setTextColor(getResources().getColor(
										R.color.black_64));
							} else {
								if (TypeNumber < maxTypeNumaber) {
									TypeNumber++;
									holder.isSelect = true;
									list.get(position).isSelect = true;
									holder.text.setBackground(getResources()
											.getDrawable(
													R.drawable.button_solid_side_cricle));
									holder.text.setTextColor(getResources()
											.getColor(R.color.white));
								}
							}

						}
					});
				}
			}

			if (adapterType == 1) {

				// 选择城市

				maxTypeNumaber = 1;

				final Holder1 holder;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.limit_button, parent,false);
					holder = new Holder1();
					holder.text = ((TextView) convertView
							.findViewById(R.id.button));
					holder.add = ((ImageButton) convertView
							.findViewById(R.id.add_city));

					convertView.setTag(holder);
				} else {
					holder = (Holder1) convertView.getTag();
				}

				// 最后一个item显示为添加城市按钮
				if (position == list.size() - 1) {
					holder.text.setVisibility(View.GONE);
					holder.add.setVisibility(View.VISIBLE);
					// 添加城市
					holder.add.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("type", 1);
							intent.setClass(AddDemand.this, SelectLocation.class);//转向选择城市页面
							// Request code 400; onActivityResult reacts to result code 400 and
							// passes City and CityCode to addCity.
							startActivityForResult(intent, 400);
						}
					});
				}

				if (position < list.size()) {
					holder.text.setText(list.get(position).title);

					holder.text.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							if (holder.isSelect) {
								holder.isSelect = false;
								TypeNumber--;
								list.get(position).isSelect = false;
								holder.text.setBackground(getResources().getDrawable(
										R.drawable.button_hollow_cricle_gray));
								holder.text.setTextColor(getResources().getColor(
										R.color.black_64));
							} else {
								if (TypeNumber < maxTypeNumaber) {
									TypeNumber++;
									holder.isSelect = true;
									list.get(position).isSelect = true;
									holder.text.setBackground(getResources()
											.getDrawable(
													R.drawable.button_solid_side_cricle));
									holder.text.setTextColor(getResources()
											.getColor(R.color.white));
								}
							}
						}
					});
				}

			}

			return convertView;
		}
	}

	/**
	 * 
	 * 换房目标
	 */
	class Holder1 {
		TextView text;
		ImageButton add;
		/**
		 * Selection flag kept per row view; it starts false for each new holder.
		 */
		Boolean isSelect = false;
	}

}

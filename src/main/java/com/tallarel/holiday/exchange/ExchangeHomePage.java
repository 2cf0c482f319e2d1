/*
 * Shows a list of houses offered for exchange, which the user can filter by city, check-in and
 * leave dates and building name. submit posts the filter values held in this fragment's fields to
 * the server. parseJson turns the returned data array into HouseItemBean objects appended to
 * exchangeList, and initListView binds that list through ListAdapter. The request runs the first
 * time the page becomes visible while the list is empty, and again on each search, which clears
 * the list first. Picking dates updates stime and etime and the day count shown between them.
 */
package com.tallarel.holiday.exchange;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.CycleImageView;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.image.operation.MyGallery;
import com.tallarel.holiday.map.SelectLocation;
import com.tallarel.holiday.my.mypage.CardItemBean;

import java.text.DecimalFormat;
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
 * Fragment that owns the filter state, the shared exchangeList and the list adapter, and handles
 * clicks for every header view registered in initData.
 */
public class ExchangeHomePage extends BaseFragment{
	SharedPreferences sp;
	LinearLayout lease_page_region_layout;
	TextView exchange_location;//选中的城市
	Button lease_page_search_filtrate;
	EditText lease_page_search_ed; //搜索框
	ImageView lease_page_search_delete; //搜索框的删除提示
	Button publish_lease;//申请订单
	TextView check_in_time;// 入住时间的图片
	TextView check_in_time_text;  // 入住时间的提示
	TextView leave_time;          //选择离开时间的图片
	TextView leave_time_text;     //选择离开时间的提示
	TextView total_time;          //总共的住了几天
	ListViewForScrollView exchang_page_listview;     //好屋交换的Listview
	ScrollView exchange_scroll;                      //外层的scrollview
	/**
	 * Stays empty until a date is picked; it is sent as is in the request, so an empty value goes
	 * out when no check-in date was chosen.
	 */
	private String stime = "";                       //入住时间
	private String etime = "";                       //离开时间
	/**
	 * Holds the search box text captured when the editor action fires, and is sent as the name
	 * parameter.
	 */
	protected String name = "";                  //输入框获取的房屋名字
	/**
	 * @desc:对接数据时所需的参数
	 */
	private String houseType = "";         //房屋类型
	/**
	 * houseType, type, bedroom and bed are sent in every request; within this class they keep
	 * their empty initial value.
	 */
	private String type = "";              //房源类型
	private String bedroom = "";           //卧室
	private String bed = "";               //床
	/**
	 * @desc:进度条
	 */
	private ProgressDialog dialog;
	/**
	 * @desc:轮播图
	 */
	private NewExchangeHomePage.MainBannerAdapter banneradapter;
	ListAdapter adapter;
	/**
	 * Single list shared by the fragment and ListAdapter: parseJson appends to it, a search clears
	 * it, and the visibility check uses its size to decide whether to fetch.
	 */
	List<HouseItemBean> exchangeList = new ArrayList<HouseItemBean>();
	/**
	 * Set from the clicked row just before ExchangeDetails is started, and passed to it as the
	 * houseID extra.
	 */
	private int houseID;                   //用来判断点击的是那个具体的房源
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		// Only looks up views here; listeners are attached later in initData, which needs these
		// fields already filled.
		view = inflater.inflate(R.layout.exchange_fragment, container, false);
		lease_page_region_layout = (LinearLayout) view.findViewById(R.id.lease_page_region_layout);
		exchange_location = (TextView) view.findViewById(R.id.exchange_location);
		lease_page_search_filtrate = (Button) view.findViewById(R.id.lease_page_search_filtrate);
		lease_page_region_layout = (LinearLayout) view.findViewById(R.id.lease_page_region_layout);
		lease_page_region_layout = (LinearLayout) view.findViewById(R.id.lease_page_region_layout);
		lease_page_search_ed = (EditText) view.findViewById(R.id.lease_page_search_ed);
		lease_page_search_delete = (ImageView) view.findViewById(R.id.lease_page_search_delete);
		publish_lease = (Button) view.findViewById(R.id.publish_lease);
		check_in_time = (TextView) view.findViewById(R.id.check_in_time);
		check_in_time_text = (TextView) view.findViewById(R.id.check_in_time_text);
		leave_time = (TextView) view.findViewById(R.id.leave_time);
		leave_time_text = (TextView) view.findViewById(R.id.leave_time_text);
		total_time = (TextView) view.findViewById(R.id.total_time);
		exchang_page_listview = (ListViewForScrollView) view.findViewById(R.id.exchang_page_listview);

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		lease_page_search_filtrate.setOnClickListener(this);
		lease_page_region_layout.setOnClickListener(this);
		exchange_location.setOnClickListener(this);
		lease_page_search_delete.setOnClickListener(this);
		publish_lease.setOnClickListener(this);
		check_in_time.setOnClickListener(this);
		check_in_time_text.setOnClickListener(this);
		leave_time.setOnClickListener(this);
		leave_time_text.setOnClickListener(this);
		// Fills the city label once at setup; onResume repeats it so a value saved while the user
		// was away shows on return.
		getLocation();
		edit_Listener();
	}
	@Override
	public void onResume() {
		super.onResume();
		getLocation();  
	}
	/**
	 * @desc:获取当前的位置
	 */
	private void getLocation() {
		// Reads the CITY entry from the private preferences file; an empty or missing value leaves
		// the label's current text unchanged.
		sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		try {
			String str= sp.getString("CITY", "");
			if (!str.equals("")) {
				exchange_location.setText(str);
			}
		} catch (Exception e) {
			System.out.println("之前没有设置过位置!!!!!!!!!!!!!!!!!1");
		}
	}

	/**
	 * Builds a new adapter over exchangeList on every call, so each finished parse rebinds the
	 * list view rather than notifying an existing adapter.
	 */
	private void initListView(){
		adapter = new ListAdapter(getActivity(), exchangeList);
		exchang_page_listview.setAdapter(adapter);

	}
	/**
	 * 页面可见且还没有数据时请求数据
	 */
	@SuppressLint("SimpleDateFormat") 
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("是否被选中--------------------------->"+isVisibleToUser);
		if (isVisibleToUser) {
			System.out.println("leaseList-------------------->"+exchangeList.size());
			// Fetching only while the list is empty keeps repeated tab switches from requesting
			// and appending the same data twice.
			if (exchangeList.size()==0) {
				submit();
			}
		}
	}
	/**
	 * @desc:请求网络数据
	 */
	private void submit() {
		// The dialog is dismissed in the success, JSON error and network error paths below, so
		// every request outcome closes it.
		this.dialog = HelperUtils.showProgressDialog(dialog,getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/app//api/getExHouse.shtml";
		System.out.println(url);
		// A new Volley queue is created for each call rather than reused.
		RequestQueue requestQueue =  Volley.newRequestQueue(getActivity());
		//下面的请求是Post请求必须参数
		Map<String, String> params = new HashMap<String, String>(); //请求参数
		// The key is the Md5 hash of the same ID sent in member.
		params.put("key", Md5.getMD5String(getID()));           //用户的ID
		params.put("member", getID()+"");                       //用户的ID
		params.put("stime", stime);                              //入住时间
		params.put("etime",etime);                              //离开时间
		params.put("houseType", houseType);                        //房屋类型
		params.put("type",type);                               //房源类型
		params.put("bedroom",bedroom);                          //卧室
		params.put("bed",bed);                                 //床
		params.put("name",name);                               //楼盘名称
		params.put("log",longg);                               //经度
		params.put("lat", lat);                                //纬度
		params.put("page", "");                                  //页数
		params.put("city", getCityCode());                               //城市
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,  new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());				
				try {
					dialog.dismiss();
					// Only code 200 leads to parsing; any other code shows the server's msg text
					// and leaves the list as it was.
					if (200==response.getInt("code")) {
						parseJson(response);
					}else{
						showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		},  new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("error____------------------------------------>"+error);
				dialog.dismiss();

			}
		}, params);
		requestQueue.add(request);
	}
	/**
	 * @desc:解析json方法
	 * @param response
	 */
	private void parseJson(JSONObject response) {
		try {
			// Copies the response by reparsing its text. A missing data array throws here,
			// skipping the loop, but initListView below still runs.
			JSONObject jsonResult = new JSONObject(response.toString());   // 得到最外层的里面所有的序列化数据
			JSONArray data = jsonResult.getJSONArray("data");  // 得到data后面所有的数组	

			// Each element becomes one HouseItemBean; opt getters give 0 or an empty string for
			// absent fields instead of throwing.
			for (int i = 0; i < data.length(); i++) {
				HouseItemBean bean = new HouseItemBean();
				bean.houseid = data.getJSONObject(i).optInt("houseid");
				bean.surplusday = data.getJSONObject(i).optInt("surplusday");  //房源有效期
				bean.exchanerange = data.getJSONObject(i).optInt("exchangestime");  //交换范围
				bean.hosename = data.getJSONObject(i).optString("hosename"); //申请页房屋名字
				bean.protype = data.getJSONObject(i).optString("protype");             //系统楼盘类型
				bean.proname = data.getJSONObject(i).optString("proname");       //系统楼盘名字
				bean.proaddr = data.getJSONObject(i).optString("proaddr");           //楼盘地址
				bean.imgurl = data.getJSONObject(i).optString("imgurl");            //image 后面的URL
				bean.distance = data.getJSONObject(i).optString("distance");        //距离
				bean.bedroom = data.getJSONObject(i).optString("bedroom");          //卧室数量
				bean.parlour = data.getJSONObject(i).optString("parlour");          //客厅数量
				bean.toilet = data.getJSONObject(i).optString("toilet");            //卫生间数量
				bean.kitchen = data.getJSONObject(i).optString("kitchen");          //厨房数量
				bean.acreage = data.getJSONObject(i).optString("acreage");          //面积
				bean.proid  = data.getJSONObject(i).optLong("proid");               //楼盘ID
				try {
					/**
					 * @desc:是有指定交换得时候用来解析的代码
					 */
					bean.appointList = new ArrayList<CardItemBean>();
					// optJSONArray returns null when appoint is absent, so the length call throws,
					// the catch below runs, and the list stays empty.
					JSONArray appoint = data.getJSONObject(i).optJSONArray("appoint");  // 得到卡片参数的数据
					for(int j=0;j<appoint.length();j++){
						CardItemBean cardItemBean = new CardItemBean();
						cardItemBean.cardimg = appoint.getJSONObject(j).optString("imgurl");   //卡片的图片URL
						cardItemBean.my = appoint.getJSONObject(j).optString("own");           // 我的 几天
						cardItemBean.other = appoint.getJSONObject(j).optString("other");      //别人  几天
						cardItemBean.cardname = appoint.getJSONObject(j).optString("hosename");//卡片名字
						bean.appointList.add(cardItemBean);                                     //卡片序列化
					}										
				} catch (Exception e) {
					System.out.println("呵呵呵呵--------------------------------------->指定交换没有数据!!!!!!!!!");   //如果没有设置指定交换得卡片，就不去设置这里！
				}

				try {
					/**
					 * @desc:是有范围交换得时候用来解析的代码
					 */
					bean.rangeList = new ArrayList<CardItemBean>();
					// Unlike appoint, getJSONArray throws JSONException directly when range is
					// absent; either way only this house's range data is skipped.
					JSONArray range = data.getJSONObject(i).getJSONArray("range");  // 得到范围参数的数据					
					for (int j = 0; j < range.length(); j++) {
						CardItemBean cardItemBean = new CardItemBean();
						cardItemBean.my = range.getJSONObject(j).optString("own");           // 我的 几天
						cardItemBean.other = range.getJSONObject(j).optString("other");      //别人  几天
						cardItemBean.housetype = range.getJSONObject(j).optString("housetype");  //房屋类型
						cardItemBean.stime = range.getJSONObject(j).optString("exchangestime");           // 房源开始日期
						cardItemBean.etime = range.getJSONObject(j).optString("exchangeetime");       //房源结束日期 
						cardItemBean.addr = range.getJSONObject(j).optString("addr");         //楼盘地址 
						bean.rangeList.add(cardItemBean);   //范围交换的序列化
					}										
				} catch (Exception e) {
					System.out.println("呵呵呵呵--------------------------------------->范围交换没有数据!!!!!!!!!");   //如果没有设置范围交换，就不去设置这里！
				}

				bean.exchanetype = data.getJSONObject(i).optString("exchanetype");   // 判断交换类型
				bean.housetype = data.getJSONObject(i).optInt("housetype");   //房屋类型
				// Reassigns distance with the same value already read above.
				bean.distance = data.getJSONObject(i).optString("distance");   //距离
				exchangeList.add(bean);
			}
		} catch (JSONException e) {
			System.out.println("解析出错了------------------------->"+e);
			e.printStackTrace();
		}
		initListView();
	}

	/**
	 * @desc:用来显示吐司的方法
	 * @param toastMsg
	 */
	public void showToast(String toastMsg){
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * @desc:头部的输入框的回调监听
	 */
	public void edit_Listener() {
		// Only the search action clears the list and refetches with the current text; name is
		// captured on every editor action, whatever its kind.
		lease_page_search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				name = lease_page_search_ed.getText().toString();    //得到输入框得内容
				System.out.println("输入框输入的是----------->"+name);
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					System.out.println("按下了搜索!!");   
					exchangeList.clear();          //点击搜索，先清空数据
					submit();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(lease_page_search_ed.getWindowToken(), 0); 
				}
				// Returning false leaves the event unconsumed, so the default editor handling
				// still runs after the search.
				return false;
			}
		});
		lease_page_search_ed.addTextChangedListener(new TextWatcher() {			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("你输入了 : "+s);
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("你输入了 : "+s);
				// Runs only when the box becomes empty; non-empty text leaves the delete icon's
				// visibility as it was.
				if (s.length()==0) {
					lease_page_search_delete.setVisibility(View.GONE);
					lease_page_search_delete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * @desc:用来调用时间点击弹出框的类
	 * @param type
	 */
	private void showDateDialog(final int type) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				System.out.println("你选择了:" + year + "年" + (monthOfYear + 1) + "月" + dayOfMonth + "日");
				if (type==1) {
					/**
					 * @desc:1 代表是入住时间
					 */
					stime = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;   //得到入住时间
					check_in_time_text.setText(stime);
					// The day count is computed only once both dates are set, so the first pick
					// shows just its own label.
					if (stime!=null&&etime!=null&&!stime.isEmpty()&&!etime.isEmpty()) {           //开始日期和结束日期必须同时不为空的情况下进行运算
						// A stay of zero or negative days, such as a check-in on or after the
						// leave date, clears the label just picked and shows a warning. Otherwise
						// the count is displayed.
						if(initDate()<=0){
							check_in_time_text.setText("");
							Toast.makeText(getActivity(), "你选择的时间不合规范!!!", Toast.LENGTH_SHORT).show();
						}else{
							total_time.setText(initDate()+"天");       //显示总天数
						}
					}
				}else if (type==2) {
					/**
					 * @desc:2 代表是离店时间
					 */
					etime = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;   //得到离店时间
					leave_time_text.setText(etime);
					if (stime!=null&&etime!=null&&!stime.isEmpty()&&!etime.isEmpty()) {
						if(initDate()<=0){
							leave_time_text.setText("");
							Toast.makeText(getActivity(), "你选择的时间不合规范!!!", Toast.LENGTH_SHORT).show();
						}else{
							total_time.setText(initDate()+"天");       //显示总天数
						}
					}
				}

			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
	/**
	 * @desc:用来计算入住时间和离开时间相差的天数，时间形式为 yyyy-MM-dd
	 * @return 返回相差的天数
	 */
	@SuppressLint({ "SimpleDateFormat", "UseValueOf" }) 
	private int initDate() {
		SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;                  
		try {
			date1 = simpleFormat.parse(stime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = simpleFormat.parse(etime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// 两个时间相差的毫秒数换算成天数
		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis())/(1000 * 86400);
		System.out.println("\n"+"相差" + dayCount + "天");
		dayCount = Math.floor(dayCount);
		Double dou = new Double(dayCount);
		int total = dou.intValue();
		return total;  //两个时间相差的天数
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No break here, so a click on the city label falls through and opens the same location
		// screen as the region layout.
		case R.id.exchange_location:
			//进入到地图界面选择城市
		case R.id.lease_page_region_layout:
			Intent intent = new Intent(getActivity(),SelectLocation.class);
			startActivity(intent);
			break;
		case R.id.check_in_time:   //用来点击选择时间的弹出框
		case R.id.check_in_time_text:
			showDateDialog(1);   //弹出框 用来选择时间 入住时间传递 1
			break;	
		case R.id.leave_time:   //用来点击选择时间的弹出框
		case R.id.leave_time_text:
			showDateDialog(2);   //弹出框 用来选择时间 离开时间传递 2
			break;	
		case R.id.lease_page_search_delete:
			lease_page_search_ed.setText("");
			break;
		default:
			break;
		}
	}
	/**
	 * Row adapter over the list it is given; the fragment passes exchangeList, so the adapter and
	 * fragment share one list object.
	 */
	class ListAdapter extends BaseAdapter{
		Context context;
		LayoutInflater inflater;
		List<HouseItemBean> list;
		ImageLoader mImageLoader;
		ImageAdapter imageAdapter; 
		public ListAdapter(Context context, List<HouseItemBean> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
			// Uses the application context so the shared image loader does not hold on to the
			// fragment's activity.
			mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		}

		@Override
		public int getCount() {
			// A null list counts as empty instead of throwing.
			return list == null ? 0 : list.size();
		}

		public void setDataSource(List<HouseItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public Object getItem(int position) {
			// Out-of-range positions and a null list return null rather than throwing.
			return list != null &&  position < list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder1 holder ;
			// Rows are recycled: a new row is inflated and its views are cached in a Holder1 tag
			// only when no old row is passed in.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_exchange_demand_list_item, parent, false);
				holder = new Holder1();
				holder.cover = (CycleImageView) convertView.findViewById(R.id.image);
				holder.name = (TextView) convertView.findViewById(R.id.commitment_house_name);
				holder.type = (TextView) convertView.findViewById(R.id.protype);
				holder.type_details = (TextView) convertView.findViewById(R.id.house_commitment_type);
				holder.my = (TextView) convertView.findViewById(R.id.my);
				holder.other = (TextView) convertView.findViewById(R.id.other);
				holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
				holder.range_layout = (RelativeLayout) convertView.findViewById(R.id.range_layout);
				holder.card_layout = (LinearLayout) convertView.findViewById(R.id.card_layout);
				holder.validity_time = (TextView) convertView.findViewById(R.id.validity_time);
				holder.time = (TextView) convertView.findViewById(R.id.time);
				holder.house_type = (TextView) convertView.findViewById(R.id.house_type);
				holder.location = (TextView) convertView.findViewById(R.id.location_text);
				holder.card_gallery = (MyGallery) convertView.findViewById(R.id.card_gallery);		
				convertView.setTag(holder);
			}else {
				holder  = (Holder1) convertView.getTag();
			}
			// set on every call, so that a recycled row shows and opens the house it holds now
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(getActivity(),ExchangeDetails.class);
					// exchangeList and list are the same object here, so both lookups read the
					// same house.
					houseID = exchangeList.get(position).houseid;                    //得到首页Adapter房源的ID
					intent.putExtra("proid", list.get(position).proid+"");          //点击Item进入到楼盘详情页面
					intent.putExtra("houseID", houseID);                                //得到首页Adapter房源的ID
					startActivity(intent);
				}
			});
			System.out.println("范围交换----list.get(position).rangeList.size()----------------------------->"+list.get(position).rangeList.size());
			// Only the first range entry is shown. An empty list hides the block and clears my and
			// other so a recycled row keeps no old counts.
			if (list.get(position).rangeList.size()<1) {   // 如果没有设置范围交换
				holder.range_layout.setVisibility(View.GONE);// 设置隐藏
				holder.my.setText("");
				holder.other.setText("");
			}else{
				holder.range_layout.setVisibility(View.VISIBLE);
				holder.time.setText(list.get(position).rangeList.get(0).stime+"~"+list.get(position).rangeList.get(0).etime);
				holder.house_type.setText(list.get(position).rangeList.get(0).housetype);
				holder.location.setText(list.get(position).rangeList.get(0).addr);
				holder.my.setText(list.get(position).rangeList.get(0).my+"");
				holder.other.setText(list.get(position).rangeList.get(0).other+"");
			}
			System.out.println("list.get(position).appointList.size()---------------------------->"+list.get(position).appointList.size());

			if (list.get(position).appointList.size()<1) {   // 如果没有设置指定交换
				holder.card_layout.setVisibility(View.GONE);// 设置隐藏
			}else{  // 设置相关的数据
				holder.card_layout.setVisibility(View.VISIBLE);
				// Each bind creates a new ImageAdapter for this row's cards; the imageAdapter
				// field keeps only the last one created.
				imageAdapter = new ImageAdapter(getActivity(),list.get(position).appointList);
				holder.card_gallery.setAdapter(imageAdapter);
				final Holder1 holder1 = holder;
				// Selecting a card updates the name and the my and other counts. The range branch
				// above writes to the same my and other views, so when both kinds exist, the
				// selected card's values replace the range values.
				holder.card_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> arg0,
							View arg1, int arg2, long arg3) {
						System.out.println("appointList-------------------------的长度"+list.get(position).appointList.size());
						holder1.card_name.setText(list.get(position).appointList.get(arg2).cardname);
						holder1.my.setText(list.get(position).appointList.get(arg2).my+"");
						holder1.other.setText(list.get(position).appointList.get(arg2).other+"");
					}
					@Override
					public void onNothingSelected(AdapterView<?> arg0) {
					}
				});
			}	
			if (position < list.size()) {
				mImageLoader.get("http://file.example/" + list.get(position).imgurl, ImageLoader.getImageListener(holder.cover,R.drawable.default_image, R.drawable.defeat), 600, 337);
				holder.name.setText(list.get(position).hosename);
				holder.type.setText(list.get(position).protype);
				// Empty toilet or parlour counts fall back to 0. Bedroom has no fallback, so an
				// empty value gives just 室 before the rest.
				String toilet = "0卫";
				if(!list.get(position).toilet.isEmpty()){
					toilet = list.get(position).toilet + "卫";
				}
				String parlour = "0厅";
				if (!list.get(position).parlour.isEmpty()) {
					parlour = list.get(position).parlour+"厅";
				}
				String details = list.get(position).bedroom + "室" +parlour + toilet;
				try {
					// Distance is treated as metres: above 1000 it is shown in km with two
					// decimals, for example 1500 gives 1.50Km. Otherwise it shows as a double, for
					// example 800 gives 800.0m.
					double distance = Double.parseDouble(list.get(position).distance);
					if (distance>1000) {
						distance = distance/1000;
						DecimalFormat df = new DecimalFormat("#.00");
						holder.type_details.setText(df.format(distance)+"Km" +"\t\t"+ details);
					}else {
						holder.type_details.setText(distance + "m" +"\t\t"+ details);
					}
				} catch (Exception e) {
					System.out.println("出错的原因是没有设置经纬度!!!!!!!!!!!!!!!!!!!!!!!!");
				}
				holder.validity_time.setText(list.get(position).acreage+"㎡");

			}		
			return convertView;
		}
		/**
		 * Gallery adapter for one house's appoint cards, showing one image per card.
		 */
		public class ImageAdapter extends BaseAdapter {
			private Context context;
			List<CardItemBean> list = new ArrayList<CardItemBean>();;
			ImageLoader mImageLoader; 
			String[] imgs;

			public ImageAdapter(Context c,List<CardItemBean> list ) {   
				this.context = c;
				this.list = list;
				mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
			}

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object getItem(int position) {
				return list != null &&  position < list.size() ? list.get(position) : null;
			}

			@Override
			public long getItemId(int i) {
				return i;

			}

			@Override
			public View getView(int i, View view, ViewGroup viewgroup) {
				// A new ImageView is built for every call; the recycled view argument is not
				// reused.
				ImageView imageview = new ImageView(context);    
				// Requests the card image at most 600 by 337, showing default_image while loading
				// and defeat on failure, then stretches it with FIT_XY into a 600 by 300 cell.
				mImageLoader.get("http://file.example/" + list.get(i).cardimg, ImageLoader.getImageListener(imageview,R.drawable.default_image, R.drawable.defeat), 600, 337);
				imageview.setLayoutParams(new Gallery.LayoutParams(600, 300));
				imageview.setScaleType(ImageView.ScaleType.FIT_XY);
				// Color.alpha(1) extracts the top byte of the int 1, which is 0, so the background
				// is set to fully transparent.
				imageview.setBackgroundColor(Color.alpha(1));
				return imageview;
			}
		}
	}
	/**
	 * View cache stored as each row's tag, so getView looks up the row's views only when the row
	 * is first inflated.
	 */
	class Holder1 {
		CycleImageView cover;//楼盘图片
		TextView name;//楼盘名称
		TextView type_details;//楼盘距离和户型
		TextView type;//楼盘类型
		TextView my;//我
		TextView other;//别人
		TextView validity_time; //面积
		TextView card_name;//卡片名称
		/**
		 * range_layout and card_layout are hidden or shown per row, depending on whether the house
		 * has range or appoint entries.
		 */
		RelativeLayout range_layout; 
		LinearLayout card_layout; 
		MyGallery card_gallery;//卡片轮播图
		TextView time; //房屋交换有效期
		TextView location;//范围交换的地址
		TextView house_type;//房屋类型
	}
}

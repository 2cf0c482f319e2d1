/*
 * Runs the home screen for appointments, with two tabs: a pull-to-refresh list of activities and a
 * "circle" area showing the user's own circles plus a cloud of recommended circle names. Each tab
 * fetches its data by POSTing the member ID and its MD5 to the server through Volley. Each success
 * callback hands the JSON to a parse method, which fills a list field and pushes it to an adapter.
 * The shared fields page, randomPage, circleid and type decide what each request asks for and
 * which creation screen the add button opens. Initial loading is triggered by setUserVisibleHint,
 * not by the radio listener.
 */
package com.tallarel.holiday.circle_of_friends;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.image.operation.KeywordsFlow;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.map.SelectLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 约活动的主页
 *
 */
public class AppointmentFragment extends BaseFragment {
	ImageView location_image;
	TextView location;
	RadioGroup radio_group;
	RadioButton radio_1;
	RadioButton radio_2;
	PullToRefreshListView my_activity;
	ImageButton add_activity;
	/**
	 * Backing list for the activity ListView; parseActivity replaces it when page is 1 and appends
	 * to it on later pages, and click handling indexes into it.
	 */
	List<AppointmentBean> activityList = new ArrayList<AppointmentBean>();
	ActivityListAdapter activityListAdapter;
	
	LinearLayout exchange_zone;
	KeywordsFlow random_label;
	MyGridView my_zone;//我的圈子
	ZoneAdapter zoneAdapter;
	LinearLayout more_zone_layout;//更多分类
	Button next_group;//换一组
	//提示框
	private ProgressDialog dialog;
	/**
	 * Circle names from the last recommendation response, rebuilt to the response length on every
	 * parseLabel call.
	 */
	String[] label;
	/**
	 * Recommended circles parsed by parseLabel; entries are appended on each request and never
	 * removed here.
	 */
	List<ZoneBean> randomList = new ArrayList<ZoneBean>();
	/**
	 * The user's own circles; getZone empties it before each request so the grid shows only the
	 * latest response.
	 */
	List<ZoneBean> zoneList = new ArrayList<>();
	/**
	 * Page number sent to the activity list API: set to 1 for refresh and tab switch, incremented
	 * for load-more.
	 */
	private int page = 1;
	/**
	 * Page sent for recommended circles; it starts at 2 and each "next group" press adds one, so
	 * the first press asks for page 3.
	 */
	private int randomPage = 2;//换一组
	/**
	 * Sent as the circleid parameter of both list requests; nothing in this class changes it from
	 * the empty string.
	 */
	private String circleid = "";
	ScrollView exchange_zone_scroll;
	/**
	 * Selects the creation screen in onClick: 1 for activities, 2 for circles, matching the
	 * selected tab.
	 */
	private int type = 1;//活动是1 交换是2
	
	
	
	
	
	/**
	 * Inflates the layout, finds the views and attaches adapters; click and checked listeners are
	 * attached later in initData.
	 */
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.appoinment_home_page, null);
		location_image = (ImageView) view.findViewById(R.id.location_image);
		location = (TextView) view.findViewById(R.id.location);
		radio_group = (RadioGroup) view.findViewById(R.id.radio_group);
		radio_1 = (RadioButton) view.findViewById(R.id.radio_1);
		radio_2 = (RadioButton) view.findViewById(R.id.radio_2);
		my_activity = (PullToRefreshListView) view.findViewById(R.id.my_activity);
		add_activity = (ImageButton) view.findViewById(R.id.add_activity);
		
		// BOTH enables pull-down (reload page 1) and pull-up (next page), handled by
		// onRefreshListener2.
		my_activity.setMode(PullToRefreshBase.Mode.BOTH);
		my_activity.setOnRefreshListener(onRefreshListener2);
		activityListAdapter = new ActivityListAdapter(getActivity());
		my_activity.setAdapter(activityListAdapter);
		//圈子
		exchange_zone = (LinearLayout) view.findViewById(R.id.exchange_zone);
		more_zone_layout = (LinearLayout) view.findViewById(R.id.more_zone_layout);
		next_group = (Button) view.findViewById(R.id.next_group);
		random_label = (KeywordsFlow) view.findViewById(R.id.random_label);
		exchange_zone_scroll = (ScrollView) view.findViewById(R.id.exchange_zone_scroll);
		my_zone = (MyGridView) view.findViewById(R.id.my_zone);
		zoneAdapter = new ZoneAdapter(getActivity());
		my_zone.setAdapter(zoneAdapter);
		// Checking radio_1 here runs before riadoGroupOnListener attaches its listener, so no
		// request starts from this call.
		radio_1.setChecked(true);
		
		return view;
	}
	
	

	@Override
	public void initData(Bundle savedInstanceState) {
		location.setOnClickListener(this);
		location_image.setOnClickListener(this);
		more_zone_layout.setOnClickListener(this);
		next_group.setOnClickListener(this);
		add_activity.setOnClickListener(this);
		riadoGroupOnListener();
		onItemListener();
	}


	/**
	 * Reloads the chosen city on every resume, so a city picked in SelectLocation appears on
	 * return.
	 */
	@Override
	public void onResume() {
		super.onResume();
		getLocation();
	}



	/**
	 * 读取已选择的城市
	 */
	private void getLocation() {
		// Reads "CITY" with an empty default; when it is empty, the label keeps whatever text it
		// already shows.
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		try {
			String str = sharedPreferences.getString("CITY", "");
			if(!str.equals("")){
				location.setText(str);
			}
		} catch (Exception e) {
			System.out.println("之前没有设置过位置!!!!!!!!!!!!!!!!!1");
		}
		
	}
	/**
	 * 监听
	 */
	private void onItemListener() {
		my_activity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent intent = new Intent();
				// The pull-to-refresh list puts its header at position 0, so list position N maps
				// to activityList index N-1.
				intent.putExtra("actid", activityList.get(position-1).actid);
				intent.setClass(getActivity(), ActivityDetails.class);
				startActivity(intent);
				
			}
		});
		
		my_zone.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				Intent intent = new Intent();
				// The grid has no header, so the position indexes zoneList directly.
				intent.putExtra("circleid", zoneList.get(position).circleid);
				intent.setClass(getActivity(), CircleDetails.class);
				startActivity(intent);
			}
		});
	}

	

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Fetches only while the list is still empty, so becoming visible again does not reload
		// data that is already there.
		if (isVisibleToUser && activityList.size() < 1) {
			getActivityList();
		}
		super.setUserVisibleHint(isVisibleToUser);
	}	
	
	/**
	 * 随机红人分类
	 */
	private void randomLeabel() {
		// Feeds ten keywords from a fixed array into the cloud and shows it; duplicates are
		// possible because entries are drawn at random.
		random_label.setDuration(800l);
		String[] arry = new String[] { "QQ", "Sodino", "APK", "GFW", "QQ", "Sodino","APK", "GFW",  
										"QQ", "Sodino", "APK", "GFW",
										"QQ", "Sodino", "APK", "GFW",
										"QQ", "Sodino", "APK", "GFW",};
		feedKeywordsFlow(random_label, arry);  
		random_label.go2Show(1);  
	}
	/**
	 * 随机红人分类
	 */
	private void feedKeywordsFlow(KeywordsFlow keywordsFlow, String[] arry) {  
	    Random random = new Random();
		// Draws ten times with replacement from arry; an empty arry would make nextInt throw.
		for (int i = 0; i < 10; i++) {  
	        int ran = random.nextInt(arry.length);  
	        String tmp = arry[ran];  
	        System.out.println("tmp------------------------------------------------->"+tmp);
	        keywordsFlow.feedKeyword(tmp);
	    }
	}
	private void riadoGroupOnListener() {
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Activity tab: resets to page 1, reloads the list and hides the circle views;
				// type becomes 1 so the add button creates an activity.
				if (checkedId == R.id.radio_1) {
					page = 1;
					getActivityList();
					type = 1;
					my_activity.setVisibility(View.VISIBLE);
					exchange_zone.setVisibility(View.GONE);
					exchange_zone_scroll.setVisibility(View.GONE);
				}
				// Circle tab: shows the circle views and starts two independent requests,
				// recommended circles and the user's circles, which share the one dialog field.
				if (checkedId == R.id.radio_2) {
					my_activity.setVisibility(View.GONE);
					exchange_zone.setVisibility(View.VISIBLE);
					exchange_zone_scroll.setVisibility(View.VISIBLE);
					getRandomLabel();
					type = 2;
					getZone();
				}
			}
		});
	}
	/**
	 * 我的圈子
	 */
	private void getZone() {
		// Cleared before the request is sent, so while it is in flight the list is empty and a
		// grid tap then could index past its end.
		zoneList.clear();
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(),"请求数据中...");
		String base_url = "http://203.0.113.10/hendujia//";
		String url = base_url + "api/getCircle.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		// Every request sends the member ID both raw and as its MD5 under "key".
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member",BaseActivity.getID()+"");
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response获取我的圈子-> "+ response.toString());
						try {
							dialog.dismiss();
							// Any code other than 200 shows the server's msg instead of parsing; a
							// missing "code" field raises JSONException, which dismisses the
							// dialog.
							if (200== response.getInt("code")) {
								parseZone(response);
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
						System.out.println("error____------------------------------------>"+ error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	protected void parseZone(JSONObject response) {
		try {
			// Expects data.my to be an array of circles; fields missing from an entry become empty
			// strings through optString.
			JSONArray my = response.getJSONObject("data").getJSONArray("my");
			for (int i = 0; i < my.length(); i++) {
				ZoneBean bean = new ZoneBean();
				bean.circleimg = my.getJSONObject(i).optString("circleimg");
				bean.circlename = my.getJSONObject(i).optString("circlename");
				bean.circleid = my.getJSONObject(i).optString("circleid");
				bean.people = my.getJSONObject(i).optString("people");
				bean.activity = my.getJSONObject(i).optString("activity");
				zoneList.add(bean);
			}
			zoneAdapter.setDataSource(zoneList);
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->"+ e);
			e.printStackTrace();
		}
		
	}
	/**
	 * 随机圈子
	 */
	private void getRandomLabel() {
		// Asks for one page of recommended circles; the response feeds the keyword cloud through
		// parseLabel.
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(),"请求数据中...");
		String base_url = "http://203.0.113.10/hendujia//";
		String url = base_url + "api/getRecCircle.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member",BaseActivity.getID()+"");
		params.put("page", randomPage+"");
		params.put("circleid", circleid+"");
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> "+ response.toString());
						try {
							dialog.dismiss();
							if (200== response.getInt("code")) {
								parseLabel(response);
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
						System.out.println("error____------------------------------------>"+ error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	

	protected void parseLabel(JSONObject response) {
		try {
			// Here data is an array directly, unlike getZone's data.my object; each entry adds a
			// ZoneBean and a keyword.
			JSONArray data = response.getJSONArray("data");
			label = new String[data.length()];
			for (int i = 0; i < data.length(); i++) {
				ZoneBean bean = new ZoneBean();
				bean.name = data.getJSONObject(i).optString("circlename");
				bean.circleid = data.getJSONObject(i).optString("circleid");
				randomList.add(bean);
				label[i] = data.getJSONObject(i).optString("circlename");
				random_label.feedKeyword(label[i]);
			}
			// Shows the keywords fed above in one pass after the loop.
			random_label.go2Show(1);
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->"+ e);
			e.printStackTrace();
		}
		
	}
	
	/**
	 * 请求活动列表
	 */
	private void getActivityList() {
		// Loads one page of activities using the current page and circleid; parseActivity decides
		// whether to replace or append.
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(),"请求数据中...");
		String base_url = "http://203.0.113.10/hendujia//";
		String url = base_url + "api/getActList.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member",BaseActivity.getID()+"");
		params.put("page", page+"");
		params.put("circleid", circleid+"");
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> "+ response.toString());
						try {
							dialog.dismiss();
							if (200== response.getInt("code")) {
								parseActivity(response);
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
						System.out.println("error____------------------------------------>"+ error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	/**
	 * 解析数据
	 * @param response
	 */
	private void parseActivity(JSONObject response) {
		// Page 1 means a fresh load, so earlier rows are dropped; any other page is appended, e.g.
		// page 2 adds after page 1's rows.
		if (page == 1) {
			activityList.clear();
		}
		try {
			JSONArray data = response.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				AppointmentBean bean = new AppointmentBean();
				bean.dest = data.getJSONObject(i).optString("dest");
				bean.ispublic = data.getJSONObject(i).optInt("ispublic");
				bean.actimg = data.getJSONObject(i).optString("actimg");
				bean.actedate = data.getJSONObject(i).optString("actedate");
				bean.actname = data.getJSONObject(i).optString("actname");
				bean.userid = data.getJSONObject(i).optString("userid");
				bean.actsdate = data.getJSONObject(i).optString("actsdate");
				bean.join = data.getJSONObject(i).optString("join");
				bean.depa = data.getJSONObject(i).optString("depa");
				bean.head = data.getJSONObject(i).optString("head");
				bean.people = data.getJSONObject(i).optString("people");
				bean.actid = data.getJSONObject(i).optString("actid");
				activityList.add(bean);
			}
			// The whole accumulated list is handed to the adapter each time, not just the new
			// page.
			activityListAdapter.setDataSource(activityList);
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->"+ e);
			e.printStackTrace();
		}
	}
	/**
	 * 下来刷新与上拉加载
	 */
	PullToRefreshBase.OnRefreshListener2<ListView> onRefreshListener2 = new PullToRefreshBase.OnRefreshListener2<ListView>() {
		@Override
		public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
			// After a 2000 ms delay resets to page 1 and requests; the refresh indicator is closed
			// as soon as the request is queued, and rows change later when the response arrives.
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					page = 1;
					getActivityList();
					my_activity.onRefreshComplete();
				}
			}, 2000);
		}

		@Override
		public void onPullUpToRefresh(
				final PullToRefreshBase<ListView> refreshView) {
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				@Override
				public void run() {
					// Advances the page before requesting, so a pull-up from page 1 asks for page
					// 2 and parseActivity appends its rows.
					page++;
					getActivityList();
					my_activity.onRefreshComplete();
				}
			}, 2000);
		}
	};
	public void showToast(String toastMsg) {
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.location_image:
		case R.id.location:
			Intent intent2 = new Intent(getActivity(),SelectLocation.class);
			startActivity(intent2);
			break;
		case R.id.add_activity:
			System.out.println("点击了添加圈子");
			// type picks the screen: 1 opens CreatActivity, 2 opens CreatExchangeZone, following
			// the last tab selected.
			if (type == 1) {
				intent = new Intent(getActivity(),CreatActivity.class);
			}
			if (type == 2) {
				intent = new Intent(getActivity(),CreatExchangeZone.class);
			}
			startActivity(intent);
			break;
		case R.id.more_zone_layout:
			System.out.println("点击了更多分类------------------------------点击了更多分类-");
			break;
		case R.id.next_group:
			// Advances to the next page of recommendations; parseLabel then adds the new names to
			// the cloud.
			randomPage++;
			getRandomLabel();
			break;
		default:
			break;
		}
	}

	
}

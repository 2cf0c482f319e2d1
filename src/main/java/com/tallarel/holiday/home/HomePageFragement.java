/*
 * Shows the app's home screen: a banner pager, a season grid, a destination grid, a video link and
 * a search bar, all filled from one home-data request tied to a city code. The city code comes
 * from shared preferences, or, on the first run or when none is stored, from a one-shot AMap
 * location fix. That fix's city name is then turned into a code by a second request. The flow runs
 * only after the fragment is both visible and resumed: getLocation, then either Getdata directly
 * or firstLocation → mLocationListener → GetCityCode → Getdata, then parseJson, which rebuilds the
 * three adapters. The item lists are shared by the parser, the adapters and the click handlers.
 */
package com.tallarel.holiday.home;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.House_Type;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.GoalAdapter;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.home.adapter.SeasonAdapter;
import com.tallarel.holiday.image.operation.CirclePageIndicator;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.image.operation.MyViewPage;
import com.tallarel.holiday.lease.PosthasteLease;
import com.tallarel.holiday.map.SelectLocation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomePageFragement extends BaseFragment {

	private static final String TAG = "首页";
    private MyViewPage bannerviewpager;
    private CirclePageIndicator indicator;
	private MainBannerAdapter banneradapter;
	private VideoView videoView;
	private ImageView video_cover;
	
	SeasonAdapter seasonAdapter;
	GoalAdapter goalAdapter;
	MyGridView seasonGridView;
	ListViewForScrollView journey_listview;
	MyGridView goalGridview;
	LinearLayout region_button;
	RelativeLayout search_column;
	ImageButton search_button;
	ImageButton add_house_button;
	ImageButton rental_button;
	ImageButton subject_button;
	ScrollView home_page_scroll_view;
	EditText editText;
	ImageButton delete;
	TextView home_page_location;
	TextView title;
	View view;
	/**
	 * Set from setUserVisibleHint and read in onResume, so location and data loading run only when
	 * this page is the selected one.
	 */
	private boolean isSelect;
	ImageView season_image_1,season_image_2,season_image_3,season_image_4;
	ImageView goal_image_1,goal_image_2,goal_image_3,goal_image_4;
	/**
	 * Relative video path taken from the "special" object of the home data; it stays null until
	 * parseJson has run.
	 */
	private String videoURL;
	private ProgressDialog dialog;
	/**
	 * Server city code; "0" is the default read from preferences and is treated as no code stored.
	 */
	private String Citycode;
	
	
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	
	private SharedPreferences sp;
	
	/**
	 * The adapters are given these same list objects, so callers clear them before a new Getdata
	 * to avoid appending a second copy of each section.
	 */
	List<ItemBean> seasonList = new ArrayList<ItemBean>();
	List<ItemBean> journeyList = new ArrayList<ItemBean>();
	List<ItemBean> goalList = new ArrayList<ItemBean>();
	List<ItemBean> bannerList = new ArrayList<ItemBean>();
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {		
		view=inflater.inflate(R.layout.homepage, container,false);	
		videoView = (VideoView) view.findViewById(R.id.videoView);
		video_cover=(ImageView) view.findViewById(R.id.video_cover);
        bannerviewpager=(MyViewPage) view.findViewById(R.id.banner_viewpager);
        indicator = (CirclePageIndicator) view.findViewById(R.id.banner_indicator);
        delete=(ImageButton) view.findViewById(R.id.delete);
        region_button=(LinearLayout) view.findViewById(R.id.region_button);
        home_page_location=(TextView) view.findViewById(R.id.home_page_location);
        search_button=(ImageButton) view.findViewById(R.id.home_search);
        add_house_button=(ImageButton) view.findViewById(R.id.navigation_1);
        rental_button=(ImageButton) view.findViewById(R.id.navigation_2);
        subject_button=(ImageButton) view.findViewById(R.id.navigation_3);
        home_page_scroll_view=(ScrollView) view.findViewById(R.id.home_page_scroll_view);
        editText=(EditText) view.findViewById(R.id.home_search_edit);
        goalGridview=(MyGridView) view.findViewById(R.id.goalGridview);
        seasonGridView=(MyGridView) view.findViewById(R.id.seasonGridView);
        journey_listview=(ListViewForScrollView) view.findViewById(R.id.journey_listview);
        title=(TextView) view.findViewById(R.id.title);
        search_column=(RelativeLayout) view.findViewById(R.id.search_column);
        region_button.setOnClickListener(this);
        search_button.setOnClickListener(this);
        add_house_button.setOnClickListener(this);
        rental_button.setOnClickListener(this);
        subject_button.setOnClickListener(this);
        delete.setOnClickListener(this);
        edit_Listener();
        initVideo();
        return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The number passed to ItemOnClick picks the branch in its onItemClick: 1 for the season
		// grid, 2 for the destination grid.
		seasonGridView.setOnItemClickListener(new ItemOnClick(1));
		goalGridview.setOnItemClickListener(new ItemOnClick(2));
	}
	@Override
	public void onResume() {
		super.onResume();
		// Loading is skipped when resumed while another page is shown; it runs on a later resume
		// once setUserVisibleHint has set isSelect.
		if(isSelect){
			getLocation();
		}
	}

	/**
	 * Decides how to get a city code from the "test" preferences. If IsFirst is false and both
	 * CITY and cityCode are stored, the lists are cleared and the home data is requested at once.
	 * Otherwise a device location is requested, which leads to the code lookup. Any exception is
	 * caught and only logged.
	 */
	private void getLocation() {
		sp=getActivity().getSharedPreferences("test", Activity.MODE_PRIVATE);
	try {
		String location=sp.getString("CITY", "");
		Citycode=sp.getString("cityCode", "0");
		home_page_location.setText(location);
		boolean isFirst = sp.getBoolean("IsFirst", true);
		System.out.println("是否第一次登陆------------------------------>"+isFirst);
		if(!isFirst){	
				// Example: IsFirst false, CITY "X", cityCode "0" means a city was saved but its
				// code lookup never succeeded, so location runs again instead of sending city 0.
				if(location.equals("")||Citycode.equals("0")){
					firstLocation();
				}else{
					home_page_location.setText(location);	
					seasonList.clear();
					goalList.clear();
					bannerList.clear();
					Getdata();				
				}
			}else {
				firstLocation();		
			}
		System.out.println("Citycode----------------->"+Citycode);
	} catch (Exception e) {
		System.out.println("之前没有设置过位置!!!!!!!!!!!!!!!!!1");
	}
		

	}
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		if(isVisibleToUser){
			System.out.println("HomePageFragement  是否被选中--------------------------->"+isVisibleToUser);
		isSelect=true;	
		}else{
		isSelect=false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}
	private void initVideo() {
		// The cover opens the video in an external player by appending videoURL to the media base
		// path. It relies on parseJson having filled videoURL first.
		video_cover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("http://media.example/" +videoURL);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Log.v("URI:::::::::", uri.toString());
				intent.setDataAndType(uri, "video/3gp");
				startActivity(intent);
			}
		});
	}
	
	/**
	 * Posts the member id, its MD5 as "key" and the current Citycode to the home-data endpoint
	 * through a fresh Volley queue. A progress dialog is shown while the request runs. On code 200
	 * the body goes to parseJson; any other code shows the server's "msg" as a toast.
	 */
	private void Getdata() {
		dialog=HelperUtils.showProgressDialog(
				dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/app//api/getHomeInFo.shtml";		
	System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("city", Citycode);
		System.out.println("上传的参数是---------->"+params.toString());	
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						// A response that arrives after the fragment has left its activity is
						// dropped before any dialog or view is touched.
						if (getActivity() == null) return;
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
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);

	}
	/**
	 * Reads the "data" object and fills goalList from "tour", videoURL from "special", seasonList
	 * from "season" and bannerList from "adv". Each section has its own try so a missing or
	 * malformed one does not stop the others. The three adapters are rebuilt afterwards in every
	 * case, even if "data" itself could not be read.
	 */
	private void parseJson(JSONObject response) {
		try {
			JSONObject jObject=new JSONObject(response.toString()).getJSONObject("data");
			try {
				JSONArray tour=jObject.getJSONArray("tour");
				for (int i = 0; i < tour.length(); i++) {
					ItemBean bean=new ItemBean();
					bean.imagePath=tour.getJSONObject(i).optString("tourimg");
					bean.title=tour.getJSONObject(i).optString("title");
					// The optInt/optString readers return 0 or an empty string for absent fields,
					// so one incomplete entry still becomes a bean instead of aborting the loop.
					bean.user_ID=tour.getJSONObject(i).optInt("tourid");
					bean.name=tour.getJSONObject(i).optString("name");
					goalList.add(bean);		
				}				
			} catch (Exception e) {
				System.out.println("目的地数据解析出错了--------->"+e);
			}
			try {
			 videoURL=jObject.optJSONObject("special").optString("url");	
			} catch (Exception e) {
				System.out.println("解析出错了额 ---------------------------->"+e);
			}
			try {
			 JSONArray season=jObject.getJSONArray("season");
			 for (int i = 0; i < season.length(); i++) {
				ItemBean bean=new ItemBean();
				bean.imagePath=season.getJSONObject(i).optString("seasonimg");
				bean.title=season.getJSONObject(i).optString("title");
				bean.user_ID=season.getJSONObject(i).optInt("seasonid");
				bean.name=season.getJSONObject(i).optString("month");
				seasonList.add(bean);
			}		
			} catch (Exception e) {
				System.out.println("季节推荐数据解析出错了--------->"+e);
			}
		try {
			JSONArray adv=jObject.getJSONArray("adv");
			for (int i = 0; i < adv.length(); i++) {
				ItemBean bean=new ItemBean();
				bean.user_ID=adv.getJSONObject(i).optInt("advid");
				bean.imagePath=adv.getJSONObject(i).optString("advimg");
				bean.title=adv.getJSONObject(i).optString("advtitle");
				bannerList.add(bean);
			}
			System.out.println("广告的数量为----------------------->"+bannerList.size());
		} catch (Exception e) {
			System.out.println("广告数据解析出错了--------->"+e);
		}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("解析出错了___________________>>>>"+e);
		}

		initSeasonGrid();	
		initGoalGrid();
		inintViewpager();
	}
	/**
	 * A new adapter is bound over bannerList on each load, and the indicator is re-attached so its
	 * dots match the new page count.
	 */
	private void inintViewpager() {
		banneradapter=new MainBannerAdapter(getActivity(), bannerList);
		bannerviewpager.setAdapter(banneradapter);
		indicator.setViewPager(bannerviewpager);
	}
	
	public void showToast(String toastMsg) {
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	public void initSeasonGrid() {
		seasonAdapter=new SeasonAdapter(getActivity(), seasonList);
		seasonGridView.setAdapter(seasonAdapter);
	}
	
	public void initGoalGrid() {
		goalAdapter=new GoalAdapter(getActivity(), goalList);
		goalGridview.setAdapter(goalAdapter);	
	}
	public void initJourneyList() {}
	
	/**
	 * Wires the search box. Pressing the keyboard's search action opens SearchPage with the typed
	 * text under "SEARCH" and restores the title bar, undoing what the search button did. The text
	 * watcher shows the clear button only while the box holds text.
	 */
	public void edit_Listener() {
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {   				
		  @Override
		  public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {   
			  String search=editText.getText().toString();
			  System.out.println("输入框输入的是----------->"+search);
			  if(actionId == EditorInfo.IME_ACTION_SEARCH){  
				  Intent intent=new Intent();
				  System.out.println("按下了搜索!!");
				  intent.putExtra("SEARCH", search);
				  intent.setClass(getActivity(), SearchPage.class);
				  title.setVisibility(View.VISIBLE);
				  search_column.setVisibility(View.GONE);
				  search_button.setVisibility(View.VISIBLE);
				  getActivity().startActivity(intent);   				        
				 } 		      
			  // Returning false leaves the editor action unconsumed, so the keyboard's default
			  // handling still runs after SearchPage is started.
			  return false;   
		  }    
		}); 
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("你输入了 : "+s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
		System.out.println("你输入了 : "+s);
		 // Example: after typing "a" the length is 1 and the clear button appears; after deleting
		 // it the length is 0 and the button is hidden again.
		 if(s.length() == 0){
			 delete.setVisibility(View.GONE);
		 }
		 else{  
			 delete.setVisibility(View.VISIBLE);
		 }      
			}
		});
		
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.region_button:
			intent=new Intent(getActivity(), SelectLocation.class);
			break;
		case R.id.navigation_1 :
			intent=new Intent(getActivity(), House_Type.class);
			Log.d( TAG,"点击<添加房源>按钮");
			break;
		case R.id.navigation_2:
			intent=new Intent(getActivity(), PosthasteLease.class);
			System.out.println("点击<火速求租>按钮");
			break;
		case R.id.navigation_3 :
		((ViewPager)getActivity().findViewById(R.id.mian)).setCurrentItem(3);//跳转到专题的页面
			break;
		case R.id.home_search:
			// Swaps the title for the search column and forces the soft keyboard open; a search
			// submitted from the box swaps them back.
			title.setVisibility(View.GONE);
			search_column.setVisibility(View.VISIBLE);
			search_button.setVisibility(View.GONE);
			System.out.println("你点击了搜索按钮!!!!");
			InputMethodManager imm = ((InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
			imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_NOT_ALWAYS);
			break;
		default:
			break;
		}
		if (intent!=null) {
			startActivity(intent);				
		}		
	}
	@Override
	public void onDestroyView() {
		// Clears the lists so a view created again later does not add the next response onto stale
		// season, journey and destination items.
		seasonList.clear();
		journeyList.clear();
		goalList.clear();
		super.onDestroyView();
	}
	
	/**
	 * Builds a new AMap client per call and asks for a single high-accuracy fix with address data,
	 * since the listener needs the city name. Mock locations and active Wi-Fi scanning are turned
	 * off. Errors while setting up the client are swallowed, so no location and no data load
	 * follow.
	 */
	private void firstLocation() {
		sp=getActivity().getSharedPreferences("test", Activity.MODE_PRIVATE);
		try {
			mLocationClient = new AMapLocationClient(getActivity());
			mLocationClient.setLocationListener(mLocationListener);
			mLocationOption = new AMapLocationClientOption();
			mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
			mLocationOption.setNeedAddress(true);
			mLocationOption.setOnceLocation(true);
			mLocationOption.setWifiActiveScan(false);
			mLocationOption.setMockEnable(false);
			mLocationOption.setInterval(2000);
			mLocationClient.setLocationOption(mLocationOption);
			mLocationClient.startLocation();
		} catch (Exception e) {}
	}
    /**
     * Receives the AMap result. On error code 0 it looks up the city's code and stores the city,
     * address, latitude and longitude. It sets IsFirst to false so later visits can use the stored
     * values, shows the city and stops the client. Other codes are only logged.
     */
    AMapLocationListener mLocationListener = new AMapLocationListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			if (getActivity() == null) return;
			if (amapLocation.getErrorCode() == 0) {
				amapLocation.getLocationType();
				amapLocation.getLatitude();
				amapLocation.getLongitude();
				amapLocation.getAccuracy();
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(amapLocation.getTime());
				df.format(date);
				amapLocation.getAddress();
				amapLocation.getCountry();
				amapLocation.getProvince();
				amapLocation.getCity();
				amapLocation.getDistrict();
				amapLocation.getStreet();
				amapLocation.getStreetNum();
				amapLocation.getCityCode();
				amapLocation.getAdCode();
				// The code lookup is asynchronous, so cityCode is saved by its response and not by
				// the commit below; until it succeeds, getLocation still sees "0" and locates
				// again.
				GetCityCode(amapLocation.getCity());
				sp=getActivity().getSharedPreferences("test", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor=sp.edit();
				editor.putString("CITY", amapLocation.getCity());
				editor.putString("address", amapLocation.getAddress());
				editor.putString("Lat", amapLocation.getLatitude()+"");
				editor.putString("long", amapLocation.getLongitude()+"");
				editor.putBoolean("IsFirst", false);
				home_page_location.setText(amapLocation.getCity());
				editor.commit();
				mLocationClient.stopLocation();
			} else {
				Log.e("AmapError", "location Error, ErrCode:"
						+ amapLocation.getErrorCode() + ",errInfo:"
						+ amapLocation.getErrorInfo());
			}
		}
	};
	
	/**
	 * Posts the located city name with the same member id and MD5 key to the city-name endpoint.
	 * On code 200 it saves data.code as cityCode in the "test" preferences and in Citycode, clears
	 * the lists and starts Getdata, which shows its own dialog. Any other code or a network error
	 * only dismisses the dialog.
	 */
	private void GetCityCode(String name) {
		dialog=HelperUtils.showProgressDialog(
				dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/app//api/getCityName.shtml";
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID());
		params.put("name", name);		

		System.out.println("上传的参数是---------->"+params.toString());	
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						if (getActivity() == null) return;
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								Citycode=response.getJSONObject("data").optString("code");
								sp=getActivity().getSharedPreferences("test", Activity.MODE_PRIVATE);
								SharedPreferences.Editor editor=sp.edit();
								editor.putString("cityCode", Citycode);
								editor.commit();
								System.out.println("文件里的城市code----------------->"+sp.getString("cityCode", "0"));
								
								// getInt throws if "code" is not numeric, which lands in the
								// JSONException branch after the code has already been saved and
								// Getdata started.
								System.out.println("code -> " + response.getJSONObject("data").getInt("code"));
								seasonList.clear();
								goalList.clear();
								bannerList.clear();
								Getdata();
								dialog.dismiss();												
							} else {
								dialog.dismiss();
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
		requestQueue.add(request);

	}
	
	
	
	/**
	 * Shared item-click listener for the grids; CODE, fixed at construction, selects which list is
	 * read and which screen opens.
	 */
	class ItemOnClick implements AdapterView.OnItemClickListener{
		int CODE;
	    public  ItemOnClick(int code) {
			CODE=code;
		}
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
			switch (CODE) {
			case 1:
				System.out.println("你点了击了季节中的第"+position+"个item!");
				Intent intent=new Intent();
				// Example: tapping position 2 of the season grid sends seasonList.get(2).user_ID
				// as a string under "id" and its month under "name" to SeasonTopic.
				intent.putExtra("id", seasonList.get(position).user_ID+"");
				intent.putExtra("name", seasonList.get(position).name);//月
				System.out.println("发送的ID是---------->"+seasonList.get(position).user_ID);
				intent.setClass(getActivity(), SeasonTopic.class);
				getActivity().startActivity(intent);
				break;
			case 2:	
				System.out.println("你点击了目的地中的第"+position+"个item!");
				Intent intent1=new Intent();
				// The destination screen gets the image path, title, id as a string and name of
				// the tapped bean, so it can render without a second lookup.
				intent1.putExtra("img", goalList.get(position).imagePath);
				intent1.putExtra("title", goalList.get(position).title);
				intent1.putExtra("id", goalList.get(position).user_ID+"");
				intent1.putExtra("name", goalList.get(position).name);
				intent1.setClass(getActivity(), GoalTopic.class);
				getActivity().startActivity(intent1);
				break;
			case 3:
				System.out.println("你点击了行程中的第"+position+"个item!");
				Intent intent2=new Intent(getActivity(), SeasonTopic.class);
				getActivity().startActivity(intent2);
				break;

			default:
				break;
			}
		}
		
	}	
	/**
	 * Pager adapter whose pages are the views themselves. instantiateItem adds and returns an
	 * inflated view, isViewFromObject compares by identity and destroyItem removes that same view.
	 * Images come through the shared Volley ImageLoader.
	 */
	private class MainBannerAdapter extends PagerAdapter {
		List<ItemBean> list;
		private Context context;
		ImageLoader mImageLoader;
		class viewHolder {
			ImageView im;
		}
		public MainBannerAdapter(Context context, List<ItemBean> list) {
			
			this.context = context;
			this.list = list;
			mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		}
		@Override
		public int getCount() {
			// A null list is treated as empty, so the pager shows no pages instead of failing.
			return list == null ? 0 : list.size();
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position,Object object) {
			// 将view 从容器中移除
			container.removeView((View)object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			// 将View设置到容器中
			View convertView = LayoutInflater.from(context).inflate(R.layout.bannerviewpager_item, null);
			 viewHolder holder=new viewHolder();
			 holder.im=(ImageView) convertView.findViewById(R.id.main_banner_viewpager);
			 // The banner image is requested from the media base path at most 600×337.
			 // default_image is shown while it loads and defeat if the request fails.
			 mImageLoader.get("http://media.example/" + list.get(position).imagePath,
		    		        ImageLoader.getImageListener(holder.im,  
		    		        		R.drawable.default_image, R.drawable.defeat),600,337);	 
				container.addView(convertView);	
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View clickedView) {
						Intent intent=new Intent();
						// Reads bannerList, the same list this adapter was built on, so position
						// matches the page. The id is put as a number, unlike the grid clicks,
						// which send strings.
						intent.putExtra("advid", bannerList.get(position).user_ID);
						intent.setClass(getActivity(), BannerDetailsPage.class);
						startActivity(intent);
					}
				});
				
			return convertView;
		}	
	}

}

/*
 * Lets the user pick a place from a four-level list (levels 1 to 4), fetched one level at a time
 * from a server, or from a one-shot device location, and passes the choice back. The list is flat.
 * nowCity holds every visible row in display order. Expanding a row snapshots nowCity into
 * parentCity, fetches that row's children into childtCity using the row's code, and splices them
 * in right after it. The int extra "type" picks the outcome: 0 saves to the "test" preferences,
 * while 1, 3 and 4 finish with results 400, 500 and 600.
 */
package com.tallarel.holiday.map;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state shared by the network callbacks, the location listener and the adapter's click
 * handlers, all of which run on the main thread.
 */
public class SelectLocation extends BaseActivity {
	RelativeLayout location_layout;
	ImageButton location_back;
	TextView location_text;
	ListViewForScrollView city_list;
	ListAdapter adapter;
	ProgressBar progress_bar;
	/**
	 * Names of the chosen ancestors at levels 1 to 4. The expand button and setParents overwrite
	 * them, and they are joined to build address.
	 */
	String location_1 = "null";
	String location_2 = "null";
	String location_3 = "null";
	String location_4 = "null";
	private ProgressDialog dialog;
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	/**
	 * parentCity is the row list as it was when a row was expanded, childtCity holds the children
	 * just fetched, and nowCity is the merged list the adapter shows.
	 */
	List<MapItemBean> parentCity = new ArrayList<MapItemBean>();
	List<MapItemBean> childtCity = new ArrayList<MapItemBean>();
	List<MapItemBean> nowCity = new ArrayList<MapItemBean>();
	String[] llocation = new String[4];
	/**
	 * Parent code sent with the next list request. It stays 0 for the first, top-level fetch and
	 * is set to the tapped row's code before each expand.
	 */
	private int code;
	/**
	 * Index in nowCity of the row being expanded. putInparent inserts the fetched children right
	 * after this index.
	 */
	private int position;
	SharedPreferences sp;
	String address;
	String city;
	protected String Citycode;
	/**
	 * Mode read from the intent in GetMessage. It defaults to 0 when the extra is absent.
	 */
	private int type=0;
	public int getPosition() {
		return position;
	}
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.location);
		location_back = (ImageButton) findViewById(R.id.location_back);
		city_list = (ListViewForScrollView) findViewById(R.id.city_list);
		progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
		location_text = (TextView) findViewById(R.id.location_text);
		location_layout = (RelativeLayout) findViewById(R.id.location_layout);
		
		// The location client asks for one high-accuracy fix with an address. It is only started
		// when the location text is tapped, and its listener stops it after a successful fix.
		mLocationClient = new AMapLocationClient(
				getApplicationContext());
		mLocationClient.setLocationListener(mLocationListener);
		mLocationOption = new AMapLocationClientOption();
		mLocationOption
				.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		mLocationOption.setNeedAddress(true);
		mLocationOption.setOnceLocation(true);
		mLocationOption.setWifiActiveScan(false);
		mLocationOption.setMockEnable(false);
		mLocationOption.setInterval(2000);
		mLocationClient.setLocationOption(mLocationOption);
		location_text.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLocationClient.startLocation();
			}
		});

	}

	AMapLocationListener mLocationListener = new AMapLocationListener() {
		@SuppressLint("SimpleDateFormat")
		@Override
		public void onLocationChanged(AMapLocation amapLocation) {
			// Error code 0 means a usable fix. Any other code is only logged, and the progress bar
			// and text stay as they were.
			if (amapLocation.getErrorCode() == 0) {
				amapLocation.getLocationType();// 获取当前定位结果来源，如网络定位结果，详见定位类型表
				amapLocation.getLatitude();// 获取纬度
				amapLocation.getLongitude();// 获取经度
				amapLocation.getAccuracy();// 获取精度信息
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = new Date(amapLocation.getTime());
				df.format(date);// 定位时间
				amapLocation.getAddress();// 地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
				amapLocation.getCountry();// 国家信息
				amapLocation.getProvince();// 省信息
				amapLocation.getCity();// 城市信息
				amapLocation.getDistrict();// 城区信息
				amapLocation.getStreet();// 街道信息
				amapLocation.getStreetNum();// 街道门牌号信息
				amapLocation.getCityCode();// 城市编码
				amapLocation.getAdCode();// 地区编码
				Toast.makeText(SelectLocation.this, "当前地址" + amapLocation.getCity(),
						Toast.LENGTH_SHORT).show();
				// Resolves the located city name to the server's city code. That result either
				// stores the location or returns it, depending on type.
				GetCityCode(amapLocation);
				mLocationClient.stopLocation();
			} else {
				// 显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
				Log.e("AmapError",
						"location Error, ErrCode:"
								+ amapLocation.getErrorCode() + ",errInfo:"
								+ amapLocation.getErrorInfo());
			}

		}
	};

	@Override
	public void initData() {
		location_back.setOnClickListener(this);
		// Loads the top-level list with code still 0. GetMessage runs afterwards, but type is only
		// read inside click and response callbacks, so it is set by then.
		Getdata(1);
		GetMessage();
	}
	private void GetMessage() {
		type = getIntent().getIntExtra("type", 0);
		// In mode 4 the current-location row is hidden, so only picking from the list can return a
		// result.
		if(type==4){
			location_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * Saves the located city, address, coordinates and server city code, but only in mode 0.
	 * Citycode must already hold the server's answer, so GetCityCode sets it before calling here.
	 */
	private void rememberLocation(AMapLocation amapLocation) {
		if(type==0){
		sp = getSharedPreferences("test", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("CITY", amapLocation.getCity());
		editor.putString("address",amapLocation.getAddress());
		editor.putString("Lat", amapLocation.getLatitude()+"");
		editor.putString("long",amapLocation.getLongitude()+"");
		editor.putString("cityCode",Citycode);
		editor.commit();
		location_text.setText(amapLocation.getAddress());
		progress_bar.setVisibility(View.GONE);
		System.out.println("当前的位置是--------------------------->"+ amapLocation.getCity()+" "+amapLocation.getAddress());
		}
	}
	// location_1..3: the province, city and district of the row, the nearest rows above it one level up
	private void setParents(int position) {
		// Walks upward from the row. Each time it meets a row exactly one level above the current
		// target, it records that row's name and lowers the target. Example: rows P(1), C(2),
		// D(3), S(4) and position 3 give location_3=D at i=2, location_2=C at i=1, and
		// location_1=P at i=0. Names not reached keep their earlier value.
		for (int i = position, level = nowCity.get(position).level; i >= 0; i--) {
			if (nowCity.get(i).level == level - 1) {
				level--;
				if (level == 1) location_1 = nowCity.get(i).name;
				if (level == 2) location_2 = nowCity.get(i).name;
				if (level == 3) location_3 = nowCity.get(i).name;
			}
		}
	}
	/**
	 * Puts the choice into the result intent and closes the screen. The keys and result code
	 * depend on the mode: 1 gives City/CityCode with 400, 3 gives address/Code with 500, 4 gives
	 * address/CCODE with 600. Other modes do nothing here.
	 */
	private void toActivity(String loction,String code,int type,String address){
		Intent intent =new Intent();
		switch (type) {
		case 1:
			intent.putExtra("City", loction);
			intent.putExtra("CityCode", code);
			setResult(400,intent);
			finish();
			break;
		case 3:
			intent.putExtra("address", address);
			intent.putExtra("Code", code);
			System.out.println("发送的code为--------------------------------->"+code);
			setResult(500,intent);
			System.out.println("要发送的地址为------------------------------>"+address);
			finish();
			break;
		case 4:
			intent.putExtra("address",address);
			intent.putExtra("CCODE",code+"");
			System.out.println("发送到添加物业的地址为----------------------------->"+code);
			setResult(600, intent);
			finish();
			break;
		}
	}

	/**
	 * Level 1 shows nowCity directly, because parseJson has already filled it. Deeper levels must
	 * first merge the new children into the snapshot.
	 */
	private void initCityList(int level) {
		if (level == 1) {
			adapter = new ListAdapter(this, nowCity);
			city_list.setAdapter(adapter);
		}
		if (level > 1) {
			putInparent();
		}
	}

	/**
	 * Rebuilds nowCity as parentCity with childtCity inserted after position, copying every bean.
	 * Example: parentCity [A,B,C], position 1 and children [x,y] give A,B,x,y,C. Index i=4 maps to
	 * parentCity[4-2]=C.
	 */
	private void putInparent() {
		nowCity.clear();
		// The loop bound is the combined size, so each index lands in exactly one of the three
		// ranges below.
		for (int i = 0; i < parentCity.size() + childtCity.size(); i++) {
			MapItemBean bean = new MapItemBean();
			if (i <= position) {
				bean.code = parentCity.get(i).code;
				bean.name = parentCity.get(i).name;
				bean.isUnfold = parentCity.get(i).isUnfold;
				bean.level = parentCity.get(i).level;
				nowCity.add(bean);
			}
			if (i > position && i <= position + childtCity.size()) {
				bean.code = childtCity.get(i - position - 1).code;
				bean.name = childtCity.get(i - position - 1).name;
				bean.level = childtCity.get(i - position - 1).level;
				bean.isUnfold = childtCity.get(i - position - 1).isUnfold;
				nowCity.add(bean);
			}
			if (i > position + childtCity.size()) {
				bean.code = parentCity.get(i - childtCity.size()).code;
				bean.name = parentCity.get(i - childtCity.size()).name;
				bean.isUnfold = parentCity.get(i - childtCity.size()).isUnfold;
				bean.level = parentCity.get(i - childtCity.size()).level;
				nowCity.add(bean);
			}
		}
		adapter = new ListAdapter(this, nowCity);
		city_list.setAdapter(adapter);
	}

	/**
	 * Posts the member id, its MD5 key and the current parent code. On a response code of 200 it
	 * passes the data array to parseJson with the level the rows should get. Any other code shows
	 * the server's msg.
	 */
	private void Getdata(final int level) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app///api/getCityList.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("code", code + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The progress dialog is dismissed first, so it closes whether the body
						// parses or not.
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								parseJson(response, level);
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
						System.out.println("error----------------------------------->"
								+ error);
					}
				}, params);
		requestQueue.add(request);
	}

	/**
	 * Level 1 rows go into both parentCity and nowCity. Deeper rows replace childtCity. Every row
	 * starts folded and takes its name and code from the data array, with a missing code read as
	 * 0.
	 */
	private void parseJson(JSONObject response, int level) {
		try {
			if (level > 1) {
				childtCity.clear();
			}
			JSONObject json = new JSONObject(response.toString());
			JSONArray jsonArray = json.getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				MapItemBean bean = new MapItemBean();
				bean.name = jsonArray.getJSONObject(i).optString("name");
				bean.code = jsonArray.getJSONObject(i).optInt("code");
				bean.level = level;
				bean.isUnfold = false;
				if (level == 1) {
					parentCity.add(bean);
					nowCity.add(bean);
				} else {
					childtCity.add(bean);
				}
			}
		} catch (JSONException e) {
			System.out.println("解析出错了----------------------------->"+e);
			e.printStackTrace();
		}
		// Runs even after a parse error, so a partial or empty child list is still merged and
		// shown.
		initCityList(level);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.location_back:
			finish();
			break;
		}
	}

	/**
	 * Adapter over nowCity. Each row opens or returns its entry when the row is tapped and expands
	 * it when the arrow button is tapped.
	 */
	class ListAdapter extends BaseAdapter {
		Context mContext;
		List<MapItemBean> list;
		LayoutInflater inflater;

		public void setDataSource(List<MapItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		public ListAdapter(Context context, List<MapItemBean> list) {
			this.list = list;
			mContext = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null || position >= list.size() ? null : list
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
							ViewGroup parent) {
			// 初始化View
			Holder1 holder;
			// Inflates a row only when there is no recycled view. Otherwise it reuses the Holder1
			// stored in the view's tag.
			if (convertView == null) {
				convertView = inflater
						.inflate(R.layout.map_parent_item, parent, false);
				holder = new Holder1();
				holder.name = (TextView) convertView
						.findViewById(R.id.location);
				holder.layout = (RelativeLayout) convertView
						.findViewById(R.id.layout);
				holder.button = (ImageButton) convertView
						.findViewById(R.id.orientation);
				convertView.setTag(holder);
			} else {

				holder = (Holder1) convertView.getTag();

			}
				// Listeners are re-attached on every getView call so that the captured position
				// always matches the row being shown.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						
						System.out.println("当前选中的城市是-------------------->"+nowCity.get(position).name);
						// The address is the ancestor names plus this row's name, joined without
						// separators. A level 3 row, for example, gives
						// location_1+location_2+name.
						setParents(position);
						switch (list.get(position).level) {
						case 1:
							address = list.get(position).name;
							break;
						case 2:
							address = location_1+list.get(position).name;
							break;
						case 3:
							address = location_1+location_2+list.get(position).name;
							break;
						case 4:
							address = location_1+location_2+location_3+list.get(position).name;
							break;
						}
						// Mode 0 stores the picked name and code, clears the saved address, marks
						// IsFirst false and closes. The other modes pass the code as text to
						// toActivity.
						if (type==0) {
							setCity(nowCity.get(position).name);
							sp = getSharedPreferences("test", MODE_PRIVATE);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("CITY", nowCity.get(position).name);
							editor.putString("address", "");
							editor.putString("cityCode", nowCity.get(position).code+"");
							editor.putBoolean("IsFirst", false);
							editor.commit();
							finish();
						}
						if(type==1){
							toActivity(nowCity.get(position).name,nowCity.get(position).code+"", type,null);
						}
						if(type==3){
							toActivity(null,nowCity.get(position).code+"",type,address);
						}
						if(type==4){
							toActivity(null,nowCity.get(position).code+"",type,address);
							System.out.println("code___________________________________anfjak  ----------->"+nowCity.get(position).code);
						}
					}
				});
				holder.button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						setParents(position);
						switch (list.get(position).level) {
						case 1:
							address = list.get(position).name;
							break;
						case 2:
							address = location_1+list.get(position).name;
							break;
						case 3:
							address = location_1+location_2+list.get(position).name;
							break;
						case 4:
							address = location_1+location_2+location_3+list.get(position).name;
							break;
						}
						
						setPosition(position);
						// The tapped row's code becomes the parent code for the request Getdata is
						// about to send, so it must be assigned before that call.
						int nowLevel = nowCity.get(position).level + 1;
						code = nowCity.get(position).code;
						if (nowCity.get(position).level == 1) {
							location_1 = nowCity.get(position).name;
						}
						if (nowCity.get(position).level == 2) {
							location_2 = nowCity.get(position).name;
						}
						if (nowCity.get(position).level == 3) {
							location_3 = nowCity.get(position).name;
						}
						// Level 4 is the deepest level, so its arrow picks the row instead of
						// expanding it.
						if (nowCity.get(position).level == 4) {
							location_4 = nowCity.get(position).name;
							if(type==1){
								toActivity(nowCity.get(position).name,nowCity.get(position).code+"", type,null);
							}
							if(type==3){
								toActivity(null,nowCity.get(position).code+"",type,address);
							}
							if(type==4){
								toActivity(null,nowCity.get(position).code+"",type,address);
								System.out.println("code___________________________________anfjak  ---address-------->"+address);
							}
							finish();
							return;
						}
						// A row is fetched only once. It is flagged unfolded before the snapshot
						// so that parentCity and the rebuilt list keep the flag, and tapping an
						// unfolded row again does nothing.
						if (!nowCity.get(position).isUnfold) {
							nowCity.get(position).isUnfold = true;
							parentCity.clear();
							parentCity.addAll(nowCity);
							Getdata(nowLevel);
						}
					}
				});
			if (position < list.size()) {
				// Every level 1 to 4 then overwrites this text without the level suffix. It only
				// stays for a row whose level is outside 1 to 4.
				holder.name.setText(list.get(position).name+list.get(position).level);
				if (list.get(position).level == 1) {
					holder.name.setText(list.get(position).name);
					holder.layout.setBackgroundColor(getResources().getColor(R.color.white));
				}
				if (list.get(position).level == 2) {
					holder.name.setTextSize(16);
					holder.name.setTextColor(Color.parseColor("#272727"));
					holder.name.setText(list.get(position).name);
					holder.layout.setBackgroundColor(getResources().getColor(
							R.color.white_background));
				}
				if (list.get(position).level == 3) {
					holder.name.setTextSize(14);
					holder.name.setTextColor(Color.parseColor("#3c3c3c"));
					holder.name.setText(list.get(position).name);
					holder.layout.setBackgroundColor(getResources()
							.getColor(R.color.gray_thin));
				}
				if (list.get(position).level == 4) {
					holder.name.setTextSize(14);
					holder.name.setTextColor(Color.parseColor("#4f4f4f"));
					holder.name.setText(list.get(position).name);
					holder.layout.setBackgroundColor(getResources().getColor(
							R.color.white));
				}
				// Unfolded rows override the level colour and show the unfold icon.
				if (list.get(position).isUnfold) {
					holder.name.setTextColor(getResources().getColor(
							R.color.blue_deep));
					holder.button.setImageDrawable(getResources().getDrawable(
							R.drawable.unfold));
				}
			}
			return convertView;
		}
	}

	// 普通内部类

	class Holder1 {
		TextView name;
		RelativeLayout layout;
		ImageButton button;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the location client created in initView.
		mLocationClient.onDestroy();
	}
	/**
	 * Looks up the server's code for the located city name. The returned value is always false;
	 * the real result arrives in the callback.
	 */
	private boolean GetCityCode(final AMapLocation amapLocation) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/getCityName.shtml";
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID());
		params.put("name", amapLocation.getCity());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								// Citycode has to be assigned before rememberLocation, which
								// stores it. After that, modes 1 and 3 return the location through
								// toActivity. Mode 3 sends province, city, district and street
								// joined as the address.
								Citycode = response.getJSONObject("data").optString("code");
									rememberLocation(amapLocation);
								dialog.dismiss();
								if(type==1){
									toActivity(amapLocation.getCity(),Citycode,type,null);
								}
								if(type==3){
									toActivity(null,Citycode,type,amapLocation.getProvince()+amapLocation.getCity()+amapLocation.getDistrict()+amapLocation.getStreet());
								}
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
		return false;
	}
}

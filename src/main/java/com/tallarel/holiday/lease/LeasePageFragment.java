/*
 * Shows a searchable, filterable list of rental houses and reloads it from a rent API. initView
 * builds the views and the adapter, and initData wires the clicks, the search box and the row
 * taps. submit posts the current filter fields to the API, and parseJson turns the returned JSON
 * into HouseItemBean rows. The filter state (stime, etime, type, bedroom, bed, houseType, name,
 * page) lives in fields that the date pickers, the search box and the filter screen's result fill
 * before each new submit. A load starts when the page becomes visible with an empty list, when the
 * user presses search, and when a filter result arrives.
 */
package com.tallarel.holiday.lease;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.tallarel.holiday.addhouse.MyHouse;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.map.SelectLocation;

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

@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
public class LeasePageFragment extends BaseFragment {
	private ProgressDialog dialog;
	TextView location;
	ImageButton lease_page_region;
	EditText lease_page_search_ed;
	ImageView lease_page_search_delete;
	Button lease_page_search_filtrate;
	TextView check_in_time;
	TextView check_in_time_text;
	TextView leave_time;
	TextView leave_time_text;
	TextView total_time;
	ListViewForScrollView lease_page_listview;
	// Holds the same list object as leaseList once setList has run, so changes to leaseList show
	// up in the adapter after a notify.
	ListAdapter leaseAdapter;
	Button publish_lease;
	private SharedPreferences sp;
	// Check-in and leave dates as "year-month-day" strings built by showDateDialog or taken from
	// the filter result; they stay empty until chosen and are sent as-is in submit.
	protected String stime = "";
	protected String etime = "";
	private String type = "";
	private String bedroom = "";
	private String name = "";
	private String bed = "";
	private String houseType = "";
	// Page number sent with each request; parseJson replaces the list when it is 1 and appends
	// otherwise.
	private int page = 1;

	@SuppressWarnings("deprecation")
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		// Every view is looked up here because initData attaches listeners to them, so initView
		// must run before initData.
		view = inflater.inflate(R.layout.lease_page_fragment, container, false);
		location = (TextView) view.findViewById(R.id.location);
		lease_page_region = (ImageButton) view
				.findViewById(R.id.lease_page_region);
		lease_page_search_ed = (EditText) view
				.findViewById(R.id.lease_page_search_ed);
		lease_page_search_delete = (ImageView) view
				.findViewById(R.id.lease_page_search_delete);
		lease_page_search_filtrate = (Button) view
				.findViewById(R.id.lease_page_search_filtrate);
		check_in_time = (TextView) view.findViewById(R.id.check_in_time);
		check_in_time_text = (TextView) view
				.findViewById(R.id.check_in_time_text);
		leave_time = (TextView) view.findViewById(R.id.leave_time);
		leave_time_text = (TextView) view.findViewById(R.id.leave_time_text);
		total_time = (TextView) view.findViewById(R.id.total_time);
		lease_page_listview = (ListViewForScrollView) view
				.findViewById(R.id.lease_page_listview);
		publish_lease = (Button) view.findViewById(R.id.publish_lease);
		leaseAdapter = new ListAdapter(getActivity());
		lease_page_listview.setAdapter(leaseAdapter);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		location.setOnClickListener(this);
		lease_page_region.setOnClickListener(this);
		lease_page_search_filtrate.setOnClickListener(this);
		check_in_time.setOnClickListener(this);
		check_in_time_text.setOnClickListener(this);
		leave_time.setOnClickListener(this);
		leave_time_text.setOnClickListener(this);
		lease_page_search_delete.setOnClickListener(this);
		publish_lease.setOnClickListener(this);
		System.out.println("列表的长度是--------------------------->"
				+ leaseList.size());
		// Fills the city label at once; onResume calls it again so a city picked in SelectLocation
		// shows on return.
		getLocation();
		edit_Listener();
		ItemOnclickListener();
	}

	@Override
	public void onResume() {
		super.onResume();
		getLocation();
	}

	private void getLocation() {
		// Reads the city that location selection stores under "CITY" in the "test" preferences;
		// the default "" means the label is blanked when no city was saved yet.
		sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		try {
			String str = sp.getString("CITY", "");
			if (str != null) {
				location.setText(str);
			}
		} catch (Exception e) {
			System.out.println("之前没有设置过位置!!!!!!!!!!!!!!!!!1");
		}
	}

	private void ItemOnclickListener() {
		lease_page_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					private int houseID;

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent();
						// arg2 is the row position, which matches the leaseList index because the
						// adapter shows leaseList in order.
						houseID = leaseList.get(arg2).houseid;
						System.out.println("点击了-----------------------------"
								+ arg2);
						System.out.println("proid------------------------>"
								+ leaseList.get(arg2).proid);
						// LeaseDetails receives the house id as an int extra under "houseID".
						intent.putExtra("houseID", houseID);
						intent.setClass(getActivity(), LeaseDetails.class);
						startActivity(intent);
					}
				});
	}

	private void edit_Listener() {
		lease_page_search_ed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// name is updated on every editor action, but only the search action
						// clears the list and sends a new request with it.
						name = lease_page_search_ed.getText().toString();
						System.out.println("输入框输入的是----------->" + name);
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {
							System.out.println("按下了搜索!!");
							// Clearing leaseList also empties the adapter, since both refer to the
							// same list, so old rows vanish while the new request is in flight.
							leaseList.clear();
							leaseAdapter.notifyDataSetChanged();
							submit();
							InputMethodManager imm = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(
									lease_page_search_ed.getWindowToken(), 0);
						}
						// Returning false lets the system still run its default handling for the
						// action.
						return false;
					}
				});
		lease_page_search_ed.addTextChangedListener(new TextWatcher() {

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
				System.out.println("你输入了 : " + s);
				if (s.length() == 0) {
					lease_page_search_delete.setVisibility(View.GONE);
					lease_page_search_delete.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("是否被选中--------------------------->"
				+ isVisibleToUser);
		// Loads data the first time the page is shown, or whenever it is shown with an empty list,
		// so switching back to a page that already has rows does not refetch.
		if (isVisibleToUser) {
			System.out.println("leaseList-------------------->"
					+ leaseList.size());
			if (leaseList.size() == 0) {
				submit();
			}
		}
	}

	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(),
				"请求数据中...");
		// Every filter field is posted on each call, so filters set earlier still apply to a later
		// search or reload.
		String url = "http://203.0.113.10/holiday///api/getRent.shtml";
		System.out.println(url);
		// A new queue is created per call and stopped in both callbacks once its single request
		// has finished.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of the member id from getID, sent alongside the plain id.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("stime", stime);
		params.put("etime", etime);
		params.put("houseType", houseType);
		params.put("type", type);
		params.put("bedroom", bedroom);
		params.put("bed", bed);
		params.put("name", name);
		// longg and lat come from BaseFragment and let the server fill in each row's distance.
		params.put("log", longg);
		params.put("lat", lat);
		params.put("page", page + "");
		params.put("city", getCityCode());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						System.out.println("response -> " + response.toString());
						try {
							// The dialog is dismissed before the code is read, so it closes on
							// success, on a server error message, and when the JSON lacks "code"
							// or "msg".
							dialog.dismiss();
							// Only code 200 is parsed; any other code shows the server's "msg"
							// text as a toast.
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
						System.out
								.println("error____------------------------------------>"
										+ error);
						// On a network or HTTP error the dialog closes and the list is left as it
						// was.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	// Rows currently shown; shared by reference with leaseAdapter after the first setList call.
	List<HouseItemBean> leaseList = new ArrayList<HouseItemBean>();
	private void parseJson(JSONObject response) {
		try {
			// Page 1 rebuilds leaseList from "data" and hands it to the adapter, so both refer to
			// one list afterwards.
			if (page == 1) {
				leaseList.clear();
				HouseItemBean bean = null;
				HouseItemBean bean1 = null;
				bean1 = new HouseItemBean();
				bean1.acreage = "12313";
				JSONObject obj = new JSONObject(response.toString());
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					bean = new HouseItemBean();
					bean.proid = jsonArray.getJSONObject(i).getInt("proid");
					bean.houseid = jsonArray.getJSONObject(i).getInt("houseid");
					// The row name is read from the "hosename" key of each item.
					bean.proname = jsonArray.getJSONObject(i).getString(
							"hosename");
					bean.protype = jsonArray.getJSONObject(i).getString(
							"protype");
					bean.price = jsonArray.getJSONObject(i).getString("price");
					bean.count = jsonArray.getJSONObject(i).getInt("count");
					bean.distance = jsonArray.getJSONObject(i).getString(
							"distance");
					bean.imgurl = jsonArray.getJSONObject(i).getString("imgurl");
					leaseList.add(bean);
				}
				leaseAdapter.setList(leaseList);
			} else {
				HouseItemBean bean = null;
				// Later pages are collected separately and appended through setDataSource, which
				// adds them to the adapter's list.
				List<HouseItemBean> tempList = new ArrayList<HouseItemBean>();
				JSONObject obj = new JSONObject(response.toString());
				JSONArray jsonArray = obj.getJSONArray("data");
				for (int i = 0; i < jsonArray.length(); i++) {
					bean = new HouseItemBean();
					bean.proid = jsonArray.getJSONObject(i).getInt("proid");
					bean.houseid = jsonArray.getJSONObject(i).getInt("houseid");
					bean.proname = jsonArray.getJSONObject(i).getString(
							"hosename");
					bean.protype = jsonArray.getJSONObject(i).getString(
							"protype");
					bean.price = jsonArray.getJSONObject(i).getString("price");
					bean.count = jsonArray.getJSONObject(i).getInt("count");
					bean.distance = jsonArray.getJSONObject(i).getString(
							"distance");
					bean.imgurl = jsonArray.getJSONObject(i).getString("imgurl");
					tempList.add(bean);
				}
				leaseAdapter.setDataSource(tempList);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("解析出错了--------------------------------->" + e);
		}
		System.out.println("列表的长度是--------------------------->"
				+ leaseList.size());
		for (int i = 0; i < leaseList.size(); i++) {
			System.out.println("============================="
					+ leaseList.get(i).proname);
		}
	}

	protected void SendData() {

	}

	public void showToast(String toastMsg) {
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}

	@SuppressWarnings("deprecation")
	private void showDateDialog(final int type) {
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						System.out.println("你选择了:" + year + "年"
								+ (monthOfYear + 1) + "月" + dayOfMonth + "日");
						if (type == 1) {
							// monthOfYear from DatePicker counts from 0, hence +1; the month and
							// day have no leading zero, and SimpleDateFormat still parses them.
							stime = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							check_in_time_text.setText(stime);
							// The day count is checked only once both dates are set, so picking
							// either date first is allowed.
							if (stime != null && etime != null
									&& stime.length() > 0 && etime.length() > 0) {
								// A result of 0 or less means the leave date is not after the
								// check-in date; only the date text just picked is cleared.
								if (initDate() <= 0) {
									check_in_time_text.setText("");
									Toast.makeText(getActivity(),
											"你选择的时间不合规范!!!",
											Toast.LENGTH_SHORT).show();
								} else {
									total_time.setText(initDate() + "天");
								}
							}
						} else if (type == 2) {
							etime = year + "-" + (monthOfYear + 1) + "-"
									+ dayOfMonth;
							leave_time_text.setText(etime);
							if (stime != null && etime != null
									&& stime.length() > 0 && etime.length() > 0) {
								if (initDate() <= 0) {
									leave_time_text.setText("");
									Toast.makeText(getActivity(),
											"你选择的时间不合规范!!!",
											Toast.LENGTH_SHORT).show();
								} else {
									total_time.setText(initDate() + "天");
								}
							}

						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH)).show();
	}

	/**
	 * 入住日期与离开日期相减得到天数
	 */
	@SuppressLint({ "SimpleDateFormat" })
	private int initDate() {
		// Both strings must have the "year-month-day" form, as built by showDateDialog. For
		// example, check-in on day 5 and leave on day 8 of one month differ by 3 × 86400000 ms,
		// which divides to 3 days.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date = null;
		try {
			date = simpleDateFormat.parse(stime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date mydate = null;
		try {
			mydate = simpleDateFormat.parse(etime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		double dayCount = 0;

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date);
		cal2.setTime(mydate);

		// The long division truncates before the value reaches the double, so a partial day is
		// dropped.
		dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (3600 * 24 * 1000);
		System.out.println("\n相差" + dayCount + "天");

		dayCount = Math.floor(dayCount);
		return new Double(dayCount).intValue();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The city label and the region button both open city selection.
		case R.id.location:
		case R.id.lease_page_region:
			Intent intent = new Intent(getActivity(), SelectLocation.class);
			startActivity(intent);
			break;
		case R.id.publish_lease:
			Intent intent1 = new Intent(getActivity(), MyHouse.class);
			startActivity(intent1);
			break;
		case R.id.lease_page_search_filtrate:
			Intent intent2 = new Intent(getActivity(), FiltrateLease.class);
			// The filter screen is started for a result, and onActivityResult reads its answer.
			startActivityForResult(intent2, 103);
			break;
		case R.id.lease_page_search_delete:
			lease_page_search_ed.setText("");
			break;
		case R.id.check_in_time:
		case R.id.check_in_time_text:
			showDateDialog(1);
			break;
		case R.id.leave_time:
		case R.id.leave_time_text:
			showDateDialog(2);
			break;

		default:
			break;
		}
	}

	/**
	 * 筛选的结果
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The check is on resultCode, not requestCode, so FiltrateLease must finish with result
		// code 103 and put its filters in a Bundle extra named "103".
		if (resultCode == 103) {
			System.out.println("收到了出租筛选条件");
			Bundle bundle = new Bundle();
			bundle = data.getBundleExtra("103");
			stime = bundle.getString("stime");
			System.out.println("收到的数据是-------stime---------------------->"
					+ stime);
			etime = bundle.getString("etime");
			System.out.println("收到的数据是-------etime---------------------->"
					+ etime);
			type = bundle.getString("type");
			System.out.println("收到的数据是-------type---------------------->"
					+ type);
			bedroom = bundle.getString("bedroom");
			System.out
					.println("收到的数据是-------bedroom---------------------->"
							+ bedroom);
			bed = bundle.getString("bed");
			System.out.println("收到的信息是------------------>" + bed + "/n" + bed);
			houseType = bundle.getString("houseType");
			System.out
					.println("收到的信息是-------houseType----------->" + houseType);
			// The request is asynchronous, so the clear below still runs before its response
			// arrives and empties the rows on screen until the new data is parsed.
			submit();
			leaseList.clear();
			leaseAdapter.notifyDataSetChanged();
		}
	}

	// Binds HouseItemBean rows to lease_page_item views and loads each row's image through the
	// shared Volley ImageLoader.
	class ListAdapter extends BaseAdapter {
		Context mContext;
		LayoutInflater inflater;
		List<HouseItemBean> list;
		ImageLoader mImageLoader;

		/**
		 * Keeps the caller's list itself rather than a copy, which is what ties it to leaseList.
		 */
		public void setList(List<HouseItemBean> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public ListAdapter(Context context) {
			mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		public void setDataSource(List<HouseItemBean> list) {
			if (this.list == null) {
				this.list = new ArrayList<HouseItemBean>();
			}
			this.list.addAll(list);
			// Appended rows are announced with notifyDataSetInvalidated rather than
			// notifyDataSetChanged.
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so no rows are drawn before the first setList or
			// setDataSource call.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null && position < list.size() ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder1 = null;
			// New row views are inflated once and their child views cached in a Holder1 tag;
			// recycled views reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.lease_page_item,
						parent, false);
				holder1 = new Holder1();
				holder1.type = (TextView) convertView
						.findViewById(R.id.house_type);
				holder1.name = (TextView) convertView
						.findViewById(R.id.lease_house_name);
				holder1.distance = (TextView) convertView
						.findViewById(R.id.house_lease_type);
				holder1.price = (TextView) convertView
						.findViewById(R.id.lease_house_number);
				holder1.number = (TextView) convertView
						.findViewById(R.id.validity_time);
				holder1.imageView = (ImageView) convertView
						.findViewById(R.id.lease_house_image);
				convertView.setTag(holder1);
			} else {
				holder1 = (Holder1) convertView.getTag();
			}
			if (position < list.size()) {
				HouseItemBean bean = list.get(position);
				if (bean != null) {
					// The image URL is the base path plus imgurl, requested at most 600×337.
					// default_image shows while the image loads and defeat shows if loading fails.
					mImageLoader.get("http://files.example/" + bean.imgurl,
							ImageLoader.getImageListener(holder1.imageView,
									R.drawable.default_image,
									R.drawable.defeat), 600, 337);
					holder1.name.setText(bean.proname);
					holder1.price.setText("¥" + bean.price + "/天");
					holder1.type.setText(bean.protype);
					double distance;
					try {
						// distance is in meters. For example, "1530" becomes 1.53 and shows
						// "1.53Km", while "850" shows "850.0m". Text that is not a number, or
						// null, throws and leaves the field blank.
						distance = Double.parseDouble(bean.distance);
						if (distance > 1000) {
							distance = distance / 1000;
							DecimalFormat df = new DecimalFormat("#.00");
							holder1.distance.setText(df.format(distance) + "Km");
						} else {
							holder1.distance.setText(String.valueOf(distance) + "m");
						}
					}catch (Exception e) {
						holder1.distance.setText("");
						System.out.println("出错的原因是没有设置经纬度!!!!!!!!!!!!!!!!!!!!!!!!");
					}
					
					holder1.number.setText(String.valueOf(bean.count) + "套房源");
				}
			}
			return convertView;
		}
	}

	// View cache for one list row, stored as the row view's tag.
	class Holder1 {
		TextView type;
		TextView name;
		TextView distance;
		TextView price;
		TextView number;
		ImageView imageView;
	}
}

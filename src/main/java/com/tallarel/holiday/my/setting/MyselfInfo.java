/*
 * Shows the signed-in member's profile and house list by chaining two POST requests. initView
 * binds the views and attaches the list adapter to myHoseList, and initData wires the clicks and
 * starts Getdata. A 200 reply goes to parseJson1, which stores the profile fields and then either
 * forwards to SettingMyselfInfo when there is no userinfoid or requests the house list. The house
 * reply fills myHoseList through parseJson, and every outcome of that second request except a JSON
 * error on its code ends in initDataa, which writes the stored fields into the views and refreshes
 * the adapter.
 */
package com.tallarel.holiday.my.setting;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置-个人信息
 */
public class MyselfInfo extends BaseActivity {

	ImageButton setting_myself_info_back;

	Button setting_real_name, editing;

	ImageView user_icon, icon_background;

	TextView user_name, user_sign, user_gender, user_birthday, user_location,
			phone_number, real_name_the_authentication;

	/**
	 * Holds the same list object as myHoseList, so items that parseJson appends are what the list
	 * view shows once setDataSource invalidates it.
	 */
	ListAdapter adapter;

	ListViewForScrollView my_house_listview;

	List<ItemBean> myHoseList = new ArrayList<ItemBean>();

	/**
	 * One dialog field is shared by both requests, so each response listener can dismiss whichever
	 * dialog is currently showing.
	 */
	private ProgressDialog dialog;

	ImageLoader mImageLoader;

	/**
	 * Written by parseJson1 and read later by initDataa; they stay null until the first successful
	 * profile reply.
	 */
	private String phone, name, userinfoid, summary, head, addr, birthday;

	/**
	 * Filled with optInt, so an absent key gives 0, which shows the gender as 女 and the status as
	 * 未认证.
	 */
	private int ustatus, usesex;

	@Override
	public void initView(Bundle savedInstanceState) {

		setContentView(R.layout.myself_info);
		setting_myself_info_back = (ImageButton) findViewById(R.id.setting_myself_info_back);
		editing = (Button) findViewById(R.id.editing);
		user_icon = (ImageView) findViewById(R.id.user_icon);
		user_name = (TextView) findViewById(R.id.user_name);
		user_sign = (TextView) findViewById(R.id.user_sign);
		user_gender = (TextView) findViewById(R.id.user_gender);
		user_birthday = (TextView) findViewById(R.id.user_birthday);
		user_location = (TextView) findViewById(R.id.user_location);
		phone_number = (TextView) findViewById(R.id.phone_number);
		real_name_the_authentication = (TextView) findViewById(R.id.real_name_the_authentication);
		setting_real_name = (Button) findViewById(R.id.setting_real_name);
		my_house_listview = (ListViewForScrollView) findViewById(R.id.my_house_listview);
		icon_background = (ImageView) findViewById(R.id.icon_background);

		// The adapter is created here before any data arrives, so initDataa can always call
		// setDataSource on it.
		adapter = new ListAdapter(this, myHoseList);
		my_house_listview.setAdapter(adapter);
	}

	@Override
	public void initData() {

		setting_myself_info_back.setOnClickListener(this);
		setting_real_name.setOnClickListener(this);
		editing.setOnClickListener(this);

		// Starts the request chain; nothing is shown until Getdata and then getMyHouseList have
		// replied.
		Getdata();
	}

	@SuppressWarnings("deprecation")
	private void initDataa() {
		user_name.setText(name);
		// The avatar uses the shared ImageLoader, capped at 300 by 138 pixels, with default_image
		// shown while loading and defeat shown on failure.
		mImageLoader = VolleySingleton.getVolleySingleton(
				getApplicationContext()).getImageLoader();
		mImageLoader.get("http://file.images.example/" + head, ImageLoader
				.getImageListener(user_icon, R.drawable.default_image,
						R.drawable.defeat), 300, 138);

		// the background request is built here, once the head path is known
		mImageRequest = new ImageRequest(
				"http://file.images.example/" + head, new Response.Listener<Bitmap>() {

					@Override
					public void onResponse(Bitmap response) {
						System.out.println("erroe---------okokoko---------------------");
						// The background bitmap is decoded at most 100 by 100 pixels in RGB_565,
						// so it is a small copy of the same head image as the avatar.
						icon_background.setImageBitmap(response);
					}
				}, 100, 100, Bitmap.Config.RGB_565, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("erroe------------------------------->"
								+ error);
					}
				});

		// A fresh queue is built on every call instead of using the singleton queue behind
		// mImageLoader.
		RequestQueue mRequestQueue = Volley.newRequestQueue(this);
		mRequestQueue.add(mImageRequest);
		user_sign.setText(summary);

		// For example, usesex 1 shows 男, and any value other than 0 or 1, such as 2, shows 保密.
		if (usesex == 0) {
			user_gender.setText("女");
		} else if (usesex == 1) {
			user_gender.setText("男");
		} else {
			user_gender.setText("保密");
		}
		user_birthday.setText(birthday);
		user_location.setText(addr);
		phone_number.setText(phone);

		// Only status 2 hides the real-name button; values outside 0 to 3 leave the layout's
		// default text.
		switch (ustatus) {
		case 0:
			real_name_the_authentication.setText("未认证");
			break;
		case 1:
			real_name_the_authentication.setText("待审核");
			break;
		case 2:
			real_name_the_authentication.setText("已通过");
			setting_real_name.setVisibility(View.GONE);
			break;
		case 3:
			real_name_the_authentication.setText("认证失败");
			break;
		default:
			break;
		}

		// Called after the list is filled, or left empty when the house request fails, so the list
		// view redraws from myHoseList.
		adapter.setDataSource(myHoseList);
	}

	/**
	 * 请求数据
	 */

	private void Getdata() {

		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

		String url = "http://203.0.113.10/hendujia///api/myPersonalInFo.shtml";
		System.out.println(url);

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of getID() and member is the raw id; getMyHouseList sends the same pair.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");

		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 continues the chain; any other code shows the server's
							// msg, and the views keep their layout defaults.
							if (200 == response.getInt("code")) {
								parseJson1(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
						}

					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// A network failure only closes the dialog, so the screen is neither
						// filled nor redirected.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	protected void parseJson1(JSONObject response) {

		try {
			// Reads the "data" object; if it is missing, the exception is caught below and the
			// fields keep their earlier values.
			JSONObject jsonObject = new JSONObject(response.toString())
					.getJSONObject("data");

			phone = jsonObject.optString("phone");
			name = jsonObject.optString("name");
			// isNull is true for a JSON null or an absent key, so both become "", which triggers
			// the redirect below.
			userinfoid = jsonObject.isNull("userinfoid") ? "" : jsonObject.optString("userinfoid");
			ustatus = jsonObject.optInt("ustatus");
			summary = jsonObject.optString("summary");
			head = jsonObject.optString("head");
			birthday = jsonObject.optString("birthday");
			addr = jsonObject.optString("addr");
			usesex = jsonObject.optInt("usesex");

			Log.e("么么哒", "userinfoid=================" + userinfoid);
			Log.e("么么哒",
					"userinfoid================="
							+ (userinfoid == null || userinfoid == ""
									|| userinfoid.isEmpty()));
			if (userinfoid == null) {
				Log.e("么么哒", "userinfoid============1=====" + userinfoid);
			}
			if (userinfoid == "") {
				Log.e("么么哒", "userinfoid==========2=======" + userinfoid);
			}
			if (userinfoid == "null") {
				Log.e("么么哒", "userinfoid=========3========" + userinfoid);
			}
			if (userinfoid.isEmpty()) {
				Log.e("么么哒", "userinfoid=========4========" + userinfoid);
			}
			if (userinfoid.equals(null)) {
				Log.e("么么哒", "userinfoid=========5========" + userinfoid);
			}
			if (userinfoid.equals("null")) {
				Log.e("么么哒", "userinfoid=========6========" + userinfoid);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("解析出错了----------------------------->" + e);
		}
		// With an empty userinfoid, the profile is not complete, so SettingMyselfInfo opens and
		// this screen finishes without requesting houses. For example, {"userinfoid":null} becomes
		// "" and redirects.
		if (userinfoid == null || userinfoid == "" || userinfoid.isEmpty()) {
			Intent intent = new Intent(this, SettingMyselfInfo.class);
			startActivity(intent);
			finish();
		} else {
			getMyHouseList();
		}
	}

	/**
	 * 获取我的房产列表
	 * 
	 */
	private void getMyHouseList() {
		// Reuses the dialog field, so the listeners below dismiss this second dialog.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

		String url = "http://203.0.113.10/hendujia//api/getMyHouse.shtml";
		System.out.println(url);

		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");

		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						try {
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
								// Even when the server refuses the house list, the profile is
								// still rendered, with an empty list.
								initDataa();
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
						// A network failure also renders the profile, with whatever myHoseList
						// already holds.
						initDataa();
					}
				}, params);
		requestQueue.add(request);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	private void parseJson(JSONObject response) {
		try {
			JSONArray jsonArray = new JSONObject(response.toString())
					.getJSONArray("data");

			// getString and getInt throw when a field is missing, which ends the loop; items added
			// before the failing one stay in the list.
			for (int i = 0; i < jsonArray.length(); i++) {
				ItemBean itemBean = new ItemBean();
				itemBean.imagePath = jsonArray.getJSONObject(i).getString(
						"img");
				itemBean.name = jsonArray.getJSONObject(i).getString("name");
				// houseid becomes number and status becomes type, which getView reads as 0 for 未完成
				// and 1 for 已完成.
				itemBean.number = jsonArray.getJSONObject(i).getInt("houseid");
				itemBean.type = jsonArray.getJSONObject(i).getInt("status");
				myHoseList.add(itemBean);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs after the catch, so the profile is shown even if the house array could not be
		// parsed.
		initDataa();
	}

	ImageRequest mImageRequest;

	@Override
	public void onClickListener(View v) {

		// Back finishes the screen; editing and setting_real_name open other screens and leave
		// this one on the back stack.
		switch (v.getId()) {
		case R.id.setting_myself_info_back:
			finish();
			break;

		case R.id.editing:
			Intent intent1 = new Intent(this, SettingMyselfInfo.class);
			startActivity(intent1);
			break;

		case R.id.setting_real_name:

			Intent intent = new Intent(this, RealNameTheAuthentication.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * Renders each ItemBean as a row with an image, a name and a status label, reusing inflated
	 * rows through Holder1.
	 */
	class ListAdapter extends BaseAdapter {

		List<ItemBean> list;

		LayoutInflater inflater;

		Context mContext;

		ImageLoader mImageLoader;

		public ListAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(
					mContext.getApplicationContext()).getImageLoader();
		}

		public void setDataSource(List<ItemBean> list) {
			// Swaps the list reference and invalidates, so the list view rebuilds all rows from
			// the new list.
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty, so the list view draws no rows.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			return (list != null && position < list.size()) ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder = null;
			// A new row is inflated and its views are looked up once; recycled rows get their
			// holder back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.my_house_item, parent,
						false);
				holder = new Holder1();
				holder.name = (TextView) convertView
						.findViewById(R.id.my_house_name);
				holder.type = (TextView) convertView
						.findViewById(R.id.my_house_type);
				// The status label is hidden, but its text and background are still set below for
				// each row.
				holder.type.setVisibility(View.GONE);
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.myhouse_item_image);
				// 将holder设置到convertView里面去
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			// Guards against a position beyond the list, in which case the row is returned without
			// being rebound.
			if (position < list.size()) {
				// The image is requested at most 600 by 337 pixels, with the same placeholder and
				// error drawables as the avatar.
				mImageLoader.get("http://file.images.example/"
						+ list.get(position).imagePath, ImageLoader
						.getImageListener(holder.imageView,
								R.drawable.default_image,
								R.drawable.defeat), 600, 337);
				holder.name.setText(list.get(position).name);
				// A status other than 0 or 1 leaves the label's text and background unchanged, so
				// a recycled row keeps its previous values.
				if (list.get(position).type == 0) {
					holder.type.setText("未完成");
					holder.type.setBackground(getResources().getDrawable(
							R.drawable.my_house_button_red));
				} else if (list.get(position).type == 1) {
					holder.type.setText("已完成");
					holder.type.setBackground(getResources().getDrawable(
							R.drawable.my_house_button_bulue));
				}
			}
			return convertView;
		}

		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		private int initDate(int position) {
			SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
			Date date1 = null;
			try {
				date1 = myFmt.parse(list.get(position).title);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Date date2 = null;
			try {
				date2 = myFmt.parse(list.get(position).subTitle);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal1.setTime(date1);
			cal2.setTime(date2);
			double days = (cal2.getTimeInMillis() - cal1.getTimeInMillis())
					/ (1000 * 60 * 60 * 24);
			System.out.println("\n相差" + days + "天");
			days = Math.floor(days);
			return new Double(days).intValue();
		}
	}

	/**
	 * Caches the views found once per inflated row and is stored in the row's tag.
	 */
	class Holder1 {
		ImageView imageView;

		TextView name, type, number, time, show_type;

	}
}

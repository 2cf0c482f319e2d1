/*
 * Shows the details of one activity, identified by the "actid" intent extra, and lets the user
 * share it, message its organiser or apply. initView must run before initData, because initData
 * attaches click listeners to the views that initView looks up. initData then starts a Volley POST
 * whose success callback hands the JSON to parseActivity. parseActivity fills the views and stores
 * the fields that onClickListener later puts into intents. Until that response has been parsed,
 * those fields stay null or 0.
 */
package com.tallarel.holiday.circle_of_friends;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.tallarel.holiday.message.MessageChatDetails;
import com.tallarel.holiday.util.ShareUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActivityDetails extends BaseActivity {
	// 分享的标题和内容
	private String title, body;
	/**
	 * Sized to the full "actimg" array, but only the first three entries are filled because only
	 * three image views exist.
	 */
	String[] imgPath;
	/**
	 * stay_price and days are set only when "isstay" is 2, and they are forwarded to ActivityApply
	 * only in that case.
	 */
	private String actid, stay_price, days;
	String unit_prices;
	private String userid;
	private String username;
	/**
	 * The value 2 makes parseActivity show the house sections and makes the apply click add
	 * stay_price and days to the intent.
	 */
	private int isStay;
	private String activityName;
	/**
	 * Created by getActivityDetsils and dismissed on every callback path: success, non-200 code,
	 * JSON error and network error.
	 */
	private ProgressDialog dialog;

	ImageButton acitvity_details_back, sharp;
	ImageView icon, content_image_1, content_image_2, content_image_3;
	TextView activity_name, activity_date, people_number, goal_text,
			content_text, unit_price, house_price, house_info_estate_name,
			house_info_house_tupe, house_info_house_name;
	Button consult, apply;
	RelativeLayout unit_price_layout, house_price_layout, whether_house_pay,
			house_info_layout, house_info_detaisl_layout;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_details);
		acitvity_details_back = (ImageButton) findViewById(R.id.acitvity_details_back);
		sharp = (ImageButton) findViewById(R.id.sharp);
		icon = (ImageView) findViewById(R.id.icon);
		activity_name = (TextView) findViewById(R.id.activity_name);
		activity_date = (TextView) findViewById(R.id.activity_date);
		people_number = (TextView) findViewById(R.id.people_number);
		goal_text = (TextView) findViewById(R.id.goal_text);
		content_text = (TextView) findViewById(R.id.content_text);
		content_image_1 = (ImageView) findViewById(R.id.content_image_1);
		content_image_2 = (ImageView) findViewById(R.id.content_image_2);
		content_image_3 = (ImageView) findViewById(R.id.content_image_3);
		unit_price_layout = (RelativeLayout) findViewById(R.id.unit_price_layout);
		house_price_layout = (RelativeLayout) findViewById(R.id.house_price_layout);
		whether_house_pay = (RelativeLayout) findViewById(R.id.whether_house_pay);
		unit_price = (TextView) findViewById(R.id.unit_price);
		house_price = (TextView) findViewById(R.id.house_price);
		house_info_estate_name = (TextView) findViewById(R.id.house_info_estate_name);
		house_info_house_tupe = (TextView) findViewById(R.id.house_info_house_tupe);
		house_info_house_name = (TextView) findViewById(R.id.house_info_house_name);
		house_info_layout = (RelativeLayout) findViewById(R.id.house_info_layout);
		house_info_detaisl_layout = (RelativeLayout) findViewById(R.id.house_info_detaisl_layout);
		consult = (Button) findViewById(R.id.consult);
		apply = (Button) findViewById(R.id.apply);
	}

	/**
	 * Reads actid only after the listeners are set, then fires the request; actid may be null if
	 * the extra is absent and is sent as is.
	 */
	@Override
	public void initData() {
		acitvity_details_back.setOnClickListener(this);
		sharp.setOnClickListener(this);
		consult.setOnClickListener(this);
		apply.setOnClickListener(this);
		actid = getIntent().getStringExtra("actid");
		getActivityDetsils();
	}

	// 获取活动详情
	private void getActivityDetsils() {
		// The current dialog is passed in and the returned one is kept, so the callbacks dismiss
		// the dialog that is actually showing.
		dialog = HelperUtils.showProgressDialog(dialog, ActivityDetails.this,
				"请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getActInFo.shtml";
		System.out.println(url);
		// Builds a new request queue on each call instead of using the VolleySingleton queue.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// The key is the MD5 of the member id, and "member" sends the same id; the + "" turns it
		// into a String.
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member", BaseActivity.getID() + "");
		params.put("actid", actid);
		System.out.println("上传的参数是---------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
						try {
							// Dismissed before the code check, so the dialog closes whether the
							// data is parsed or the server message is toasted.
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								parseActivity(response);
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
						System.out
								.println("error____------------------------------------>"
										+ error);
						dialog.dismiss();
					}
				}, params);

		requestQueue.add(request);
	}

	protected void parseActivity(JSONObject response) {
		try {
			// If "data" is missing, the exception skips all view filling; the optString calls
			// below give "" for absent keys, so missing dates show just "~".
			JSONObject json = response.getJSONObject("data");
			userid = json.optString("userid");
			username = json.optString("username");
			title = json.optString("actname");
			body = json.optString("content");
			activityName = json.optString("actname");
			activity_name.setText(json.optString("actname"));
			activity_date.setText(json.optString("actsdate")+"~"+json.optString("actedate"));
			// For example, join 3 and people 10 display as "3/10".
			people_number.setText(json.optString("join")+"/"+json.optString("people"));
			goal_text.setText(json.optString("depa")+"——>"+json.optString("dest"));
			content_text.setText(json.optString("content"));
			unit_prices = json.optString("money");
			unit_price.setText("¥"+json.optString("money"));
			isStay = json.optInt("isstay");
			// Only value 2 makes the house sections visible; for any other value their visibility
			// stays as the layout sets it.
			if(json.optInt("isstay")==2){
				house_price_layout.setVisibility(View.VISIBLE);
				house_info_detaisl_layout.setVisibility(View.VISIBLE);
				house_info_layout.setVisibility(View.VISIBLE);
				stay_price = json.optString("price");
				days = json.optString("staydays");
				// For example, price 120 and staydays 3 give "120元/晚", three tabs, then "共3天".
				house_price.setText(json.optString("price")+"元/晚\t\t\t共"+json.optString("staydays")+"天");
			}
			// These house fields are filled whatever the isstay value is.
			house_info_estate_name.setText(json.optString("hosename"));
			house_info_house_tupe.setText(json.optString("protype"));
			house_info_house_name.setText(json.optString("proaddr"));
			// getInt throws if "isJoin" is missing, which also skips loading all images. A value
			// of 0 greys out apply and makes it unclickable.
			if(json.getInt("isJoin") == 0){
				apply.setBackgroundColor(getResources().getColor(R.color.gray));
				apply.setClickable(false);
			}
			ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext())
					.getImageLoader();
			JSONArray actimg = json.getJSONArray("actimg");
			imgPath = new String[actimg.length()];
			ImageView[] iv = {content_image_1,content_image_2,content_image_3};
			// With 5 images, only the first three are shown. With 1 image, only content_image_1 is
			// made visible.
			for (int i = 0; i < actimg.length() && i < iv.length; i++) {
				imgPath[i] = actimg.getString(i);
				iv[i].setVisibility(View.VISIBLE);
				// The listener shows default_image while loading and defeat if the load fails.
				mImageLoader.get("http://file.images.example/" + actimg.getString(i),
						ImageLoader.getImageListener(iv[i],
								R.drawable.default_image, R.drawable.defeat));
			}
			System.out.println("头像是----------------------------------------->"+json.optString("head"));
			mImageLoader.get("http://file.images.example/" + json.optString("head"),
					ImageLoader.getImageListener(icon,
							R.drawable.default_image, R.drawable.defeat));
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.acitvity_details_back:
			finish();
			break;
		case R.id.sharp:
			// 获取缓存
			content_image_1.setDrawingCacheEnabled(true);
			Bitmap cache = content_image_1.getDrawingCache();
			Bitmap bitmap = cache == null ? null : Bitmap.createBitmap(cache);
			// 分享
			ShareUtil shareUtil = new ShareUtil(getApplicationContext(), ActivityDetails.this,
					title, body, "http://www.site.example/", bitmap);
			shareUtil.showShare();
			break;
		case R.id.consult:
			intent = new Intent();
			// userid and username come from the parsed response, so they are null if consult is
			// tapped before the data arrives.
			intent.putExtra("revid", userid);
			intent.putExtra("name", username);
			intent.setClass(getApplicationContext(), MessageChatDetails.class);
			startActivity(intent);
			break;
		case R.id.apply:
			intent = new Intent();
			intent.putExtra("unit_prices", unit_prices);
			intent.putExtra("isStay", isStay);
			// The stay extras go only with isStay 2, matching when stay_price and days were set.
			if(isStay == 2){
				intent.putExtra("stay_price", stay_price);	
				intent.putExtra("days", days);	
			}
			intent.putExtra("actid", actid);
			intent.putExtra("OrderName", activityName);
			intent.setClass(getApplicationContext(), ActivityApply.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}
}

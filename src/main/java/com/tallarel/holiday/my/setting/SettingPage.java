/*
 * Shows the account settings screen: it loads the member's nickname and avatar from the server,
 * shows the app cache size, and routes taps on its rows to other screens or actions. initView
 * finds the widgets, and initData, which needs them, registers the click handler, starts the
 * profile request and fills in the cache size. The profile reply passes from Getdata's listener
 * into parseJson, which stores the fields and updates the name and avatar views. Every tap goes
 * through one switch on the view id in onClickListener.
 */
package com.tallarel.holiday.my.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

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
import com.tallarel.holiday.login.First_Login;
import com.tallarel.holiday.my.setting.linkman.FavoritesLinkman;
import com.tallarel.holiday.util.DataCleanManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingPage extends BaseActivity {

	ImageButton exchang_manage_back, go_forward_setting_myself_info, about_us,
			open_linkman, opinion_feedback, setting_account_safety;
	TextView rubbish_number, my_nickName;
	Switch setting_message_infrom;

	ImageView my_icon;
	Button exit_login;
	DataCleanManager cleanManager = new DataCleanManager();// 数据清理类
	ImageLoader mImageLoader;
	SharedPreferences sp;
	private ProgressDialog dialog;// 弹出的对话框
	private String head, name, ustatus;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.setting_home_page);

		exchang_manage_back = (ImageButton) findViewById(R.id.exchang_manage_back);
		go_forward_setting_myself_info = (ImageButton) findViewById(R.id.go_forward_setting_myself_info);
		open_linkman = (ImageButton) findViewById(R.id.open_linkman);
		my_icon = (ImageView) findViewById(R.id.my_icon);
		my_nickName = (TextView) findViewById(R.id.my_nickName);
		setting_message_infrom = (Switch) findViewById(R.id.setting_message_infrom);
		rubbish_number = (TextView) findViewById(R.id.rubbish_number);
		exchang_manage_back = (ImageButton) findViewById(R.id.exchang_manage_back);
		about_us = (ImageButton) findViewById(R.id.about_us);
		opinion_feedback = (ImageButton) findViewById(R.id.opinion_feedback);
		exit_login = (Button) findViewById(R.id.exit_login);
		setting_account_safety = (ImageButton) findViewById(R.id.setting_account_safety);
	}

	@Override
	public void initData() {
		// All listeners point at this activity, so taps arrive in onClickListener keyed by view
		// id; a view registered here without a case there does nothing.
		exchang_manage_back.setOnClickListener(this);
		go_forward_setting_myself_info.setOnClickListener(this);
		setting_message_infrom.setOnClickListener(this);
		rubbish_number.setOnClickListener(this);
		about_us.setOnClickListener(this);
		opinion_feedback.setOnClickListener(this);
		exit_login.setOnClickListener(this);
		open_linkman.setOnClickListener(this);
		setting_account_safety.setOnClickListener(this);

		// The profile request is asynchronous, so the cache size below is shown before the profile
		// arrives; an error while measuring the cache is only printed and leaves the label as the
		// layout set it.
		Getdata();
		try {
			rubbish_number.setText(DataCleanManager
					.getTotalCacheSize(getApplicationContext()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void Getdata() {
		// The dialog is kept in a field because each response and error path dismisses it; it
		// stays up until one of them runs.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app///api/myPersonalInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(SettingPage.this);
		Map<String, String> params = new HashMap<String, String>();
		// The key is Md5.getMD5String over the member id from BaseActivity, sent next to the plain
		// member id.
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
							int code = response.getInt("code");
							// Only code 200 counts as success; any other code shows the server's
							// msg as a toast, and a reply lacking code or msg falls into the catch
							// and is only printed.
							if (200 == code) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
						}

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);

	}

	protected void parseJson(JSONObject response) {

		try {
			// If data is missing, the exception is caught and name and head keep their earlier
			// values, null on first load, yet the views below are still updated with them.
			JSONObject jsonObject = new JSONObject(response.toString())
					.getJSONObject("data");
			name = jsonObject.optString("name");
			head = jsonObject.optString("head");
			ustatus = jsonObject.optString("ustatus");
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("解析出错了----------------------------->" + e);
		}

		my_nickName.setText(name);
		mImageLoader = VolleySingleton.getVolleySingleton(
				getApplicationContext()).getImageLoader();
		// The avatar comes through the shared image loader from the file base address plus head,
		// showing default_image while loading and defeat on error, scaled down to fit 600 by 337
		// pixels.
		mImageLoader.get("http://files.example/" + head,
				ImageLoader.getImageListener(my_icon, R.drawable.default_image,
						R.drawable.defeat), 600, 337);
		System.out.println("我的头像地址http://files.example/" + head);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(SettingPage.this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {

		switch (v.getId()) {
		case R.id.exchang_manage_back:

			finish();
			break;
		case R.id.go_forward_setting_myself_info:// 跳转至 我的个人信息页面

			Intent intent = new Intent(SettingPage.this, MyselfInfo.class);
			startActivity(intent);
			break;

		case R.id.open_linkman:// 跳转至 我的收藏联系人页面

			Intent intent1 = new Intent(SettingPage.this, FavoritesLinkman.class);
			startActivity(intent1);
			break;

		case R.id.setting_message_infrom:
			// A Switch toggles before its click listener runs, so isChecked already holds the new
			// state: checked resumes push delivery, unchecked stops it.
			if (setting_message_infrom.isChecked()) {
				JPushInterface.resumePush(SettingPage.this);
			} else {
				JPushInterface.stopPush(SettingPage.this);
			}
			break;
		case R.id.rubbish_number:

			try {
				// The cache is cleared first and then measured again, so the label shows what
				// remains; any failure is only printed.
				DataCleanManager.clearAllCache(getApplicationContext());
				rubbish_number.setText(DataCleanManager
						.getTotalCacheSize(getApplicationContext()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case R.id.setting_account_safety:// 跳转至账户安全页面

			Intent intent3 = new Intent(SettingPage.this, AccountSecurity.class);
			startActivity(intent3);

			break;
		case R.id.about_us:

			Intent intent4 = new Intent(SettingPage.this, AboutUs.class);
			startActivity(intent4);

			break;
		case R.id.opinion_feedback:

			Intent intent2 = new Intent(SettingPage.this, FeedBack.class);
			startActivity(intent2);

			break;
		case R.id.exit_login:

			finish();
			// Logging out removes userID and turns AutoLogin off in the LOGIN preferences; commit
			// writes synchronously, so the login screen reads the new values.
			sp = getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("userID").putBoolean("AutoLogin", false).commit();
			Intent intent5 = new Intent(SettingPage.this, First_Login.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing login screen in the task
			// instead of stacking another one on top.
			intent5.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent5);
			break;
		}

	}
}

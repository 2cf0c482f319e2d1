/*
 * Entry login screen with buttons that open password login, another login option or registration;
 * each choice replaces this screen. On start, initData wires the buttons and then tries an
 * automatic login when both AutoLogin and RememberPassword are stored as true in the LOGIN
 * preferences. The automatic login posts the saved account and saved password value with Volley.
 * On a 200 code it stores the returned data as userID and moves to HolidayMainActivity. A progress
 * dialog covers the request and is dismissed on every response and error path.
 */
package com.tallarel.holiday.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.login.other.ElseLogin;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class First_Login extends BaseActivity {
	Button login;
	Button register;
	Button else_login;
	private String phone;
	private String passWord;
	private ProgressDialog dialog;
	SharedPreferences sp;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.first_login);
		login = (Button) findViewById(R.id.first_login);
		register = (Button) findViewById(R.id.first_register);
		else_login = (Button) findViewById(R.id.else_login);
	}

	@Override
	public void initData() {
		login.setOnClickListener(this);
		register.setOnClickListener(this);
		else_login.setOnClickListener(this);
		// Runs after the listeners are attached, so the buttons already work if the automatic
		// login request fails.
		AutoLogin();
	}

	private void AutoLogin() {
		sp = getSharedPreferences("LOGIN", MODE_PRIVATE);
		boolean isAuto = sp.getBoolean("AutoLogin", false);
		boolean isRemember = sp.getBoolean("RememberPassword", false);
		// Both flags must be true; auto-login without a remembered password does nothing, since
		// there would be no password to send.
		if (isAuto && isRemember) {
			phone = sp.getString("account", "");
			// Login stores this value already transformed by Md5.getPassString, so it goes out
			// here without further hashing.
			passWord = sp.getString("user_passWord", "");
			pwLogin();
		}
	}

	/**
	 * 账号密码登录
	 */
	private void pwLogin() {
		// Assigned before the request is queued, because both response listeners dismiss it.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/pwdLogin.shtml";
		System.out.println("url------------------------------------------>" + url);
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		// 设置上传参数
		Map<String, String> params = new HashMap<String, String>();
		// The key parameter is the MD5 of a constant, so it is identical on every request.
		params.put("key", Md5.getMD5String("0"));
		params.put("mobile", phone);
		params.put("password", passWord);
		// Only the key names are printed, not the values.
		System.out.println("上传的参数是------------------------------------------>" + params.keySet());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						dialog.dismiss();
						try {
							// The server message is shown for every response, success or not; a
							// missing msg or code throws JSONException and skips navigation.
							showToast(response.getString("msg"));
							// 登录成功
							if (200 == response.getInt("code")) {
								// optString yields an empty string when data is absent, so userID
								// may be stored empty.
								sp.edit().putString("userID", response.optString("data")).commit();
								Intent intent = new Intent(First_Login.this,
										HolidayMainActivity.class);
								startActivity(intent);
								// finish removes this screen, so pressing back from the main
								// screen doesn't return here.
								finish();
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On a network error the dialog closes and the screen stays for a manual
						// choice; no message is shown.
						dialog.dismiss();
					}
				}, params);
		// Each call creates a new RequestQueue; the retry policy gives a 500000 ms timeout with
		// one retry, and the 1.0 multiplier keeps the timeout from growing.
		requestQueue.add(request);
		// 设置请求超时时间
		request.setRetryPolicy(new DefaultRetryPolicy(500 * 1000, 1, 1.0f));
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		Intent intent = null;
		// Unknown ids leave intent null, so nothing starts and the screen stays.
		switch (v.getId()) {
		case R.id.first_login:
			intent = new Intent(this, Login.class);
			break;
		case R.id.else_login:
			intent = new Intent(this, ElseLogin.class);
			break;
		case R.id.first_register:
			intent = new Intent(this, Register.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
			finish();
		}
	}

	// 按返回键直接退出程序
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and then ends the whole process with System.exit; other keys
		// return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			System.out.println("点击了退出");
			System.exit(0);
			return false;
		}
		return false;
	}

}

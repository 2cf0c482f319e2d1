/*
 * Signs the user in with a third-party account. A button sets logType, fetches that platform's uid
 * and calls verify, which posts both to the server. Every reply's msg is toasted first. A 200
 * reply stores the data string as userID in the LOGIN preferences and opens the main screen. A 300
 * reply opens SettingPassWord with the same logType and uid. The progress dialog field is shared
 * with the listeners, which dismiss it on both reply and error.
 */
package com.tallarel.holiday.login.other;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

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
import com.tallarel.signin.PlatformSignIn;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 其他方式登录（QQ、微信）
 * logType：1 QQ，2 微信
 * 已绑定手机号的账号直接登录；未绑定的（code 300）去设置登录密码页面绑定手机号
 */
public class ElseLogin extends BaseActivity {

	ImageButton else_login_back;//返回
	Button qq_login;//QQ登录
	Button wechat_login;//微信登录

	private int logType;//登录类型：1 QQ，2 微信
	private String uid;//第三方平台的用户ID
	private ProgressDialog dialog;

	String TAG = "其他方式登录";

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.else_login_page);
		else_login_back = (ImageButton) findViewById(R.id.else_login_back);
		qq_login = (Button) findViewById(R.id.qq_login);
		wechat_login = (Button) findViewById(R.id.wechat_login);
	}

	@Override
	public void initData() {
		else_login_back.setOnClickListener(this);
		qq_login.setOnClickListener(this);
		wechat_login.setOnClickListener(this);
	}

	//验证第三方账号是否已绑定
	private void verify(){
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/tripLoginVer.shtml";
		System.out.println("url---------------------------------------------->"+url);
		// Each verify call builds its own new request queue.
		RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String,String>();
		// The member field is the fixed value "0", and the key is the MD5 digest of that same
		// value.
		params.put("key", Md5.getMD5String("0"));
		params.put("member", "0");
		params.put("logType", logType+"");
		params.put("uid", uid);
		System.out.println("上传的参数为------------------------------>"+params.keySet());
		//声明一个json对象的响应监听
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				dialog.dismiss();
				try {
					// msg is read before code, so a reply without msg throws JSONException and
					// skips both branches. Codes other than 200 and 300 only show the message.
					showToast(response.getString("msg"));
					if(response.getInt("code") == 200){
						toNext(response);
					}else if(response.getInt("code") == 300){
						//未绑定手机号，去绑定并设置登录密码
						Intent intent = new Intent(ElseLogin.this, SettingPassWord.class);
						// logType and uid are fields set by the click, so they still hold this
						// attempt's values when the reply arrives.
						intent.putExtra("logType", logType);
						intent.putExtra("uid", uid);
						startActivity(intent);
					}
				} catch (JSONException e1) {
					// A malformed reply is only logged, since the dialog was already dismissed
					// above.
					e1.printStackTrace();
				}
				Log.d(TAG, "response -> " + response.toString());
			}
		};
		//声明错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				dialog.dismiss();
				Log.e(TAG, error.getMessage(), error);
			}
		};
		//创建一个json请求对象
		Request<JSONObject> request = new NormalPostRequest(url, listener,errorListener,params);
		//将请求对象添加到请求队列
		mQueue.add(request);
	}

	//已绑定：保存登录标识，进入首页
	protected void toNext(JSONObject response) {
		SharedPreferences sp = getSharedPreferences("LOGIN",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("userID",response.optString("data"));
		// commit writes synchronously, so userID is stored before the main screen starts.
		editor.commit();
		Intent intent = new Intent(this,HolidayMainActivity.class);
		startActivity(intent);
		// Finishing here keeps this screen from staying beneath the main screen.
		finish();
	}

	/**
	 * 显示消息
	 *
	 * @param toastMsg
	 */
	public void showToast(String  toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.else_login_back:
			finish();
			break;
		case R.id.qq_login:
			logType = 1;
			// The uid from PlatformSignIn for the named platform is sent exactly as returned.
			uid = PlatformSignIn.getUid(this, "QQ");
			verify();
			break;
		case R.id.wechat_login:
			logType = 2;
			uid = PlatformSignIn.getUid(this, "WeChat");
			verify();
			break;
		default:
			break;
		}
	}

}

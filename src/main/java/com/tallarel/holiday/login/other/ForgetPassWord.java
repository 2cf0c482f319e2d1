/*
 * Runs a password-reset screen: the user types an 11-digit phone number, asks for an SMS code,
 * enters the password twice plus the code, and submits them to the server. initView binds the
 * widgets and builds the 60-second TimeCount, and initData wires the clicks, greys out the code
 * button and installs the phone watcher. After that, onClickListener drives getVerification or
 * savePassWord, which both post form parameters through NormalPostRequest and show the server's
 * msg as a toast. A reply with code 200 from savePassWord leads to toNext, which saves login data
 * in the LOGIN preferences and opens HolidayMainActivity.
 */
package com.tallarel.holiday.login.other;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPassWord extends BaseActivity {

	ImageButton amend_pay_password_back;//返回
	
	EditText old_password_ed;//旧密码
	EditText verification_code_ed;//验证码
	TextView send_verification_code;//发送验证码
	EditText new_password;//新密码
	Button save;//确定
	/**
	 * Source of the mobile parameter in both requests; its length decides whether the code button
	 * is enabled.
	 */
	EditText phone_number;
	
	/**
	 * Created once in initView and started on each code request; while it runs it keeps the code
	 * button grey and unclickable.
	 */
	private TimeCount time;//倒计时
	
	String TAG = "设置登录密码";
	/**
	 * Read by getVerification when the request is built; being protected, a subclass can assign
	 * another value before the button is pressed.
	 */
	protected String smstype = "6";//验证码类型：6 找回密码（注册页沿用本页，为2）
	/**
	 * Read by savePassWord at call time, so a subclass that assigns another endpoint changes where
	 * the form is posted.
	 */
	protected String saveUrl = "http://203.0.113.10/hendujia//api/forgetPWD.shtml";//提交地址（注册页为reg）
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.else_log_setting_register_password);
		amend_pay_password_back = (ImageButton) findViewById(R.id.amend_pay_password_back);
		old_password_ed = (EditText) findViewById(R.id.old_password_ed);
		verification_code_ed = (EditText) findViewById(R.id.verification_code);
		send_verification_code = (Button) findViewById(R.id.send_verification_code);
		new_password = (EditText) findViewById(R.id.new_password);
		phone_number = (EditText) findViewById(R.id.phone_number);
		save = (Button) findViewById(R.id.save);
		
		// 60000 ms in total with 1000 ms ticks, so onTick runs about once a second and the label
		// counts down from about 60 to 1 before onFinish.
		time = new TimeCount(60000, 1000);//构造CountDownTimer对象
		
	}

	@Override
	public void initData() {
		amend_pay_password_back.setOnClickListener(this);
		save.setOnClickListener(this);
		send_verification_code.setOnClickListener(this);
		
		// Must come after setOnClickListener, because setting a click listener makes the view
		// clickable again; the button stays disabled until the watcher or onFinish enables it.
		send_verification_code.setClickable(false);//等关联成功，可以获取时，再进行监听
		send_verification_code.setBackgroundResource(R.drawable.button_solid_side_gray_5);//不可编辑时，设置灰色
		send_verification_code.setTextColor(getResources().getColor(R.color.gray));//不可编辑时，文字设置灰色
		
		//对关联手机号进行监听，如果监听到的是11位电话号码，则可以进行获取
		onEditListener();		
		
		// If the intent has no phone extra, getStringExtra returns null and length() throws, which
		// the catch ignores. The watcher is already installed, so a prefilled 11-digit number
		// enables the code button at once.
		try {
			Intent intent = getIntent();
			String pNumber = intent.getStringExtra("phone");
			if(pNumber.length() == 11){
				phone_number.setText(pNumber); //传过来的电话号码赋值
			}
		} catch (Exception e) {
			// 没有传入电话号码时忽略
		}

	}
	
	
	//监听事件
	private void onEditListener() {
		//手机号监听
		phone_number.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@SuppressLint("NewApi")
			@Override
			public void afterTextChanged(Editable s) {		
				System.out.println("输入的长度为-------------------------------->"+s.length());
				// Exactly 11 characters enables the button; any other length, such as 12 after one
				// more keystroke, disables it again.
				if(s.length() == 11){
					send_verification_code.setClickable(true);
					send_verification_code.setBackground(getResources().getDrawable(R.drawable.blue_button_side_cricle5));//可以编辑时，则背景蓝色
					send_verification_code.setTextColor(getResources().getColor(R.color.white));//可以编辑时，文字设置白色
				}else{
					send_verification_code.setClickable(false);
					send_verification_code.setBackgroundResource(R.drawable.button_solid_side_gray_5);//不可编辑时，设置灰色
					send_verification_code.setTextColor(getResources().getColor(R.color.gray));//不可编辑时，文字设置灰色
				}
			}
		});
		
	}

	/**
	 * Posts key, member, the trimmed phone and smstype to the SMS endpoint, then shows the reply's
	 * msg as a toast. A reply without msg throws JSONException, which is only printed, and network
	 * failures are only logged.
	 */
	private void getVerification(){
		String url = "http://203.0.113.10/hendujia//api/getSMS.shtml";
		System.out.println("url---------------------------------------------->"+url);
		// A new Volley queue is built on every call rather than shared.
		RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String,String>();		
		params.put("key", Md5.getMD5String("0"));		
		params.put("member", "0");
		params.put("mobile", phone_number.getText().toString().trim());
		params.put("smstype", smstype);
		System.out.println("上传的参数是----------------------------->"+params);
		//声明一个json对象的响应监听
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response); 	
				try {
					showToast(response.getString("msg"));
					response.getInt("code");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, "response -> " + response.toString());
			}
		};
		//声明错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
			}
		};
		//创建一个json请求对象
		Request<JSONObject> request = new NormalPostRequest(url, listener,errorListener,params);		
		//将请求对象添加到请求队列
		mQueue.add(request);
	}

	/**
	 * Sends the trimmed first password field, hashed by Md5.getPassString, together with the
	 * trimmed SMS code. The second field is used only for the match check in onClickListener. Only
	 * a code of exactly 200 continues to toNext; any other code just shows msg.
	 */
	private void savePassWord(){
		String url = saveUrl;
		System.out.println("url---------------------------------------------->"+url);
		RequestQueue mQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String,String>();		
		params.put("key", Md5.getMD5String("0"));		
		params.put("member", "0");
		params.put("mobile", phone_number.getText().toString().trim());
		params.put("pwd", Md5.getPassString(old_password_ed.getText().toString().trim()));//密码md5加密
		params.put("code", verification_code_ed.getText().toString().trim());
		//只打印参数名，不输出密码和验证码
		System.out.println("上传的参数为------------------------------>"+params.keySet());
		//声明一个json对象的响应监听
		Response.Listener<JSONObject> listener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response); 	
				try {
					showToast(response.getString("msg")); //提示错误信息
					if(response.getInt("code") == 200){
						toNext(response);
					}
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, "response -> " + response.toString());
			}
		};
		//声明错误监听
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e(TAG, error.getMessage(), error);
			}
		};
		//创建一个json请求对象
		Request<JSONObject> request = new NormalPostRequest(url, listener,errorListener,params);		
		//将请求对象添加到请求队列
		mQueue.add(request);
	}

	//完成后跳转
	protected void toNext(JSONObject response) {
		//将登陆标识储存
		SharedPreferences sp = getSharedPreferences("LOGIN",MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		try {
			// optString does not throw when data is missing, so account is still written.
			editor.putString("userID",response.optString("data"));
			editor.putString("account",phone_number.getText().toString().trim());
			// The hashed password is stored only if RememberPassword was already true in these
			// LOGIN preferences.
			if(sp.getBoolean("RememberPassword", false)){
				editor.putString("user_passWord",Md5.getPassString(old_password_ed.getText().toString().trim()));
			}
		} catch (Exception e) {
		}
		// commit writes synchronously, so the values are saved before HolidayMainActivity starts;
		// finish then removes this screen from the back stack.
		editor.commit();
		Intent intent = new Intent(this,HolidayMainActivity.class);
		startActivity(intent);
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
		case R.id.amend_pay_password_back:
			finish();
			break;
		case R.id.save:
			
			// Only the second field is checked for emptiness; if it is non-empty and equal to the
			// first, the first is non-empty too. Both are trimmed first, so "abc " and "abc" count
			// as equal.
			if(new_password.getText().toString().trim().isEmpty()){
				showToast("请输入密码 !");
				return;
			}
			if(old_password_ed.getText().toString().trim().equals(new_password.getText().toString().trim())){
				savePassWord();
			}else{
				showToast("两次密码不一致,请修改 !");
			}
			break;
		case R.id.send_verification_code:
			// The countdown starts before the request is sent, so the button is greyed out even if
			// the request later fails.
			time.start();
			getVerification();
			break;

		default:
			break;
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		//计时结束时调用
		@SuppressLint("NewApi")
		@Override
		public void onFinish() {
			// Re-enables the button whatever the current phone length is, and relabels it to
			// invite a new request.
			send_verification_code.setText("重新验证");
			send_verification_code.setClickable(true);
			send_verification_code.setBackground(getResources().getDrawable(R.drawable.blue_button_side_cricle5));//可以编辑时，则背景蓝色	
			send_verification_code.setTextColor(getResources().getColor(R.color.white));//可以编辑时，文字设置白色
		}

		//在计时过程中调用
		@Override
		public void onTick(long millisUntilFinished) {
			send_verification_code.setClickable(false);
			// Whole seconds left, rounded down: 45300 ms shows 45秒.
			send_verification_code.setText(millisUntilFinished / 1000 + "秒");
			send_verification_code.setBackgroundResource(R.drawable.button_solid_side_gray_5);//不可编辑时，设置灰色		
			
			send_verification_code.setTextColor(getResources().getColor(R.color.gray));//不可编辑时，文字设置灰色
		}
	}

}

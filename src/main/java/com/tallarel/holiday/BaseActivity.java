/*
 * Serves as the base for the app's activities. onCreate copies the logged-in user ID and the saved
 * city, city code and coordinates from two preference files into static fields, then calls the
 * subclass's initView and initData in that order. Clicks on any view registered with this listener
 * go to onClickListener. connect posts form parameters through Volley, and the resume and pause
 * hooks report the screen's lifecycle to JPush.
 */
package com.tallarel.holiday;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.Map;

import org.json.JSONObject;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * These fields are static, so every activity instance shares them, and each onCreate
	 * overwrites them from the preferences.
	 */
	public static String city;
	public static String cityCode;
	public static String ID;
	public  static String lat, longg;
	JSONObject js;
	SharedPreferences sp;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A missing userID yields "error", the same marker StartActivity uses to send the user to
		// login.
		sp=this.getSharedPreferences("LOGIN", MODE_PRIVATE);
		ID = sp.getString("userID", "error");
		sp=this.getSharedPreferences("test", MODE_PRIVATE);
		city = sp.getString("CITY","");
		cityCode = sp.getString("cityCode","");
		lat = sp.getString("Lat","");
		longg = sp.getString("long","");
		// This runs after the statics are loaded, so subclasses can read them in initView and
		// initData.
		initView(savedInstanceState);
		initData();
	}
	// 初始化数据
	public abstract void initData();
	// 初始化view
	public abstract void initView(Bundle savedInstanceState);
	// 监听
	public abstract void onClickListener(View v);
	@Override
	public void onClick(View v) {
		onClickListener(v);
	}
	public JSONObject connect(String url,Map<String, String> params){
				System.out.println("请求的地址是------------------>"+url);
				// Each call builds its own queue, and the listeners stop it after the single
				// response or error.
				RequestQueue requestQueue=Volley.newRequestQueue(getApplicationContext());
				Request<JSONObject> request = new NormalPostRequest(url,
						new Response.Listener<JSONObject>() {

							@Override
							public void onResponse(JSONObject arg0) {
								requestQueue.stop();
								System.out.println("response -> " + arg0);
								// Responses arrive on a later callback, so connect returns the js
								// field as it stands when the request is queued.
								js=arg0;
							}
						}, new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								requestQueue.stop();

							}

						}, params);
				requestQueue.add(request);
				// The timeout is 5000*100 = 500000 ms per attempt, with one retry and a backoff
				// multiplier of 1.0, so the retry keeps the same timeout.
				request.setRetryPolicy(new DefaultRetryPolicy(5000*100,  
						1,  
						1.0f));		
				return js;
	}
	protected void onResume() {
		JPushInterface.onResume(BaseActivity.this);
		super.onResume();
		}
		 
		protected void onPause() {
		JPushInterface.onPause(BaseActivity.this);
		super.onPause();
		}
		public static String getCityCode() {
			return cityCode;
		}
		public static void setCityCode(String cityCode) {
			BaseActivity.cityCode = cityCode;
		}
		public static String getID() {
			return ID;
		}
		public static void setID(String iD) {
			ID = iD;
		}
		public static String getCity() {
			return city;
		}
		public static void setCity(String city) {
			BaseActivity.city = city;
		}

}

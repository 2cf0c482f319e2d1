/*
 * A form for applying to manage a hotel. initView binds the views, and initData then registers
 * this activity as the click listener on them, so initView must run first. onClickListener sends
 * taps to submit, to finish, or to the map picker. submit posts the trimmed fields, the member id
 * and its MD5 digest through Volley while a progress dialog shows. A code of 200 shows the server
 * message and closes the screen. The map picker's "location" result comes back through
 * onActivityResult and is written into the address field.
 */
package com.tallarel.holiday.addhouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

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
import com.tallarel.holiday.map.MapLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ApplyManage extends BaseActivity{
	ImageButton apply_manage_back;
	ImageButton get_hotel_address;
	EditText hotel_name_ed;
	EditText hotel_address_ed;
	EditText linkman; 
	EditText linkman_phone;
	EditText email;
	Button submit;
	private String address;
	/**
	 * Passed to HelperUtils.showProgressDialog and replaced by what it returns. Both Volley
	 * callbacks dismiss it.
	 */
	private ProgressDialog dialog;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.apply_manage);
		apply_manage_back=(ImageButton) findViewById(R.id.apply_manage_back);
		hotel_name_ed=(EditText) findViewById(R.id.hotel_name_ed);
		hotel_address_ed=(EditText) findViewById(R.id.hotel_address_ed);
		get_hotel_address=(ImageButton) findViewById(R.id.get_hotel_address);
		linkman=(EditText) findViewById(R.id.linkman);
		linkman_phone =(EditText) findViewById(R.id.linkman_phone);
		email=(EditText) findViewById(R.id.email);
		submit=(Button) findViewById(R.id.submit);
	}

	@Override
	public void initData() {
		apply_manage_back.setOnClickListener(this);
		get_hotel_address.setOnClickListener(this);
		submit.setOnClickListener(this);
	}
	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		//管家申请接口
		String url = "http://203.0.113.10/app//api/managApp.shtml";
		System.out.println(url);
		// A new queue is built on every submit, so each tap sends through its own queue.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 digest of the same id that member sends in plain form.
		params.put("key", Md5.getMD5String(getID()));//key
		// Appending "" turns the id into a string, whatever type getID returns.
		params.put("member",getID()+"");//member id
		params.put("name",hotel_name_ed.getText().toString().trim());//酒店名
		params.put("addr",hotel_address_ed.getText().toString().trim());//地址
		params.put("lxname",linkman.getText().toString().trim());//联系人姓名
		params.put("lxphone",linkman_phone.getText().toString().trim());//电话
		params.put("lxemali",email.getText().toString().trim());//邮箱
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> "+ response);
				try {
					// Dismissed before the code check, so the dialog closes on every parsed
					// response.
					dialog.dismiss();
					// Any other code leaves the form open with no message. A response without
					// "code" throws JSONException, which the catch below handles.
					if (200 == response.getInt("code")) {//服务器返回状态码
							showToast(response.getString("msg"));
							ApplyManage.this.finish();
					} 
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request only closes the dialog, so the typed input stays for another
				// try.
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}	
	public void showToast(String toastMsg) {
        Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
    }
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.submit:
			submit();
			break;
		case R.id.apply_manage_back:
			ApplyManage.this.finish();
			break;
		case R.id.get_hotel_address:
			Intent intent = new Intent();
			intent.putExtra("type", 7);//进入地图添加
			intent.setClass(getApplicationContext(), MapLocation.class);
			// onActivityResult fills the address only when the result code is 951, so MapLocation
			// must finish with that code.
			startActivityForResult(intent, 951);
			break;	
		default:
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Other results, such as leaving the map without choosing, skip reading data and keep the
		// current address text.
		if (resultCode == 951) {
			address = data.getStringExtra("location");
			hotel_address_ed.setText(address);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}

/*
 * Form for applying for a steward service. The radio group sets type to 1, 2 or 6, and the address
 * button opens MapLocation for a picked location that is written into address_ed. Submit posts the
 * contact name, address, phone, remark and type with the member id and its MD5 key. A code-200
 * reply shows the server message and closes the screen; any other code shows the message and keeps
 * the form open.
 */
package com.tallarel.holiday.addhouse;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.image.operation.MyRadioGroup;
import com.tallarel.holiday.map.MapLocation;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Steward extends BaseActivity {

	ImageButton stewart_back;
	// 地名地址
	TextView address_ed;
	ImageButton address_image;
	Button submit;
	EditText linkman;
	EditText linkman_phone;
	EditText remark;
	MyRadioGroup house_type_group;

	private ProgressDialog dialog;
	/**
	 * Stays 0 until a radio button is checked, so submitting without a choice sends "0".
	 */
	private int type;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.steward);
		stewart_back = (ImageButton) findViewById(R.id.stewart_back);
		address_image = (ImageButton) findViewById(R.id.address_image);
		submit = (Button) findViewById(R.id.submit);
		linkman = (EditText) findViewById(R.id.linkman);
		linkman_phone = (EditText) findViewById(R.id.linkman_phone);
		remark = (EditText) findViewById(R.id.remark);
		address_ed = (TextView) findViewById(R.id.address_ed);
		house_type_group = (MyRadioGroup) findViewById(R.id.house_type_group);
	}

	@Override
	public void initData() {
		stewart_back.setOnClickListener(this);
		address_image.setOnClickListener(this);
		submit.setOnClickListener(this);
		address_ed.setOnClickListener(this);
		adioGroupListener();
	}

	private void adioGroupListener() {
		house_type_group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				// Any other checked id leaves type at its previous value.
				switch (checkedId) {
				case R.id.steward_type_1:
					type = 1;
					break;
				case R.id.steward_type_2:
					type = 2;
					break;
				case R.id.steward_type_6:
					type = 6;
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * 提交管家申请
	 */
	private void submit() {
		// The helper's result is kept in dialog so the callbacks dismiss the dialog that was
		// shown.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		/**
		 * 地址
		 */
		String url = "http://203.0.113.10/service//api/managApp.shtml";
		System.out.println(url);
		/**
		 * 使用volley上传数据
		 */
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		// Fields are trimmed and sent as they are; nothing here checks for empty input.
		params.put("name", linkman.getText().toString().trim());
		params.put("addr", address_ed.getText().toString().trim());
		params.put("lxphone", linkman_phone.getText().toString().trim());
		params.put("remark", remark.getText().toString().trim());
		params.put("type", type + "");
		params.put("member", getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				try {
					dialog.dismiss();
					// Both branches show the server's "msg"; only success also closes the form.
					if (200 == response.getInt("code")) {
						showToast(response.getString("msg"));
						finish();
					} else {
						showToast(response.getString("msg"));
					}

				} catch (JSONException e) {
					// A reply without "code" or "msg" lands here and only closes the dialog.
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures close the dialog without telling the user.
				dialog.dismiss();
			}
		}, params); // 请求的参数
		requestQueue.add(request);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		// Only back, submit and address_image have cases; other clicks do nothing.
		switch (v.getId()) {
		case R.id.stewart_back:
			finish();
			break;
		/**
		 * 提交
		 */
		case R.id.submit:
			submit();
			break;
		/**
		 * 地址
		 */
		case R.id.address_image:
			Intent intent = new Intent();
			// 传入数值表示来自此页面
			intent.putExtra("type", 5);
			intent.setClass(getApplicationContext(), MapLocation.class);
			// 950 is the request code; the reply is matched in onActivityResult.
			startActivityForResult(intent, 950);
			break;
		}
	}

	/**
	 * 接受返回的标签值
	 */
	private String location;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The reply is recognized by a result code of 950, not by requestCode, so MapLocation must
		// return 950; its "location" extra then replaces the address text.
		if (resultCode == 950) {
			location = data.getStringExtra("location");
			address_ed.setText(location);
		}
		// The parent handler still runs for every result, matched or not.
		super.onActivityResult(requestCode, resultCode, data);
	}

}

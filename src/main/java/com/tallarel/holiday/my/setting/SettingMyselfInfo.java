/*
 * Edits the signed-in member's profile. Opening the screen posts the member id to the server, and
 * a code 200 reply fills the name, signature, birthday, address and sex into the form. Save posts
 * the trimmed form values back. The reply's message is toasted either way, and on code 200 the
 * screen opens MyselfInfo with FLAG_ACTIVITY_CLEAR_TOP and finishes itself. Both requests share
 * the one progress dialog field, which each reply or Volley error dismisses. The views found in
 * initView must exist before initData registers clicks and starts the load.
 */
package com.tallarel.holiday.my.setting;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioGroup;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置-编辑个人资料
 */
public class SettingMyselfInfo extends BaseActivity {

	ImageButton setting_info_back;
	EditText name_ed, sign_ed, birthday_ed, location_ed;
	RadioGroup sex_group;
	Button save;
	/**
	 * One progress dialog is shared by the load and the save; HelperUtils.showProgressDialog is
	 * handed the current one each time.
	 */
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.setting_myself_info);
		setting_info_back = (ImageButton) findViewById(R.id.setting_info_back);
		name_ed = (EditText) findViewById(R.id.name_ed);
		sign_ed = (EditText) findViewById(R.id.sign_ed);
		sex_group = (RadioGroup) findViewById(R.id.sex_group);
		birthday_ed = (EditText) findViewById(R.id.birthday_ed);
		location_ed = (EditText) findViewById(R.id.location_ed);
		save = (Button) findViewById(R.id.save);
	}

	@Override
	public void initData() {
		setting_info_back.setOnClickListener(this);
		save.setOnClickListener(this);
		// The load starts as soon as the listeners are set, so the form is filled only when the
		// reply arrives, not during initData.
		Getdata();
	}

	/**
	 * 取现有资料填入
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia///api/myPersonalInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// Each request carries the member id and its MD5 digest as key; submit, PayHouseTime and
		// PayUtils build the same pair.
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
							// Only code 200 fills the form; any other code toasts the server's msg
							// and leaves the fields as they were. A reply missing code, msg or
							// data throws JSONException, which is only printed.
							if (200 == response.getInt("code")) {
								parseJson(response.getJSONObject("data"));
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	private void parseJson(JSONObject data) {
		name_ed.setText(data.optString("name"));
		sign_ed.setText(data.optString("summary"));
		birthday_ed.setText(data.optString("birthday"));
		location_ed.setText(data.optString("addr"));
		// optInt gives 0 when usesex is missing or not a number, so such a reply checks female. 1
		// checks male, and every other value, such as 2 or 7, checks secret.
		switch (data.optInt("usesex")) {
		case 0:
			sex_group.check(R.id.sex_female);
			break;
		case 1:
			sex_group.check(R.id.sex_male);
			break;
		default:
			sex_group.check(R.id.sex_secret);
			break;
		}
	}

	/**
	 * 保存个人资料
	 */
	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "提交数据中...");
		String url = "http://203.0.113.10/hendujia//api/setPersonalInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("name", name_ed.getText().toString().trim());
		params.put("summary", sign_ed.getText().toString().trim());
		// This is the inverse of parseJson: female sends 0, male sends 1, and secret or no checked
		// button (id -1) sends 2. So a loaded value of 7 is saved back as 2.
		params.put("usesex", sex_group.getCheckedRadioButtonId() == R.id.sex_female ? "0"
				: sex_group.getCheckedRadioButtonId() == R.id.sex_male ? "1" : "2");
		params.put("birthday", birthday_ed.getText().toString().trim());
		params.put("addr", location_ed.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Unlike the load, the msg is toasted before the code check, so
							// success and failure both show it.
							showToast(response.getString("msg"));
							if (200 == response.getInt("code")) {
								// 回到个人信息页并重新加载
								Intent intent = new Intent(SettingMyselfInfo.this, MyselfInfo.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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
		// Back closes without saving; save sends whatever the form holds, with no check for empty
		// fields.
		switch (v.getId()) {
		case R.id.setting_info_back:
			finish();
			break;
		case R.id.save:
			submit();
			break;
		default:
			break;
		}
	}
}

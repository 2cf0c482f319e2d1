/*
 * Second step of creating a circle. initData reads circletype from the Intent, and the create
 * button posts it with the trimmed name and description for the logged-in member. On code 200 the
 * server msg is shown and toNext closes this screen and returns to HolidayMainActivity; any other
 * code only shows msg. The ProgressDialog field is created before the request and dismissed on
 * every outcome.
 */
package com.tallarel.holiday.circle_of_friends;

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
import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建圈子第二步: 圈子名称与简介
 */
public class CreatExchangeZoneSetting extends BaseActivity {
	ImageButton creat_zone_setting_back; // 返回按钮
	EditText circle_name_ed; // 圈子名称
	EditText circle_desc_ed; // 圈子简介
	Button creat_zone_submit; // 创建
	private ProgressDialog dialog;
	private String circletype; // 上一步选的户型

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.creat_exchange_zone_setting);
		creat_zone_setting_back = (ImageButton) findViewById(R.id.creat_zone_setting_back);
		circle_name_ed = (EditText) findViewById(R.id.circle_name_ed);
		circle_desc_ed = (EditText) findViewById(R.id.circle_desc_ed);
		creat_zone_submit = (Button) findViewById(R.id.creat_zone_submit);
	}

	@Override
	public void initData() {
		circletype = getIntent().getStringExtra("circletype");
		creat_zone_setting_back.setOnClickListener(this);
		creat_zone_submit.setOnClickListener(this);
	}

	// 创建圈子
	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/createCircle.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 hex of the member id; Md5 treats a null id as empty.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("circletype", circletype);
		// Values are trimmed and sent as typed; blank input is judged by the server through code
		// and msg.
		params.put("circlename", circle_name_ed.getText().toString().trim());
		params.put("circledesc", circle_desc_ed.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());
				try {
					// Dismissed first, so a JSONException from getInt or getString still leaves
					// the dialog closed; the second dismiss in the catch has no effect on a closed
					// dialog.
					dialog.dismiss();
					if (200 == response.getInt("code")) {
						showToast(response.getString("msg"));
						toNext();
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
				// Failures only log and close the dialog; the user sees no message.
				System.out.println("error____------------------------------------>" + error);
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}

	// 回到圈子列表
	protected void toNext() {
		finish();
		Intent intent = new Intent(this, HolidayMainActivity.class);
		// CLEAR_TOP finishes every activity above an existing HolidayMainActivity in the task; in
		// standard launch mode that instance is also recreated.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.creat_zone_setting_back: // 返回
			finish();
			break;
		case R.id.creat_zone_submit: // 创建
			submit();
			break;
		default:
			break;
		}
	}
}

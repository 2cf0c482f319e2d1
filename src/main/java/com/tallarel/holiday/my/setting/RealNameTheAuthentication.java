/*
 * Shows and submits the member's real-name verification. On start Getdata fetches the saved real
 * name, id card number and ustatus, fills the two fields and shows the status label. Submit posts
 * the edited fields and closes the screen on code 200. A verified status hides the submit button,
 * so only unverified, pending or failed members can resubmit from here.
 */
package com.tallarel.holiday.my.setting;

import android.app.ProgressDialog;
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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置-实名认证
 */
public class RealNameTheAuthentication extends BaseActivity {

	ImageButton real_name_back;
	TextView auth_status;
	EditText real_name_ed, id_card_ed;
	Button submit;
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.real_name_authentication);
		real_name_back = (ImageButton) findViewById(R.id.real_name_back);
		auth_status = (TextView) findViewById(R.id.auth_status);
		real_name_ed = (EditText) findViewById(R.id.real_name_ed);
		id_card_ed = (EditText) findViewById(R.id.id_card_ed);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void initData() {
		real_name_back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// The status is fetched right away, so the fields show the saved values before the user
		// edits them.
		Getdata();
	}

	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/myAuthInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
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
							// The data object is unwrapped here; a reply without it throws into
							// the catch and the fields stay blank.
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

	/**
	 * Copies realname and idcard into the edit fields and maps ustatus to a label.
	 */
	private void parseJson(JSONObject data) {
		real_name_ed.setText(data.optString("realname"));
		id_card_ed.setText(data.optString("idcard"));
		// optInt gives 0 when ustatus is missing, which shows 未认证. Values outside 0 to 3 leave the
		// label as the layout set it.
		switch (data.optInt("ustatus")) {
		case 0:
			auth_status.setText("未认证");
			break;
		case 1:
			auth_status.setText("待审核");
			break;
		case 2:
			auth_status.setText("已通过");
			// Only status 2 hides submit; status 3 keeps it so a failed member can send corrected
			// details.
			submit.setVisibility(View.GONE);
			break;
		case 3:
			auth_status.setText("认证失败");
			break;
		default:
			break;
		}
	}

	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "提交数据中...");
		String url = "http://203.0.113.10/hendujia//api/setAuthInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		// Both fields are trimmed and sent as typed, including values filled in by parseJson and
		// left unchanged.
		params.put("realname", real_name_ed.getText().toString().trim());
		params.put("idcard", id_card_ed.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// msg is toasted for every reply. Code 200 closes the screen, and any
							// other code leaves the fields for correction.
							showToast(response.getString("msg"));
							if (200 == response.getInt("code")) {
								finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Errors only close the dialog; the fields keep their text.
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
		// Back closes the screen; submit posts the current field values on each press.
		switch (v.getId()) {
		case R.id.real_name_back:
			finish();
			break;
		case R.id.submit:
			submit();
			break;
		default:
			break;
		}
	}
}

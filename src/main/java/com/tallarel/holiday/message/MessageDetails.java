/*
 * Shows one notice and, for notices that need a decision, lets the user agree to it or reject it.
 * The notice id and title come from the launching Intent. getMessage posts the id with the member
 * id and its MD5 key, parseJson copies the returned fields into this activity's state, and
 * initDATAA then fills the views. The open and opestatus values decide which controls appear. A
 * click on ok or reject sends status 1 or 2 through repulseAndAgree, and the screen closes once
 * the server answers 200.
 */
package com.tallarel.holiday.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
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
import com.tallarel.holiday.order.myorder.OrderMyOrder;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageDetails extends BaseActivity {
	ImageButton message_details_back;
	TextView message_details_title, conent_text, time;
	LinearLayout button_layout;
	Button ok, reject, examine, status;
	private ProgressDialog dialog;
	/**
	 * noticeid starts as the Intent extra and is replaced by the server's value in parseJson;
	 * repulseAndAgree sends whichever value is current.
	 */
	private String noticeid, noticetitle,noticecontent,noticedate,moderid;
	/**
	 * open and opestatus choose the controls shown by initDATAA; optInt leaves them at 0 when the
	 * server omits them.
	 */
	private int open,opestatus,type;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.message_details);
		message_details_back = (ImageButton) findViewById(R.id.message_details_back);
		message_details_title = (TextView) findViewById(R.id.message_details_title);
		conent_text = (TextView) findViewById(R.id.conent_text);
		time = (TextView) findViewById(R.id.time);
		button_layout = (LinearLayout) findViewById(R.id.button_layout);
		ok = (Button) findViewById(R.id.ok);
		reject = (Button) findViewById(R.id.reject);
		examine = (Button) findViewById(R.id.examine);
		status = (Button) findViewById(R.id.status);

	}

	@Override
	public void initData() {
		message_details_back.setOnClickListener(this);
		ok.setOnClickListener(this);
		reject.setOnClickListener(this);
		Intent intent = getIntent();
		noticeid = intent.getStringExtra("noticeid");
		noticetitle = intent.getStringExtra("noticetitle");
		examine.setOnClickListener(this);

		getMessage();

	}

	/**
	 * Fills the title, content and date, then picks controls. With open 1, opestatus 0 shows the
	 * agree/reject buttons, and opestatus 1 or 2 shows a status label reading agreed or rejected.
	 * With open 2, the examine button is shown. Any other value, such as open 0, adds nothing, and
	 * nothing is ever hidden here.
	 */
	private void initDATAA() {
		message_details_title.setText(noticetitle);
		conent_text.setText(noticecontent);
		time.setText(noticedate);
		if (open == 1) {
			if (opestatus == 0) {
				button_layout.setVisibility(View.VISIBLE);
			} else if (opestatus == 1) {
				status.setVisibility(View.VISIBLE);
				status.setText("已同意");
			} else if (opestatus == 2) {
				status.setVisibility(View.VISIBLE);
				status.setText("已拒绝");
			}

		} else if (open == 2) {
			examine.setVisibility(View.VISIBLE);
		}

	}

	// 获取通知消息内容
	private void getMessage() {
		// Same request pattern as the other calls: the request has its own queue, stopped in the
		// callback, and the dialog is dismissed on every outcome.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getNoticeInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("noticeid", noticeid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();

						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							// Only code 200 leads on to parsing; otherwise the server's msg is
							// shown and the views are never filled.
							if (200 == response.getInt("code")) {
								parseJson(response);

							} else {

								showToast(response.getString("msg"));
							}

						} catch (JSONException e) {
							// JSON解析错误
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						// 请求失败
						System.out
								.println("error____------------------------------------>"
										+ error);
						dialog.dismiss();
					}
				}, params);

		// Add the request to the RequestQueue.
		requestQueue.add(request);
	}

	/**
	 * Copies the fields of the data object into the activity; missing keys give 0 or an empty
	 * string, so a missing open, for example, shows no controls.
	 */
	protected void parseJson(JSONObject response) {

		JSONObject data;
		try {
			JSONObject job = new JSONObject(response.toString());
			data = job.getJSONObject("data");
			open = data.optInt("open");
			noticecontent = data.optString("noticecontent");
			opestatus = data.optInt("opestatus");
			moderid = data.optString("moderid");
			noticeid = data.optString("noticeid");
			type = data.optInt("type");
			noticedate = data.optString("noticedate");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Runs even after a JSONException, so the views show whatever fields were assigned before
		// the error.
		initDATAA();
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * status is 1 to agree and 2 to reject, as passed from onClickListener; on 200 the activity
	 * finishes, otherwise msg is shown and the screen stays open.
	 */
	private void repulseAndAgree(int status) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/handNoticeStatus.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("noticeid", noticeid);
		params.put("status", status + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();

						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								finish();

							} else {

								showToast(response.getString("msg"));
							}

						} catch (JSONException e) {
							// JSON解析错误
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						// 请求失败
						System.out
								.println("error____------------------------------------>"
										+ error);
						dialog.dismiss();
					}
				}, params);

		// Add the request to the RequestQueue.
		requestQueue.add(request);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.message_details_back:
			finish();
			break;
		case R.id.ok:
			// The buttons are restyled at once, without waiting for the server's answer: the
			// pressed one becomes solid and the other becomes hollow.
			repulseAndAgree(1);
			ok.setBackground(getResources().getDrawable(
					R.drawable.button_solid_side_cricle));
			ok.setTextColor(getResources().getColor(R.color.white));
			reject.setBackground(getResources().getDrawable(
					R.drawable.button_hollow_cricle_gray));
			reject.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.reject:
			// Mirror of the ok case, with reject made solid and ok made hollow.
			repulseAndAgree(2);
			reject.setBackground(getResources().getDrawable(
					R.drawable.button_solid_side_cricle));
			reject.setTextColor(getResources().getColor(R.color.white));
			ok.setBackground(getResources().getDrawable(
					R.drawable.button_hollow_cricle_gray));
			ok.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.examine:
			// Opens OrderMyOrder without passing any extras.
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), OrderMyOrder.class);
			startActivity(intent);

			break;

		}
	}

}

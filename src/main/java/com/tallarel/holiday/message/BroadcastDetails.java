/*
 * Shows one broadcast's title and HTML body fetched from the server. initView inflates the layout
 * and binds the back button, title and web view. initData then reads the broid extra, attaches the
 * click listener and starts getBroadcastDetails, so the views must be bound before initData runs.
 * A reply with code 200 fills brotitle and broscontent, and only then is initWebView called to
 * render them; the back button closes the activity.
 */
package com.tallarel.holiday.message;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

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

public class BroadcastDetails extends BaseActivity {
	WebView web_view;
	private String broid;
	private ProgressDialog dialog;
	private String brotitle;
	private String broscontent;
	TextView broadcast_title;
	ImageButton broadcast_back;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.message_broadcast_details);
		broadcast_back = (ImageButton) findViewById(R.id.broadcast_back);
		web_view = (WebView) findViewById(R.id.web_view);
		broadcast_title = (TextView) findViewById(R.id.broadcast_title);
	}

	@Override
	public void initData() {
		broadcast_back.setOnClickListener(this);
		// broid is null when the intent carries no such extra, and it is then put into the
		// parameter map unchanged.
		broid = getIntent().getStringExtra("broid");
		getBroadcastDetails(broid);
	}

	/**
	 * Must only run after a successful response has set brotitle and broscontent; optString leaves
	 * them as empty strings, not null, when the keys are missing.
	 */
	@SuppressLint("SetJavaScriptEnabled") private void initWebView() {
		broadcast_title.setText(new StringBuilder().append(brotitle)
				.toString());
		// The body string is handed to the web view as UTF-8 HTML; the wide viewport and
		// JavaScript settings are applied only after this call.
		web_view.loadDataWithBaseURL(null, broscontent, "text/html", "utf-8",
				null);
		System.out.println("网页内容----------------------------->" + web_view);
		web_view.setVisibility(View.VISIBLE);
		web_view.getSettings().setUseWideViewPort(true);
		web_view.getSettings().setJavaScriptEnabled(true);
		web_view.setWebChromeClient(new WebChromeClient());
		web_view.setWebChromeClient(new WebChromeClient());
	}

	private void getBroadcastDetails(String broid) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getBroInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// The key parameter is the MD5 of the member id, sent alongside the id itself.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("broid", broid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
						try {
							// The dialog is dismissed before the code is checked, so it closes for
							// any reply; a code other than 200 leaves the page blank with no
							// message.
							dialog.dismiss();
							if (200 == response.getInt("code")) {
								brotitle = response.getJSONObject("data").optString("brotitle");
								broscontent = response.getJSONObject("data").optString("broscontent");
								initWebView();
							}
						} catch (JSONException e) {
							// A missing code or data field throws here, and only the dialog is
							// closed.
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error____------------------------------------>" + error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.broadcast_back:
			finish();
			break;
		default:
			break;
		}
	}
}

/*
 * Sends feedback text, or a complaint about another user, to the feedback endpoint. The mode comes
 * from the type extra: 1 means feedback and is the default, and 2 means a complaint and also
 * retitles the screen. The userid extra names the user complained about. Submit posts type, userid
 * and the trimmed content, toasts the server msg, and closes the screen on code 200.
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
 * 设置-意见反馈 (从用户主页进来时是投诉该用户)
 */
public class FeedBack extends BaseActivity {

	ImageButton feed_back_back;
	TextView feed_back_title;
	EditText feed_back_content;
	Button submit;
	private ProgressDialog dialog;
	private int type; // 1 意见反馈 2 投诉
	private String userid; // 被投诉的用户

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.feed_back);
		feed_back_back = (ImageButton) findViewById(R.id.feed_back_back);
		feed_back_title = (TextView) findViewById(R.id.feed_back_title);
		feed_back_content = (EditText) findViewById(R.id.feed_back_content);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void initData() {
		feed_back_back.setOnClickListener(this);
		submit.setOnClickListener(this);
		// An absent type extra gives 1, so plain feedback is the default.
		type = getIntent().getIntExtra("type", 1);
		// Forwarded as-is in every request, whichever type is set.
		userid = getIntent().getStringExtra("userid");
		// Any value other than 2 keeps the layout's own title.
		if (type == 2) {
			feed_back_title.setText("投诉");
		}
	}

	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "提交数据中...");
		String url = "http://203.0.113.10/hendujia//api/feedback.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		// The int is sent as text, so type 2 goes out as the string 2.
		params.put("type", type + "");
		params.put("userid", userid);
		params.put("content", feed_back_content.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// msg is toasted for every reply. Only code 200 closes the screen, so
							// a rejected entry stays editable for another try.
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
						// Network errors close the dialog and leave the typed text in place.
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
		// Back closes without sending; submit sends a new request on each press.
		switch (v.getId()) {
		case R.id.feed_back_back:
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

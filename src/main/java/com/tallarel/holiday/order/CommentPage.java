/*
 * Rates an order identified by the orderNO and orderType intent extras and posts the rating on
 * submit. initData reads the extras. Each submit click builds a request from the current star
 * count, anonymity button and text. A code-200 reply closes the screen; any other code shows the
 * server's msg.
 */
package com.tallarel.holiday.order;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RatingBar;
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

public class CommentPage extends BaseActivity {

	ImageButton comment_order_back;
	EditText comment_ed;
	RatingBar comment_star;
	RadioButton anonymity;
	private int orderType;
	private String orderNO;
	/**
	 * Each submit replaces these defaults with values read from the widgets before they are sent.
	 */
	private int commType = 1;
	private int commStar = 5;
	Button submit;
	private ProgressDialog dialog;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.order_details_comment);
		comment_order_back = (ImageButton) findViewById(R.id.comment_order_back);
		comment_ed = (EditText) findViewById(R.id.comment_ed);
		comment_star = (RatingBar) findViewById(R.id.comment_star);
		anonymity = (RadioButton) findViewById(R.id.anonymity);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void initData() {
		submit.setOnClickListener(this);
		comment_order_back.setOnClickListener(this);
		Intent intent = getIntent();
		orderNO = intent.getStringExtra("orderNO");
		// Falls back to 0 when the extra is absent.
		orderType = intent.getIntExtra("orderType", 0);
		
	}
	
	/**
	 * Runs once per submit click and reads the widgets as they are at that moment.
	 */
	private void Getdata() {
		dialog=HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/orderEvalua.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// The key parameter is the MD5 hash of the member id, sent alongside the plain id.
		params.put("key",Md5.getMD5String(getID()));
		params.put("member",""+getID()+"");
		params.put("orderNO", orderNO);
		params.put("orderType", orderType+"");
		// the stars and the anonymity chosen (commType 2: anonymous)
		commStar = (int) comment_star.getRating();
		commType = anonymity.isChecked() ? 2 : 1;
		params.put("commType", commType+"");
		params.put("commStar", commStar+"");
		// Surrounding whitespace is removed; text left empty is still sent, as an empty value.
		params.put("content", comment_ed.getText().toString().trim());
		System.out.println("上传的参数是---------->"+ params.toString());
		Request<JSONObject> request = new NormalPostRequest(
				url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						
						try {
							if (200 == response.getInt("code")) {
								// Success closes the page, returning to the screen that opened it.
								finish();
							} else {
								// On a refused comment the page stays open with its inputs intact,
								// so the user can change them and submit again.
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
		// Submit sends the rating; back closes the page without sending anything.
		switch (v.getId()) {
		case R.id.submit:
			Getdata();
			break;
		case R.id.comment_order_back:
			finish();
			break;
		}
	}
	
}

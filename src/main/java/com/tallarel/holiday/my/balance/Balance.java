/*
 * Shows the member's account balance and links to the detail, top-up and withdrawal screens.
 * initData attaches the click handlers and loads the balance. onRestart loads it again, so coming
 * back from any of the linked screens shows a fresh figure. Each load posts the member id and its
 * derived key, and a 200 code passes the response to parseJson, which writes data.price into the
 * balance label.
 */
package com.tallarel.holiday.my.balance;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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

/***
 * 余额界面
 */
public class Balance extends BaseActivity{
	
	ImageButton balance_back;//返回
	TextView detail;//明细
	TextView balance_number;//余额数字
	/**
	 * Last price string read by parseJson; it is only used for the label and a log line.
	 */
	private String price;//余额
	Button top_up;//充值
	Button drawings;//提现
	/**
	 * Recreated by every Getdata call and closed by whichever listener answers first.
	 */
	private ProgressDialog dialog;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.balance);
		balance_back=(ImageButton) findViewById(R.id.balance_back);
		detail=(TextView) findViewById(R.id.detail);
		balance_number=(TextView) findViewById(R.id.balance_number);
		top_up=(Button) findViewById(R.id.top_up);
		drawings=(Button) findViewById(R.id.drawings);
	}

	@Override
	public void initData() {
		balance_back.setOnClickListener(this);
		top_up.setOnClickListener(this);
		drawings.setOnClickListener(this);
		detail.setOnClickListener(this);
		Getdata();
	}

	 @Override
	    protected void onRestart() {  
		 // onRestart fires when this stopped activity comes back to the front, for example after
		 // returning from Top_Up or Drawings, so the balance is reloaded before it is shown again.
		 Getdata();
	        super.onRestart();  
	    }  
	
	/**
	 * 获取服务器数据
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

		String url = "http://203.0.113.10/server///api/myPersonal.shtml";
		System.out.println(url);

		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();
		// key is derived from the member id through Md5.getMD5String, while member carries the
		// plain id.
		params.put("key", Md5.getMD5String(this.getID()));
		params.put("member", this.getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				dialog.dismiss();

				// 客户端接受结果

				System.out.println("response -> " + response);

				try {
					// Only a 200 code touches the label; any other code toasts the server message
					// and leaves the previously shown balance in place.
					if (200 == response.getInt("code")) {
					  parseJson(response);
					} else {
						showToast(response.getString("msg"));
					}

				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		};
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {

				dialog.dismiss();

			}
		};

		Request<JSONObject> request = new NormalPostRequest(url,
				responseListener, errorListener, params);
		requestQueue.add(request);
	}
	
	private void parseJson(JSONObject response) {
		try {
			// The response is rebuilt from its string form before data is read; getJSONObject
			// throws when data is missing, and the catch then leaves the label unchanged.
			JSONObject personObj = new JSONObject(response.toString());
			JSONObject dataObj = personObj.getJSONObject("data");
			// optString gives an empty string when price is absent, which takes the else branch
			// and shows "¥  0.00"; a value such as 12.50 is shown as "¥  12.50".
			price = dataObj.optString("price");
			if(price!="" && !price.isEmpty()){
			balance_number.setText("¥  "+price);
			}else{
				balance_number.setText("¥  "+"0.00");
			}
		} catch (JSONException e) {
			System.out.println("解析出错了--------------->"+e);
			e.printStackTrace();
		}
		System.out.println("price--------------------------->"+price);
	}
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.balance_back://返回
			finish();
			break;
		case R.id.detail://明细
			// Each button opens its screen on top of this one, and onRestart refreshes the balance
			// when the user returns.
			Intent intent=new Intent(this,Detail.class);
			startActivity(intent);
			break;
		case R.id.top_up:/// 充值
			Intent intent_top_up=new Intent(this,Top_Up.class);
			startActivity(intent_top_up);
			break;
		case R.id.drawings://提现
			Intent intent_drawings=new Intent(this,Drawings.class);
			startActivity(intent_drawings);
			break;
		default:
			break;
		}
		
	}
}

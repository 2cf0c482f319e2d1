/*
 * Creates a top-up order for the amount typed in and hands the server's reply to online payment.
 * Pressing pay calls topUp, which posts the member ID, its MD5 key and the trimmed amount. A 200
 * reply passes data's ailPaySign and notifyUrl to PayUtils.payOnline. Any other code shows the
 * server's msg. The progress dialog is dismissed on both reply and network error.
 */
package com.tallarel.holiday.my.balance;

import android.app.ProgressDialog;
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
import com.tallarel.holiday.pay.PayUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值: 输入金额, 生成充值单后在线支付
 */
public class Top_Up extends BaseActivity {
	ImageButton top_up_back;
	EditText top_up_ed;
	Button top_up_pay;
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.top_up_page);
		top_up_back = (ImageButton) findViewById(R.id.top_up_back);
		top_up_ed = (EditText) findViewById(R.id.top_up_ed);
		top_up_pay = (Button) findViewById(R.id.top_up_pay);
	}

	@Override
	public void initData() {
		top_up_back.setOnClickListener(this);
		top_up_pay.setOnClickListener(this);
	}

	/**
	 * 充值接口
	 */
	private void topUp() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/accountRec.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 digest of getID(), and member is the same ID as text.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		// The amount goes out as the trimmed text exactly as typed and is not parsed or checked
		// here.
		params.put("price", top_up_ed.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						// The dialog is dismissed before the reply is parsed, so a malformed reply
						// still closes it, and its JSONException is only logged.
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								toNext(response);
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
						// On a network error the dialog closes with no message, and the user can
						// press pay again.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	/**
	 * Throws JSONException when data is missing or is not an object, and the caller catches and
	 * logs it. Missing fields inside data reach payOnline as optString's default value.
	 */
	private void toNext(JSONObject response) throws JSONException {
		JSONObject data = response.getJSONObject("data");
		PayUtils.payOnline(this, data.optString("ailPaySign"), data.optString("notifyUrl"));
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.top_up_back:
			finish();
			break;
		case R.id.top_up_pay:
			topUp();
			break;
		default:
			break;
		}
	}
}

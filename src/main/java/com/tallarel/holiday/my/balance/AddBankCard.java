/*
 * Binds a bank card to the member's account. The user enters a name and card number and taps
 * confirm, then enters a payment password in a PayPassWord dialog. When that dialog closes, the
 * form and the password are posted to the server. A 200 code shows the server message and closes
 * the screen, while any other code only shows the message. The views are looked up in initView,
 * and initData then attaches this activity as their click handler, so initView must run first.
 */
package com.tallarel.holiday.my.balance;

import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import com.tallarel.holiday.pay.PayPassWord;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCard extends BaseActivity{
	
	ImageButton add_bank_cad_back;//返回
	EditText name_for_bank_card;//姓名
	EditText bank_card_nubmer;//银行卡号
	Button affirm;//确定
	/**
	 * Shared by Getdata and its two listeners; replaced on every request and dismissed on success,
	 * server error, parse failure or network failure.
	 */
	private ProgressDialog dialog;
	/***
	 * 绑定银行卡
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.binding_bank_card);
		add_bank_cad_back=(ImageButton) findViewById(R.id.add_bank_cad_back);
		name_for_bank_card=(EditText) findViewById(R.id.name_for_bank_card);
		bank_card_nubmer=(EditText) findViewById(R.id.bank_card_nubmer);
		affirm=(Button) findViewById(R.id.affirm);
	}
	@Override
	public void initData() {
		add_bank_cad_back.setOnClickListener(this);
		affirm.setOnClickListener(this);
	}
	
	/**
	 * 获取服务器数据
	 */
	private void Getdata(final String pass) {
		// Sends the card binding together with the password from the PayPassWord dialog; pass is
		// only forwarded and is not checked here.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

		String url = "http://203.0.113.10/server//api/setMyBack.shtml";
		System.out.println(url);

		// A new Volley queue is created on each call rather than kept on the activity.
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();
		// key is derived from the member id through Md5.getMD5String, and member carries the same
		// id as text.
		params.put("key", Md5.getMD5String(this.getID()));
		params.put("member", this.getID()+"");
		// Both fields are trimmed before sending; no emptiness or format check is made, so an
		// empty card number or name is still posted.
		params.put("backon", bank_card_nubmer.getText().toString().trim());
		params.put("name", name_for_bank_card.getText().toString().trim());
		params.put("paypwd", pass);
		// 日志中隐藏支付密码
		Map<String, String> logParams = new HashMap<String, String>(params);
		logParams.put("paypwd", "***");
		System.out.println("上传的参数是---------->" + logParams.toString());

		Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {

				dialog.dismiss();

				// 客户端接受结果

				System.out.println("response -> " + response);

				try {
					// getInt throws JSONException when code is missing or not numeric; that path
					// reaches the catch below and shows no message.
					if (200 == response.getInt("code")) {
						showToast(response.getString("msg"));
						// toNext ignores the response body and only finishes the activity,
						// returning the user to the screen that opened it.
						toNext(response);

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

				// A network failure only closes the progress dialog, and no toast is shown.
				dialog.dismiss();

			}
		};

		Request<JSONObject> request = new NormalPostRequest(url,
				responseListener, errorListener, params);
		requestQueue.add(request);
	}

	private void toNext(JSONObject response) {
		finish();
	}

	
	/***
	 * 弹窗
	 * @param toastMsg
	 */
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.affirm://提交
			final PayPassWord payPassWord=new PayPassWord(this);
			payPassWord.showPayPassWord();
			// The request waits for the password dialog to close, and a null PASS at that moment
			// means no request is sent at all.
			payPassWord.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (payPassWord.PASS != null)
						Getdata(payPassWord.PASS);
				}
			});
			break;
		case R.id.add_bank_cad_back:
			finish();
			break;
		default:
			break;
		}
		
	}
}

/*
 * Shared payment steps for the pay screens. Balance payment first shows the pay-password dialog.
 * Once that closes with a password, it posts the order parameters plus the member id, key and
 * password to the given endpoint. Online payment hands the server's sign and notify address to
 * PayTask. Either path toasts the outcome and finishes the calling activity only on success, so a
 * failed payment leaves the screen open to try again.
 */
package com.tallarel.holiday.pay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.Map;

import onlinepay.PayTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付: 余额支付(支付密码)和在线支付, 各支付页面共用; 支付成功后关闭支付页面
 */
public class PayUtils {

	/**
	 * 余额支付: 输入支付密码后, 把订单参数和支付密码提交到该订单的同步通知接口
	 */
	public static void payFromBalance(final Activity activity, final String url,
			final Map<String, String> params) {
		final PayPassWord payPassWord = new PayPassWord(activity);
		payPassWord.showPayPassWord();
		// The request waits for the dialog to close; if PASS is still null then, no password was
		// taken and nothing is sent.
		payPassWord.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (payPassWord.PASS != null) {
					pay(activity, url, params, payPassWord.PASS);
				}
			}
		});
	}

	private static void pay(final Activity activity, String url, Map<String, String> params, String pass) {
		final ProgressDialog dialog = HelperUtils.showProgressDialog(null, activity, "请求数据中...");
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(activity);
		// These puts change the caller's map in place, so callers pass a fresh map each time.
		params.put("key", Md5.getMD5String(BaseActivity.getID()));
		params.put("member", BaseActivity.getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());
		// 支付密码不写入日志
		params.put("paypwd", pass);
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// The server's msg is toasted for success and failure alike; only code
							// 200 closes the activity.
							showToast(activity, response.getString("msg"));
							if (200 == response.getInt("code")) {
								activity.finish();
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
	 * 在线支付(支付宝): 用服务器签名的订单调起支付
	 */
	public static void payOnline(Activity activity, String ailPaySign, String notifyUrl) {
		String result = new PayTask(activity).pay(ailPaySign, notifyUrl);
		// Any result other than PAID keeps the activity open.
		if (PayTask.PAID.equals(result)) {
			showToast(activity, "支付成功");
			activity.finish();
		} else {
			showToast(activity, "支付未完成");
		}
	}

	public static void showToast(Context context, String toastMsg) {
		Toast.makeText(context, toastMsg, Toast.LENGTH_SHORT).show();
	}
}

/*
 * Sends a POST request through xUtils and logs the URL, the parameters and the outcome.
 * Construction stores the URL and parameters and sends at once.
 */
package com.tallarel.holiday;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.json.JSONObject;

public class RequestData {

	String url;
	public static JSONObject json;
	RequestParams params;
	String result;

	public RequestData(String url,RequestParams params) {
		this.url = url;
		this.params = params;
		tallaRel(url, params);

	}

	public static void tallaRel(String url,RequestParams params) {
		System.out.println("请求的地址是------------------>"+url);
		// params must be non-null, since its toString is logged before sending.
		System.out.println("上传的参数是------------------->"+params.toString());
		HttpUtils http = new HttpUtils();
		// The send is asynchronous; the callbacks run later and only log the outcome or pass the
		// response body to returnResult.
		http.send(HttpRequest.HttpMethod.POST,
		url, 
		params,
		new RequestCallBack<String>() {

		@Override
		public void onFailure(HttpException error, String msg) {
		System.out.println("失败了------------------------------------------->"+error.getExceptionCode()+":"+msg);
		}

		@Override
		public void onSuccess(ResponseInfo<String> responseInfo) {
		System.out.println("成功了------返回值是------------------------->: " + responseInfo.result);
		returnResult(responseInfo.result);
		}
		});
	}

	/**
	 * Returns its argument unchanged.
	 */
	public static String returnResult(String result) {
		return result;
	}

}

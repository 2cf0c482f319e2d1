/*
 * Volley POST that sends the given map as form fields and parses the reply as a JSONObject for the
 * listener. An unsupported charset or invalid JSON becomes a ParseError for the error listener.
 */
package com.tallarel.holiday.connector;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 表单方式 POST 参数, 返回 JSONObject
 */
public class NormalPostRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;
	private final Map<String, String> mParams;

	public NormalPostRequest(String url, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> params) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mParams = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// A fresh copy is built on every call: null values become empty strings and a null map
		// sends no fields.
		Map<String, String> params = new HashMap<String, String>();
		if (mParams != null) {
			for (Map.Entry<String, String> entry : mParams.entrySet()) {
				// 空值按空串上传
				params.put(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
			}
		}
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header, or UTF-8 when none is given.
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley delivers on the main thread by default, so listeners may touch views.
		mListener.onResponse(response);
	}
}

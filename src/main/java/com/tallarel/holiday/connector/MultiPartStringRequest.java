/*
 * Volley request that holds file and string parts in two maps; MultiPartStack reads them through
 * the getters when it writes the body. The reply body is decoded as text with the charset from the
 * headers, or UTF-8 by default, and handed to the listener.
 */
package com.tallarel.holiday.connector;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件上传请求, 文件和字符串参数由 MultiPartStack 以 multipart/form-data 方式发出, 返回字符串
 */
public class MultiPartStringRequest extends Request<String> implements MultiPartRequest {

	private final Listener<String> mListener;
	private final Map<String, File> mFileUploads = new HashMap<String, File>();
	private final Map<String, String> mStringUploads = new HashMap<String, String>();

	public MultiPartStringRequest(int method, String url, Listener<String> listener,
			ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
	}

	@Override
	public void addFileUpload(String key, File file) {
		// Keys are form field names, and re-adding a key replaces the earlier file. HashMap
		// iteration means parts are not sent in insertion order.
		mFileUploads.put(key, file);
	}

	@Override
	public void addStringUpload(String key, String content) {
		mStringUploads.put(key, content);
	}

	@Override
	public Map<String, File> getFileUploads() {
		return mFileUploads;
	}

	@Override
	public Map<String, String> getStringUploads() {
		return mStringUploads;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String parsed;
		try {
			parsed = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			// Used when the header names an unsupported charset; the platform default then decodes
			// the bytes.
			parsed = new String(response.data);
		}
		return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		mListener.onResponse(response);
	}
}

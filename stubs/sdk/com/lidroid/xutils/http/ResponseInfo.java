// Stand-in for xUtils' ResponseInfo (com.lidroid.xutils), which no registry here serves.
// What a finished request hands to RequestCallBack.onSuccess: the result and the reply's length.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;
	public final long contentLength;

	public ResponseInfo(T result, long contentLength) {
		this.result = result;
		this.contentLength = contentLength;
	}
}

// Stand-in for xUtils' HttpRequest (com.lidroid.xutils), which no registry here serves:
// only the method names the app passes to HttpUtils.send.
package com.lidroid.xutils.http.client;

public class HttpRequest {

	public enum HttpMethod {
		POST
	}
}

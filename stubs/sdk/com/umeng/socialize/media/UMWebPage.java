// Stand-in for Umeng's share SDK (com.umeng.socialize.media.UMWebPage), which no registry here serves:
// keeps the address it is given.
package com.umeng.socialize.media;

public class UMWebPage implements UMediaObject {

	private final String url;

	public UMWebPage(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}
}

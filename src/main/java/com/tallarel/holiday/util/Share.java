/*
 * Holds the WeChat app id and secret that ShareUtil uses.
 */
package com.tallarel.holiday.util;

/**
 * 分享
 *
 */
public class Share {

	public static final String WX_APPID = "YOUR_WX_APPID";
	public static final String WX_APPSECRET = "YOUR_WX_APPSECRET";
	
}

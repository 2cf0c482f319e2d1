// Stand-in for AMap's search SDK exception (com.amap.api.services.core.AMapException), which no
// registry here serves: only the message constructor map/ToastUtil throws it with.
package com.amap.api.services.core;

public class AMapException extends Exception {

	public AMapException(String errorMessage) {
		super(errorMessage);
	}
}

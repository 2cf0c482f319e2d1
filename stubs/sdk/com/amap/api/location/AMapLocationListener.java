// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationListener), which no registry
// here serves. AMapLocationClient calls it on the main thread.
package com.amap.api.location;

public interface AMapLocationListener {
	void onLocationChanged(AMapLocation amapLocation);
}

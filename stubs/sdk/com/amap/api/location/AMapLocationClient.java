// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocationClient), which no registry here
// serves. It stands in for the device and its map service by handing on to Android:
// startLocation() takes the newer of the GPS and network providers' last known locations, or else waits
// for one update from whichever of them is enabled (GPS first), then, when the option wants the address,
// asks Android's Geocoder (getFromLocation, off the main thread) for country, province (adminArea),
// city (locality, else subAdminArea), district (subLocality), street (thoroughfare), street number
// (subThoroughfare) and address (its first address line, else those parts joined).
// One result per startLocation(), handed to the listener on the main thread; with no provider, no
// permission, no fix within 30 s, or no address, the result has a non-zero getErrorCode() and
// getErrorInfo() says why. stopLocation() drops a result still on its way.
// The Geocoder used is the one in the public field "geocoder" (made with the client), which a run or a
// test may give its results (Robolectric serves a Geocoder per instance).
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AMapLocationClient {

	private static final long FIX_TIMEOUT = 30000;

	private final Context context;
	public final Geocoder geocoder;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AMapLocationListener listener;
	private AMapLocationClientOption option = new AMapLocationClientOption();
	private LocationListener waiting;
	private Runnable timeout;
	/** Counts startLocation/stopLocation calls, so that a result of an earlier run is dropped. */
	private int run;

	public AMapLocationClient(Context context) {
		this.context = context.getApplicationContext();
		this.geocoder = new Geocoder(this.context, Locale.getDefault());
	}

	public void setLocationListener(AMapLocationListener listener) {
		this.listener = listener;
	}

	public void setLocationOption(AMapLocationClientOption option) {
		this.option = option;
	}

	public void startLocation() {
		stopLocation();
		final int id = run;
		final LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			Location gps = lastKnown(lm, LocationManager.GPS_PROVIDER);
			Location net = lastKnown(lm, LocationManager.NETWORK_PROVIDER);
			Location fix = gps == null ? net : net == null || gps.getTime() >= net.getTime() ? gps : net;
			if (fix != null) {
				resolve(id, fix);
				return;
			}
			String provider = lm.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
					: lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER : null;
			if (provider == null) {
				deliver(id, new AMapLocation(AMapLocation.ERROR_NO_PROVIDER, "无法定位：GPS 和网络定位都没有打开"));
				return;
			}
			waiting = new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					if (id == run) {
						stopWaiting(lm);
						resolve(id, location);
					}
				}
			};
			timeout = new Runnable() {
				@Override
				public void run() {
					if (id == run) {
						stopWaiting(lm);
						deliver(id, new AMapLocation(AMapLocation.ERROR_TIMEOUT, "定位超时：没有取得位置"));
					}
				}
			};
			lm.requestLocationUpdates(provider, 0L, 0f, waiting, Looper.getMainLooper());
			main.postDelayed(timeout, FIX_TIMEOUT);
		} catch (SecurityException e) {
			stopWaiting(lm);
			deliver(id, new AMapLocation(AMapLocation.ERROR_NO_PERMISSION, "无法定位：没有定位权限"));
		}
	}

	public void stopLocation() {
		run++;
		stopWaiting((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	public void onDestroy() {
		stopLocation();
		listener = null;
	}

	private static Location lastKnown(LocationManager lm, String provider) {
		try {
			return lm.getLastKnownLocation(provider);
		} catch (IllegalArgumentException e) {
			return null; // no such provider on this device
		}
	}

	private void stopWaiting(LocationManager lm) {
		if (waiting != null) {
			lm.removeUpdates(waiting);
			waiting = null;
		}
		if (timeout != null) {
			main.removeCallbacks(timeout);
			timeout = null;
		}
	}

	private void resolve(final int id, Location fix) {
		final AMapLocation location = new AMapLocation(fix);
		if (!option.needAddress) {
			deliver(id, location);
			return;
		}
		Thread lookUp = new Thread(new Runnable() {
			@Override
			public void run() {
				fillAddress(location);
				deliver(id, location);
			}
		}, "AMapLocationClient");
		lookUp.setDaemon(true);
		lookUp.start();
	}

	private void fillAddress(AMapLocation location) {
		if (!Geocoder.isPresent()) {
			location.errorCode = AMapLocation.ERROR_NO_ADDRESS;
			location.errorInfo = "无法取得地址：没有地理编码服务";
			return;
		}
		List<Address> found;
		try {
			found = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
		} catch (IOException | IllegalArgumentException e) {
			location.errorCode = AMapLocation.ERROR_NO_ADDRESS;
			location.errorInfo = "无法取得地址：" + e.getMessage();
			return;
		}
		if (found == null || found.isEmpty()) {
			location.errorCode = AMapLocation.ERROR_NO_ADDRESS;
			location.errorInfo = "无法取得地址：这个位置没有地址";
			return;
		}
		Address a = found.get(0);
		location.country = text(a.getCountryName());
		location.province = text(a.getAdminArea());
		location.city = text(a.getLocality() != null ? a.getLocality() : a.getSubAdminArea());
		location.district = text(a.getSubLocality());
		location.street = text(a.getThoroughfare());
		location.streetNum = text(a.getSubThoroughfare());
		location.address = a.getMaxAddressLineIndex() >= 0 && a.getAddressLine(0) != null ? a.getAddressLine(0)
				: location.province + location.city + location.district + location.street + location.streetNum;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	private void deliver(final int id, final AMapLocation location) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (id == run && listener != null) {
					listener.onLocationChanged(location);
				}
			}
		});
	}
}

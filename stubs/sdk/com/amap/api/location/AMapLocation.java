// Stand-in for AMap's location SDK (com.amap.api.location.AMapLocation), which no registry here serves.
// A fix from Android's LocationManager (latitude, longitude, accuracy, time come from android.location.Location)
// with the address parts Android's Geocoder gave for it. getErrorCode() is 0 for a fix with its address,
// else one of the ERROR_ codes below with getErrorInfo() saying why (the stand-in's own numbering).
// getLocationType(): 1 for a GPS fix, 2 for a network fix. getCityCode() and getAdCode() are empty:
// the Geocoder has no such codes.
package com.amap.api.location;

import android.location.Location;
import android.location.LocationManager;

public class AMapLocation extends Location {

	static final int ERROR_NO_PROVIDER = 1;
	static final int ERROR_TIMEOUT = 2;
	static final int ERROR_NO_PERMISSION = 3;
	static final int ERROR_NO_ADDRESS = 4;

	int errorCode;
	String errorInfo = "";
	String country = "";
	String province = "";
	String city = "";
	String district = "";
	String street = "";
	String streetNum = "";
	String address = "";

	AMapLocation(Location fix) {
		super(fix);
	}

	AMapLocation(int errorCode, String errorInfo) {
		super("");
		this.errorCode = errorCode;
		this.errorInfo = errorInfo;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorInfo() {
		return errorInfo;
	}

	public int getLocationType() {
		return LocationManager.GPS_PROVIDER.equals(getProvider()) ? 1 : 2;
	}

	public String getAddress() {
		return address;
	}

	public String getCountry() {
		return country;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getStreet() {
		return street;
	}

	public String getStreetNum() {
		return streetNum;
	}

	public String getCityCode() {
		return "";
	}

	public String getAdCode() {
		return "";
	}
}

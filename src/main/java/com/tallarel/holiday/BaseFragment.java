/*
 * Serves as the base for the app's fragments. It builds the root view through the subclass's
 * initView. Once the host activity exists, it reads the user ID and the saved location into static
 * fields before calling initData, and it reads the location again on every resume. These statics
 * are separate from BaseActivity's fields of the same names.
 */
package com.tallarel.holiday;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
	public View view;
	public Context context;
	SharedPreferences sp;
	/**
	 * These are shared across all fragment instances, and loadLocation overwrites them, so the
	 * last fragment to resume sets the values.
	 */
	public static String cityCode, city, ID;
	public static String lat, longg;

	public static String getID() {
		return ID;
	}

	public static String getCityCode() {
		return cityCode;
	}

	public static void setCityCode(String cityCode) {
		BaseFragment.cityCode = cityCode;
	}

	public static String getCity() {
		return city;
	}

	public static void setCity(String city) {
		BaseFragment.city = city;
	}

	public static void setID(String iD) {
		ID = iD;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		sp = getActivity().getSharedPreferences("LOGIN", Context.MODE_PRIVATE);
		ID = sp.getString("userID", "error");
		// The location is loaded before initData so subclasses see the current city and
		// coordinates; a missing key yields an empty string.
		loadLocation();
		initData(savedInstanceState);
	}

	// The city and place another screen picked meanwhile (SelectLocation, the home tab's fix)
	@Override
	public void onResume() {
		super.onResume();
		loadLocation();
	}

	private void loadLocation() {
		sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		city = sp.getString("CITY", "");
		cityCode = sp.getString("cityCode", "");
		lat = sp.getString("Lat", "");
		longg = sp.getString("long", "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = initView(inflater, container);
		return view;
	}

	// 初始化view
	public abstract View initView(LayoutInflater inflater, ViewGroup container);

	// 初始化界面数据
	public abstract void initData(Bundle savedInstanceState);

	// 返回rootview
	public View getRootView() {
		return view;
	}
}

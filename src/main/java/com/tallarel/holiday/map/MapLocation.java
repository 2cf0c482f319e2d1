/*
 * Looks up the typed text with the platform Geocoder, lists the matching addresses and returns the
 * chosen one to the caller through setResult, with the result code chosen by type. search runs the
 * lookup off the blocking path: through a callback on API 33 and later, or on a background thread
 * before that. Both paths end in searched, which updates the lists on the UI thread. For most
 * types, select first asks the server for a city code through GetCityCode and only then calls
 * toActivity. Types 5 and 7 skip that request and return a null code.
 */
package com.tallarel.holiday.map;

import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 地址选择: 输入地址搜索, 选中一条后取城市代码, 按 type 返回给调用的页面
 * (1 活动出发地 700, 2 活动目的地 800, 3 急速租房城市 850, 4 物业地址 900, 5 管家 950, 7 托管 951)
 */
public class MapLocation extends BaseActivity {
	ImageButton map_location_back; // 返回
	EditText map_location_ed; // 输入的地址
	Button map_location_search; // 搜索
	ListView map_location_list; // 搜到的地址
	ArrayAdapter<String> adapter;
	Geocoder geocoder;
	private ProgressDialog dialog;
	private int type;
	/**
	 * addressList and nameList stay index-aligned, so row n in the list view maps to
	 * addressList.get(n).
	 */
	List<Address> addressList = new ArrayList<Address>();
	List<String> nameList = new ArrayList<String>();

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.map_location);
		map_location_back = (ImageButton) findViewById(R.id.map_location_back);
		map_location_ed = (EditText) findViewById(R.id.map_location_ed);
		map_location_search = (Button) findViewById(R.id.map_location_search);
		map_location_list = (ListView) findViewById(R.id.map_location_list);
		// The adapter wraps nameList itself, so clearing and refilling that list and then calling
		// notifyDataSetChanged redraws the rows.
		adapter = new ArrayAdapter<String>(this, R.layout.only_one_text, R.id.text, nameList);
		map_location_list.setAdapter(adapter);
		geocoder = new Geocoder(getApplicationContext(), Locale.getDefault());
	}

	@Override
	public void initData() {
		// type is 0 when the extra is absent. In that case select still requests a city code, but
		// toActivity sets no result before finishing.
		type = getIntent().getIntExtra("type", 0);
		map_location_back.setOnClickListener(this);
		map_location_search.setOnClickListener(this);
		map_location_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				select(addressList.get(position));
			}
		});
	}

	/**
	 * 按输入的地址搜索
	 */
	private void search() {
		final String name = map_location_ed.getText().toString().trim();
		// Empty or whitespace-only input is rejected before the progress dialog opens.
		if (name.equals("")) {
			showToast("请输入地址");
			return;
		}
		dialog = HelperUtils.showProgressDialog(dialog, this, "搜索中...");
		if (Build.VERSION.SDK_INT >= 33) {
			// Both paths ask for at most 10 matches.
			geocoder.getFromLocationName(name, 10, new Geocoder.GeocodeListener() {
				@Override
				public void onGeocode(List<Address> addresses) {
					searched(addresses, 0);
				}

				@Override
				public void onError(String errorMessage) {
					// Both failure paths pass the same code to searched, which hands it to
					// ToastUtil.showerror.
					searched(null, 1902);
				}
			});
		} else {
			// The pre-33 call blocks while it looks up the name, so it runs on its own thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						searched(geocoder.getFromLocationName(name, 10), 0);
					} catch (IOException e) {
						searched(null, 1902);
					}
				}
			}).start();
		}
	}

	private void searched(final List<Address> addresses, final int rCode) {
		// The results may arrive off the UI thread, so all dialog and list changes go through
		// runOnUiThread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
				// On error the previous results stay in the list untouched.
				if (rCode != 0) {
					ToastUtil.showerror(MapLocation.this, rCode);
					return;
				}
				// Results replace the old ones rather than adding to them. An empty or null result
				// clears the list and shows a message.
				addressList.clear();
				nameList.clear();
				if (addresses == null || addresses.isEmpty()) {
					ToastUtil.show(MapLocation.this, "没有搜到该地址");
				} else {
					for (Address address : addresses) {
						addressList.add(address);
						nameList.add(addressText(address));
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Prefers the first address line. If there is none, it joins the admin area, locality,
	 * sub-locality, thoroughfare and sub-thoroughfare with no separator and skips nulls. For
	 * example, "North" and "Town" give "NorthTown".
	 */
	private String addressText(Address address) {
		if (address.getAddressLine(0) != null) {
			return address.getAddressLine(0);
		}
		StringBuilder text = new StringBuilder();
		for (String part : new String[] { address.getAdminArea(), address.getLocality(), address.getSubLocality(),
				address.getThoroughfare(), address.getSubThoroughfare() }) {
			if (part != null) {
				text.append(part);
			}
		}
		return text.toString();
	}

	/**
	 * 选中的地址: 急速租房返回城市名, 其他返回地址
	 */
	private void select(Address address) {
		// When locality is missing the city falls back to the sub-admin area, and it may still be
		// null.
		String city = address.getLocality() != null ? address.getLocality() : address.getSubAdminArea();
		// Type 3 returns the city name as location, and every other type returns the full address
		// text.
		String location = type == 3 ? city : addressText(address);
		if (type == 5 || type == 7) {
			toActivity(location, null, address);
		} else {
			GetCityCode(city, location, address);
		}
	}

	private void toActivity(String location, String code, Address address) {
		Intent intent = new Intent();
		intent.putExtra("location", location);
		intent.putExtra("code", code);
		switch (type) {
		case 1:
			setResult(700, intent);
			break;
		case 2:
			setResult(800, intent);
			break;
		case 3:
			setResult(850, intent);
			break;
		case 4:
			// Only type 4 also returns latitude and longitude, converted to strings.
			intent.putExtra("Lat", address.getLatitude() + "");
			intent.putExtra("Long", address.getLongitude() + "");
			setResult(900, intent);
			break;
		case 5:
			setResult(950, intent);
			break;
		case 7:
			setResult(951, intent);
			break;
		}
		// finish runs for every type, including a type with no matching case, for which no result
		// is set.
		finish();
	}

	/**
	 * 城市的代码
	 */
	private void GetCityCode(String city, final String location, final Address address) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getCityName.shtml";
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 digest of getID(), and member is the same ID as text.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("name", city);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				try {
					dialog.dismiss();
					if (200 == response.getInt("code")) {
						// Only a 200 reply returns to the caller, carrying data's code. Other
						// codes show msg and keep this screen open for another choice.
						toActivity(location, response.getJSONObject("data").optString("code"), address);
					} else {
						showToast(response.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					dialog.dismiss();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On a network error the dialog closes with no message, and the screen stays open.
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.map_location_back:
			finish();
			break;
		case R.id.map_location_search:
			search();
			break;
		default:
			break;
		}
	}
}

/*
 * Lets the user pick check-in and check-out dates for a house. Whenever both dates are set, it
 * shows the day count and asks the server for the total price. The rent or exchange type, house
 * id, unit price, rent period and labels come from the launching Intent. Submit is accepted only
 * once a price has arrived; it returns the two dates as the activity result and finishes, leaving
 * the order to the caller. Changing either date clears the price until a new reply comes.
 */
package com.tallarel.holiday.pay;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择入住时间: 选好日期后显示总价, 提交后把日期交回房源详情页下单
 */
public class PayHouseTime extends BaseActivity {
	ImageButton pay_house_time_back;
	TextView order_name;
	TextView order_details;
	TextView unit_price;
	TextView check_in_time;
	TextView check_out_time;
	TextView total_time;
	TextView total_price;
	Button submit;
	private ProgressDialog dialog;
	private int type;            //1 租房 2 换房
	private String houseID;
	private String price;
	private String OrderDetails;
	private String OrderName;
	/**
	 * Used as an index into unit, and read only for type 1, where 1 to 5 are valid and the default
	 * 0 gives no suffix.
	 */
	private int dataType;        //租赁类型 1日 2周 3月 4季 5年
	private String stime;
	private String etime;
	private String totalPrice;   //总价
	/**
	 * Index 0 is empty so dataType can be used directly as the index.
	 */
	private String[] unit = {"", "/日", "/周", "/月", "/季", "/年"};

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.pay_house_time);
		pay_house_time_back = (ImageButton) findViewById(R.id.pay_house_time_back);
		order_name = (TextView) findViewById(R.id.order_name);
		order_details = (TextView) findViewById(R.id.order_details);
		unit_price = (TextView) findViewById(R.id.unit_price);
		check_in_time = (TextView) findViewById(R.id.check_in_time);
		check_out_time = (TextView) findViewById(R.id.check_out_time);
		total_time = (TextView) findViewById(R.id.total_time);
		total_price = (TextView) findViewById(R.id.total_price);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void initData() {
		pay_house_time_back.setOnClickListener(this);
		check_in_time.setOnClickListener(this);
		check_out_time.setOnClickListener(this);
		submit.setOnClickListener(this);
		getMessage();
		order_name.setText(OrderName);
		order_details.setText(OrderDetails);
		// The ternary reads unit only for type 1: price 300 with dataType 2 shows ¥300/周, while
		// any type 2 shows ¥300/晚 whatever dataType is.
		unit_price.setText("¥" + price + (type == 1 ? unit[dataType] : "/晚"));
	}

	private void getMessage() {
		Intent intent = getIntent();
		type = intent.getIntExtra("type", 1);
		houseID = intent.getStringExtra("houseID");
		price = intent.getStringExtra("price");
		OrderDetails = intent.getStringExtra("OrderDetails");
		OrderName = intent.getStringExtra("OrderName");
		dataType = intent.getIntExtra("dataType", 0);
	}

	/**
	 * 系统自带时间件
	 * @param dateType  1表示入住时间 2 表示离开时间
	 */
	private void showDateDialog(final int dateType) {
		// The picker opens on today's date each time, not on the date chosen before.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						if (dateType == 1) {
							// The picker's month is zero-based, hence the +1. Numbers are not
							// zero-padded, which the yyyy-MM-dd parser in initDate still reads.
							stime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
							check_in_time.setText(stime);
						} else {
							etime = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
							check_out_time.setText(etime);
						}
						// The old total no longer fits the new dates; clearing it makes submit
						// refuse until getPrice answers again.
						totalPrice = null;
						total_price.setText("");
						if (stime != null && etime != null) {
							// A check-out on or before the check-in gives 0 or less and is
							// rejected without asking the server.
							if (initDate() <= 0) {
								total_time.setText("");
								showToast("你选择的时间不合规范!!!");
							} else {
								total_time.setText(initDate() + "天");
								getPrice();
							}
						}
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	private int initDate() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = simpleDateFormat.parse(stime);
			date2 = simpleDateFormat.parse(etime);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// The long millisecond difference is divided as a long, dropping any part of a day:
		// 259,200,000 ms divided by 86,400,000 gives 3.
		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 60 * 60 * 24);// 从间隔毫秒变成间隔天数
		return (int) Math.floor(dayCount);
	}

	/**
	 * 所选时间的总价
	 */
	private void getPrice() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url;
		// Type 2 asks the exchange price endpoint and other types the rent price endpoint; only
		// rent requests carry renttype.
		if (type == 2) {
			url = "http://203.0.113.10/hendujia//api/getExTimeHouse.shtml";
		} else {
			url = "http://203.0.113.10/hendujia//api/getRentPrice.shtml";
		}
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseID);
		params.put("stime", stime);
		params.put("etime", etime);
		if (type == 1) {
			params.put("renttype", dataType + "");
		}
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								// Only a code 200 reply sets totalPrice, and so enables submit;
								// otherwise the server's msg is toasted.
								totalPrice = response.getJSONObject("data").optString("price");
								total_price.setText("¥" + totalPrice);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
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
		case R.id.pay_house_time_back:
			finish();
			break;
		case R.id.check_in_time:
			showDateDialog(1);
			break;
		case R.id.check_out_time:
			showDateDialog(2);
			break;
		case R.id.submit:
			// A null total means the dates are missing or invalid, were changed since the last
			// reply, or the price request failed.
			if (totalPrice == null) {
				showToast("请选择入住时间");
			} else {
				// 由房源详情页下单
				Intent intent = new Intent();
				// Only the dates go back; the total price is not returned to the caller.
				intent.putExtra("stime", stime);
				intent.putExtra("etime", etime);
				setResult(RESULT_OK, intent);
				finish();
			}
			break;
		default:
			break;
		}
	}
}

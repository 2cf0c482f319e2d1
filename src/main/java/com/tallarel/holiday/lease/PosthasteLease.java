/*
 * Screen where a member posts, reposts or closes a quick lodging request for one city. It collects
 * the city code, property type, lease type, check-in and check-out dates, room count and price
 * range, and sends them as POST parameters through Volley. initView binds the views; initData then
 * sets defaults and at once asks the server for the member's existing request. If one comes back,
 * JsonParse fills the form and shows the bottom_1 bar in place of the publish button. Radio
 * listeners, the date dialog and the map screen only update shared fields (protype, roomtype,
 * sdate, edate, code), and submit reads those fields when it sends.
 */
package com.tallarel.holiday.lease;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.tallarel.holiday.image.operation.MyRadioGroup;
import com.tallarel.holiday.map.MapLocation;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PosthasteLease extends BaseActivity {

	/**
	 * Progress dialog shared by all three network calls. Each call replaces it through
	 * HelperUtils.showProgressDialog, and every response path dismisses whatever it holds at that
	 * moment.
	 */
	private ProgressDialog dialog;
	ImageButton posthaste_lease_back;
	ImageButton posthaste_lease_calendar;
	ImageButton posthaste_lease_page_go_forward;
	/**
	 * Date last moved to in the check-in picker, with the month zero-based as DatePicker reports
	 * it.
	 */
	private int year;
	private int month;
	private int day;
	TextView check_in_time;
	TextView check_out_time;
	TextView posthaste_lease_goal_text;
	/**
	 * Night count stored as a side effect of the latest initDate call; the date dialog's OK
	 * handler displays it.
	 */
	private int total;

	RadioButton estate_type_0;
	RadioButton lease_type_0;

	/**
	 * Starts from getCityCode(), then may be replaced by the server record in JsonParse or by the
	 * map screen's result.
	 */
	private String code;// 预订 城市代码

	MyRadioGroup estate_radio_group;
	/**
	 * Position 0–6 of the chosen property button; as an int field it is 0 until a listener reports
	 * another button.
	 */
	private int protype;// 设置 请求参数 酒店类型
	MyRadioGroup lease_radio_group;// 租赁类型
	private int roomtype;// 设置 请求参数 租赁类型

	EditText price_ed_1;
	EditText price_ed_2;
	/**
	 * Check-in and check-out dates as yyyy-MM-dd strings. initDate parses both, so every writer
	 * must keep that format.
	 */
	private String sdate;
	private String edate;
	TextView total_time;

	Button close;
	Button again_publish;
	Button publish;
	LinearLayout bottom_1;

	EditText house_number;

	/**
	 * Id of the member's existing request; it is assigned only in JsonParse and is sent only by
	 * colseOrder.
	 */
	private String seekrentid;

	/**
	 * Binds every view this screen uses; initData dereferences these fields, so it depends on this
	 * having run first.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.posthaste_lease);

		posthaste_lease_back = (ImageButton) findViewById(R.id.posthaste_lease_back);
		posthaste_lease_goal_text = (TextView) findViewById(R.id.posthaste_lease_goal_text);
		posthaste_lease_calendar = (ImageButton) findViewById(R.id.posthaste_lease_calendar);
		posthaste_lease_page_go_forward = (ImageButton) findViewById(R.id.posthaste_lease_page_go_forward);

		estate_radio_group = (MyRadioGroup) findViewById(R.id.estate_radio_group);
		lease_radio_group = (MyRadioGroup) findViewById(R.id.lease_radio_group);

		check_in_time = (TextView) findViewById(R.id.check_in_time);
		check_out_time = (TextView) findViewById(R.id.check_out_time);
		price_ed_1 = (EditText) findViewById(R.id.price_ed_1);
		price_ed_2 = (EditText) findViewById(R.id.price_ed_2);
		total_time = (TextView) findViewById(R.id.total_time);
		publish = (Button) findViewById(R.id.publish);
		bottom_1 = (LinearLayout) findViewById(R.id.bottom_1);

		close = (Button) findViewById(R.id.close);
		again_publish = (Button) findViewById(R.id.again_publish);

		lease_type_0 = (RadioButton) findViewById(R.id.lease_type_0);
		estate_type_0 = (RadioButton) findViewById(R.id.estate_type_0);

		house_number = (EditText) findViewById(R.id.house_number);

	}

	/**
	 * Wires click handlers, fills default form values and starts the lookup of any saved request.
	 */
	@SuppressLint("SimpleDateFormat")
	@Override
	public void initData() {

		posthaste_lease_back.setOnClickListener(this);
		posthaste_lease_calendar.setOnClickListener(this);
		posthaste_lease_page_go_forward.setOnClickListener(this);
		posthaste_lease_back.setOnClickListener(this);
		close.setOnClickListener(this);
		again_publish.setOnClickListener(this);
		publish.setOnClickListener(this);
		check_in_time.setOnClickListener(this);
		check_out_time.setOnClickListener(this);
		code = getCityCode();
		posthaste_lease_goal_text.setText(getCity());

		// One room is the default until the server record or the user changes it.
		house_number.setText("1");
		
		onCheckListener();// 选择类型
		// The lookup is asynchronous, so the defaults set below appear first and are overwritten
		// by JsonParse if the server returns a record.
		getEstateType();// 获取默认数据
		lease_type_0.setChecked(true);
		estate_type_0.setChecked(true);

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar.getInstance().roll(Calendar.DAY_OF_YEAR, -1);
		// Check-in defaults to today and check-out to tomorrow, so initDate returns 1 and the
		// label reads 1天.
		Calendar calendar = Calendar.getInstance();
		sdate = df.format(calendar.getTime());// 今天的时间
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		edate = df.format(calendar.getTime());// 明天的时间

		check_in_time.setText(sdate);
		check_out_time.setText(edate);

		total_time.setText(initDate() + "天");
	}

	// 类型 选择事件
	private void onCheckListener() {
		// Each property button id maps to its position 0–6; an unmatched id leaves protype
		// unchanged. JsonParse relies on this same order when it checks child n for value n.
		estate_radio_group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.estate_type_0:
					protype = 0;
					break;
				case R.id.estate_type_1:
					protype = 1;
					break;
				case R.id.estate_type_2:
					protype = 2;
					break;
				case R.id.estate_type_3:
					protype = 3;
					break;
				case R.id.estate_type_4:
					protype = 4;
					break;
				case R.id.estate_type_5:
					protype = 5;
					break;
				case R.id.estate_type_6:
					protype = 6;
					break;
				default:
					break;
				}

			}
		});

		// Lease buttons map to 0–3 in the same positional way, which JsonParse also assumes.
		lease_radio_group.setOnCheckedChangeListener(new MyRadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(MyRadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.lease_type_0:
					roomtype = 0;
					break;
				case R.id.lease_type_1:
					roomtype = 1;
					break;
				case R.id.lease_type_2:
					roomtype = 2;
					break;
				case R.id.lease_type_3:
					roomtype = 3;
					break;
				default:
					break;
				}

			}
		});
	}

	// 软酒店 房源 提交信息
	private void submit() {

		// Sends the whole form to the getSeek endpoint; success closes the screen.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String apiName = "http://203.0.113.10/hendujia//api/getSeek.shtml";
		System.out.println(apiName);
		// 请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// The member id goes out twice: MD5-hashed as key and as plain text as member.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("code", code);// 预订 城市代码

		params.put("protype", protype + "");
		// 酒店类型
		params.put("roomtype", roomtype + "");
		// 租赁类型
		params.put("checkin", sdate);
		// 入住时间
		params.put("checkout", edate);
		// 离店时间
		params.put("roomnumber", house_number.getText().toString().trim());
		// 房间数量
		params.put("sprice", price_ed_1.getText().toString().trim());
		// 价格范围：起 ---
		params.put("eprice", price_ed_2.getText().toString().trim());
		// 价格范围：止

		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(apiName, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				// Dismissed first so the dialog closes on every branch below, including a parse
				// failure.
				dialog.dismiss();
				try {
					// Only code 200 counts as success; any other code shows the server's msg and
					// keeps the screen open.
					if (200 == (response.getInt("code"))) {

						dialog.dismiss();
						finish();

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
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);

	}

	/**
	 * Posts only key and member to getSeek to load the member's existing request; on code 200 the
	 * reply is handed to JsonParse.
	 */
	private void getEstateType() {

		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String apiName = "http://203.0.113.10/hendujia//api/getSeek.shtml";
		System.out.println(apiName);
		// 请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(apiName, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				try {
					if (200 == (response.getInt("code"))) {
						JsonParse(response);
						dialog.dismiss();
					} else {
						dialog.dismiss();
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
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}

	/**
	 * Copies a saved request into the form and swaps the publish button for the bottom_1 bar.
	 * Every field is read with getString, so a missing key jumps to the catch and leaves the
	 * remaining fields untouched. The radio selection uses protype and roomtype as child indexes
	 * of their groups.
	 */
	protected void JsonParse(JSONObject response) {
		try {
			JSONObject data = response.getJSONObject("data");
			// 如果有信息 显示平单状态
			if (data != null) {
				bottom_1.setVisibility(View.VISIBLE);
				publish.setVisibility(View.GONE);
			}

			// Keeping this id enables colseOrder to cancel the same record later.
			seekrentid = data.getString("seekrentid");
			code = data.getString("citycode");
			// Server dates are fed to initDate, so they must be in yyyy-MM-dd form.
			sdate = data.getString("checkin");
			edate = data.getString("checkout");
			check_in_time.setText(sdate);
			check_out_time.setText(edate);
			total_time.setText(initDate() + "天");
			posthaste_lease_goal_text.setText(data.getString("cityname"));

			house_number.setText(data.getString("roomnumber"));
			price_ed_1.setText(data.getString("sprice"));
			price_ed_2.setText(data.getString("eprice"));

			((RadioButton) estate_radio_group.getChildAt(data.optInt("protype"))).setChecked(true);
			((RadioButton) lease_radio_group.getChildAt(data.optInt("roomtype"))).setChecked(true);

		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("解析出错了额 ---------------------------->" + e);
		}

	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens a dialog with two date pickers for check-in and check-out and applies the result on
	 * OK.
	 */
	@SuppressLint("SimpleDateFormat")
	private void date_select() {

		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dailog, null);

		// This local dialog shadows the progress-dialog field, so dismiss calls in this method
		// affect only the picker dialog.
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);

		dialog.show();
		dialog.getWindow().setContentView(layout);
		// 取消时保留原来的日期
		final String oldSdate = sdate, oldEdate = edate;
		// The dates are reset below, so cancelling restores the values held before the dialog
		// opened.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				sdate = oldSdate;
				edate = oldEdate;
			}
		});

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		Calendar.getInstance().roll(Calendar.DAY_OF_YEAR, -1);
		Calendar calendar = Calendar.getInstance();
		// Until a picker is moved, check-in stays today and check-out stays tomorrow.
		sdate = df.format(calendar.getTime());// 今天的时间
		calendar.add(Calendar.DAY_OF_YEAR, 1);
		edate = df.format(calendar.getTime());// 明天的时间

		Calendar c = Calendar.getInstance();
		year = c.get(Calendar.YEAR);
		month = c.get(Calendar.MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);

		DatePicker datepicker_1 = (DatePicker) layout.findViewById(R.id.datepicker_1);
		DatePicker datepicker_2 = (DatePicker) layout.findViewById(R.id.datepicker_2);
		datepicker_1.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				PosthasteLease.this.year = year;
				PosthasteLease.this.month = monthOfYear;
				PosthasteLease.this.day = dayOfMonth;

				// 日期显示格式
				String my_month = "", my_day = "";
				// Months arrive zero-based and single digits get a leading zero. For example, year
				// 2014, monthOfYear 1 and dayOfMonth 3 give 2014-02-03.
				if ((monthOfYear + 1) < 10) {
					my_month = "0";// 格式 2014-02-13
				}
				if (dayOfMonth < 10) {
					my_day = "0";
				}

				sdate = new StringBuilder().append(year).append("-").append(my_month).append((monthOfYear + 1)).append("-").append(my_day).append(dayOfMonth).toString();
			}
		});
		// This picker also opens on today, while edate remains tomorrow until it is moved.
		datepicker_2.init(year, month, day, new DatePicker.OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				// 日期显示格式
				String my_month = "", my_day = "";
				if ((monthOfYear + 1) < 10) {
					my_month = "0";// 格式 2014-02-13
				}
				if (dayOfMonth < 10) {
					my_day = "0";
				}

				edate = new StringBuilder().append(year).append("-").append(my_month).append((monthOfYear + 1)).append("-").append(my_day).append(dayOfMonth).toString();
			}
		});

		Button button = (Button) layout.findViewById(R.id.select_ok);
		button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The initDate call here also stores total, which the display below reads. A
				// same-day or reversed range gives 0 or less and is rejected, and the labels
				// revert to placeholders.
				if (sdate == null || edate == null || initDate() <= 0) {
					showToast("日期设置不合规范 !");
					check_in_time.setText("入住：");
					check_out_time.setText("退房：");
					return;
				}
				check_in_time.setText(sdate);
				check_out_time.setText(edate);

				// Shows total from the initDate call made in the check above, so that call must
				// stay before this line.
				total_time.setText(total + "天");
			}
		});

	}

	/**
	 * Returns whole days from sdate to edate by subtracting their millisecond times in the default
	 * time zone.
	 */
	@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
	private int initDate() {
		// 日期开始日期
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		try {
			date1 = simpleDateFormat.parse(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = simpleDateFormat.parse(edate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// 使用给定日历时间在此日历的默认时区
		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24);// 得出天数
		System.out.println("\n相差" + dayCount + "天");

		dayCount = Math.floor(dayCount);

		total = Double.valueOf(dayCount).intValue();
		return total;
	}

	/**
	 * Routes clicks: three views open the date dialog, publish and again_publish both call submit,
	 * and the forward arrow opens the map screen.
	 */
	@Override
	public void onClickListener(View v) {

		switch (v.getId()) {
		case R.id.close:
			colseOrder();
			break;
		case R.id.posthaste_lease_back:
			finish();
			break;
		case R.id.publish:
			submit();
			break;
		case R.id.check_in_time:
			date_select();
			break;
		case R.id.check_out_time:
			date_select();
			break;
		case R.id.posthaste_lease_calendar:
			date_select();
			break;
		case R.id.again_publish:
			submit();
			break;
		case R.id.posthaste_lease_page_go_forward:
			Intent intent = new Intent();
			intent.putExtra("type", 3);
			intent.setClass(getApplicationContext(), MapLocation.class);
			// Request code 850 is matched as a result code in onActivityResult.
			startActivityForResult(intent, 850);
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The map screen's answer is recognised by resultCode 850, the same number used as the
		// request code. It supplies the location label and the city code that submit sends.
		if (resultCode == 850) {
			posthaste_lease_goal_text.setText(data.getStringExtra("location"));
			code = data.getStringExtra("code");
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 软酒店 到时关闭 提交信息
	private void colseOrder() {
		// Posts seekrentid to the cancelSeek endpoint; on code 200 the screen closes.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");

		String apiName = "http://203.0.113.10/hendujia//api/cancelSeek.shtml";
		System.out.println(apiName);
		// 请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();

		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		// seekrentid comes only from a record loaded by JsonParse.
		params.put("seekrentid", seekrentid);

		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(apiName, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response获取抢单列表-> " + response.toString());
				try {
					// Dismissed before the code check so both outcomes close the dialog.
					dialog.dismiss();

					if (200 == (response.getInt("code"))) {
						finish();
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
				System.out.println("error____------------------------------------>" + error);
				dialog.dismiss();

			}
		}, params);

		requestQueue.add(request);

	}

}

/*
 * An Android screen for editing a house's special date ranges, each with its own price. It reads
 * houseID from the launching Intent and posts to the server to load existing ranges into list,
 * which ListAdapter shows as editable rows. A row's price is typed into an EditText that writes
 * back through a TextWatcher. Its dates come from the date_select dialog, which fills sdate and
 * edate and accepts them only when initDate counts at least one day. Save turns list into a JSON
 * string in date, posts it, and on code 200 returns that string with result 105 and closes.
 */
package com.tallarel.holiday.addhouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.home.adapter.ItemBean;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingSpecialTimePrice extends BaseActivity {

	ImageButton special_time_price_back;

	Button add_speial_time;
	Button save;
	ListView special_time_list;
	/**
	 * Single backing store shared by the loader, the adapter, the date dialog and the serializer;
	 * ItemBean fields are reused so that title holds the start date, subTitle the end date and
	 * region the price text.
	 */
	List<ItemBean> list = new ArrayList<ItemBean>();
	ListAdapter adapter;
	private String sdate;// 开始时间
	private String edate;// 出租结束时间

	private int year;
	private int month;
	private int day;
	/**
	 * Day count left by the most recent initDate call.
	 */
	private int total;// 出租总天数

	/**
	 * JSON array text built by jsonSpeialTime; it is sent as the "date" parameter and handed back
	 * in the result Intent.
	 */
	private String date;

	/**
	 * Taken from the "houseID" Intent extra; when the extra is absent, houseID+"" sends the four
	 * characters "null".
	 */
	String houseID;
	String date_befor;
	String date_after;
	
	/**
	 * Progress dialog shared by both requests and reassigned on each call to
	 * HelperUtils.showProgressDialog.
	 */
	private ProgressDialog dialog;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.special_time_price);

		special_time_price_back = (ImageButton) findViewById(R.id.special_time_price_back);
		add_speial_time = (Button) findViewById(R.id.add_speial_time);
		save = (Button) findViewById(R.id.save);

		special_time_list = (ListView) findViewById(R.id.special_time_list);
	}

	@Override
	public void initData() {

		add_speial_time.setOnClickListener(this);
		special_time_price_back.setOnClickListener(this);
		save.setOnClickListener(this);

		// The adapter reads list directly, so later changes only need notifyDataSetChanged, not a
		// new adapter.
		adapter = new ListAdapter(this);
		special_time_list.setAdapter(adapter);

		// Runs after the adapter is attached because the load response calls
		// adapter.notifyDataSetChanged.
		getMessage();

	}

	private void getMessage() {
		Intent intent = this.getIntent();
		houseID = intent.getStringExtra("houseID");
		
		getSpecialTime();
		
	}
	
	
	/**
	 * Posts key (MD5 of getID()), member and houseID; on code 200 each element of the "data" array
	 * becomes one row, otherwise the server's "msg" is toasted; rows are appended, never replacing
	 * what list already holds.
	 */
	private void getSpecialTime() {
		dialog = HelperUtils.showProgressDialog(
				dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getRecPrice.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key",Md5.getMD5String(getID()));
		params.put("member",getID()+"");
		params.put("houseID", houseID+"");
		System.out.println("上传的参数是---------->"+params.toString());
		
		Request<JSONObject> request = new NormalPostRequest(url,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						dialog.dismiss();
						try {
							if (200 == response.getInt("code")) {

								try {
									JSONObject jObject = new JSONObject(response.toString());
									JSONArray jsonArray = jObject.optJSONArray("data");
									for(int i=0;i<jsonArray.length();i++){
										ItemBean bean=new ItemBean();
										// optString yields an empty string for a missing key, so a
										// server row without dates shows no date text.
										bean.title=jsonArray.getJSONObject(i).optString("sdate");
										bean.subTitle=jsonArray.getJSONObject(i).optString("edate");
										bean.region=jsonArray.getJSONObject(i).optString("price");
										list.add(bean);
									}
									adapter.notifyDataSetChanged();
									
								} catch (JSONException e) {
									System.out.println("解析出错了额 ---------------------------->"+e);
									e.printStackTrace();
									
								}

								dialog.dismiss();
							} else {
								showToast(response.getString("msg"));
							}

						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	
	}
	
	
	
	/**
	 * Builds one DateTYPE per row from title, subTitle, type and region, in list order; Gson turns
	 * the LinkedList into a JSON array, so an empty list sends "[]".
	 */
	private void jsonSpeialTime() {

		List<DateTYPE> date1 = new LinkedList<DateTYPE>();

		for (int i = 0; i < list.size(); i++) {

			DateTYPE date = new DateTYPE(list.get(i).title,
					list.get(i).subTitle, list.get(i).type, list.get(i).region);

			date1.add(date);

		}

		Gson gson = new Gson();
		this.date = gson.toJson(date1);
		System.out.println("上传的json字符串是------------->" + this.date);
		
		submit();
		
	}
	
	

	/**
	 * Same key, member and houseID as the load request plus the date JSON; only a 200 code leads
	 * to toNext, and any other code just shows the server's message.
	 */
	private void submit() {
		dialog = HelperUtils.showProgressDialog(
				dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/setRecPrice.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		
		Map<String, String> params = new HashMap<String, String>();
		params.put("key",Md5.getMD5String(getID()));
		params.put("member",getID()+"");
		params.put("houseID", houseID+"");
		params.put("date", date);
		System.out.println("上传的参数是---------->"+params.toString());
		

		Request<JSONObject> request = new NormalPostRequest(url,
				new Listener<JSONObject>() {
					
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						dialog.dismiss();
						try {
							if (200 == response.getInt("code")) {
								System.out.println("code -> "
										+ response.getInt("code"));
								
								
								toNext();//保存

								dialog.dismiss();
							} else {
								showToast(response
										.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new ErrorListener() {
					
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

	
	
	/**
	 * Result code 105 carries the submitted JSON under "date" so the calling screen can read it
	 * after this activity finishes.
	 */
	private void toNext() {

		Intent intent = new Intent();
		intent.putExtra("date", date);
		setResult(105, intent);
		finish();
	}

	// 初始化时间
	@SuppressLint("SimpleDateFormat")
	private void date_select(final int position) {

		// Shows a dialog with a start and an end DatePicker, both opened on today; each picker
		// rewrites sdate or edate as yyyy-MM-dd, and OK copies them into the row at position.
		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.dailog, null);

		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		dialog.show();
		dialog.getWindow().setContentView(ll);

		// 设置显示的最新日期
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

		Calendar.getInstance().roll(Calendar.DAY_OF_YEAR, -1);

		// sdate defaults to today and edate to the next day-of-year, so confirming without
		// touching either picker gives a one-day range.
		Calendar cal = Calendar.getInstance();
		sdate = df.format(cal.getTime());// 当天日期
		cal.roll(Calendar.DAY_OF_YEAR, 1);
		edate = df.format(cal.getTime());// 第二天日期

		// 当前日期
		Calendar c = Calendar.getInstance();

		year = c.get(Calendar.YEAR); // 获取当前年份
		// Calendar months are zero-based, which is also what DatePicker.init expects.
		month = c.get(Calendar.MONTH);// 获取当前月份
		day = c.get(Calendar.DAY_OF_MONTH);// 获取当前月份的日期号码

		DatePicker datepicker_1 = (DatePicker) ll.findViewById(R.id.datepicker_1);
		DatePicker datepicker_2 = (DatePicker) ll.findViewById(R.id.datepicker_2);

		datepicker_1.init(year, month, day, new OnDateChangedListener() {

			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {

				// Only the start picker updates the activity's year, month and day fields.
				SettingSpecialTimePrice.this.year = year;
				SettingSpecialTimePrice.this.month = monthOfYear;
				SettingSpecialTimePrice.this.day = dayOfMonth;

				String s="";
				//判断月份小于10
				if(monthOfYear+1<10){
					s="0";
				}

				String ss="";
				//判断日期小于10
				if(dayOfMonth<10){
					ss="0";
				}

				// Zero-pads month and day so the text parses as yyyy-MM-dd; monthOfYear 2 and
				// dayOfMonth 5 give "-03-05" after the year.
				sdate=year + "-" +s+ (monthOfYear + 1) + "-" +ss+ dayOfMonth;
				
			}
		});

		datepicker_2.init(year, month, day, new OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				
				String s="";
   		 		//判断月份小于10
   		 		if(monthOfYear+1<10){
   		 			s="0";
   		 		}
  		 		
  		 		String ss="";
  		 		//判断日期小于10
  		 		if(dayOfMonth<10){
  		 			ss="0";
  		 		}
   		 		
				
				// Same formatting as the start date, written into edate instead.
				edate=year + "-" +s+ (monthOfYear + 1) + "-" +ss+ dayOfMonth;

			}
		});

		// 确认所选日期

		Button button = (Button) ll.findViewById(R.id.select_ok);
		button.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View v) {
				// This dialog is the local picker dialog, which shadows the progress-dialog field.
				dialog.dismiss();
				// A rejected choice leaves the row's existing dates unchanged.
				if (sdate != null && edate != null && initDate()>0) {
					list.get(position).title = sdate;
					list.get(position).subTitle = edate;
					adapter.notifyDataSetChanged();
				}else{
					showToast("日期设置不合规范 !");
				}
			}
		});
	}

	

	
	//日期判定
	@SuppressLint({ "SimpleDateFormat", "UseValueOf" }) 
	private int initDate(){

		// Returns the whole days from sdate to edate and stores them in total; for example, the
		// 5th to the 8th of one month gives 3, while equal dates give 0, so date_select rejects
		// them.
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
		// 将字符串转换成日期

		Date date1 = null;
		try {
			date1 = myFmt.parse(sdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Date date2 = null;
		try {
			date2 = myFmt.parse(edate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2);
		// A long millisecond difference divided by the int 86,400,000 is integer division, so the
		// fraction is dropped before the value reaches the double and the floor below leaves it as
		// is.
		double dayCount = (cal2.getTimeInMillis() - cal1
				.getTimeInMillis()) / (1000 * 3600 * 24);// 从间隔毫秒变成间隔天数
		System.out.println("\n相差" + dayCount + "天");

		dayCount = Math.floor(dayCount);

		Double d = new Double(dayCount);

		total = d.intValue();
		
		
		return total;
		
	}
	
	
	/**
	 * Caches a row's views plus the TextWatcher currently attached to its price field, so the
	 * watcher can be detached when the view is recycled.
	 */
	class Holder {
		ImageButton button;
		TextView date;
		EditText price;
		Button repetition;
		Button delete;
		TextView textView;
		TextWatcher watcher;
		
	}

	/**
	 * Handles the back, save and add buttons registered in initData; save serializes and submits,
	 * and add appends a blank row with total 0.0 and no dates.
	 */
	@Override
	public void onClickListener(View v) {

		switch (v.getId()) {

		case R.id.special_time_price_back:
			finish();
			break;
		case R.id.save:
			jsonSpeialTime();
			break;

		case R.id.add_speial_time:
			ItemBean it = new ItemBean();
			it.total = 0.0;
			list.add(it);
			adapter.notifyDataSetChanged();
			break;

		}

	}

	class ListAdapter extends BaseAdapter {

		Context context;
		LayoutInflater inflater;

		public ListAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		/**
		 * The adapter always reads the activity's list field; this method only calls
		 * notifyDataSetInvalidated.
		 */
		public void setDataSource(List<ItemBean> list) {
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			if (list != null && position < list.size())
				return list.get(position);
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView through its Holder tag and rebinds text, the price watcher and the
		 * delete and calendar listeners for the row at position.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.special_time_price_item, parent, false);

				holder = new Holder();
				holder.date = (TextView) convertView
						.findViewById(R.id.date_text);
				holder.button = (ImageButton) convertView
						.findViewById(R.id.special_time_calendar);

				holder.price = (EditText) convertView
						.findViewById(R.id.special_time_single_price);
				holder.repetition = (Button) convertView.findViewById(R.id.repetition);
				holder.delete = (Button) convertView.findViewById(R.id.delete);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position < list.size()) {
				// Detaching the old watcher before setText stops a recycled view from writing this
				// row's price into the row it showed before.
				holder.price.removeTextChangedListener(holder.watcher);
				try{
				// A null date makes isEmpty throw, which sends control to the catch below; if
				// either date is present, the row shows "start~end".
				if (!list.get(position).title.isEmpty()
						|| !list.get(position).subTitle.isEmpty()) {

					holder.date.setText(list.get(position).title + "~"
							+ list.get(position).subTitle);
					holder.price.setText(list.get(position).region);
				}
				}catch(Exception e){
					// 新添加的条目还没有日期
					holder.date.setText("");
					holder.price.setText(list.get(position).region);
				}
				
				// Anonymous classes can only capture final locals, hence this copy of holder.
				final Holder holderCopy = holder;
				holder.watcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {

						// Every edit copies the full field text into region, which jsonSpeialTime
						// later sends as the price.
						list.get(position).region = holderCopy.price
								.getText().toString();

					}

				};
				holder.price.addTextChangedListener(holder.watcher);
				
				holder.delete.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position was captured when the row was bound; notifyDataSetChanged
						// rebinds the remaining rows with their new positions.
						list.remove(position);
						notifyDataSetChanged();
					}
				});

				holder.button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Opens the date dialog for this row, which writes its dates back on OK.
						date_select(position);

					}
				});
			}

			return convertView;
		}
	}
}

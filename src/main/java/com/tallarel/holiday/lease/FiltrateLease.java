/*
 * Lets the user pick lease-search filters and hands them back to the calling activity as its
 * result. The filters are check-in and leave dates, a property type from a grid filled by the
 * server, a house type, a bedroom count and a bed count. initView looks up the widgets, and
 * initData wires their listeners and sends a POST request whose JSON "data" array fills the list
 * behind the grid adapter. Date picks, radio choices and grid clicks each write into activity
 * fields. The confirm button copies those fields into a Bundle, sets it as the result and
 * finishes, so anything the user never picked goes out as null.
 */
package com.tallarel.holiday.lease;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.MyGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FiltrateLease extends BaseActivity {

	
	TextView check_in_time,  // 入住时间的第一个文本框
			check_in_time_text,  // 入住时间的第二个文本框
			leave_time, // 离开时间的第一个文本框
			leave_time_text,  // 离开时间的第二个文本框
			total_time; // 共几天

	Button filtrate_page_ok;  // 完成按钮
	
	 MyGridView all_estate_type; // 搜索条件的选择框
	 RadioGroup room_type,  // 出租整套、独立房间
	 		bedroom_number,  // 一居、二居……
	 		bed_number;   // 一床、两床……
	
	RadioButton hotel_radiobutton;
	
	ImageButton filtrate_page_close;
	
	List<ItemBean> list = new ArrayList<ItemBean>();
	TextItemAdapter adapter;
	
	private String name,houseType,type,bedroom,bed;
	private String estate;
	/**
	 * Dates as "year-month-day" strings with no zero padding. Each is reset to null when the pair
	 * fails the day-count check.
	 */
	protected String stime, etime;
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.lease_filtrate_page);
		
		check_in_time = (TextView) findViewById(R.id.check_in_time);
		check_in_time_text = (TextView) findViewById(R.id.check_in_time_text);
		leave_time = (TextView) findViewById(R.id.leave_time);
		leave_time_text = (TextView) findViewById(R.id.leave_time_text);
		total_time = (TextView) findViewById(R.id.total_time);
		
		filtrate_page_ok = (Button) findViewById(R.id.filtrate_page_ok);
		room_type = (RadioGroup) findViewById(R.id.room_type);
		bedroom_number = (RadioGroup) findViewById(R.id.bedroom_number);
		bed_number = (RadioGroup) findViewById(R.id.bed_number);
		
		hotel_radiobutton = (RadioButton) findViewById(R.id.hotel_radiobutton);
		
		all_estate_type = (MyGridView) findViewById(R.id.all_estate_type);
		
		filtrate_page_close = (ImageButton) findViewById(R.id.filtrate_page_close);
	}

	@Override
	public void initData() {

		check_in_time.setOnClickListener(this);
		check_in_time_text.setOnClickListener(this);
		leave_time.setOnClickListener(this);
		leave_time_text.setOnClickListener(this);
		filtrate_page_ok.setOnClickListener(this);
		
		// Each group gets its own listener instance, but they behave the same because
		// RadioGroupListener chooses what to do by checked id, not by group.
		room_type.setOnCheckedChangeListener(new RadioGroupListener());
		bedroom_number.setOnCheckedChangeListener(new RadioGroupListener());
		bed_number.setOnCheckedChangeListener(new RadioGroupListener());
		
		hotel_radiobutton.setOnClickListener(this);
		filtrate_page_close.setOnClickListener(this);
		
		// 初始化第一句就调用的方法
		getEstateType() ;
		onItemLintener() ;
		
	}
	
	//初始化GridView适配器
	private void initLimit() {
		// The adapter shares the activity's list rather than a copy, so the isSelect flags set by
		// the click handler are what getView reads when it redraws.
		adapter = new TextItemAdapter(FiltrateLease.this, list);
		all_estate_type.setAdapter(adapter);
	}
	
	// GridView的点击事件
		private void onItemLintener() {
			all_estate_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// 全部为false
					for (int i = 0; i < list.size(); i++) {
						list.get(i).isSelect = false;
					}
					
					// 只有你点击的有背景,其他为false
					list.get(position).isSelect = true;
					adapter.notifyDataSetChanged();
				}

			});
		}
		
		//请求数据
		private void getEstateType() {
			
			dialog = HelperUtils.showProgressDialog(dialog, FiltrateLease.this, "请求数据中...");
			
			String url = "http://203.0.113.10/hendujia//api/getRangeChange.shtml" ;
			
			System.out.println(url);
				
			RequestQueue requestQueue = Volley.newRequestQueue(this);
			
			// 把需要提交的数据放入map集合中
				Map<String, String> params = new HashMap<String, String>();
				
				// The server gets the member id in plain form and its MD5 digest as "key".
				params.put("key", Md5.getMD5String(getID()));
				params.put("member", getID()+"");
				
				//如果是Log模式的话会在logCat中看到发送的数据
				System.out.println("上传的参数是---------->" + params.toString());
					
			Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {
					
					System.out.println("response -> " + response);

					// The list is filled from "data" before the code is checked, so items are
					// added even when code is not 200. Every outcome, including a JSON error and a
					// network error, closes the progress dialog.
					JsonParse(response) ;
					
					try {
						
						if (200 == response.getInt("code")) {
							
							dialog.dismiss() ;
							
						} else {
							
							dialog.dismiss() ;
							showToast(response.getString("msg")) ;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss() ;
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					dialog.dismiss() ;
				}
			}, params);
			
			requestQueue.add(request);
			
		}
		
		// toast通知的方法
		public void showToast(String toastMsg) {
			Toast.makeText(FiltrateLease.this, toastMsg, Toast.LENGTH_SHORT).show();
		}
		
		// Json解析
		private void JsonParse(JSONObject response) {
			
			// optJSONArray returns null when "data" is missing or not an array, and the loop guard
			// then skips parsing. Each element is read as a string and becomes one button title.
			// New items are appended to what the list already holds.
			JSONArray jsonArray = response.optJSONArray("data") ;
			
			for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
				
				ItemBean bean = new ItemBean();
				
				try {
					// If an element cannot be read as a string, the bean is still added, only
					// without a title.
					bean.title = jsonArray.getString(i) ;
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				list.add(bean) ;
			
			}
			
			// Binds a new adapter on every parse, after the list has been filled.
			initLimit() ;
			
		}
		
		/**
		 * 按钮的适配器
		 * 
		 *
		 */
		class TextItemAdapter extends BaseAdapter {

			List<ItemBean> list;
			Button button;
			LayoutInflater inflater;

			public TextItemAdapter(Context context, List<ItemBean> list) {
				this.list = list;
				inflater = LayoutInflater.from(context);
			}

			/**
			 * Swaps in a new list and invalidates the view, unlike notifyDataSetChanged, which
			 * keeps the current data.
			 */
			public void setDataSource(List<ItemBean> list) {
				this.list = list;
				this.notifyDataSetInvalidated();
			}

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns null instead of throwing for positions past the end.
				return list != null && position < list.size() ? list
						.get(position) : null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				Holder holder = null;
				// View-holder pattern: a new row is inflated only when there is no recycled view,
				// and the TextView is cached in the tag so later calls skip findViewById.
				if (null == convertView) {
					convertView = inflater.inflate(R.layout.limit_button,
							parent, false);
					holder = new Holder();
					holder.text = (TextView) convertView
							.findViewById(R.id.button);
					convertView.setTag(holder);
				} else {
					holder = (Holder) convertView.getTag();
				}

				// Every reused view has its background and text color set again in both branches,
				// so a recycled row never keeps the style of its earlier item.
				if (position < list.size()) {
					holder.text.setText(list.get(position).title);
					// 根据isSelect来设置背景，如果同一时间只能选择一个，在点击事件处加以判断处理，设置isSelected属性即可
					
					if (list.get(position).isSelect) {
						holder.text.setBackground(FiltrateLease.this.getResources().getDrawable(R.drawable.button_solid_side_cricle));
						holder.text.setTextColor(getResources().getColor(R.color.white));
					} else {
						holder.text.setBackground(FiltrateLease.this.getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
						holder.text.setTextColor(getResources().getColor(R.color.black_64));
					}

				}

				return convertView;
			}

		}

		//将控件与数据绑定
		class Holder {
			TextView text;
			Boolean isSelect = false;
		}
		
		/**
		 * type 1 fills check-in and type 2 fills leave. The picker opens on today's date.
		 */
		private void showDateDialog(final int type) {

			Calendar c = Calendar.getInstance();
			DatePickerDialog dpd = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year,
								int monthOfYear, int dayOfMonth) {

							System.out.println("你选择了:" + year + "年"
											+ (monthOfYear + 1) + "月"
											+ dayOfMonth + "日" );
							
							// monthOfYear is zero-based, hence the +1. The new date is shown first
							// and then cleared again if the pair is invalid. The check runs only
							// once the other date is also set.
							if (type == 1) {
								
								stime = year + "-"
										+ (monthOfYear + 1)
										+ "-" + dayOfMonth ;
								
								check_in_time_text.setText(stime);
								
								if (stime != null && etime != null) {

									// A result of 0 or less is rejected, so leaving on the same
									// day as check-in or earlier clears the date just picked.
									if (initDate() <= 0) {
										
										check_in_time_text.setText("");
										stime = null;
										
										Toast.makeText(FiltrateLease.this, "你选择的时间不合规范!!!",
												Toast.LENGTH_SHORT).show();
									} else {

										total_time.setText(initDate() + "天");
									}
								}
								
							} else if (type == 2) {
								
								etime = year + "-"
										+ (monthOfYear + 1)
										+ "-" + dayOfMonth ;
								
								leave_time_text.setText(etime);
								
								if (stime != null && etime != null) {

									if (initDate() <= 0) {
										
										leave_time_text.setText("");
										etime = null;
										
										Toast.makeText(FiltrateLease.this, "你选择的时间不合规范!!!",
												Toast.LENGTH_SHORT).show();
									} else {

										total_time.setText(initDate() + "天");
									}
								}
							}

						}
						// 设置初始日期   
					}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			dpd.show();
		}
		
		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		private int  initDate() {
			
			// 读取年月日
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
			// 日期
			Date date1 = null;
			

			try {
				// Both strings are built without zero padding, but SimpleDateFormat still accepts
				// one-digit month and day fields when parsing.
				date1 = simpleDateFormat.parse(stime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// 日期
			Date date2 = null;
			

			try {
				date2 = simpleDateFormat.parse(etime);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// 定义日历
			GregorianCalendar cal1 = new GregorianCalendar();
			GregorianCalendar cal2 = new GregorianCalendar();
			cal1.setTime(date1);
			cal2.setTime(date2);

			// 计算两个日期之间相隔的天数
			double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 3600 * 24);// 得出的时间间隔是毫秒，要转换成天数
			System.out.println("\n相差" + dayCount + "天");

			dayCount = Math.floor(dayCount) ;
			
			// 把dayCount转化成integer类型返回
			int total = new Double(dayCount).intValue() ;
			
			return total ; 
		}
		
		private void sendData() {
			
			// If more than one item were flagged, the last one in list order would win. If none is
			// flagged, estate keeps whatever it held before.
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i).isSelect == true) {
					
					estate =  list.get(i).title ;
				}
			}
			
			Intent intent = new Intent() ;
			Bundle bundle = new Bundle() ;
			
			bundle.putString("estate", estate);
				System.out.println("发送的数据是-------estate---------------------->"+estate);
				
			bundle.putString("houseType", houseType);
				System.out.println("发送的数据是-------houseType---------------------->"+houseType);
				
			bundle.putString("stime", stime);
			System.out.println("发送的数据是-------stime---------------------->"+stime);
			
			bundle.putString("etime", etime);
			System.out.println("发送的数据是--------etime---------------------->"+etime);
			
			bundle.putString("type", type);
			System.out.println("发送的数据是-----------------type------------->"+type);
			
			bundle.putString("bedroom", bedroom);
			System.out.println("发送的数据是-----------------bedroom------------->"+bedroom);
				
			bundle.putString("bed", bed);
			System.out.println("发送的数据是---------------bed--------------->"+bed);
			
			// "103" is used both as the extra key for the Bundle and as the result code, so the
			// caller must read it under the same key.
			intent.putExtra("103", bundle) ;
			
			this.setResult(103, intent);
			
		}

		/**
		 * Handles clicks on the views given this as listener in initData. Both text views of each
		 * date row open the same picker.
		 */
		@Override
		public void onClickListener(View v) {
			
			switch (v.getId()) {
			case R.id.check_in_time:  // 入住时间的第一个文本框
			case R.id.check_in_time_text:  // 入住时间的第二个文本框
				showDateDialog(1);
				break;
			case R.id.leave_time:  // 离开时间的第一个文本框
			case R.id.leave_time_text:  // 离开时间的第二个文本框
				showDateDialog(2);
				break;
			case R.id.filtrate_page_close:
				FiltrateLease.this.finish() ;
				break;
			case R.id.filtrate_page_ok:
				// setResult has to come before finish so the caller receives the filters. The
				// close button finishes without a result.
				sendData() ;
				FiltrateLease.this.finish();
				break;
			// The hotel button is handled apart from the room_type group, so exclusivity is done
			// by hand: the four room buttons are unchecked here and houseType is set to "5".
			case R.id.hotel_radiobutton:
				
				RadioButton[] radio = new RadioButton[4] ;
				
				radio[0] = (RadioButton) findViewById(R.id.radiobutton_4) ;
				radio[1] = (RadioButton) findViewById(R.id.radiobutton_5) ;
				radio[2] = (RadioButton) findViewById(R.id.radiobutton_6) ;
				radio[3] = (RadioButton) findViewById(R.id.radiobutton_7) ;
				
				for (int i = 0; i < radio.length; i++) {
					
					radio[i].setChecked(false);
				}
				
				houseType = "5" ;  // 酒店公寓为5
				
				hotel_radiobutton.setChecked(true) ;
				
				break;
			default:
				break;
			}
			
		}
		
		// 内部类
		class RadioGroupListener implements RadioGroup.OnCheckedChangeListener{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				System.out.println("点击的按钮是------------------------------------------->"+checkedId);
				
				// Ids 4–7 set houseType, 8–11 set bedroom and 12–15 set bed, each as the strings
				// "1"–"4" in id order. A cleared group or any other id falls to default and
				// changes nothing.
				switch (checkedId) {
				case R.id.radiobutton_4:
				case R.id.radiobutton_5:
				case R.id.radiobutton_6:
				case R.id.radiobutton_7:
					
					// 1为整租  2为独立房间    3为按铺	4为按大铺       5为酒店公寓
					if (checkedId == R.id.radiobutton_4) {
						
						houseType = "1" ;
					} else if (checkedId == R.id.radiobutton_5) {
						
						houseType = "2" ;

					} else if (checkedId == R.id.radiobutton_6) {
						
						houseType = "3" ;

					} else if (checkedId == R.id.radiobutton_7) {
						
						houseType = "4" ;

					}
					
					// Mirrors the hotel click handler: choosing one of the four room types
					// unchecks the hotel button.
					hotel_radiobutton.setChecked(false) ;
					
					break;
					
				case R.id.radiobutton_8:
				case R.id.radiobutton_9:
				case R.id.radiobutton_10:
				case R.id.radiobutton_11:
					
					if (checkedId == R.id.radiobutton_8) {

						bedroom = "1";
						
					} else if (checkedId == R.id.radiobutton_9) {
						
						bedroom = "2";
						
					} else if (checkedId == R.id.radiobutton_10) {
						
						bedroom = "3";
						
					} else if (checkedId == R.id.radiobutton_11) {
						
						bedroom = "4";
						
					}
					
					break;
					
				case R.id.radiobutton_12:
				case R.id.radiobutton_13:
				case R.id.radiobutton_14:
				case R.id.radiobutton_15:
					
					if (checkedId == R.id.radiobutton_12) {

						bed = "1";
						
					} else if (checkedId == R.id.radiobutton_13) {
						
						bed = "2";
						
					} else if (checkedId == R.id.radiobutton_14) {
						
						bed = "3";
						
					} else if (checkedId == R.id.radiobutton_15) {
						
						bed = "4";
						
					}
					
					break;

				default:
					break;
				}
			}
			
		}
}

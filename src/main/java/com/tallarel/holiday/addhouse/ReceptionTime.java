/*
 * Lets the user set when a house accepts guests: either the whole year, or a list of custom date
 * ranges, each with a start date, end date, day count and repetition type. initView binds the
 * widgets. initData reads TYPE and houseID from the launching intent and wires the clicks. The
 * inner ListAdapter draws the shared list of ItemBean rows and opens the date pickers and the
 * repetition dialog, which change those rows in place. Save turns the rows into JSON in date and
 * posts it; on a code of 200 the same JSON goes back to the caller under a result code chosen by
 * TYPE.
 */
package com.tallarel.holiday.addhouse;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
public class ReceptionTime extends BaseActivity{

	Button all_year,save,user_defined,add;
	ImageButton receptiom_time_back;
	ListViewForScrollView reception_time;
	// Single backing store for the rows; the activity, the adapter and every dialog callback read
	// and change this field directly.
	List<ItemBean> list = new ArrayList<ItemBean>();
	ListAdapter adapter;

	// Last start and end dates picked, as year-month-day with no zero padding.
	String date_befor,date_after;
	// JSON array built by initSubmit; it is both posted as the date parameter and returned to the
	// caller under the extra "dadada".
	String date;
	String houseID;
	// TYPE says which screen opened this one and only decides the result code in SendData.
	int position,TYPE;
	// Sent as typeTag: 365 after the whole-year button, 0 after the user-defined button or when
	// neither was pressed.
	int typeTag= 0;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.reception_time);
		all_year = (Button) findViewById(R.id.all_year);
		save = (Button) findViewById(R.id.save);
		user_defined = (Button) findViewById(R.id.user_defined);
		add = (Button) findViewById(R.id.add);
		reception_time = (ListViewForScrollView) findViewById(R.id.reception_time);
		receptiom_time_back = (ImageButton) findViewById(R.id.receptiom_time_back);

	}

	@Override
	public void initData() {
		// Must run first so TYPE and houseID are set before any click can lead to submit or
		// SendData.
		getMessage();
		all_year.setOnClickListener(this);
		add.setOnClickListener(this);
		save.setOnClickListener(this);
		user_defined.setOnClickListener(this);
		receptiom_time_back.setOnClickListener(this);
		itemOnClickListenr();
		adapter = new ListAdapter(this, list);
		reception_time.setAdapter(adapter);
	}

	private void getMessage() {
		Intent intent = getIntent();
		TYPE = intent.getIntExtra("TYPE", 0);
		houseID = intent.getStringExtra("houseID");
		System.out.println("谁打开接待时间activity----------------->"+TYPE);
		System.out.println("传来的房源ID是----------------->"+houseID);


	}
	// TYPE 1 maps to result code 100, TYPE 2 to 200, and any other value leaves 0, so the caller
	// tells the launch paths apart by the code.
	private void SendData() {
		int CODE = 0;
		if (TYPE == 1) {
			CODE = 100;
		} else if(TYPE == 2) {
			CODE = 200;
		}
		Intent intent = new Intent();
		intent.putExtra("dadada", date);
		setResult(CODE, intent);
		finish();
	}

	private void itemOnClickListenr() {
		reception_time.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stores the tapped row index in the field, shadowed here by the parameter of the
				// same name.
				ReceptionTime.this.position = position;

			}
		});
	}

	// Opens a picker set to today; when a date is chosen it becomes the row's start (title). No
	// day count is computed here; only the end-date picker calls initDate.
	private void showDateDialog_befor(final int poitsion) {

		Calendar c=Calendar.getInstance();
		new DatePickerDialog(ReceptionTime.this, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				System.out.println("你选择了:"+year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日" );
				// DatePicker months are zero-based, hence the +1; month index 2 and day 5 give the
				// suffix "-3-5".
				date_befor = new StringBuilder().append(year).append("-")
						.append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();

				list.get(poitsion).title = date_befor;
				adapter.notifyDataSetChanged(); 

			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH ),c.get(Calendar.DAY_OF_MONTH)  ).show();

	}
	// Same as the start picker but writes the end (subTitle) and then calls initDate, so the day
	// count is set once an end date is picked.
	private void showDateDialog_after(final int poitsion) {

		Calendar c=Calendar.getInstance();
		new DatePickerDialog(ReceptionTime.this, new OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				System.out.println("你选择了:"+year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日" );
				date_after = new StringBuilder().append(year).append("-")
						.append((monthOfYear + 1)).append("-").append(dayOfMonth).toString();

				list.get(poitsion).subTitle = date_after;
				adapter.notifyDataSetChanged(); 
				initDate(poitsion);

			}
		}, c.get(Calendar.YEAR),c.get(Calendar.MONTH ),c.get(Calendar.DAY_OF_MONTH)  ).show();

	}
	// Only title, subTitle and type of each row are sent; total stays local. An empty list
	// serialises to "[]".
	private void initSubmit() {
		List<DateTYPE> dateList = new LinkedList<>();
		for (int i = 0; i < list.size(); i++) {
			DateTYPE dateTYPE = new DateTYPE(list.get(i).title,list.get(i).subTitle,list.get(i).type);
			dateList.add(dateTYPE);
		}
		Gson gson = new Gson();
		date= gson. toJson(dateList);
		System.out.println("上传的json字符串是------------->"+date);
		submit();
	}

	// Shows a progress dialog and posts the form parameters with a new Volley queue on each call.
	// A parsed code of 200 leads through toNext to SendData, which closes the screen; any other
	// code shows the server's msg as a toast.
	private void submit() {
        dialog = HelperUtils.showProgressDialog(dialog, this,"请求数据中...");  
		String url ="http://203.0.113.10/service///api/setRecDate.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String ,String> params = new HashMap<String, String>();
		// key is the MD5 of the member ID from getID, sent next to the plain ID.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", String.valueOf(getID()));
		// String.valueOf turns a missing houseID into the text "null".
		params.put("houseID", String.valueOf(houseID));
		params.put("typeTag", String.valueOf(typeTag));
		params.put("date", date);
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				// Dismissed first so the dialog closes on every parsed response, whichever branch
				// follows.
				dialog.dismiss();
				try {
					// getInt throws JSONException when "code" is absent or not numeric, which the
					// catch below handles.
					if (200== response.getInt("code")) {
						System.out.println("code -> "+response.getInt("code"));
						toNext();
						dialog.dismiss();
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
				System.out.println("error------------------------------------>" +error);
			}
		},params);


		//将Request对象添加到RequestQueue中
		requestQueue.add(request);
	}

	public void showToast(String toastMsg) { 
		Toast.makeText(ReceptionTime.this, toastMsg, Toast.LENGTH_SHORT).show(); 
	}
	private void toNext() {
		SendData();

	}
	// Shared between submit and its response and error callbacks.
	private ProgressDialog dialog;
	// Computes the whole days between a row's start and end and stores them in total.
	private void initDate(int position) {

		// both dates are needed to count the days
		if (list.get(position).title == null || list.get(position).subTitle == null) {
			return;
		}

		// Parsing ignores the pattern's letter counts for numbers, so unpadded text such as "-3-5"
		// still parses.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd"); 

		Date date1 = null;
		try {
			date1 = simpleDateFormat.parse(list.get(position).title);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		Date date2 = null;
		try {
			date2 = simpleDateFormat.parse(list.get(position).subTitle);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		GregorianCalendar cal1 = new GregorianCalendar();
		GregorianCalendar cal2 = new GregorianCalendar();
		cal1.setTime(date1);
		cal2.setTime(date2); 
		// The long division truncates before the result becomes a double; an end three days after
		// the start gives 259200000 / 86400000 = 3.
		double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis())/(1000L*3600L*24L);
		System.out.println("\n" + "相差" + dayCount + "天");
		dayCount = Math.floor(dayCount);
		// total stays a whole number held as a double, so the row shows "3.0".
		list.get(position).total = new Double(dayCount).intValue()+0.0;
		adapter.notifyDataSetChanged();
	}

	// The list argument is not stored; every method reads the activity's list field.
	class ListAdapter extends BaseAdapter {
		Context context;
		LayoutInflater inflater;

		public ListAdapter(Context context, List<ItemBean> list) {
			super();
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setDataSource(List<ItemBean> dataSource) {
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			if (list != null && position < list.size()) {
				return list.get(position);
			} else {
				return null;
			}
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses inflated rows through the Holder kept in the view tag and rebinds text and
		 * listeners on every call.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.reception_time_item, parent, false);
				holder = new Holder();
				holder.after_text = (TextView) convertView.findViewById(R.id.after_text);
				holder.befor_text = (TextView) convertView.findViewById(R.id.befor_text);
				holder.delete = (ImageView) convertView.findViewById(R.id.delete);
				holder.button = (Button) convertView.findViewById(R.id.repetition);
				holder.befor = (TextView) convertView.findViewById(R.id.befor_time);
				holder.after = (TextView) convertView.findViewById(R.id.after_time);
				holder.total = (TextView) convertView.findViewById(R.id.total_time);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (position < list.size()) {
				holder.befor.setText(list.get(position).title);
				holder.after.setText(list.get(position).subTitle);
				holder.total.setText("共"+list.get(position).total+"天");
				// Type 0 means no repeat, 1 yearly, 2 monthly and 3 weekly.
				if (list.get(position).type==3) {
					holder.button.setText("周重复");
				}
				if (list.get(position).type==2) {
					holder.button.setText("月重复");
				}
				if (list.get(position).type==1) {
					holder.button.setText("年重复");
				}
				if (list.get(position).type==0) {
					holder.button.setText("不重复");
				}
				// Each listener captures the position at bind time; notifyDataSetChanged rebinds
				// every row, so the later indexes are fresh again.
				holder.delete.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						list.remove(position);
						notifyDataSetChanged();
					}
				});
				holder.button.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						repetitionDialog(position);
					}

				});
			}
			{
				// Final copy so the anonymous listeners below can reach this row's views.
				final Holder holder1 = holder;
				holder.befor_text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// The picker returns at once and its result arrives later, so the next two
						// lines copy the row's current, not the newly picked, value.
						showDateDialog_befor(position);
						date_befor = list.get(position).title;
						holder1.befor.setText(list.get(position).title);

					}
				});
				holder.after_text.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						showDateDialog_after(position);
						date_after = list.get(position).subTitle;
						holder1.after.setText(list.get(position).subTitle);

					}
				});
			}
			return convertView;
		}

		/**
		 * Bottom-anchored chooser whose buttons set the row's type to 3, 2, 1 or 0, then call
		 * filtrate and refresh the list. Its layout goes onto the window after show().
		 */
		private void repetitionDialog(final int position) {
			LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.repetition_ype, null);
			final Dialog dialog = new AlertDialog.Builder(context).create();
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			dialog.show();
			dialog.getWindow().setContentView(layout);

			Button week_repetition = (Button) layout.findViewById(R.id.week_repetition);
			week_repetition.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.get(position).type =3;
					dialog.dismiss();
					filtrate(position);
					notifyDataSetChanged();
				}
			}); 
			Button month_repetition = (Button) layout.findViewById(R.id.month_repetition);
			month_repetition.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.get(position).type =2;
					dialog.dismiss();
					filtrate(position);
					notifyDataSetChanged();
				}
			});
			Button year_repetition = (Button) layout.findViewById(R.id.year_repetition);
			year_repetition.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.get(position).type =1;
					dialog.dismiss();
					filtrate(position);
					notifyDataSetChanged();
				}
			});
			Button dismiss_dialog = (Button) layout.findViewById(R.id.dismiss_dialog);
			dismiss_dialog.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					list.get(position).type =0;
					filtrate(position);
					dialog.dismiss();
					notifyDataSetChanged();
				}
			});

		}
		/**
		 * Copies the chosen row, clears the list and keeps only that copy; with three rows,
		 * choosing a repeat on row 1 leaves one row holding row 1's values.
		 */
		private void filtrate(int position) {
			ItemBean date = new ItemBean();
			date.type = list.get(position).type;
			date.title = list.get(position).title;
			date.subTitle  = list.get(position).subTitle;
			date.total = list.get(position).total;
			list.clear();
			list.add(date);
		}

	}

	// Single click handler for every button registered in initData.
	@Override
	public void onClickListener(View v) {

		switch (v.getId()) {
		case R.id.add:
			boolean tag = true;
			for (int i = 0; i < list.size(); i++) {
				// A weekly or monthly row (type above 1) blocks further rows: the method returns
				// without adding anything.
				if (list.get(i).type>1) {
					return;
				}
			}
			if (tag) {
				ItemBean bean = new ItemBean();
				// A new row has no dates and shows a total of 0.0.
				bean.total=0.0;
				list.add(bean);
				adapter.notifyDataSetChanged();
			}

			break;
		case R.id.save:
			initSubmit();
			break;
		case R.id.receptiom_time_back:
			finish();
			break;

		// Hides the list and add button but leaves the rows in place; save still sends them,
		// alongside typeTag 365.
		case R.id.all_year:
			typeTag = 365;
			all_year.setTextColor(getResources().getColor(R.color.white));
			user_defined.setTextColor(getResources().getColor(R.color.black_64));
			all_year.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
			user_defined.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
			reception_time.setVisibility(View.GONE);
			add.setVisibility(View.GONE);
			break;
		case R.id.user_defined:
			typeTag = 0;
			user_defined.setTextColor(getResources().getColor(R.color.white));
			all_year.setTextColor(getResources().getColor(R.color.black_64));
			all_year.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
			user_defined.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
			reception_time.setVisibility(View.VISIBLE);
			add.setVisibility(View.VISIBLE);

			break;
		}

	}
	// Caches a row's views so getView skips findViewById when a row is reused.
	class Holder {
		TextView befor_text;
		Button button;
		ImageView delete;
		TextView befor;
		TextView after;
		TextView after_text;
		TextView total;
	}
	int type_type;

}

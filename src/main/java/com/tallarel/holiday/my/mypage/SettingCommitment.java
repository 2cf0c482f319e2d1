/*
 * Lets a member set up a commitment for one house. It loads the house image, name and reception
 * dates from the server, lets the user pick validity and reception date ranges in a two-picker
 * dialog and choose a cash or credit guarantee, then posts everything and opens a payment or card
 * screen. houseID comes from the launching intent. Getdata fills imgUrl, houseName, sdate and
 * edate, which both the display and submit reuse. date_select writes the picked ranges into those
 * same string fields, the guarantee rows switch teetype, and submit's response supplies promiseid
 * to toNext.
 */
package com.tallarel.holiday.my.mypage;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingCommitment extends BaseActivity {
	ImageButton commitent_back; // 返回按钮
	ImageButton go_forward_select_house; // 选择房源的下一步箭头
	TextView validity_time; // 承诺单有效日期
	ImageButton commitment_setting_calendar; // 生效日期对应的日历
	TextView reception_time; // 接客日期
	ImageButton go_forward_time; // 接客日期的下一步按钮
	/*动态的布局控件*/
	ImageView cash_assurance; //现金担保
	ImageView credit__card_assurance;//信用卡预授权担保
	ImageView credit_assurance;//信用担保
	RelativeLayout cash_assurance_layout;//现金担保的布局
	RelativeLayout credit__card_assurance_layout;//信用卡预授权担保的布局
	RelativeLayout credit_assurance_layout;//信用担保的布局
	TextView cash_assurance_text;//现金担保的text
	TextView commitment_house;//选择的房子
	TextView credit__card_assurance_text;//信用卡预授权担保的text
	/*选择的房间的基本信息*/
	ImageLoader mImageLoader;
	ImageView commitment_select_house;//承诺的房间对应图片
	TextView credit_assurance_text;//信用担保的text
	
	Button setting_finish;//重设承诺选项的下一步
	
	private ProgressDialog dialog;
	private int houseID;
	/**
	 * Validity range start and end as year-month-day strings with no zero padding. Only the type 1
	 * date dialog fills them, so both are null until that dialog is first opened.
	 */
	private String effstime;
	private String effetime;
	/**
	 * Reception range, first set from the server's rstime and retime in parseJson, then
	 * overwritten by the type 2 date dialog.
	 */
	private String sdate;
	private String edate;
	/**
	 * Guarantee type, sent to the server and used by toNext to choose the next screen. 1 is cash
	 * and needs an amount; 2 is credit and stays the default until a guarantee row is tapped.
	 */
	private int teetype = 2;
	private int days = 5;
	private int eprice = 0;
	/**
	 * Identifier returned by setPromise; optInt leaves it 0 when the response data has no
	 * promiseid.
	 */
	private int promiseid;
	//选择房源中需要的变量
	private String imgUrl;
	private String houseName;
	
	EditText commitment_money;//现金担保的承诺金额 
	EditText may_chenck_in_days;//可接待天数
	RelativeLayout commitment_money_layout;//承诺金额的布局
	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set before the lookups below, since findViewById searches the content
		// view and would otherwise return null for every id.
		this.setContentView(R.layout.commitment_setting);
		commitent_back =(ImageButton)findViewById(R.id.commitent_back);
		go_forward_select_house =(ImageButton)findViewById(R.id.go_forward_select_house);
		validity_time =(TextView)findViewById(R.id.validity_time);
		commitment_setting_calendar =(ImageButton)findViewById(R.id.commitment_setting_calendar);
		reception_time =(TextView)findViewById(R.id.reception_time);
		go_forward_time =(ImageButton)findViewById(R.id.go_forward_time);
		cash_assurance =(ImageView)findViewById(R.id.cash_assurance);
		credit__card_assurance =(ImageView)findViewById(R.id.credit__card_assurance);
		credit_assurance =(ImageView)findViewById(R.id.credit_assurance);
		setting_finish =(Button)findViewById(R.id.setting_finish);
		may_chenck_in_days=(EditText)findViewById(R.id.may_chenck_in_days);
		cash_assurance_layout =(RelativeLayout)findViewById(R.id.cash_assurance_layout);//现金担保的布局
		credit__card_assurance_layout=(RelativeLayout)findViewById(R.id.credit__card_assurance_layout);//信用卡预授权担保的布局
		credit_assurance_layout =(RelativeLayout)findViewById(R.id.credit_assurance_layout);//信用担保的布局
		cash_assurance_text =(TextView)findViewById(R.id.cash_assurance_text);//现金担保的text
		commitment_house = (TextView)findViewById(R.id.commitment_house);//选择的房子
		credit__card_assurance_text =(TextView)findViewById(R.id.credit__card_assurance_text);//信用卡预授权担保的text
		credit_assurance_text =(TextView)findViewById(R.id.credit_assurance_text);//信用担保的text
		commitment_select_house=(ImageView)findViewById(R.id.commitment_select_house);//承诺的房间对应图片
		commitment_money_layout=(RelativeLayout)findViewById(R.id.commitment_money_layout);
		commitment_money=(EditText)findViewById(R.id.commitment_money);
	}

	@Override
	public void initData() {
		// Every listener is this activity, so taps end in onClickListener's switch; this relies on
		// initView having already bound these views.
		commitent_back.setOnClickListener(this);
		go_forward_select_house.setOnClickListener(this);
		commitment_setting_calendar.setOnClickListener(this);
		go_forward_time.setOnClickListener(this);
		cash_assurance.setOnClickListener(this);
		commitent_back.setOnClickListener(this);
		commitent_back.setOnClickListener(this);
		cash_assurance_layout.setOnClickListener(this);//现金担保的布局
		credit__card_assurance_layout.setOnClickListener(this);//信用卡预授权担保的布局
		cash_assurance_text.setOnClickListener(this);//现金担保的text
		credit__card_assurance_text.setOnClickListener(this);//信用卡预授权担保的text
		credit_assurance_layout.setOnClickListener(this);//信用担保的布局
		credit_assurance_text.setOnClickListener(this);//信用担保的text
		commitment_house.setOnClickListener(this);
		validity_time.setOnClickListener(this);
		reception_time.setOnClickListener(this);
		setting_finish.setOnClickListener(this);
		// getMessage has to run before Getdata because the request parameters include houseID.
		getMessage();
		Getdata();
		
	}
	private void getMessage(){
	Intent intent=getIntent();
	// Falls back to 99 when the launching intent has no houseID extra.
	houseID=intent.getIntExtra("houseID",99);
	System.out.println("传来的房源ID是----------------->"+houseID);
	}
	private void initdata(){
		// The image request shows default_image while loading and defeat on failure, and asks for
		// a bitmap of at most 600 by 337.
		mImageLoader=VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();        
    	mImageLoader.get("http://files.example/" + imgUrl,
    			ImageLoader.getImageListener(commitment_select_house,
    					R.drawable.default_image, R.drawable.defeat),600,337);
    	commitment_house.setText(houseName);
		reception_time.setText(sdate+"~"+edate);
	}
	private void Getdata(){
		String url = "http://203.0.113.10/app//api/getPromise.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the string Md5.getMD5String returns for the member ID, while member carries the
		// same ID as plain text.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("houseID", houseID+"");
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
								System.out.println("response -> " + response);
							try {								
								// Only code 200 counts as success; any other code shows the
								// server's msg, and a missing code or msg throws a JSONException
								// that is only printed.
								if (200 == response.getInt("code")) {
									parseJson(response);									
								} else {
									showToast(response.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						
					}
				}, new Response.ErrorListener() {

					// Network failures do nothing here, so the image, house name and reception
					// range stay at their layout defaults.
					public void onErrorResponse(VolleyError error) {
						// 失败请求
					}
				}, params);

		requestQueue.add(request);

	}
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	private void parseJson(JSONObject response) {
		try {
			// data must be an object. rstime and retime are read with getString, so if either is
			// missing the exception skips initdata entirely, while houseimg and housename fall
			// back to empty strings through optString.
			JSONObject jsonObject1 = new JSONObject(response.toString());
			JSONObject jsonObject2 = jsonObject1.getJSONObject("data");
			imgUrl = jsonObject2.optString("houseimg");
			sdate = jsonObject2.getString("rstime");
			edate = jsonObject2.getString("retime");
			houseName = jsonObject2.optString("housename");
		System.out.println("-^-^-^-^-^-^-^-^-_^-_^-_^-^--------------->"+imgUrl+sdate+edate+houseName);
			initdata();

		} catch (JSONException e) {

			e.printStackTrace();

		}
	}
	
	protected void toNext(JSONObject response) {
	
	}
	/*承诺相关操作*/
	private void submit() {
		
		String url = "http://203.0.113.10/app//api/setPromise.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley
				.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID()+"");
		params.put("houseID",houseID+"");
		// days and eprice are the raw trimmed field texts and may be empty strings; eprice is sent
		// even for credit, when its row is hidden.
		params.put("days", may_chenck_in_days.getText().toString().trim()+"");
		params.put("img", imgUrl);
		params.put("name", houseName);
		params.put("teetype", teetype+"");
		params.put("effstime", effstime);//生效开始时间 
		params.put("effetime", effetime);//生效结束时间
		params.put("eprice", commitment_money.getText().toString().trim()+"");
		params.put("rstime", sdate);
		params.put("retime", edate);
		params.put("type", "1");

	System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject response) {
						System.out.println("response ->" + response);
						try {
							System.out.println("code -> "
									+ response.getInt("code"));
							System.out.println(response.getInt("code") == 200);
							if (response.getInt("code") == 200) {
								JSONObject jsonObject1 = new JSONObject(
										response.toString());
								JSONObject jsonObject2 = jsonObject1
										.getJSONObject("data");
								// Only a 200 response reaches toNext; other codes show the
								// server's msg and keep this screen open.
								promiseid = jsonObject2.optInt("promiseid");
								toNext();

							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						  

					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						// 失败请求
					}
				}, params);

		requestQueue.add(request);

	
	}
	
	private void toNext() {
		// The screen is finished before the next one starts, so backing out of that screen does
		// not return here.
		finish();
	
	//	跳转相对应的页面
		
		if(teetype==1){//1：现金
			if(commitment_money.getText().toString().trim().isEmpty()){
				showToast("请设置担保金额!!");
			}else{
			Intent intent =new Intent();
			intent.putExtra("promiseid", promiseid);
			intent.putExtra("price",commitment_money.getText().toString().trim());
			intent.putExtra("OrderName", houseName);
			intent.putExtra("days", may_chenck_in_days.getText().toString().trim());
			intent.setClass(SettingCommitment.this,CommentPayPage.class);
			startActivity(intent);
			}
			
		}else{
			// Any non-cash type goes to GenerateCard, with the validity range joined as start ~
			// end.
			Intent intent =new Intent();
			intent.putExtra("promiseid", promiseid);
			intent.putExtra("teetype", teetype);
			intent.putExtra("price", commitment_money.getText().toString().trim());
			intent.putExtra("days", may_chenck_in_days.getText().toString().trim());
			intent.putExtra("imgUrl", imgUrl);
			intent.putExtra("validity", effstime+" ~ "+effetime);
			intent.putExtra("houseName", houseName);
			intent.setClass(SettingCommitment.this,GenerateCard.class);
		startActivity(intent);
		}
		
		
		
		}
	
	
	
	
	
	
	
	/**
	 * month holds Calendar's zero-based value when the dialog opens but the one-based month after
	 * the start picker changes, which is why the re-init below subtracts one.
	 */
	private int year, month, day;
	private void date_select(final int type){
		// The inflated dailog layout supplies the start picker datepicker_1, the end picker
		// datepicker_2 and the select_ok button.
		LinearLayout linearLayout_1 = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.dailog, null);
			final Dialog dialog = new AlertDialog.Builder(this)
					.create();
			dialog.setCancelable(true);
			Window window = dialog.getWindow();
			window.setGravity(Gravity.CENTER);
			dialog.show();
			dialog.getWindow().setContentView(linearLayout_1);
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);
			final DatePicker datepicker_1 = (DatePicker) linearLayout_1
					.findViewById(R.id.datepicker_1);
			final DatePicker datepicker_2 = (DatePicker) linearLayout_1
					.findViewById(R.id.datepicker_2);
			// 结束日期的监听一开始就设置, 只改结束日期也能记下; 未改的日期即为显示的今天
			if (type == 1 && effstime == null) {
				// Calendar months start at 0, so month index 2 and day 9 give "Y-3-9". Only the
				// first validity opening seeds these; later openings keep earlier picks even
				// though the pickers start at today again.
				effstime = effetime = year + "-" + (month + 1) + "-" + day;
			}
			// One shared listener instance, so re-initialising the end picker from the start
			// listener keeps end-date changes recorded.
			final OnDateChangedListener endListener = new OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view,
						int year, int monthOfYear,
						int dayOfMonth) {
					if(type==1){
						effetime =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					}else if(type==2){
						edate =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					}

				}
			};
			datepicker_2.init(year, month, day, endListener);
			datepicker_1.init(year, month, day, new OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					// Example: picking monthOfYear 4 stores month 5, and month - 1 passes 4 back,
					// so the end picker jumps to the chosen start date.
					SettingCommitment.this.year = year;
					SettingCommitment.this.month = monthOfYear + 1;
					SettingCommitment.this.day = dayOfMonth;
					if(type==1){
					effstime =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					}else if(type==2){
					sdate =year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					}
					// The end picker is reset to the new start date each time the start date
					// changes, so the end is normally picked after the start.
					datepicker_2.init(SettingCommitment.this.year,
							SettingCommitment.this.month - 1, day,
							endListener);
				}
			});
			Button button =(Button)linearLayout_1.findViewById(R.id.select_ok);
		
			button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// OK only copies the current strings into the label; picker changes have
					// already been written to the fields, so dismissing the dialog another way
					// keeps them without updating the label.
					dialog.dismiss();
					if(type==1){//承诺单有效日期
						// Before any picker change this shows the seeded today~today range.
						validity_time.setText(effstime+"~"+effetime);
					}else if(type==2){//接客时间
						reception_time.setText(sdate+"~"+edate);
					}
				}
			});
	}
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.validity_time:
		case R.id.commitment_setting_calendar:
			date_select(1);
			break;

		case R.id.reception_time:
		case R.id.go_forward_time:
			date_select(2);
			break;

		case R.id.commitent_back:
		{
			finish();
		}break;
		case R.id.setting_finish://重设承诺需要完成的事
			{
			   // Cash needs a non-blank amount before submitting; credit submits whatever is left
			   // in the hidden amount field.
			   if (teetype == 1 && commitment_money.getText().toString().trim().isEmpty()) {
				   showToast("请设置担保金额!!");
			   } else {
				   submit();//上传数据
			   }
			}break;
		case R.id.go_forward_select_house:
		case R.id.commitment_house:
			{
			// Choosing another house just closes this screen.
			finish();
			}break;
		case R.id.cash_assurance_layout:
		case R.id.cash_assurance_text:
		{
			// Selecting cash shows the amount row and the cash tick and hides the other two ticks;
			// the credit case below reverses this and hides the amount row.
			teetype=1;
			commitment_money_layout.setVisibility(View.VISIBLE);
			cash_assurance.setVisibility(View.VISIBLE);
			credit__card_assurance.setVisibility(View.GONE);
			credit_assurance.setVisibility(View.GONE);
		}break;
		case R.id.credit_assurance_layout:
		case R.id.credit_assurance_text:
		{
			teetype=2;
			commitment_money_layout.setVisibility(View.GONE);
			cash_assurance.setVisibility(View.GONE);
			credit__card_assurance.setVisibility(View.GONE);
			credit_assurance.setVisibility(View.VISIBLE);
		}break;
		}
	}
	
}

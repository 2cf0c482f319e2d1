/*
 * Lets a user create an activity for a circle and posts it to the server. The form takes a name, a
 * public choice, a departure and a destination from the map screen, a date range, a sign-up end
 * date, a head count, a price, a description, photos and an optional house. Photos go from the
 * gallery or camera through a crop screen, then a multipart upload, and each returned URL is
 * stored in photoList. Results from other screens and pickers fill shared fields that submit later
 * reads. initView must run before initData, which attaches listeners to the views it found, and
 * connectImg must run before submit.
 */
package com.tallarel.holiday.circle_of_friends;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.image.operation.ProgressView;
import com.tallarel.holiday.map.MapLocation;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动创建界面
 */
public class CreatActivity extends BaseActivity {
	/**
	 * Comma-joined URLs of the uploaded photos. connectImg rebuilds it on every press of next, and
	 * it stays empty while only the add placeholder exists.
	 */
	private String actimg = "";
	ImageButton creat_appointment_back, start_location, goal_location,
			activity_time, end_time;
	EditText name_ed, people_number, unit_price, content_ed;
	RadioGroup radio_group, radio_group_2;
	RadioButton radio_1, radio_2, radio_3, radio_4;
	MyGridView activity_image;
	Button next, selsect_house;
	RelativeLayout select_house_layout,house_details_layout;
	TextView start_location_text, goal_location_text, activity_time_text,
			end_time_text;

	TextView house_name,house_address,house_details,days_number,unit_price_text;
	
	ImageView stay_cover;
	
	RelativeLayout stay_info,no_house_info;
	
	/**
	 * Feeds photoList to the grid; upLoading calls notifyDataSetChanged on it after every
	 * progress, success or failure callback.
	 */
	AddPhotoAdapter adapter;
	/**
	 * Where the crop screen writes its output; startPhotoZoom sets it and the PHOTO_REQUEST_CUT
	 * result uploads it.
	 */
	private File upFile;
	/**
	 * Set just before the camera starts and read back in onActivityResult, so it must outlive the
	 * trip to the camera screen.
	 */
	File outFile;// 拍照存储的路径

	private ProgressDialog progressDialog;
	
	/**
	 * Codes and addresses stay null until the map screen returns with result 700 or 800, and
	 * submit sends whatever they hold.
	 */
	private String dpcode;
	private String dscode;
	private String dpaddr;
	private String dsaddr;
	/**
	 * sdate and edate are filled by date_select, and endtime by endTime.
	 */
	private String sdate;
	private String edate;
	private String endtime;

	// 照片上传开始
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	/**
	 * The crop step is always chained after the camera or gallery step; the location and house
	 * screens are told apart by result code instead.
	 */
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	// 照片上传结束

	private int isPb = 1;
	/**
	 * 1 means no stay and 2 means with a stay; radio_3 and radio_4 switch it.
	 */
	protected int isstay = 1;
	/**
	 * The grid cell that was tapped, kept across the picker and crop screens so the upload result
	 * lands in the matching ItemBean.
	 */
	private int position;
	/**
	 * The last entry is always an empty ItemBean that acts as the add button; a new one is
	 * appended only when that last entry gets a photo.
	 */
	List<ItemBean> photoList = new ArrayList<ItemBean>();
	
	/**
	 * Read from the launching intent in initData and sent unchanged as the circleid parameter.
	 */
	private String circleid = "";
	/**
	 * Finds every view used later; nothing works until this has run.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {

		setContentView(R.layout.appointment_creat_activity);
		creat_appointment_back = (ImageButton) findViewById(R.id.creat_appointment_back);
		name_ed = (EditText) findViewById(R.id.name_ed);
		radio_group = (RadioGroup) findViewById(R.id.radio_group);
		radio_group_2 = (RadioGroup) findViewById(R.id.radio_group_2);
		radio_1 = (RadioButton) findViewById(R.id.radio_1);
		radio_2 = (RadioButton) findViewById(R.id.radio_2);
		radio_3 = (RadioButton) findViewById(R.id.radio_3);
		radio_4 = (RadioButton) findViewById(R.id.radio_4);
		start_location = (ImageButton) findViewById(R.id.start_location);
		goal_location = (ImageButton) findViewById(R.id.goal_location);
		activity_time = (ImageButton) findViewById(R.id.activity_time);
		end_time = (ImageButton) findViewById(R.id.end_time);
		people_number = (EditText) findViewById(R.id.people_number);
		unit_price = (EditText) findViewById(R.id.unit_price);
		content_ed = (EditText) findViewById(R.id.content_ed);
		activity_image = (MyGridView) findViewById(R.id.activity_image);
		next = (Button) findViewById(R.id.next);
		selsect_house = (Button) findViewById(R.id.selsect_house);
		select_house_layout = (RelativeLayout) findViewById(R.id.select_house_layout);
		house_details_layout = (RelativeLayout) findViewById(R.id.house_details_layout);
		start_location_text = (TextView) findViewById(R.id.start_location_text);
		goal_location_text = (TextView) findViewById(R.id.goal_location_text);
		activity_time_text = (TextView) findViewById(R.id.activity_time_text);
		end_time_text = (TextView) findViewById(R.id.end_time_text);
		
		stay_cover = (ImageView) findViewById(R.id.stay_cover);
		house_name = (TextView) findViewById(R.id.house_name);
		house_address = (TextView) findViewById(R.id.house_address);
		house_details = (TextView) findViewById(R.id.house_details);
		stay_info = (RelativeLayout) findViewById(R.id.stay_info);
		days_number = (TextView) findViewById(R.id.days_number);
		unit_price_text = (TextView) findViewById(R.id.unit_price_text);
		
		no_house_info = (RelativeLayout) findViewById(R.id.no_house_info);
		
		// These defaults match the initial field values: radio_1 checked agrees with isPb = 1, and
		// radio_3 agrees with isstay = 1.
		people_number.setText("2");
		unit_price.setText("0");
		radio_1.setChecked(true);
		radio_3.setChecked(true);
	}

	@Override
	public void initData() {
		// The activity itself is the listener, and clicks arrive in onClickListener, which
		// switches on the view id.
		creat_appointment_back.setOnClickListener(this);
		start_location.setOnClickListener(this);
		goal_location.setOnClickListener(this);
		activity_time.setOnClickListener(this);
		end_time.setOnClickListener(this);
		selsect_house.setOnClickListener(this);
		next.setOnClickListener(this);
		circleid = getIntent().getStringExtra("circleid");
		
		adapter = new AddPhotoAdapter(getApplicationContext());
		activity_image.setAdapter(adapter);

		// Seeds the single placeholder so the grid shows an add cell even with no photos.
		photoList.add(new ItemBean());
		adapter.setDataSource(photoList);

		onChenkListener();

	}
	
	/**
	 * Keeps isPb and isstay in step with the radio groups and opens the photo chooser on any grid
	 * tap.
	 */
	private void onChenkListener() {
		
		radio_group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// radio_1 gives isPb 1 and radio_2 gives isPb 2; any other id leaves the value as
				// it was.
				if (checkedId == R.id.radio_1) {
					isPb = 1;
				} 
				if (checkedId == R.id.radio_2) {
					isPb = 2;
				} 
			}
		});
		radio_group_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Choosing no stay hides the house picker and every house detail view.
				if (checkedId == R.id.radio_3) {
					isstay = 1;
					select_house_layout.setVisibility(View.GONE);
					stay_info.setVisibility(View.GONE);
					no_house_info.setVisibility(View.GONE);
					house_details_layout.setVisibility(View.GONE);
				} 
				// Choosing a stay shows only the picker button; the detail views appear after the
				// house screen returns with result 750.
				if (checkedId == R.id.radio_4) {
					isstay = 2;
					select_house_layout.setVisibility(View.VISIBLE);
				} 
			}
		});
		activity_image.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Stored before the dialog opens because the chosen cell's index is needed only
				// after two more screens return.
				CreatActivity.this.position = position;
				showDialog();
			}
		});
	}
	/**
	 * Sends every form field in one POST. A progress dialog is shown first, and every path
	 * dismisses it: a success response, a non-200 code, a JSON error and a network error. Only
	 * code 200 finishes the screen; otherwise the server's msg is shown.
	 */
	private void submit() {
		 progressDialog = HelperUtils.showProgressDialog(progressDialog,
				CreatActivity.this, "请求数据中...");
			String url = "http://203.0.113.10/hendujia//api/createNewsAct.shtml";
			System.out.println(url);
			RequestQueue requestQueue = Volley
					.newRequestQueue(CreatActivity.this);
			Map<String, String> params = new HashMap<String, String>();
			// The key is the MD5 of getID(), sent next to the plain member id.
			params.put("key", Md5.getMD5String(getID()));
			params.put("member", getID() + "");
			
			params.put("actName", name_ed.getText().toString().trim());
			params.put("isPb", isPb + "");
			params.put("circleid", circleid);
			params.put("dpcode", dpcode);
			params.put("dscode", dscode);
			params.put("dpaddr", dpaddr);
			params.put("dsaddr", dsaddr);
			params.put("actsdate",sdate);
			params.put("actedate",edate);
	    	params.put("endtime",endtime);
			params.put("people", people_number.getText().toString().trim());
			params.put("money", unit_price.getText().toString().trim());
			params.put("content", content_ed.getText().toString().trim());
			// actimg must already be rebuilt by connectImg, which onClickListener calls just
			// before this method.
			params.put("actimg", actimg);
			params.put("isstay", isstay + "");
			params.put("endtime", endtime);
			// These three come from the house screen result and are empty strings when no house
			// was picked.
			params.put("days", check_in_day);
			params.put("houseid",houseid);
			params.put("price",unit_prices);
			System.out.println("上传的参数是---------->" + params.toString());
			Request<JSONObject> request = new NormalPostRequest(url,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject response) {
							System.out.println("response -> " + response.toString());
							try {
								progressDialog.dismiss();
								// Reads the code field; a response without it throws JSONException
								// and only closes the dialog.
								if (200 == response.getInt("code")) {
									toNext();
								} else {
									showToast(response.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
								progressDialog.dismiss();
							}
						}
					},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							System.out.println("error____------------------------------------>"+ error);
							progressDialog.dismiss();
						}
					}, params);
			requestQueue.add(request);

	}
	/**
	 * Closes the screen and then confirms with a toast.
	 */
	protected void toNext() {
		finish();
		showToast("活动创建成功  !");
	}
	
	public void showToast(final String toastMsg) {
		Toast.makeText(CreatActivity.this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds a full-width, wrap-height dialog from photo_choose_dialog and shows it with the menu
	 * animation. Its y offset is set to the display height, and it closes on an outside touch.
	 */
	private void showDialog() {
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.photo_choose_dialog , null); 
		final Dialog dialog = new Dialog(CreatActivity.this ,R.style.transparentFrameWindowStyle);
		
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		
		((Button)view.findViewById(R.id.setting_cover)).setVisibility(View.GONE);

		Button image = (Button) view.findViewById(R.id.image);
		image.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Opens the image picker, and the chosen Uri comes back under
				// PHOTO_REQUEST_GALLERY.
				Intent intent = new Intent(Intent.ACTION_PICK,null);
	            intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
	            startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		});

		Button camera = (Button) view.findViewById(R.id.camera);
		camera.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				String status =  Environment.getExternalStorageState();
	            // The camera opens only when external storage is mounted; otherwise only a log
	            // line is written and nothing starts.
	            if (status.equals(Environment.MEDIA_MOUNTED)) {// 判断是否有SD卡
	            	File outDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!outDir.exists()) {
						outDir.mkdirs();
					}
					// The current time in milliseconds makes the file name, so repeated shots get
					// separate files.
					outFile = new File(outDir, System.currentTimeMillis() + ".jpg");
	            	Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(outFile));// 指定调用相机拍照后照片的储存路径
					intent.putExtra(android.provider.MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
	            }else {
	            	System.out.println("请确认已经插入SD卡");
				}
				
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new android.view.View.OnClickListener() {
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	
	 /**
	  * Starts the system crop screen for the given image. It asks for a 16:9 ratio with an output
	  * size of size by size, and the result is written to upFile.
	  */
	 private void startPhotoZoom(Uri uri, int size) {
	        Intent intent = new Intent("com.android.camera.action.CROP");
	        intent.setDataAndType(uri, "image/*");
	        // crop为true是设置在开启的intent中设置显示的view可以剪裁
	        intent.putExtra("crop", "true");

	        // aspectX,aspectY 是宽高的比例，这里设置为16:9
	        intent.putExtra("aspectX", 16);
	        intent.putExtra("aspectY", 9);

	        // outputX，outputY 是剪裁图片的宽高
	        intent.putExtra("outputX", size);
	        intent.putExtra("outputY", size);
	        // The name is built from date and time down to seconds.
	        String time=DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)).toString();
	        String name=time+".jpg";
	        upFile = new File(Environment.getExternalStorageDirectory()+"/Holiday/",name);
		    File file = new File(Environment.getExternalStorageDirectory()+"/Holiday/");
		    if (!file.exists()) {
		        file.mkdirs();
		    }
		    System.out.println("文件是否存在-------------------------------------->"+upFile.exists());
		    // Any file already at that path is deleted before the crop screen writes there.
		    if (upFile.exists()) {
		    	upFile.delete();
		    }
	        intent.putExtra("output", Uri.fromFile(upFile)); 
	        intent.putExtra("outputFormat", "JPEG");// 返回格式
	        startActivityForResult(intent, PHOTO_REQUEST_CUT);
	    }
	 
	 /**
	  * First handles the photo chain by request code: camera or gallery leads to a crop at 350,
	  * and a successful crop leads to an upload at the stored position. Then it checks the result
	  * codes 700, 800 and 750, which the map and house screens return. Those three paths read data
	  * without a null check, so a caller setting those codes must supply an intent.
	  */
	 @Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	    	System.out.println("requestCode------------------------>"+requestCode);
	    	System.out.println("resultCode------------------------>"+resultCode);
			switch (requestCode) {
			case PHOTO_REQUEST_TAKEPHOTO:
				// Only RESULT_OK leads to the crop; a cancelled shot does nothing, and any other
				// result just logs.
				if (resultCode == RESULT_OK) {
					startPhotoZoom(Uri.fromFile(outFile), 350);
				} else if (resultCode == RESULT_CANCELED) {
				} else {
					System.out.println("拍照失败");
				}
				break;
			case PHOTO_REQUEST_GALLERY:
				// The gallery path checks for data rather than the result code; a cancelled pick
				// returns no data and is ignored.
				if (data != null) {
					 startPhotoZoom(data.getData(), 350);
				}
				break;
			case PHOTO_REQUEST_CUT:
				if (resultCode == RESULT_OK) {
				    upLoading(upFile,position);
				}
				break;
			default:
				break;
			}
			// 700 comes from the departure map screen: it sets dpaddr and dpcode and shows the
			// address.
			if (resultCode == 700) {
				dpaddr = data.getStringExtra("location");
				dpcode = data.getStringExtra("code");
				start_location_text.setText(dpaddr);
			}
			// 800 is the same for the destination, filling dsaddr and dscode.
			if (resultCode == 800) {
				dsaddr = data.getStringExtra("location");
				dscode = data.getStringExtra("code");
				goal_location_text.setText(dsaddr);
			}
			if (resultCode == 750) {
				System.out.println("传来的type是----------------------------------------->"+data.getIntExtra("type", 0));
				stay_info.setVisibility(View.VISIBLE);
				// Type 1 shows the no-house panel, and any other type shows the house details.
				if (data.getIntExtra("type", 0) == 1) {
					no_house_info.setVisibility(View.VISIBLE);
					house_details_layout.setVisibility(View.GONE);
				}else{
					no_house_info.setVisibility(View.GONE);
					house_details_layout.setVisibility(View.VISIBLE);
				}
				check_in_day = data.getStringExtra("check_in_day");
				unit_prices = data.getStringExtra("unit_prices");
				com.android.volley.toolbox.ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(
						getApplicationContext()).getImageLoader();
				// The cover is loaded through the shared Volley ImageLoader, with a placeholder
				// image while loading and another on error.
				mImageLoader.get("http://file.example/"+data.getStringExtra("house_cover"),
						com.android.volley.toolbox.ImageLoader.getImageListener(stay_cover,
								R.drawable.default_image, R.drawable.defeat));
				house_name.setText(data.getStringExtra("house_name"));
				house_address.setText(data.getStringExtra("house_address"));
				house_details.setText(check_in_day+"天   "+unit_prices+"元/晚");
				days_number.setText(check_in_day);
				unit_price_text.setText(unit_prices);
				houseid = data.getStringExtra("houseid");
				// Computed only when both strings are non-empty. For example, check_in_day "3" and
				// unit_prices "200" give prive "600.0"; a non-numeric value would throw
				// NumberFormatException.
				if (!check_in_day.isEmpty()&&!unit_prices.isEmpty()) {
					prive=(Double.parseDouble(check_in_day)*Double.parseDouble(unit_prices))+"";
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	 /**
	  * Uploads one file as the multipart field "file" and shows progress on the ProgressView
	  * inside the grid child at position. On success it records the returned URL and local path in
	  * photoList at the same index.
	  */
	 private void upLoading(final File file, final int position) {
		 final LinearLayout linear = (LinearLayout) activity_image.getChildAt(position);
		 final ProgressView progressView = (ProgressView) linear.findViewById(R.id.progressview);
		 progressView.setVisibility(View.VISIBLE);
			String url = "http://file.example/";
			RequestParams params = new RequestParams();
			params.addBodyParameter("file", file);
			HttpUtils http = new HttpUtils();
			http.send(HttpRequest.HttpMethod.POST, url, params,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							System.out.println("conn...");
						}
						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							if (isUploading) {
								// Integer percentage minus one, so 50 of 200 bytes shows 24 and a
								// finished upload shows 99 until onSuccess hides the view.
								progressView.setProgress((int)(current*100/total-1));
								System.out.println("upload: " + current + "/" + total);
							} else {
								System.out.println("reply: " + current + "/" + total);
								// Once the reply starts arriving, the progress view is hidden.
								progressView.setVisibility(View.GONE);
							}
							adapter.notifyDataSetChanged();
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							progressView.setVisibility(View.GONE);
							System.out.println("reply: " + responseInfo.result);
							try {
								JSONObject jsonObject = new JSONObject(
										responseInfo.result);
								JSONArray data = jsonObject.getJSONArray("data");
								System.out.println("内容长度result-------------------------------------->"+responseInfo.contentLength);
								if (200 == jsonObject.getInt("code")) {
									System.out.println("图片的网址为------------------------>"+ data.getJSONObject(0).optString("url"));
									// The first element of the data array gives the URL, and an
									// empty string is stored if it has no url key.
									photoList.get(position).imagePath = data.getJSONObject(0).optString("url");
									photoList.get(position).location = file.getAbsolutePath();
									// 最后一项(添加按钮)有了照片后再添加一项
									if (position == photoList.size() - 1) {
										photoList.add(new ItemBean());
									}
									showToast("上传成功!!!");

								} else {
									showToast("失败,原因是-"
											+ jsonObject.getString("msg"));
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs after both outcomes so the grid redraws with the new image or
							// the new placeholder.
							adapter.notifyDataSetChanged();
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println(error.getExceptionCode() + ":"
									+ msg);
							adapter.notifyDataSetChanged();
						}
					});

	 }
	 /** 日期选择 **/
		private int year;
		private int month;
		private int day;
		/**
		 * The total stay cost as a string, set only in onActivityResult.
		 */
		private String prive ="";
		/**
		 * Shows a dialog with start and end pickers, both starting at today, and resets sdate to
		 * today and edate to one day later. Each picker change rewrites its string as a
		 * zero-padded yyyy-MM-dd value; for example, month index 2 and day 5 give -03-05.
		 */
		@SuppressLint("SimpleDateFormat")
		private void date_select() {

			LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.dailog, null);
			final Dialog dialog = new AlertDialog.Builder(this).create();
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			dialog.getWindow().setContentView(layout);
			
			/*
			 * start 时间
			 */

			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");

			/* 取得系统时间 */
			Calendar.getInstance().roll(Calendar.DAY_OF_YEAR, -1);

			Calendar calendar = Calendar.getInstance();

			sdate = df.format(calendar.getTime());
			
			calendar.roll(Calendar.DAY_OF_YEAR, 1);

			edate = df.format(calendar.getTime());
			
			
			Calendar c = Calendar.getInstance();
			year = c.get(Calendar.YEAR);
			month = c.get(Calendar.MONTH);
			day = c.get(Calendar.DAY_OF_MONTH);

			final DatePicker datepicker_1 = (DatePicker) layout
					.findViewById(R.id.datepicker_1);

			final DatePicker datepicker_2 = (DatePicker) layout
					.findViewById(R.id.datepicker_2);

			/* 指派日期给DatePicker控件 */

			// 初始化时间
			datepicker_1.init(year, month, day, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					CreatActivity.this.year = year;
					CreatActivity.this.month = monthOfYear;
					CreatActivity.this.day = dayOfMonth;
					String s1 = "";
					String s2 = "";
					s1 = (monthOfYear + 1) < 10 ? "0" : "";
					s2 = dayOfMonth < 10 ? "0" : "";
					sdate = year + "-" + s1 + (monthOfYear + 1) + "-" + s2+ dayOfMonth;
				}
			});

			datepicker_2.init(year, month, day, new DatePicker.OnDateChangedListener() {
				@Override
				public void onDateChanged(DatePicker view, int year,
						int monthOfYear, int dayOfMonth) {
					String s1 = "";
					String s2 = "";
					s1 = (monthOfYear + 1) < 10 ? "0" : "";
					s2 = dayOfMonth < 10 ? "0" : "";
					edate = year + "-" + s1 + (monthOfYear + 1) + "-" + s2
							+ dayOfMonth;
				}
			});


			// OK keeps the range only when initDate is positive, so the end must be at least one
			// day after the start; the same day gives 0 and clears the label with a toast.
			Button button = (Button) layout.findViewById(R.id.select_ok);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					dialog.dismiss();
					if (sdate != null && edate != null && initDate() > 0) {
						activity_time_text.setText(sdate+"~"+edate);
					} else {
						showToast("日期设置不合规范 !");
						activity_time_text.setText("");
					}
				}
			});
		}
		
		/**
		 * The last day count computed by initDate.
		 */
		private int total;
		/**
		 * Parses both strings as yyyy-MM-dd and divides the millisecond difference by one day's
		 * milliseconds using long division. For example, a start on the 1st and an end on the 4th
		 * of the same month give 3.
		 */
		@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
		private int initDate() {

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
			GregorianCalendar cal1 = new GregorianCalendar(); // 开始
			GregorianCalendar cal2 = new GregorianCalendar(); // 截止
			cal1.setTime(date1);
			cal2.setTime(date2);

			double distance = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 60 * 60 * 24);
			System.out.println("\n相差" + distance + "天");
			distance = Math.floor(distance);
			total = new Double(distance).intValue();
			return total;
		}
	 /**
	  * Opens a date picker at today and stores the choice in endtime without zero padding; month
	  * index 0 and day 9 give "-1-9" after the year.
	  */
	 private void endTime() {
		 final Calendar c = Calendar.getInstance(); 
			new DatePickerDialog(CreatActivity.this, new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					System.out.println("你选择了:"+year+"年"+(monthOfYear+1)+"月"+dayOfMonth+"日");
					endtime = year+"-"+(monthOfYear+1)+"-"+dayOfMonth;
					end_time_text.setText(endtime);
				}
			}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show(); 
	}
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.creat_appointment_back:
			finish();
			break;
		case R.id.start_location:
			// The map screen gets type 1 for departure and type 2 for destination, matching the
			// result codes 700 and 800 checked in onActivityResult.
			Intent intent =new Intent(getApplicationContext(),MapLocation.class);
			intent.putExtra("type", 1);
			startActivityForResult(intent, 700);
			break;
		case R.id.goal_location:
			Intent intent2 =new Intent(getApplicationContext(),MapLocation.class);
			intent2.putExtra("type", 2);
			startActivityForResult(intent2, 800);
			break;
		case R.id.activity_time:
			date_select();
			break;
		case R.id.end_time:
			endTime();
			break;
		// connectImg comes first because submit copies actimg into the request.
		case R.id.next:
			connectImg();
			submit();
			break;
		case R.id.selsect_house:
			Intent intent3 = new Intent();
			// The house screen is expected to answer with result 750 and the extras read in
			// onActivityResult.
			intent3.setClass(getApplicationContext(), MyHouse.class);
			startActivityForResult(intent3, 750);
			break;

		default:
			break;
		}
	}
	/**
	 * Joins the imagePath of every entry except the trailing placeholder, then drops the final
	 * comma. For example, two uploaded photos "a" and "b" give "a,b," and then "a,b". With only
	 * the placeholder, actimg stays empty.
	 */
	private void connectImg() {
		actimg = "";
		if (photoList.size() - 1 > 0) {
			for (int i = 0; i < photoList.size() - 1; i++) {
					actimg = actimg + photoList.get(i).imagePath + ",";
			}
			actimg = actimg.toString().trim().substring(0, actimg.length() - 1);
		} else {
			return;
		}
	}
	/**
	 * Filled from the house screen result; they stay empty until a house is chosen and are sent as
	 * days, price and houseid.
	 */
	private String unit_prices = "";
	private String check_in_day = "";
	private String houseid = "";
}

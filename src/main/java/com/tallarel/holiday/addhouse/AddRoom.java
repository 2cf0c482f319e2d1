/*
 * Shows an editing screen for one house's rooms, loaded by the houseID intent extra. getData
 * fetches the saved info, and initBaseInfo then fills the name, capacity and area fields and
 * builds the count grid (list) and the photo-slot grid (photoList). Setting a count above zero
 * adds a photo slot with that cell's title, and setting it to zero removes the slot. Tapping a
 * slot leads through gallery or camera, then crop (onActivityResult), then upLoading, which stores
 * the returned URL in that slot. The Next button posts every slot as JSON (houseImage); on
 * success, toNext reads the counts back from list and starts AddLimit.
 */
package com.tallarel.holiday.addhouse;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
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
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.image.operation.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Depends on BaseActivity calling initView before initData: initData registers listeners on the
 * views that initView looks up.
 */
public class AddRoom extends BaseActivity {
	/**
	 * These request codes route onActivityResult: a camera or gallery result goes to cropping, and
	 * a crop result goes to uploading.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 8811;
	private static final int PHOTO_REQUEST_GALLERY = 8821;
	private static final int PHOTO_REQUEST_CUT = 8831;// 结果

	ImageButton back;
	Button next;
	EditText hose_Name;
	Button may_prople_number;
	TextView number_of_people;
	MyGridView add_facility_gridview, add_photo;
	/**
	 * positionn is the index in list of the last tapped count cell, read by initAddPhoto and the
	 * picker's close handler. photoPosition is the index in photoList of the slot that the next
	 * cropped image is uploaded into.
	 */
	int positionn, photoPosition;
	TextItemAdapter adapterhh;
	/**
	 * initGridview appends these after the bedroom and bed cells, so they occupy list indices 2 to
	 * 7, which ititSublitData relies on.
	 */
	String[] name = { "客厅", "卫生间", "厨房", "阳台", "沙发", "设施" };
	/**
	 * Shared with TextItemAdapter by reference, so edits to it only need a notifyDataSetChanged.
	 */
	List<ItemBean> list = new ArrayList<ItemBean>();
	/**
	 * Shared with AddPhotoAdapter by reference. Each entry's title equals the subTitle of a list
	 * cell. location and imagePath are filled only by a successful upload.
	 */
	List<ItemBean> photoList = new ArrayList<ItemBean>();
	AddPhotoAdapter photoAdapter;
	/**
	 * imageInfo holds the JSON built by houseImage and is forwarded by toNext.
	 */
	private String Tag, status, houseid, hosename, hosedesc, imageInfo;// 图片的json,页面跳转要的标记位
	private String[] sytag;
	private int Bedroom;
	private int Parlour;
	private int Toilet;
	private int Kitchen;
	private int Balcony;
	private int Suitable;
	private String Acreage;
	private int Bed;
	private int Sofa;
	private int houseID;
	private ProgressDialog dialog;

	private String hoseName;
	private String hoseDesc;

	EditText area_ed;
	File imageFile;

	/**
	 * The request methods each build their own local map and never read this field.
	 */
	Map<String, String> params = new HashMap<String, String>();

	public Map<String, String> getParams_2() {
		return params;
	}

	public void setParams(Map<String, String> params) {
		this.params = params;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.add_room);
		back = (ImageButton) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		hose_Name = (EditText) findViewById(R.id.hose_Name);
		may_prople_number = (Button) findViewById(R.id.may_prople_number);
		add_facility_gridview = (MyGridView) findViewById(R.id.add_facility_gridview);
		add_photo = (MyGridView) findViewById(R.id.add_photo);
		number_of_people = (TextView) findViewById(R.id.number_of_people);
		area_ed = (EditText) findViewById(R.id.area_ed);
	}

	@Override
	public void initData() {
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		may_prople_number.setOnClickListener(this);
		add_facility_gridview.setOnItemClickListener(new ItemOnclick());
		add_photo.setOnItemClickListener(new ItemOnclick());
		getMessage();
		photoAdapter = new AddPhotoAdapter(photoList, this);
		add_photo.setAdapter(photoAdapter);
	}

	/**
	 * Tells the picker's close handler what to update: 0 means the count cell at positionn, and 1
	 * means Suitable.
	 */
	int dialogType = 0;

	private void getMessage() {
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent, and that 0 is still sent to the server.
		houseID = intent.getIntExtra("houseID", 0);
		getData(houseID);
		System.out.println("收到的房源id------------------------->"+houseID);
		System.out.println("String ----------------------->>>>>>" + intent.getStringExtra("proType"));
	}

	/**
	 * Posts key (the MD5 of getID()), member and houseID. Only a code of 200 builds the screen;
	 * any other code shows the server's msg. A network error just closes the progress dialog and
	 * leaves the grids empty.
	 */
	private void getData(int houseID) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/getHouseInfo.shtml";
		System.out.println(url);
		// A new queue is created for every request rather than shared.
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseID + "");
		System.out.println("上传的参数是---------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				try {
					dialog.dismiss();
					if (200 == response.getInt("code")) {
						initBaseInfo(response);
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

	/**
	 * Reads data.info and data.tag.system. optInt gives 0 for a missing number. A JSONException
	 * stops parsing partway, but initBaseInfo() still runs, so the grids are always built once the
	 * response code is 200.
	 */
	private void initBaseInfo(JSONObject response) {
		try {
			// Re-parses the response text, so the fields below are read from a separate copy.
			JSONObject json1 = new JSONObject(response.toString());
			JSONObject data = json1.getJSONObject("data");
			JSONObject info = data.getJSONObject("info");
			houseid = info.optString("houseid");
			hosename = info.optString("hosename");
			hosedesc = info.optString("hosedesc");
			status = info.optString("status");
			Bedroom = info.optInt("Bedroom");
			Parlour = info.optInt("Parlour");
			Toilet = info.optInt("Toilet");
			Kitchen = info.optInt("Kitchen");
			Balcony = info.optInt("Balcony");
			Suitable = info.optInt("Suitable");
			Acreage = info.optString("Acreage");
			Bed = info.optInt("Bed");
			Sofa = info.optInt("Sofa");

			JSONObject json = data.getJSONObject("tag");
			JSONArray js = json.getJSONArray("system");
			sytag = new String[js.length()];
			for (int i = 0; i < js.length(); i++) {
				sytag[i] = js.optString(i);
			}

		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
		initBaseInfo();
	}

	/** 填充头部数据 */
	private void initBaseInfo() {
		hose_Name.setText(hosename);
		may_prople_number.setText(Suitable + "");

		area_ed.setText(Acreage);

		// Bedroom and bed are raised to at least 1. Example: a server value of 0 shows as 1, so
		// these two cells always start red and have a photo slot.
		if (Bedroom < 1) {
			Bedroom = 1;
		}

		if (Bed < 1) {
			Bed = 1;
		}

		// These two cells become list indices 0 and 1, ahead of the six from initGridview.
		ItemBean subitem1 = new ItemBean();
		subitem1.subTitle = "卧室";
		subitem1.number = Bedroom;// 取出房间的值
		list.add(subitem1);
		ItemBean subitem2 = new ItemBean();
		subitem2.subTitle = "床";
		subitem2.number = Bed;
		list.add(subitem2);

		// The slots are created up front with titles matching the two cells, so a later picker
		// value above 0 for them finds a match and adds nothing.
		ItemBean itemBean1 = new ItemBean();
		itemBean1.location = null;
		itemBean1.title = "卧室";
		photoList.add(itemBean1);
		ItemBean itemBean2 = new ItemBean();
		itemBean2.location = null;
		itemBean2.title = "床";
		photoList.add(itemBean2);

		initGridview();
	}

	/**
	 * After this runs, list has 8 cells, all of them with count 0 except the first two. The
	 * adapter is created only now, so the grid stays empty until the server responds.
	 */
	private void initGridview() {
		for (int i = 0; i < name.length; i++) {
			ItemBean item = new ItemBean();
			item.subTitle = name[i];
			item.number = 0;// 取出房间的值
			list.add(item);
		}
		adapterhh = new TextItemAdapter(this, list);
		add_facility_gridview.setAdapter(adapterhh);
	}

	/**
	 * Action 1 appends a slot titled with list[positionn].subTitle unless a slot with that title
	 * already exists. Action 2 removes slots with that title. Example: picking 3 on the cell at
	 * index 2 with photoList holding only the two initial slots finds no match, so a third slot is
	 * appended.
	 */
	private void initAddPhoto(int action) {

		if (action == 1) {
			if (photoList.size() != 0) {
				boolean isHave = true;
				for (int j = 0; j < photoList.size(); j++) {
					System.out.println("lsit------------size---------------------------------->" + photoList.size());
					System.out.println("(list.get(position).subTitle----------------->" + list.get(positionn).subTitle);
					System.out.println("(list.get(position).location----------------->" + list.get(positionn).location);
					System.out.println("((photoList.get(j).title)----------------->" + photoList.get(j).title);
					// A matching title means the slot already exists; returning here also skips
					// the notify below.
					if (list.get(positionn).subTitle.equals(photoList.get(j).title)) {
						return;
					} else {
						isHave = false;
					}
				}
				if (!isHave) {
					ItemBean subitem = new ItemBean();
					subitem.title = list.get(positionn).subTitle;
					subitem.location = null;
					photoList.add(subitem);
				}

				for (int j = 0; j < list.size(); j++) {
					Log.d("添加照片", list.get(j).location + "SB ");
				}
			} else {
				ItemBean subitem = new ItemBean();
				subitem.location = null;
				subitem.title = list.get(positionn).subTitle;
				photoList.add(subitem);
			}
		} else if (action == 2) {
			for (int j = 0; j < photoList.size(); j++) {
				if (list.get(positionn).subTitle.equals(photoList.get(j).title)) {
					photoList.remove(j);

				}
			}
		}
		// Refreshes the photo grid so added or removed slots show up.
		photoAdapter.notifyDataSetChanged();

	}

	/**
	 * One listener serves both grids; the parent view's id tells them apart.
	 */
	class ItemOnclick implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			switch (parent.getId()) {

			case R.id.add_facility_gridview:

				// The picker is not opened when position equals list.size(), but positionn is
				// recorded either way.
				if (position != list.size()) {
					dialogType = 0;
					showDialog();
				}
				positionn = position;
				break;
			case R.id.add_photo:
				// Saved before the chooser opens, because the upload starts only after the camera
				// or gallery and crop activities return.
				photoPosition = position;
				PhotoDialog();// 加载四个按钮
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each cell shows the slot's title and the image decoded from its location, the local file set
	 * after a successful upload.
	 */
	class AddPhotoAdapter extends BaseAdapter {
		List<ItemBean> list;
		LayoutInflater inflater;

		public AddPhotoAdapter(List<ItemBean> list, Context context) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null || position >= list.size() ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.add_photo_item, parent, false);
				holder = new Holder();
				holder.progressView = (ProgressView) convertView.findViewById(R.id.progressview);
				holder.imageView = (ImageView) convertView.findViewById(R.id.bottom_photo);
				holder.textView = (TextView) convertView.findViewById(R.id.facity_photo_name);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			System.out.println("图片的位置是------------>" + position);
			// location stays null until upLoading succeeds for this slot.
			Bitmap bitmap = BitmapFactory.decodeFile(list.get(position).location);
			holder.imageView.setImageBitmap(bitmap);
			holder.textView.setText(list.get(position).title);

			return convertView;
		}

	}

	/**
	 * Each cell shows a count and name. The background is red when the count is above 0 and gray
	 * at 0, so changes to number must be followed by notifyDataSetChanged.
	 */
	class TextItemAdapter extends BaseAdapter {
		List<ItemBean> list;
		Button button;
		LayoutInflater inflater;

		public TextItemAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public void setDataSource(List<ItemBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list == null || position >= list.size() ? null : list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.facilty_name_fragment_item, parent, false);
				holder = new Holder1();
				holder.number = (TextView) convertView.findViewById(R.id.facilty_number);
				holder.name = (TextView) convertView.findViewById(R.id.facilty_name);
				holder.imageView = (ImageView) convertView.findViewById(R.id.facilty_item_backgroung);
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			// Guards positions past the end of list; such a cell keeps whatever its recycled view
			// showed.
			if (position < list.size()) {
				holder.number.setText("" + list.get(position).number);
				holder.name.setText(list.get(position).subTitle);
				if (list.get(position).number > 0) {
					holder.imageView.setBackground(getResources().getDrawable(R.drawable.round_red));
				} else {
					holder.imageView.setBackground(getResources().getDrawable(R.drawable.round_gray));
				}
			}
			return convertView;
		}

	}

	/** 用于滚动选择器的holder */
	class Holder1 {
		TextView name;
		TextView number;
		ImageView imageView;
		int value;
	}

	/** 用于照片展示的holder */
	class Holder {
		ImageView imageView;
		ProgressView progressView;
		TextView textView;
		boolean isBackGround;
	}

	/**
	 * Gson serializes these objects in houseImage, using the field names url, dec and attr as the
	 * JSON keys.
	 */
	class ImageDate {
		private String url;
		private String dec; // 表述
		private String attr;// 属性

		public ImageDate(String url, String dec, String attr) {
			super();
			this.url = url;
			this.dec = dec;
			this.attr = attr;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getDec() {
			return dec;
		}

		public void setDec(String dec) {
			this.dec = dec;
		}

		public String getAttr() {
			return attr;
		}

		public void setAttr(String attr) {
			this.attr = attr;
		}
	}

	/**
	 * Number picker over 0 to 99 that always starts at 1, not at the current value. The value is
	 * applied only when the close button is pressed; cancelling the dialog with back or an outside
	 * touch changes nothing.
	 */
	private void showDialog() /* 滚动选择器对话框 */{
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dilog_number_picker, null);
		final Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		dialog.show();
		// The content is set after show(), because the AlertDialog installs its own layout when
		// shown and would replace content set earlier.
		dialog.getWindow().setContentView(layout);
		final NumberPicker number_picker = (NumberPicker) layout.findViewById(R.id.number_picker);
		number_picker.setMinValue(0);
		number_picker.setMaxValue(99);
		number_picker.setValue(1);
		Button close = (Button) layout.findViewById(R.id.close);
		close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				switch (dialogType) {
				case 0:
					
					// The photo slot is added or removed before the count is stored. Example:
					// choosing 0 on the bed cell removes its slot, and the cell turns gray after
					// the notify.
					int value = number_picker.getValue();
					if (value > 0) {
						initAddPhoto(1);
					} else if (value == 0) {
						initAddPhoto(2);// 说明没有,是需要删除的
					}
					System.out.println("滚动选择器的值是------------------>" + value);

					list.get(positionn).number = value;
					adapterhh.notifyDataSetChanged();
					break;
				case 1:
					// Reached when dialogType is 1, which onClickListener sets for the capacity
					// button.
					Suitable = number_picker.getValue();
					may_prople_number.setText(Suitable + "");
					break;
				default:
					break;
				}
			}
		});
	}

	/**
	 * Bottom-aligned chooser: wl.y is set to the screen height and the width fills the screen. The
	 * cover button is hidden, leaving gallery, camera and cancel.
	 */
	private void PhotoDialog() /* 添加照片界面框 */{
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		final Dialog dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		Button btn1 = (Button) view.findViewById(R.id.setting_cover);
		btn1.setVisibility(View.GONE);
		Button image = (Button) view.findViewById(R.id.image);
		image.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The gallery result arrives in onActivityResult with the picked URI in data.
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);// 从相册选择
			}
		});
		Button camera = (Button) view.findViewById(R.id.camera);
		camera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The camera starts only when external storage is mounted; otherwise the tap just
				// logs and nothing happens.
				String SDState = Environment.getExternalStorageState();
				if (SDState.equals(Environment.MEDIA_MOUNTED)) {

					File file1 = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!file1.exists()) {
						file1.mkdirs();
					}
					// Stored in a field because onActivityResult passes this same file to the crop
					// step after the camera returns.
					imageFile = new File(file1, System.currentTimeMillis() + ".jpg");
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(imageFile));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);

				} else {
					System.out.println("请确认已经插入SD卡");
				}

			}
		});
		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Starts the system crop activity with a 16:9 aspect ratio. The output size of 600 by 337
	 * follows from 600 × 9 / 16 = 337.5, rounded down. The result is written to a timestamp-named
	 * file in the Holiday folder on external storage.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 16);
		intent.putExtra("aspectY", 9);
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 337);
		String name = DateFormat.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
		upFile = new File(Environment.getExternalStorageDirectory() + "/Holiday/", name);
		File filePath = new File(Environment.getExternalStorageDirectory() + "/Holiday/");
		if (!filePath.exists()) {
			filePath.mkdirs();
		}

		System.out.println("文件是否存在-------------------------------------->" + upFile.exists());

		// Removes any file left with the same name so the crop writes a new one.
		if (upFile.exists()) {
			upFile.delete();
		}

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(upFile));
		intent.putExtra("outputFormat", "JPEG");
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Crop output file, set in startPhotoZoom and uploaded when PHOTO_REQUEST_CUT returns OK.
	 */
	private File upFile;

	/**
	 * Shows the progress view of the grid child at position, then posts the file as the multipart
	 * part "file". On code 200, the slot at position in photoList receives the returned URL
	 * (imagePath) and the local path (location).
	 */
	private void upLoading(final File file, final int position) {
		final ProgressView progressView0 = (ProgressView) ((RelativeLayout) add_photo.getChildAt(position)).findViewById(R.id.progressview);
		progressView0.setVisibility(View.VISIBLE);
		String url = "http://files.example/";
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				System.out.println("conn...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				if (isUploading) {
					// Example: with 1000 of 2000 bytes sent, 1000 × 100 / 2000 − 1 gives 49, so a
					// finished upload reads 99 until the view is hidden.
					progressView0.setProgress((int) ((current * 100 / total) - 1));
					System.out.println("upload: " + current + "/" + total);
				} else {
					System.out.println("reply: " + current + "/" + total);
					progressView0.setVisibility(View.GONE);
				}
				photoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				progressView0.setVisibility(View.GONE);
				System.out.println("reply: " + responseInfo.result);

				try {
					JSONObject jsobj = new JSONObject(responseInfo.result);
					// The data array is read before the code check, so a reply without it throws
					// and leaves the slot unchanged.
					JSONArray array = jsobj.getJSONArray("data");
					System.out.println("内容长度result-------------------------------------->" + responseInfo.contentLength);
					if (200 == jsobj.getInt("code")) {
						System.out.println("图片的网址为------------------------>" + array.getJSONObject(0).optString("url"));
						photoList.get(position).imagePath = array.getJSONObject(0).optString("url");
						photoList.get(position).location = file.getAbsolutePath();
						showToast("上传成功!!!");
					} else {
						showToast("失败,原因是-" + jsobj.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				photoAdapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error.getExceptionCode() + ":" + msg);
				photoAdapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Chains the photo flow: the camera or gallery result goes to cropping, and a successful crop
	 * uploads upFile into the slot chosen earlier.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("requestCode ---------------------------------->" + requestCode);
		System.out.println("resultCode ---------------------------------->" + resultCode);
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:// 当选择拍照时调用
			if (resultCode == RESULT_OK) {
				// imageFile was set by the camera button just before the camera started; a
				// cancelled capture does nothing.
				startPhotoZoom(Uri.fromFile(imageFile), 350);
			} else if (resultCode == RESULT_CANCELED) {
			} else {
				System.out.println("拍照失败");
			}
			break;
		case PHOTO_REQUEST_GALLERY:// 当选择从本地获取图片时
			// 做非空判断，当我们觉得不满意想重新剪裁的时候便不会报异常
			if (data != null) {
				startPhotoZoom(data.getData(), 350);
			}
			break;
		case PHOTO_REQUEST_CUT:// 返回的结果
			if (resultCode == RESULT_OK) {
				// Uses the photoPosition recorded when the slot was tapped.
				upLoading(upFile, photoPosition);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Next starts the image upload, which calls toNext only on success. The capacity button sets
	 * dialogType to 1 before showing the picker, so the close button updates Suitable.
	 */
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.next:
			houseImage();

			break;
		case R.id.back:
			finish();
			break;
		case R.id.may_prople_number:
			dialogType = 1;
			showDialog();
			photoAdapter.notifyDataSetInvalidated();
			break;
		}

	}

	/**
	 * Copies the counts out of list by fixed index, so changes to name or to the first two cells
	 * must keep these indices in step. Suitable is not read here; it keeps the loaded or picked
	 * value.
	 */
	private void ititSublitData() {
		hoseName = hose_Name.getText().toString().trim();
		hoseDesc = "么么么么";

		// list顺序: 卧室, 床, 客厅, 卫生间, 厨房, 阳台, 沙发, 设施
		Bedroom = list.get(0).number;
		Parlour = list.get(2).number;
		Toilet = list.get(3).number;
		Kitchen = list.get(4).number;
		Balcony = list.get(5).number;
		Sofa = list.get(6).number;
		Bed = list.get(1).number;
		Acreage = area_ed.getText().toString();
	}

	/**
	 * Posts every house field plus fixed tag and description values. The progress dialog is closed
	 * on every outcome, and a toast appears only for a non-200 code.
	 */
	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/setHouseInfo.shtml";
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseID + "");
		params.put("hoseName", hoseName);
		params.put("hoseDesc", hoseDesc + "房源描述,是下一个页面的要的字段");
		params.put("Bedroom", Bedroom + "");
		params.put("Parlour", Parlour + "");
		params.put("Toilet", Toilet + "");
		params.put("Kitchen", Kitchen + "");
		params.put("Balcony", Balcony + "");
		params.put("Suitable", Suitable + "");
		params.put("Acreage", Acreage);
		params.put("Bed", Bed + "");
		params.put("Sofa", Sofa + "");
		params.put("Tag", "e,e,e");

		Request<JSONObject> request = new NormalPostRequest(url, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				try {
					if (200 == response.getInt("code")) {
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

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds one ImageDate per photo slot, turning each known room title into its English key (for
	 * example, 卫生间 into "Toilet"); unknown titles are sent unchanged. imagePath is null for slots
	 * never uploaded, and Gson by default leaves null fields out, so those entries have no url.
	 */
	private void houseImage() {
		// 将图片json化
		List<ImageDate> imageDates = new LinkedList<ImageDate>();
		for (int i = 0; i < photoList.size(); i++) {
			String attr = photoList.get(i).title;
			if (photoList.get(i).title.equals("卧室")) {
				attr = "Bedroom";
			}

			if (photoList.get(i).title.equals("床")) {
				attr = "Bed";
			}

			if (photoList.get(i).title.equals("客厅")) {
				attr = "Parlour";
			}

			if (photoList.get(i).title.equals("卫生间")) {
				attr = "Toilet";
			}

			if (photoList.get(i).title.equals("厨房")) {
				attr = "Kitchen";
			}

			if (photoList.get(i).title.equals("阳台")) {
				attr = "Balcony";
			}

			if (photoList.get(i).title.equals("沙发")) {
				attr = "Sofa";
			}

			if (photoList.get(i).title.equals("设施")) {
				attr = "Tag";
			}

			ImageDate imageDate = new ImageDate(photoList.get(i).imagePath, "么么哒", attr);
			imageDates.add(imageDate);
		}
		Gson gson = new Gson();
		imageInfo = gson.toJson(imageDates);
		System.out.println("上传的json字符串是------------->"+imageInfo);
		dialog = HelperUtils.showProgressDialog(dialog, this, "上传数据中...");
		String url = "http://203.0.113.10/app//api/uploadHouseImg.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseID + "");
		// The whole slot list goes to the server as one JSON string under "data".
		params.put("data", imageInfo);
		System.out.println(params.toString());

		Request<JSONObject> request = new NormalPostRequest(url, new Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				try {
					dialog.dismiss();
					// The server's msg is shown for every parsed reply, and only a code of 200
					// moves on.
					showToast(response.getString("msg"));
					if (200 == response.getInt("code")) {
						toNext();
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

	/**
	 * Runs ititSublitData first so the fields reflect the grid and inputs. It then packs them, the
	 * image JSON and houseID into a bundle under the "room" extra and opens AddLimit without
	 * finishing this screen.
	 */
	private void toNext() {
		ititSublitData();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		bundle.putString("imageInfo", imageInfo);
		System.out.println("发送数据------------------------->"+imageInfo);
		bundle.putInt("houseID", houseID);
		System.out.println("发送数据------------------------->"+houseID);
		bundle.putString("hoseName", hoseName);
		System.out.println("发送数据------------------------->"+hoseName);
		bundle.putInt("Bedroom", Bedroom);
		System.out.println("发送数据------------------------->"+Bedroom);
		bundle.putInt("Parlour", Parlour);
		System.out.println("发送数据------------------------->"+Parlour);
		bundle.putInt("Toilet", Toilet);
		System.out.println("发送数据------------------------->"+Toilet);
		bundle.putInt("Kitchen", Kitchen);
		System.out.println("发送数据------------------------->"+Kitchen);
		bundle.putInt("Balcony", Balcony);
		System.out.println("发送数据------------------------->"+Balcony);
		bundle.putInt("Suitable", Suitable);
		System.out.println("发送数据------------------------->"+Suitable);
		bundle.putString("Acreage", Acreage);
		System.out.println("发送数据------------------------->"+Acreage);
		bundle.putInt("Bed", Bed);
		System.out.println("发送数据------------------------->"+Bed);
		bundle.putInt("Sofa", Sofa);
		System.out.println("发送数据------------------------->"+Sofa);
		bundle.putString("Tag", "e,e,e");
		System.out.println("发送数据------------------------->"+"e,e,e");
		intent.putExtra("room", bundle);
		intent.setClass(this, AddLimit.class);
		startActivity(intent);

	}
}

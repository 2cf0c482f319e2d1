/*
 * Lets the member look at and edit one promise card, named by the promiseid in the launching
 * intent. getMessage reads that id and Getdata fetches the card, and showOK fills the name, the
 * benefit count, the validity range and the server image, keeping cardid. Picking a gallery image
 * or taking a photo leads to onActivityResult, which stores the local path and calls upLoadImage.
 * That request returns the server url in imagePath and shows the local file. The confirm button
 * runs submit, which sends cardid, imagePath and the edited name, and it closes the page on
 * success. cardid is null until Getdata succeeds and imagePath stays null until an upload
 * succeeds.
 */
package com.tallarel.holiday.my.mypage;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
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
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.MultiPartStack;
import com.tallarel.holiday.connector.MultiPartStringRequest;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenerateCard extends BaseActivity{
	ImageButton exchang_background,commitent_back;
	TextView exchang_background_text,benefit_number,commitment_type,validity_time;//权益数,承诺类型,有效期
	EditText card_name;
	Button affirm;//确认
	ImageView card_image,commitment_type_image;
	RelativeLayout exchang_background_layout;//编辑图片页面
	private ProgressDialog dialog;
	
	private String imageName;// 拍照时的图片名称
	private File imageFile;// 照片存放位置
	private String path;// 用于展示的本地图片地址
	private String imagePath;// 服务器返回的图片网络地址
	/**
	 * These hold the card fields from the getCard response. Only cardid is sent back by submit.
	 */
	private String imgUrl,cardname,validitystime,validityetime,teetype,days,cardid;
	ImageLoader mImageLoader;
	private int promiseid;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.commitment_setting_finish);		
		commitent_back=(ImageButton) findViewById(R.id.commitent_back);
		card_name=(EditText) findViewById(R.id.card_name);
		card_image=(ImageView) findViewById(R.id.card_image);
		benefit_number=(TextView) findViewById(R.id.benefit_number);
		commitment_type=(TextView) findViewById(R.id.commitment_type);
		validity_time=(TextView) findViewById(R.id.validity_time);
		exchang_background=(ImageButton) findViewById(R.id.exchang_background);
		exchang_background_text=(TextView) findViewById(R.id.exchang_background_text);
		exchang_background_layout=(RelativeLayout) findViewById(R.id.exchang_background_layout);		
		commitment_type_image=(ImageView) findViewById(R.id.commitment_type_image);
		affirm=(Button) findViewById(R.id.affirm);
	}

	@Override
	public void initData() {	
		commitent_back.setOnClickListener(this);
		exchang_background.setOnClickListener(this);
		exchang_background_text.setOnClickListener(this);
		affirm.setOnClickListener(this);
		getMessage();
	}
	
	private void getMessage() {
		// If the intent carries no promiseid, 99 is used.
		promiseid = getIntent().getIntExtra("promiseid", 99);	
		System.out.println("传来的承诺ID是----------------->"+promiseid);
		Getdata();					
	}

	/**
	 * Posts member, key and promiseid. On code 200 the fields and views are filled, and any other
	 * code shows msg.
	 */
	private void Getdata() {
		String url = "http://203.0.113.10/hendujia//api/getCard.shtml"; 
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("promiseid", promiseid + "");
		System.out.println("上传的参数是---------->"+params.toString());
		
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								showOK(response);
							}else {
								showToast(response.getString("msg"));								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		requestQueue.add(request);
		
	}
	
	/**
	 * Sends the edited name, trimmed, along with the current cardid and imagePath. On success the
	 * activity finishes, and otherwise the server's msg is shown.
	 */
	private void submit() {
		String url = "http://203.0.113.10/hendujia//api/setCard.shtml"; 
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("cardid", cardid);
		params.put("img", imagePath);
		params.put("name", card_name.getText().toString().trim());
		System.out.println("上传的参数是---------->"+params.toString());
		
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								finish();
							}else {
								showToast(response.getString("msg"));								
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
					}
				}, params);
		requestQueue.add(request);
		
	}
	
	/**
	 * optString gives an empty string for missing keys, so labels show blank rather than throwing.
	 */
	protected void showOK(JSONObject response) {	
		try {
			JSONObject data = new JSONObject(response.toString()).optJSONObject("data");
			imgUrl=data.optString("cardimg");
			cardname=data.optString("cardname");
			validitystime=data.optString("validitystime");
			validityetime=data.optString("validityetime");
			teetype=data.optString("teetype");
			days=data.optString("days");
			cardid=data.optString("cardid");
		} catch (JSONException e) {			
			System.out.println("解析出错了额 ---------------------------->"+e);
			e.printStackTrace();
		}	
		// The name field gets a fixed suffix added to the server's cardname, and submit sends the
		// field as the user left it.
		card_name.setText(cardname + "卡");
		benefit_number.setText("权益数："+days );
		validity_time.setText(validitystime+"~"+validityetime);
		
		//获得图片加载器
		mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
		// Loads the server image at 600x337 into card_image, which showImage later replaces with
		// the uploaded local file.
		mImageLoader.get("http://file.example/" + imgUrl, ImageLoader.getImageListener(card_image, R.drawable.default_image, R.drawable.defeat), 600, 337);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(GenerateCard.this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.commitent_back:
			// CLEAR_TOP brings an existing CommitmentPage instance to the front and finishes every
			// activity above it, this one included.
			intent=new Intent(getApplicationContext(), CommitmentPage.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			break;
		// The button, its label and the layout all open the same image-source dialog. Only the
		// first two are registered in initData.
		case R.id.exchang_background:
		case R.id.exchang_background_text:
		case R.id.exchang_background_layout:
			showMyDialog();
			break;
		case R.id.affirm:
			submit();
			break;
		default:
			break;
		}
	}
	
	
	
	/**
	 * 弹出选择图片对话框
	 */
	private void showMyDialog() {
		// Shows a bottom-aligned dialog with camera, album and cancel buttons.
		final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.add_photo_dialog, null);// 获取dialog的布局
		final Dialog dialog = new AlertDialog.Builder(this).create();// 获取dialog
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);// 设置window的位置(出现的位置),参数可以从Gravity类中找
		dialog.show();// 显示
		// The custom layout is set after show(), because AlertDialog puts in its own content when
		// it is shown and would replace a layout set earlier.
		dialog.getWindow().setContentView(layout);// 设置窗口布局
		Button setting_to_background = (Button) layout
				.findViewById(R.id.setting_to_background); // 设置为背景按钮
		Button photograph = (Button) layout.findViewById(R.id.photograph); // 拍照按钮
		Button select_photo_album = (Button) layout
				.findViewById(R.id.select_photo_album);// 相册按钮
		Button dismiss_dialog = (Button) layout
				.findViewById(R.id.dismiss_dialog);// 隐藏dialog

		// The set-as-background option in the shared layout is hidden on this page.
		setting_to_background.setVisibility(View.GONE);// 隐藏设置为背景按钮

		photograph.setOnClickListener(new View.OnClickListener() {// 拍照
					@Override
					public void onClick(View v) {
						toCamera();
						dialog.dismiss();
						System.out.println("点击了拍照");
					}
				});

		select_photo_album
				.setOnClickListener(new View.OnClickListener() {// 相册

					@Override
					public void onClick(View v) {
						System.out.println("点击了相册");
						dialog.dismiss();
						openGallery();
					}
				});
		dismiss_dialog
				.setOnClickListener(new View.OnClickListener() {// 隐藏Dialog

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
	}
	
	/**
	 * 打开相册
	 */
	public void openGallery() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setType("image/*");
		// Request code 2222 sends the result to the gallery branch of onActivityResult.
		startActivityForResult(intent, 2222);
	}

	/**
	 * Results that are not RESULT_OK, such as a cancelled pick or capture, are ignored. 2222 is
	 * the gallery and 1111 is the camera.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode------------------------>" +requestCode);
		System.out.println("resultCode------------------------>" +resultCode);
	
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 2222:
				System.out.println("tempFile.getAbsolutePath()----------->"+data.getData());
				// Asks the media provider for the DATA column to turn the picked content Uri into
				// a file path, which upLoadImage and showImage need.
				String[] proj = { MediaStore.Images.Media.DATA };
				Cursor cursor = managedQuery(data.getData(), proj, null, null,
						null);
				int column_index = cursor
						.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				cursor.moveToFirst();
				// path stays set so that showImage can decode this same file once the upload
				// succeeds.
				path = cursor.getString(column_index);
				System.out.println("相册选择的图片地址是--------->"+path);
				upLoadImage(new File(path));
				break;

			case 1111:
				new DateFormat();
				// Builds the capture path again from imageName, which toCamera stored before
				// launching the camera.
				File f = new File(Environment.getExternalStorageDirectory()
						+ "/Holiday/" + imageName);
				path = f.getAbsolutePath();
				System.out.println("第一张图的位置" + f.getAbsolutePath());
				System.out.println("是否是路径" + f.exists());
				upLoadImage(f);
				
				// 原始图片
				Uri u;
				try {
					// Also adds the captured photo to the device's media store. The upload above
					// does not depend on this.
					u = Uri.parse(MediaStore.Images.Media.insertImage(
							this.getContentResolver(), f.getAbsolutePath(),
							null, null));
					System.out.println("原始图片的地址是----------->" + u);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}

		}
	}
	
	/**
	 * 点击调取系统相机
	 */
	private void toCamera() {
		// Saves to a Holiday folder on external storage only when that storage is mounted, and
		// otherwise shows a toast.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			try {
				new DateFormat();
				// The file name is a timestamp with a 12-hour hh field, so two captures within the
				// same second share a name.
				String name = DateFormat.format("yyyyMMdd_hhmmss",
						Calendar.getInstance(Locale.CHINA)) + ".jpg";
				File dir = new File(Environment.getExternalStorageDirectory()
						+ "/Holiday/");
				// These fields keep the chosen name so onActivityResult can find the file the
				// camera wrote.
				imageName = name;
				imageFile = dir;
				System.out.println("此图的名字是---------------> : " + name);
				System.out.println("此图的路径是---------------> : "
						+ imageFile.getAbsolutePath() + imageName);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(
						android.provider.MediaStore.ACTION_IMAGE_CAPTURE);

				File f = new File(dir, name);
				Uri u = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				// EXTRA_OUTPUT makes the camera write the full image to this file, and the 1111
				// branch reads that file.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
				startActivityForResult(intent, 1111);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}

		} else {
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * 上传图片
	 * 
	 * @param file 要上传的图片文件
	 */
	private void upLoadImage(final File file) {
		// The progress dialog is stored in the field and can't be cancelled, so every success,
		// failure and error branch below dismisses it.
		dialog = HelperUtils.showProgressDialog(dialog, GenerateCard.this,
				"上传图片中...");
		dialog.setCancelable(false);
		RequestQueue mSingleQueue = Volley.newRequestQueue(GenerateCard.this,
				new MultiPartStack());
		String uri = "http://file.example/";

		MultiPartStringRequest multiPartRequest = new MultiPartStringRequest(
				Request.Method.POST, uri, new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						dialog.dismiss();
						System.out.println("response---------------->"+ response);
						try {
							JSONObject jsonObject = new JSONObject(response);
							dialog.dismiss();
							// Only code 200 is treated as success, and the url of the first "data"
							// element becomes imagePath, which submit will send.
							if (200 == jsonObject.getInt("code")) {								
								JSONArray jsonArray = jsonObject.getJSONArray("data");
								imagePath = jsonArray.getJSONObject(0).optString("url");

								showImage();// 展示图片
								System.out.println("图片的网址为------------------------>" + imagePath);
								showToast("上传成功!!!");
							} else {
								showToast("失败,原因是-" + jsonObject.getString("msg"));
							}
						} catch (JSONException e) {
							dialog.dismiss();
							showToast("网络错误!!!");
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					// Network failures show the error text and leave imagePath unchanged.
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error---------------->" + error.toString());
						showToast(error.toString());
						dialog.dismiss();
					}
				}) {
			@Override
			public Map<String, File> getFileUploads() {
				Map<String, File> files = new HashMap<String, File>();
				// The file is sent under the multipart part name "avatar".
				files.put("avatar", file);
				return files;
			}
		};
		mSingleQueue.add(multiPartRequest);
	}

	/**
	 * 显示图片
	 */
	private void showImage() {
		// Decodes the full local file from path, not the server url, and does nothing if no image
		// has been picked.
		if (path != null) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			card_image.setImageBitmap(bitmap);
		}
	}
}

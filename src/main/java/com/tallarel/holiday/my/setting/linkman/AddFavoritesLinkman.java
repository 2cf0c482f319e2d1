/*
 * Lets the member add a favourite contact, or edit one when an id extra is passed, with a name, a
 * phone number and a picture. In edit mode getDetails fetches the contact and initInfo fills the
 * form and iconPath. A picture goes from the chooser dialog to the camera or gallery, then through
 * the system crop step into upFile, and upLoading sends that file and stores the returned server
 * path in iconPath. submit posts the fields plus iconPath and closes the page on success. The
 * files used between these steps are kept in fields and saved across recreation, since the camera
 * and crop apps run in front of this page.
 */
package com.tallarel.holiday.my.setting.linkman;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.tallarel.holiday.image.operation.ProgressView;

import java.io.File;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddFavoritesLinkman extends BaseActivity {

	EditText linkman_name, linkman_phone_number;
	ImageButton add_linkman_back;
	ImageView linkman_icon, add;
	Button submit;
	File outFile;
	ProgressView progressview;
	/**
	 * Request codes for the three results handled in onActivityResult: camera capture, gallery
	 * pick, and the crop step that both lead into.
	 */
	private static final int PHOTO_REQUEST_TAKEPHOTO = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	private ProgressDialog dialog;// 弹出的对话框
	/**
	 * upFile is the crop output that gets uploaded; outFile is where the camera writes its photo.
	 * Both are saved in onSaveInstanceState and restored in initView.
	 */
	private File upFile;
	/**
	 * Holds the server-side image path, set from the loaded details in edit mode or from the
	 * upload reply, and sent as img on submit; it stays null if neither happens.
	 */
	private String iconPath;
	/**
	 * Empty in add mode; in edit mode it is taken from the intent extra and later replaced by the
	 * id in the detail reply.
	 */
	private String id = "";
	private int type = 0;// 类型 0是添加 1是编辑

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.add_favorites_linkman);

		add_linkman_back = (ImageButton) findViewById(R.id.add_linkman_back);
		linkman_name = (EditText) findViewById(R.id.linkman_name);
		linkman_phone_number = (EditText) findViewById(R.id.linkman_phone_number);
		linkman_icon = (ImageView) findViewById(R.id.linkman_icon);
		add = (ImageView) findViewById(R.id.add);
		progressview = (ProgressView) findViewById(R.id.progressview);
		submit = (Button) findViewById(R.id.submit);
		if (savedInstanceState != null) {// 拍照或剪裁期间本页被重建
			outFile = (File) savedInstanceState.getSerializable("outFile");
			upFile = (File) savedInstanceState.getSerializable("upFile");
		}

	}

	@Override
	public void initData() {
		add_linkman_back.setOnClickListener(this);
		linkman_icon.setOnClickListener(this);
		add.setOnClickListener(this);
		submit.setOnClickListener(this);

		Intent intent = getIntent();
		// A non-null id extra switches the page to edit mode and loads the existing contact;
		// without it the form starts empty and type stays 0.
		if (intent.getStringExtra("id") != null) {
			id = intent.getStringExtra("id");
			type = 1;
			getDetails();
		}

	}

	private void getDetails() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/getContactsInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(AddFavoritesLinkman.this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("id", id);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							int code = response.getInt("code");
							if (200 == code) {
								initInfo(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
						}

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	protected void initInfo(JSONObject response) {
		try {
			JSONObject data = response.getJSONObject("data");

			iconPath = data.optString("img");
			// A non-empty img path means the contact already has a picture, so the add placeholder
			// over the icon is hidden.
			if (!iconPath.isEmpty()) {
				add.setVisibility(View.GONE);
			}
			com.android.volley.toolbox.ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(
					getApplicationContext()).getImageLoader();
			mImageLoader.get("http://files.example/" + iconPath,
					ImageLoader.getImageListener(linkman_icon,
							R.drawable.default_image, R.drawable.defeat));
			linkman_name.setText(data.optString("name"));
			linkman_phone_number.setText(data.optString("phone"));
			// The id from the reply overwrites the one from the intent, and this is the value
			// submit sends in edit mode.
			id = data.optString("id");

		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
	}

	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/saveContacts.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(AddFavoritesLinkman.this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("name", linkman_name.getText().toString().trim());
		params.put("phone", linkman_phone_number.getText().toString().trim());
		// img is whatever iconPath holds when submit is tapped, so a submit during a running
		// upload sends the earlier value.
		params.put("img", iconPath);
		// Only edit mode sends id; in add mode the key is left out of the request.
		if (type == 1) {
			params.put("id", id);
		}
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							int code = response.getInt("code");
							if (200 == code) {
								// On success the page just closes; nothing is passed back to the
								// caller.
								AddFavoritesLinkman.this.finish();
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							dialog.dismiss();
							e.printStackTrace();
						}

					}
				}, new com.android.volley.Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	/**
	 * Posts the cropped file as a multipart field named file with xUtils HttpUtils, previewing it
	 * locally at once and swapping the add placeholder and progress view as the upload moves on.
	 */
	private void upLoading(final File file) {
		String url = "http://files.example/";
		RequestParams params = new RequestParams();
		params.addBodyParameter("file", file);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				add.setVisibility(View.GONE);
				linkman_icon.setImageBitmap(BitmapFactory.decodeFile(file
						.getAbsolutePath()));
				System.out.println("conn...");
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				System.out.println("upload---------------------------->"
						+ current + "/" + total);
				if (isUploading) {
					progressview.setVisibility(View.VISIBLE);
					// Progress is a whole percentage minus one: 50 of 200 bytes gives 50 * 100 /
					// 200 - 1 = 24.
					progressview.setProgress((int) (current * 100 / total) - 1);
				} else {
					System.out.println("reply: " + current + "/" + total);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("reply: " + responseInfo.result);
				JSONObject jsonObject;
				try {
					jsonObject = new JSONObject(responseInfo.result);
					// data is read before code, so a reply without a data array throws here and is
					// only printed, leaving the local preview and placeholder unchanged whatever
					// the code is.
					JSONArray data = jsonObject.getJSONArray("data");
					int code = jsonObject.getInt("code");
					if (200 == code) {
						progressview.setVisibility(View.GONE);
						add.setVisibility(View.GONE);
						// The first element's url becomes iconPath, which submit later sends as
						// img.
						iconPath = data.getJSONObject(0).optString("url");
						System.out.println("图片的网址为------------------------>"
								+ iconPath);
						showToast("上传成功!!!");
					} else {
						// A rejected upload brings back the add placeholder and replaces the local
						// preview with null_image, while iconPath keeps its earlier value.
						add.setVisibility(View.VISIBLE);
						showToast("失败,原因是-" + jsonObject.getString("msg"));
						linkman_icon.setImageDrawable(getResources()
								.getDrawable(R.drawable.null_image));
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println(error.getExceptionCode() + ":" + msg);
				// On a transport failure only the add placeholder returns; the local preview set
				// in onStart stays visible.
				add.setVisibility(View.VISIBLE);
			}

		});
	}

	private void showDialog() {

		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		// 全屏显示的方法
		final Dialog dialog = new Dialog(AddFavoritesLinkman.this,
				R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 获得window窗口的属性
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		// 设置窗口的坐标
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		// 设置窗口的宽度和高度
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();

		Button setting_cover = (Button) view.findViewById(R.id.setting_cover);
		// The chooser layout also has a cover button, which is hidden here, leaving gallery,
		// camera and cancel.
		setting_cover.setVisibility(View.GONE);
		Button image = (Button) view.findViewById(R.id.image);
		image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(Intent.ACTION_PICK, null);// 调用安卓手机系统相册
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);

			}
		});
		Button camera = (Button) view.findViewById(R.id.camera);
		camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

				String status = Environment.getExternalStorageState();
				if (status.equals(Environment.MEDIA_MOUNTED)) { // 判断是否有SD卡
					// 用户点击了从照相机获取
					File outDir = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
					if (!outDir.exists()) {
						outDir.mkdirs();
					}
					// A timestamp name gives each capture a new file; it is kept in outFile
					// because onActivityResult reads the photo from this path, not from the
					// returned intent.
					outFile = new File(outDir, System.currentTimeMillis()
							+ ".jpg");

					// 拍照
					Intent intent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT,
							Uri.fromFile(outFile));
					intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
					startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				} else {

					// Without mounted storage the dialog is already closed and nothing else
					// happens; the message goes only to standard output.
					System.out.println("请确认已经插入SD卡");
				}
			}
		});

		Button cancel = (Button) view.findViewById(R.id.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}
		});

	}

	/**
	 * Passes the image at uri to the system crop action for a square 600 by 600 JPEG written into
	 * upFile in the Holiday folder on external storage; the result comes back as
	 * PHOTO_REQUEST_CUT.
	 */
	private void startPhotoZoom(Uri uri, int size) {
		// 剪裁
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");

		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		// outputX,outputY 是剪裁图片的宽高
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);

		// return-data 为true时,会直接返回bitmap数据,但是大图裁剪时会出现问题,推荐下面为false时的方式
		// return-data 为false时,不会返回bitmap,但需要指定一个MediaStore.EXTRA_OUTPUT保存图片uri
		String name = DateFormat.format("yyyyMMdd_hhmmss",
				Calendar.getInstance(Locale.CHINA))
				+ ".jpg";
		// The name is the current time down to the second, so two crops within one second share a
		// name; the existing file is deleted below so the crop writes a fresh one.
		upFile = new File(Environment.getExternalStorageDirectory()
				+ "/Holiday/", name);
		File file = new File(Environment.getExternalStorageDirectory()
				+ "/Holiday/");
		if (!file.exists()) {
			file.mkdirs();
		}
		System.out.println("文件是否存在-------------------------------------->"
				+ upFile.exists());
		if (upFile.exists()) {
			upFile.delete();

		}
		// The crop app writes its output to this file instead of returning a bitmap, so upFile
		// must still be set when the result arrives.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(upFile));

		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());// 输出图片格式
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		System.out.println("requestCode------------------------>" + requestCode);
		System.out.println("resultCode------------------------>" + resultCode);
		switch (requestCode) {
		case PHOTO_REQUEST_TAKEPHOTO:
			// Only RESULT_OK goes on to cropping from outFile; a cancel is ignored and any other
			// code is just printed.
			if (resultCode == RESULT_OK) {
				startPhotoZoom(Uri.fromFile(outFile), 350);

			} else if (resultCode == RESULT_CANCELED) {
			} else {
				System.out.println("拍照失败");
			}

			break;

		case PHOTO_REQUEST_GALLERY:
			// The gallery branch checks only for returned data, not the result code; a pick with
			// no data stops here.
			if (data != null) {

				startPhotoZoom(data.getData(), 350);
			}
			break;

		case PHOTO_REQUEST_CUT:
			if (resultCode == RESULT_OK) {
				// Only a confirmed crop is uploaded; upFile was set in startPhotoZoom or restored
				// in initView after recreation.
				upLoading(upFile);
			}
			break;

		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void showToast(String toastMsg) {
		Toast.makeText(AddFavoritesLinkman.this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.add_linkman_back:
			finish();
			break;

		case R.id.submit:

			submit();
			break;

		case R.id.linkman_icon:
		// Tapping either the icon or the add placeholder opens the same picture chooser.
		case R.id.add:

			showDialog();
			break;

		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("outFile", outFile);
		outState.putSerializable("upFile", upFile);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}
}

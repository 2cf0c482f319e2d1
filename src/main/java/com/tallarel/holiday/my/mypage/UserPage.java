/*
 * Shows another user's profile. initData reads the "userid" extra and calls getUserInfo, which
 * posts that id with the member id and a key. On a 200 code the reply goes to parseInfo, which
 * copies the profile into fields and calls initUserInfo to fill the views, load the background
 * from a local file or a download, and load the avatar through Volley's ImageLoader. The
 * add-friend button posts to a separate endpoint and, on success, reloads the profile so the
 * button state follows the server. The other buttons open the complaint form, start a chat or
 * close the page.
 */
package com.tallarel.holiday.my.mypage;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.message.MessageChatDetails;
import com.tallarel.holiday.my.setting.FeedBack;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 他人也面详情
 * 
 * */

public class UserPage extends BaseActivity {
	ImageButton my_page_back;                                   //返回键
	/**
	 * The target user's id, taken from the "userid" intent extra; it is sent as the userid
	 * parameter of both requests and passed on to the complaint and chat screens.
	 */
	private String userid;                                      //用户ID
	Button add_friend;                                          //添加朋友
	Button send_message;                                        //发送消息
	ListViewForScrollView this_user_house_image;                //用户房屋列表
	RelativeLayout birthday_layout;                             //生日布局
	RelativeLayout gender_layout;                               //性别布局
	ImageView icon_background;                                  //背景图
	ImageView user_icon;                                        //头像
	Button complaint;                                           //投诉
	TextView user_name;                                         //用户名
	TextView user_sign;                                         //签名档
	TextView user_gender;                                       //性别
	TextView user_birthday;                                     //生日
	TextView user_location;                                     //所在地区
	/**
	 * These profile values are written by parseInfo and read by initUserInfo; because parseInfo
	 * uses optString and optInt, a missing key leaves an empty string or 0 rather than throwing.
	 */
	private String summary;
	private int sex;
	private String birthday;
	private int type;
	private String name;
	private int status;
	private String img;
	private String addr;
	/**
	 * Kept as a field so the success and error callbacks can dismiss the dialog shown for the
	 * current request.
	 */
	private ProgressDialog dialog;
	/**
	 * Holds the saved file path of the last finished background download; it is set only in the
	 * download success callback.
	 */
	String path = "";

	@Override
	public void initView(Bundle savedInstanceState) {
		// initView must run before initData, because initData attaches listeners to the views
		// looked up here.
		setContentView(R.layout.user_zone_page);
		my_page_back = (ImageButton) findViewById(R.id.my_page_back);
		add_friend = (Button) findViewById(R.id.add_friend); 
		send_message = (Button) findViewById(R.id.send_message);        
		this_user_house_image = (ListViewForScrollView) findViewById(R.id.this_user_house_image);
		birthday_layout = (RelativeLayout) findViewById(R.id.birthday_layout);           
		gender_layout = (RelativeLayout) findViewById(R.id.gender_layout);
		icon_background = (ImageView) findViewById(R.id.icon_background);                 
		user_icon = (ImageView) findViewById(R.id.user_icon);         
		complaint = (Button) findViewById(R.id.complaint);  
		user_name = (TextView) findViewById(R.id.user_name);               
		user_sign = (TextView) findViewById(R.id.user_sign);        
		user_gender = (TextView) findViewById(R.id.user_gender);                
		user_birthday = (TextView) findViewById(R.id.user_birthday);       
		user_location = (TextView) findViewById(R.id.user_location);
		
	}

	@Override
	public void initData() {
		my_page_back.setOnClickListener(this);
		add_friend.setOnClickListener(this);
		send_message.setOnClickListener(this);
		complaint.setOnClickListener(this);
		// Read before getUserInfo runs, since the request sends it as userid.
		userid = getIntent().getStringExtra("userid");
		getUserInfo();
	}

	/**
	 * 添加朋友
	 */
	private void addFriend() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/addFriends.shtml";
		System.out.println(url);
		// A fresh queue is made per call, and both callbacks stop it once the single request has
		// answered.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// The key is the Md5.getMD5String value of getID(), and member carries the same id as
		// text.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member",getID()+"");
		params.put("userid",userid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							// On code 200 the profile is fetched again, so a returned status of 1
							// then relabels the button and makes it unclickable in initUserInfo;
							// any other code shows the server's msg.
							if (200 == response.getInt("code")) {
								getUserInfo();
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
						requestQueue.stop();
						System.out.println("error____------------------------------------>"
								+ error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	private void getUserInfo() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getUserData.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member",getID()+"");
		params.put("userid",userid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							// Only a 200 code reaches parseInfo; otherwise the server msg is
							// toasted and the views keep their layout defaults.
							if (200 == response.getInt("code")) {
								parseInfo(response);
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
						requestQueue.stop();
						System.out.println("error____------------------------------------>"
								+ error);
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	protected void parseInfo(JSONObject response) {
		try {
			// Re-parses the reply's text; a missing data object throws, is logged, and
			// initUserInfo still runs with whatever the fields held before.
			JSONObject jsonObject = new JSONObject(response.toString());
			JSONObject dataObject = jsonObject.getJSONObject("data");
			summary = dataObject.optString("summary");
			birthday = dataObject.optString("birthday");
			sex = dataObject.optInt("sex");
			 status = dataObject.optInt("status");
			name = dataObject.optString("name");
			img = dataObject.optString("img");
			addr = dataObject.optString("addr");
			type = dataObject.optInt("type");
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
		initUserInfo();
	}


	/**
	 * Looks for img2 under Holiday in external storage: a name that resolves outside that folder
	 * returns null, an existing file is decoded, and otherwise xUtils downloads it to that file
	 * while its success callback sets the background itself.
	 */
	private Bitmap returnBitMap(final String img2) {
		Bitmap bitmap = null;
		File baseDir = new File(Environment.getExternalStorageDirectory()+"/Holiday/");
		File file=new File(Environment.getExternalStorageDirectory()+"/Holiday/"+img2);
		if (!isInsideDir(baseDir, file)) {
			return bitmap;
		}
		if(file.exists()){
			System.out.println("该头像已存在!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		}else{
			HttpUtils http=new HttpUtils();
			http.download("http://files.example/"+img2,
					Environment.getExternalStorageDirectory()+"/Holiday/"+img2, true,
					false, new RequestCallBack<File>() {

						@Override
						public void onStart() {
						}

						@Override
						public void onLoading(long total, long current,
								boolean isUploading) {
							System.out.println(current+"/"+total);
						}

						@Override
						public void onSuccess(ResponseInfo<File> responseInfo) {
							System.out.println("downloaded:"+responseInfo.result.getPath().toString());
							// Records the saved path and shows the file on icon_background,
							// replacing what initUserInfo set from this method's return value.
							path=responseInfo.result.getPath();
							icon_background.setImageBitmap(BitmapFactory.decodeFile(path));
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							System.out.println("出错了----------------------------------->"+msg);
						}
					});
			bitmap = BitmapFactory.decodeFile(path);
		}
		return bitmap;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved first, and the trailing
	 * separator stops a sibling such as Holiday2 from matching; with base /s/Holiday/, "a.png"
	 * gives /s/Holiday/a.png and passes, "../a.png" gives /s/a.png and fails, and an IOException
	 * counts as outside.
	 */
	private static boolean isInsideDir(File dir, File file) {
		try {
			String base = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}

	@SuppressWarnings("deprecation")
	private void initUserInfo() {
		// The same img name feeds both the local background and the remote avatar.
		Bitmap bitmap = returnBitMap(img);
		icon_background.setImageBitmap(bitmap);
		ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
		// ImageLoader shows default_image while loading and defeat if the load fails.
		mImageLoader.get("http://files.example/" + img,
				ImageLoader.getImageListener(user_icon, R.drawable.default_image, R.drawable.defeat));
		user_name.setText(name);
		user_sign.setText(summary);
		user_location.setText(addr);
		// Only status 1 relabels the button and makes it unclickable; other values leave it as
		// laid out.
		if (status == 1) {
			add_friend.setText("已添加");
			add_friend.setClickable(false);
		}
		// Only type 1 shows gender and birthday: sex 0 picks the first label and any other value
		// the second, so type 1 with sex 2 shows the second. Any other type, including 0 when the
		// key is missing, hides both rows.
		if (type == 1) {
			if (sex == 0) {
				user_gender.setText("女");
			} else {
				user_gender.setText("男");
			}
			user_birthday.setText(birthday);
		}else{
			gender_layout.setVisibility(View.GONE);
			birthday_layout.setVisibility(View.GONE);
		}
	}
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.add_friend://添加朋友
			addFriend();
			break;
		case R.id.my_page_back:
			finish();
			break;
		// The complaint screen receives type 2 and the target's userid as extras.
		case R.id.complaint:
			Intent intent2 = new Intent();
			intent2.putExtra("type", 2);
			intent2.putExtra("userid", userid);
			intent2.setClass(getApplicationContext(), FeedBack.class);
			startActivity(intent2);
			break;
		// name stays null until a profile reply has been parsed, so a chat opened earlier gets no
		// name.
		case R.id.send_message:
			Intent intent3 = new Intent();
			intent3.putExtra("revid", userid);
			intent3.putExtra("name", name);
			intent3.setClass(getApplicationContext(), MessageChatDetails.class);
			startActivity(intent3);
			break;
		default:
			break;
		}
	}
}

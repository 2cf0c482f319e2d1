/*
 * Shows the details of one circle and lets the user move on to its members or to the activity
 * screen. initView binds the views, then initData wires the clicks, reads the "circleid" extra and
 * starts a POST through getCircleDetsils. On a 200 code, parseCircle fills the views and stores
 * the image name, circle name and creator. onClickListener later reads those fields. Until a
 * successful response arrives, those fields stay null.
 */
package com.tallarel.holiday.circle_of_friends;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子详情
 */
public class CircleDetails extends BaseActivity {
	ImageButton circle_back; // 返回
	ImageView cover; // 封面
	TextView circle_name; // 圈子名称
	TextView activity_number; // 活动数目
	TextView circle_house_type; // 户型
	TextView house_number; // 房屋数量
	TextView circle_content;// 圈子简介
	ImageButton unfold; // 展开按钮
	/**
	 * Starts false, so the first tap on unfold expands the text; each tap then flips it.
	 */
	private boolean isUnfold; // 是否展开
	ImageButton go_forward; // 管理成员
	TextView cricle_prople_number; // 圈子总人数
	PullToRefreshListView listView; // 列表
	Button submit;
	private String circleid;
	private ProgressDialog dialog;
	/**
	 * Set only by parseCircle; compared with getID() to choose the submit label.
	 */
	private String creator;
	/**
	 * Raw image name from the response; passed unchanged to the member screen, while the cover
	 * load adds a base address in front of it.
	 */
	private String circleimg;
	private String circlename;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.appointment_zone_details);
		circle_back = (ImageButton) findViewById(R.id.circle_back);
		cover = (ImageView) findViewById(R.id.cover);
		circle_name = (TextView) findViewById(R.id.circle_name);
		activity_number = (TextView) findViewById(R.id.activity_number);
		circle_house_type = (TextView) findViewById(R.id.circle_house_type);
		house_number = (TextView) findViewById(R.id.house_number);
		circle_content = (TextView) findViewById(R.id.circle_content);
		unfold = (ImageButton) findViewById(R.id.unfold);
		go_forward = (ImageButton) findViewById(R.id.go_forward);
		cricle_prople_number = (TextView) findViewById(R.id.cricle_prople_number);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void initData() {

		circle_back.setOnClickListener(this);
		unfold.setOnClickListener(this);
		go_forward.setOnClickListener(this);
		submit.setOnClickListener(this);
		// Must be read before getCircleDetsils, which sends it as the "circleid" parameter.
		circleid = getIntent().getStringExtra("circleid");
		// 请求数据
		getCircleDetsils();

	}

	// 请求圈子详情
	private void getCircleDetsils() {
		// Every path below (success, non-200, JSON failure, network error) dismisses this dialog.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getJCirInFo.shtml";
		System.out.println(url);
		// 创建请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();
		// The key is Md5.getMD5String applied to getID(), sent beside the plain member id.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("circleid", circleid);
		System.out.println("上传的参数是---------->" + params.toString());

		// 加入到请求队列中
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());

				try {
					// Dismissing first closes the dialog whatever the code is, before any parsing
					// can throw.
					dialog.dismiss();
					int code = response.getInt("code");

					if (200 == code) {

						// 解析圈子详情
						parseCircle(response);

					} else {
						// Any code other than 200 only shows the server's "msg"; the views keep
						// their layout defaults.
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

	// 解析圈子详情
	private void parseCircle(JSONObject response) {
		try {
			JSONObject data = response.getJSONObject("data");
			circleimg = data.optString("circleimg");
			ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
			// The listener shows default_image while loading and defeat if the load fails.
			mImageLoader.get("http://files.example/" + data.optString("circleimg"),
					ImageLoader.getImageListener(cover, R.drawable.default_image, R.drawable.defeat));
			circlename = data.optString("circlename");
			circle_name.setText(data.optString("circlename")); // 圈子名称
			activity_number.setText(data.optString("activity")); // 活动数目
			house_number.setText(data.optString("hcount")); // 房屋数量
			circle_house_type.setText(data.optString("circletype")); // 户型
			circle_content.setText(data.optString("circledesc")); // 圈子简介
			// A "ucont" of "12" is shown as "共 12人".
			cricle_prople_number.setText("共 " + data.optString("ucont") + "人"); // 圈子总人数
			creator = data.optString("creator");
			// Both branches set the same colour, so only the label depends on whether the creator
			// equals getID(); the submit case below opens CreatActivity either way.
			if (creator.equals(getID())) {
				submit.setText("发布活动");
				submit.setBackgroundColor(getResources().getColor(R.color.blue_deep));
			} else {
				submit.setText("加入活动");
				submit.setBackgroundColor(getResources().getColor(R.color.blue_deep));
			}

		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();

		}

	}

	/**
	 * 弹出Toast消息
	 * 
	 * @param toastMsg
	 */
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.circle_back:
			finish();
			break;
		case R.id.unfold:
			// Collapsed shows one line of the description, expanded up to 20, and the icon swaps
			// to match.
			if (isUnfold) {
				isUnfold = false;
				circle_content.setMaxLines(1);
				unfold.setImageDrawable(getResources().getDrawable(R.drawable.piak_up));
			} else {
				isUnfold = true;
				circle_content.setMaxLines(20);
				unfold.setImageDrawable(getResources().getDrawable(R.drawable.unfold));

			}
			break;
		case R.id.go_forward:
			Intent intent = new Intent();
			// The three extras are read from fields filled by parseCircle, so a tap before the
			// response passes nulls for image and name.
			intent.putExtra("circleid", circleid);
			intent.putExtra("circleimg", circleimg);
			intent.putExtra("circlename", circlename);
			intent.setClass(getApplicationContext(), ExamineCircleMember.class);
			startActivity(intent);
			break;
		case R.id.submit:
			Intent it = new Intent();
			it.putExtra("circleid", circleid);
			it.setClass(getApplicationContext(), CreatActivity.class);
			startActivity(it);
			break;
		default:
			break;
		}

	}
}

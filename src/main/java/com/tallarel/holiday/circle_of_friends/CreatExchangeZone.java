/*
 * Checks whether the user may create a circle, then lets them pick a type and continue. initData
 * wires the clicks, requests the user's status and attaches the grid listener. parseZoneInfo shows
 * profile completeness, circle count and verification state, sets the verified and full flags, and
 * loads the type names into houseTypeList and the adapter. The grid listener keeps one selection
 * and stores its name in circletype. next moves on only when the user is verified, the circle
 * count is not full and a type has been chosen, and it passes circletype forward.
 */
package com.tallarel.holiday.circle_of_friends;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import com.tallarel.holiday.image.operation.MyGridView;
import com.tallarel.holiday.my.setting.RealNameTheAuthentication;
import com.tallarel.holiday.my.setting.SettingMyselfInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CreatExchangeZone extends BaseActivity {
	ImageButton creat_exchange_back; // 返回按钮
	ImageView real_name_image; // 实名认证图标
	TextView real_name_text; // 实名认证状态
	ImageView info_full_image; // 个人资料充满度图标
	TextView info_full_text; // 个人资料填充百分比
	ImageView creat_zone_image; // 创立圈子数目图标
	TextView creat_zone_text; // 创立圈子数
	Button next; // 下一步按钮
	MyGridView house_type; // 户型
	HouseTypeAdapter adapter; // 户型适配
	private ProgressDialog dialog;
	private String circletype;
	/**
	 * Both stay false until parseZoneInfo runs, so next refuses to proceed before the response
	 * arrives.
	 */
	private boolean verified, full; // 已实名认证, 圈子数已达上限
	ImageButton go_forward_real_name; // 跳转到实名认证
	ImageButton go_forward_setting_info; // 跳转到个人资料

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.creat_exchange_zone);

		// 界面控件绑定
		creat_exchange_back = (ImageButton) findViewById(R.id.creat_exchange_back);
		real_name_image = (ImageView) findViewById(R.id.real_name_image);
		real_name_text = (TextView) findViewById(R.id.real_name_text);
		info_full_image = (ImageView) findViewById(R.id.info_full_image);
		info_full_text = (TextView) findViewById(R.id.info_full_text);
		creat_zone_image = (ImageView) findViewById(R.id.creat_zone_image);
		creat_zone_text = (TextView) findViewById(R.id.creat_zone_text);
		next = (Button) findViewById(R.id.next);
		house_type = (MyGridView) findViewById(R.id.house_type);
		go_forward_real_name = (ImageButton) findViewById(R.id.go_forward_real_name);
		go_forward_setting_info = (ImageButton) findViewById(R.id.go_forward_setting_info);

		// Starts empty; items appear only after parseZoneInfo calls setDataSource.
		adapter = new HouseTypeAdapter(this.getApplicationContext());
		house_type.setAdapter(adapter);
	}

	@Override
	public void initData() {

		creat_exchange_back.setOnClickListener(this);
		next.setOnClickListener(this);
		go_forward_real_name.setOnClickListener(this);
		go_forward_setting_info.setOnClickListener(this);

		// 获取数据
		getZoneInfo();
		onItemListener();
	}

	// 户型控件点击
	private void onItemListener() {
		house_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				System.out.println("点击了.................................------------------------------------->" + position);
				// Resets every item's look and flag first, then marks the tapped one, so at most
				// one type is selected at a time.
				for (int i = 0; i < houseTypeList.size(); i++) {
					TextView textView = (TextView) parent.getChildAt(i).findViewById(R.id.radio_button);
					textView.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
					textView.setTextColor(getResources().getColor(R.color.black_64));
					houseTypeList.get(i).setSelect(false);
				}
				TextView textView = (TextView) view.findViewById(R.id.radio_button);
				textView.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
				textView.setTextColor(getResources().getColor(R.color.white));
				houseTypeList.get(position).setSelect(true);
				// With a list of ["A", "B"], tapping position 1 sets circletype to "B", which next
				// then sends on.
				circletype = houseTypeList.get(position).getName();
				System.out.println("circletype------------------------------------------------------>" + circletype);

			}
		});
	}

	// 请求创建圈子所需的信息
	private void getZoneInfo() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/holiday//api/getCircleInFo.shtml";
		System.out.println(url);
		// 创建请求队列
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());

		// 加入到请求队列中
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response.toString());

				try {
					// Dismissed before reading the code, so the dialog closes on every response;
					// the catch dismisses it too.
					dialog.dismiss();
					int code = response.getInt("code");

					if (200 == code) {

						// 解析页面初始数据
						parseZoneInfo(response);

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
				System.out.println("error____------------------------------------>" + error);
				dialog.dismiss();
			}
		}, params);
		requestQueue.add(request);
	}

	/**
	 * Shared between parseZoneInfo, which appends to it, and the grid listener, which reads it by
	 * position.
	 */
	List<ButtonSelect> houseTypeList = new ArrayList<ButtonSelect>();

	// 解析页面初始数据
	protected void parseZoneInfo(JSONObject response) {
		try {
			JSONObject data = response.getJSONObject("data");
			// 个人资料充满度
			info_full_text.setText(data.optString("soph") + "%");
			// "61" shows the yes icon, while "60" leaves the default image.
			if (Integer.parseInt(data.optString("soph")) > 60) {
				info_full_image.setBackground(getResources().getDrawable(R.drawable.yes));
			}

			// 创立圈子数
			creat_zone_text.setText(data.optString("circle") + "个");
			// "2" shows "2个", while "3" replaces the text, sets full and shows the no icon.
			if (Integer.parseInt(data.optString("circle")) > 2) {
				creat_zone_text.setText("圈子数已达上限");
				full = true;
				creat_zone_image.setBackground(getResources().getDrawable(R.drawable.no));
			}

			// 实名认证
			switch (Integer.parseInt(data.optString("authen"))) {
			case 0:
				real_name_text.setText("未认证");
				break;
			case 1:
				real_name_text.setText("待审核");
				break;
			case 2:
				real_name_text.setText("已认证");
				verified = true;
				next.setBackgroundColor(getResources().getColor(R.color.blue_deep));
				real_name_image.setBackground(getResources().getDrawable(R.drawable.yes));
				break;
			case 3:
				real_name_text.setText("认证失败");
				break;
			default:
				break;
			}

			// 户型适配
			for (int i = 0; i < data.getJSONArray("list").length(); i++) {
				// Each string in "list" becomes an unselected entry, in server order.
				ButtonSelect buttonSelect = new ButtonSelect(data.getJSONArray("list").getString(i), false);
				houseTypeList.add(buttonSelect);
			}
			adapter.setDataSource(houseTypeList);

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
		case R.id.creat_exchange_back: // 返回
			finish();
			break;
		case R.id.next: // 下一步
			// 实名认证、圈子数未达上限并选了户型才能下一步
			if (!verified || full || circletype == null) {
				showToast(!verified ? "请先实名认证" : full ? "圈子数已达上限" : "请选择户型");
				break;
			}
			Intent intentNext = new Intent();
			intentNext.putExtra("circletype", circletype);
			intentNext.setClass(getApplicationContext(), CreatExchangeZoneSetting.class);
			startActivity(intentNext);
			break;
		case R.id.go_forward_real_name: // 跳转到实名认证
			Intent intent_real_name = new Intent(getApplicationContext(), RealNameTheAuthentication.class);
			startActivity(intent_real_name);
			break;
		case R.id.go_forward_setting_info: // 跳转到个人资料
			Intent intent_info = new Intent(getApplicationContext(), SettingMyselfInfo.class);
			startActivity(intent_info);
			break;
		default:
			break;
		}
	}
}

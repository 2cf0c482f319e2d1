/*
 * Shows one circle's members and lets the circle's creator approve or reject them. The circle id,
 * image and name arrive as Intent extras. initData loads the cover, then getCircleMember posts to
 * the server, and toNext rebuilds memberList and the creator id from the reply before passing both
 * to the adapter. Row buttons are wired only inside the item-click handler, and the creator check
 * there compares against the creator field that toNext sets, so it can match only after a
 * successful reply. Approve and reject go through auditCircleMember, whose successful reply is
 * parsed by the same toNext and so replaces the whole list.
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
import android.widget.ListView;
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
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.my.mypage.UserPage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExamineCircleMember extends BaseActivity{
	
	ImageButton member_back;
	ListView member_list;
	TextView cricle_name;
	
	ImageView cover;
	
	/**
	 * Receives memberList together with creator on every successful toNext call.
	 */
	CircleMemberListAdapter adapter;
	private String circleimg;
	
	private String circleid;
	private String circlename;
	/**
	 * Indexed directly by list position, since this plain ListView has no header row; each
	 * successful toNext clears and refills it.
	 */
	List<CircleMemberBean> memberList = new ArrayList<CircleMemberBean>();
	/**
	 * Creator's user id from the last parsed reply, null until one arrives; it decides who gets
	 * working agree and refuse buttons and which row gets no refuse handler.
	 */
	private String creator;
	/**
	 * Shared by both requests; every callback path (success, non-200 code, JSON error, network
	 * error) dismisses it.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.appointment_get_circle_member);
		member_back = (ImageButton) findViewById(R.id.member_back);
		cover = (ImageView) findViewById(R.id.cover);
		cricle_name = (TextView) findViewById(R.id.cricle_name);
		member_list = (ListView) findViewById(R.id.member_list);
		adapter = new CircleMemberListAdapter(getApplicationContext());
		member_list.setAdapter(adapter);
	}

	@Override
	public void initData() {
		// 点击事件
		member_back.setOnClickListener(this);

		// getStringExtra returns null for an extra the caller did not supply; circleid is sent
		// as-is in every request.
		Intent intent = getIntent();
		circleid = intent.getStringExtra("circleid");
		circleimg = intent.getStringExtra("circleimg");
		circlename = intent.getStringExtra("circlename");
		ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(
				getApplicationContext()).getImageLoader();
		// The image extra is appended to the file host; default_image shows while loading and
		// defeat on failure.
		mImageLoader.get(
				"http://files.example/" + circleimg,
				ImageLoader.getImageListener(cover, R.drawable.default_image,
						R.drawable.defeat));
		
		cricle_name.setText(circlename);
		
		// The request is asynchronous, so the click listener below is attached before any member
		// has loaded.
		getCircleMember();
		onItemListener();
	}

	private void onItemListener() {
		member_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				View item = view;
				
				// Handlers are set on the tapped row's own views, so a row's icon and buttons
				// respond only after that row has been tapped once; later taps replace them.
				ImageView icon = (ImageView) item.findViewById(R.id.icon);
				Button agree = (Button) item.findViewById(R.id.agree);
				Button refuse = (Button) item.findViewById(R.id.refuse);
				
				icon.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.putExtra("userid", memberList.get(position).userid);
						intent.setClass(getApplicationContext(), UserPage.class);
						startActivity(intent);
					}
				});
				
				// Only the creator gets agree and refuse handlers; for anyone else the buttons
				// keep no listener from this code.
				if(getID().equals(creator)){
					
					agree.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Agree sends status 2 and refuse sends status 3 as the "status"
							// parameter.
							auditCircleMember(2, position);
						}
					});
					// The creator's own row gets no refuse handler.
					if(!memberList.get(position).userid.equals(creator)){
						refuse.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								System.out.println("点了------------------------------------------拒绝");
								auditCircleMember(3, position);
							}
						});
					}
				}
				
				
			}
		});
		
	}

	/**
	 * Posts a decision about the member at position; a code-200 reply is handed to toNext, so it
	 * must carry the same data.list shape as the member listing.
	 */
	private void auditCircleMember(int status, int position) {
		progressDialog = HelperUtils.showProgressDialog(progressDialog, this, "请求数据中...");
		String requestURL = "http://203.0.113.10/hendujia//api/circleUserAuth.shtml";
		System.out.println(requestURL);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		// key is the MD5 string of the same id that is sent as member.
		map.put("key", Md5.getMD5String(getID()));
		map.put("member", getID()+"");
		map.put("circleid", circleid);
		map.put("status", status+"");
		// circleuid comes from the chosen row's bean and identifies that membership to the server.
		map.put("circleuid", memberList.get(position).circleuid);
		
		System.out.println("上传的参数是---------->" + map.toString());

		Request<JSONObject> mJsonObjectRequest = new NormalPostRequest(requestURL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
						try {
							// Dismissed before the code check so the dialog closes on success and
							// on a server error alike.
							progressDialog.dismiss();
							if (200 == response.getInt("code")) {
								toNext(response);
							} else {
								// A non-200 reply shows the server's msg text as a toast.
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error____------------------------------------>" + error);
						progressDialog.dismiss();
					}
				}, map);

		mQueue.add(mJsonObjectRequest);
	}
	/**
	 * Requests the member list for circleid with the same key and member parameters as
	 * auditCircleMember, minus status and circleuid.
	 */
	private void getCircleMember() {
		progressDialog = HelperUtils.showProgressDialog(progressDialog, this, "请求数据中...");
		String requestURL = "http://203.0.113.10/hendujia//api/circleUser.shtml";
		System.out.println(requestURL);
		RequestQueue mQueue = Volley.newRequestQueue(this);
		Map<String, String> map = new HashMap<String, String>();
		map.put("key", Md5.getMD5String(getID()));
		map.put("member", getID()+"");
		map.put("circleid", circleid);
		
		System.out.println("上传的参数是---------->" + map.toString());

		Request<JSONObject> mJsonObjectRequest = new NormalPostRequest(requestURL,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						System.out.println("response -> " + response.toString());
						try {
							progressDialog.dismiss();
							if (200 == response.getInt("code")) {
								toNext(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
							progressDialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						System.out.println("error____------------------------------------>" + error);
						progressDialog.dismiss();
					}
				}, map);

		mQueue.add(mJsonObjectRequest);
	}
	
	protected void toNext(JSONObject response) {
		// Cleared first so a reply replaces the list rather than adding to it; if parsing fails
		// after this, the list stays empty and the adapter is not given it again.
		memberList.clear();
		try {
			JSONObject dataObj = response.getJSONObject("data");
			// optString gives "" when creator is missing, and the creator check then matches no
			// real id.
			creator = dataObj.optString("creator");
			JSONArray listArray = dataObj.getJSONArray("list");
			for (int i = 0; i < listArray.length(); i++) {
				CircleMemberBean bean = new CircleMemberBean();
				// optString yields "" for missing fields instead of throwing, so an incomplete
				// entry still becomes a row.
				bean.userid = listArray.getJSONObject(i).optString("userid");
				bean.circleuid = listArray.getJSONObject(i).optString("circleuid");
				bean.username = listArray.getJSONObject(i).optString("username");
				bean.head = listArray.getJSONObject(i).optString("head");
				bean.status = listArray.getJSONObject(i).optString("status");
				
				memberList.add(bean);
			}
			
			adapter.setDataSource(memberList, creator);
		} catch (JSONException e1) {
			System.out.println("解析出错了额 ---------------------------->" + e1);
			e1.printStackTrace();
		}
		
	}
	
	public void showToast(String toastMsg) {
		
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
		
	}
	
	/**
	 * Only the back button is handled here; it closes the screen.
	 */
	@Override
	public void onClickListener(View v) {
		// 在BaseActivity中使用OnClickListener,子类只要在这里编写点击事件
		switch (v.getId()) {
		case R.id.member_back:
			finish();
			break;

		default:
			break;

		}

	}
}

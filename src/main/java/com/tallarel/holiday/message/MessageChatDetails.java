/*
 * Shows the conversation between the current user and one contact and lets the user post new
 * messages to it. The contact's id and display name come from the launching Intent as revid and
 * name. Every request sends the member id, its MD5 as key, and revid. getChatInfo loads the
 * history, parseJson rebuilds chatList from it and hands it to ChatListAdapter, and sendChatInfo
 * posts the typed text and, on success, calls getChatInfo so the new message appears. Each request
 * gets its own Volley queue, stopped in whichever callback runs, and all requests share the single
 * progress dialog field.
 */
package com.tallarel.holiday.message;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageChatDetails extends BaseActivity {
	ImageButton chat_back, face;
	TextView linkman_name;
	ListView chat_list;
	EditText chat_ed;
	Button send;
	/**
	 * revid identifies the contact and is sent with every request; name is only displayed.
	 */
	private String name,revid;
	ChatListAdapter adapter;
	/**
	 * The same list instance is handed to the adapter on every load, and parseJson clears and
	 * refills it in place.
	 */
	List<MessageBean> chatList = new ArrayList<MessageBean>();
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.message_chat_details);
		chat_back = (ImageButton) findViewById(R.id.chat_back);
		linkman_name = (TextView) findViewById(R.id.linkman_name);
		chat_list = (ListView) findViewById(R.id.chat_list);
		chat_ed = (EditText) findViewById(R.id.chat_ed);
		send = (Button) findViewById(R.id.send);
	
		adapter = new ChatListAdapter(getApplicationContext());
		chat_list.setAdapter(adapter);

	}

	@Override
	public void initData() {
		chat_back.setOnClickListener(this);
		Intent intent = getIntent();
		send.setOnClickListener(this);
		// Read here, before any request is built, because both getChatInfo and sendChatInfo put it
		// in their params.
		revid = intent.getStringExtra("revid");
		name = intent.getStringExtra("name");
		linkman_name.setText(name);
		System.out.println("你的聊天对象是--------------------------------------------------->"+revid);
		edOnlistener();
		getChatInfo();
		getChatInfo();

	}

	private void edOnlistener() {
		// 监听键盘回车
		chat_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				// Only the keyboard's send action posts the text; returning false lets the
				// editor's default handling run as well.
				if (actionId == EditorInfo.IME_ACTION_SEND) {

					sendChatInfo(chat_ed.getText().toString());

				}
				return false;
			}
		});
	}

	// / 给好友发消息
	private void sendChatInfo(String content) {

		// Shows the progress dialog kept in the dialog field; both callbacks below dismiss it
		// whatever the outcome.
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/sendTSQQInFo.shtml";
		System.out.println(url);
		// A new queue is created for each request and stopped in the success or error callback
		// once the single response arrives.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of the member id from getID(); the server receives both the key and the
		// raw id.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("revid", revid);
		params.put("content", content);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();

						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							// Code 200 means the message was accepted, so the history is reloaded
							// and the input cleared; any other code shows the server's msg as a
							// toast and keeps the typed text.
							if (200 == response.getInt("code")) {
								getChatInfo();
								chat_ed.setText("");

							} else {

								showToast(response.getString("msg"));
							}

						} catch (JSONException e) {
							// JSON解析错误
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						// 请求失败
						System.out
								.println("error____------------------------------------>"
										+ error);
						dialog.dismiss();
					}
				}, params);

		// Add the request to the RequestQueue.
		requestQueue.add(request);
	}

	// / 获取好友消息对话
	private void getChatInfo() {

		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getTSQQInFo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("revid", revid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();

						System.out.println("response -> " + response.toString());
						try {
							dialog.dismiss();
							// On 200 the history is parsed; otherwise msg is shown and the list is
							// left as it was.
							if (200 == response.getInt("code")) {
								parseJson(response);

							} else {

								showToast(response.getString("msg"));
							}

						} catch (JSONException e) {
							// JSON解析错误
							e.printStackTrace();
							dialog.dismiss();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						// 请求失败
						System.out
								.println("error____------------------------------------>"
										+ error);
						dialog.dismiss();
					}
				}, params);

		// Add the request to the RequestQueue.
		requestQueue.add(request);
	}

	/**
	 * Rebuilds chatList from data by walking it from the last index down, which reverses the
	 * server's order: for three items, the list becomes data[2], data[1], data[0]. Missing keys
	 * become empty strings through optString.
	 */
	private void parseJson(JSONObject response) {
		// Cleared first so that a reload replaces the rows instead of adding duplicates.
		chatList.clear();
		JSONArray data;
		try {
			JSONObject job = new JSONObject(response.toString());

			data = job.getJSONArray("data");
			for (int i = data.length() - 1; i >= 0; i--) {
				MessageBean bean = new MessageBean();
				bean.content = data.getJSONObject(i).optString("content");
				bean.rhead = data.getJSONObject(i).optString("rhead");
				bean.shead = data.getJSONObject(i).optString("shead");
				bean.date = data.getJSONObject(i).optString("date");
				bean.receiveid= data.getJSONObject(i).optString("receiveid");
				System.out.println("年满送达回复iOS好的发挥iOS大红i-------------------------->"+data.getJSONObject(i).optString("content"));
				chatList.add(bean);
			}
			// Stacks rows from the bottom and scrolls there on data changes, so the last entry of
			// chatList stays in view.
			chat_list.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			chat_list.setStackFromBottom(true);
			adapter.setDataSource(chatList);
			adapter.notifyDataSetChanged();

		} catch (JSONException e) {
			// On a parse error, only the log is written; the adapter is not notified.
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.chat_back:
			finish();
			break;
		case R.id.send:
			// Sends whatever the input holds, including an empty string, since nothing here checks
			// the text.
			sendChatInfo(chat_ed.getText().toString());
			break;

		}
	}

}

/*
 * Lists the member's saved contacts from the server and opens AddFavoritesLinkman, either blank
 * from the add button or with a contact's id from a row click. Getdata posts the member id with
 * its MD5 key. A code-200 reply goes to parseJson, which turns it into LinkmanEntity and hands its
 * data list to the adapter. The same list backs the row-click lookup. Because onResume reloads,
 * coming back from the add or edit screen refreshes the list.
 */
package com.tallarel.holiday.my.setting.linkman;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FavoritesLinkman extends BaseActivity {

	ImageButton linkman_back;
	PullToRefreshListView linkman_list;
	Button add_linkman;
	FavoritesLinkmanListAdapter adapter;
	/**
	 * Only parseJson fills this, after a successful reply; row clicks index into it, so it must
	 * stay the same list the adapter shows.
	 */
	List<LinkmanEntity.DataEntity> linkmanList;
	private ProgressDialog dialog;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.favorites_linkman);
		linkman_back = (ImageButton) findViewById(R.id.linkman_back);
		linkman_list = (PullToRefreshListView) findViewById(R.id.linkman_list);
		add_linkman = (Button) findViewById(R.id.add_linkman);
		adapter = new FavoritesLinkmanListAdapter(getApplicationContext());
		linkman_list.setAdapter(adapter);
	}

	@Override
	public void initData() {
		linkman_back.setOnClickListener(this);
		add_linkman.setOnClickListener(this);
		//获取联系人
		Getdata();
	}
	/**
	 * Reloads on every return to the foreground so contacts saved on the next screen show up, and
	 * attaches the row listener again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Getdata();
		onItemListener();
	}
	
	private void onItemListener() {
		linkman_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent();
				// Row positions count the pull-to-refresh header, so position 1 is the first
				// contact, linkmanList.get(0).
				intent.putExtra("id",linkmanList.get(arg2-1).getId());
				intent.setClass(FavoritesLinkman.this.getApplicationContext(),AddFavoritesLinkman.class);
				startActivity(intent);
			}
		});
		
	}

	private void Getdata() {
		dialog=HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getContacts.shtml";
		System.out.println(url);
		// A fresh queue is made for each request, and both callbacks stop it once that single
		// request has finished.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key",Md5.getMD5String(getID()));
		// The empty-string concatenation turns the id into the String that the parameter map
		// needs.
		params.put("member",""+getID()+"");
		System.out.println("上传的参数是---------->"+ params.toString());
		Request<JSONObject> request = new NormalPostRequest(
				url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						dialog.dismiss();
						System.out.println("response -> " + response);
						
						try {
							// Only code 200 carries a contact list; any other code shows the
							// server's msg text, and the list keeps its previous contents.
							if (200 == response.getInt("code")) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							// A reply without a readable code or msg lands here; the dialog is
							// dismissed again and nothing is shown.
							dialog.dismiss();
							e.printStackTrace();
						}
					}

				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						requestQueue.stop();
						dialog.dismiss();
					}
				}, params);

		requestQueue.add(request);
	}
	
	private void parseJson(JSONObject response) {
		// Gson maps the whole reply, so the contacts come from its data field.
		LinkmanEntity pd = new Gson().fromJson(response.toString(), LinkmanEntity.class);
		linkmanList = pd.getData();
		adapter.setDataSource(linkmanList);
	}
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.linkman_back:
			finish();
			break;
		case R.id.add_linkman:
			// Unlike a row click, no id extra is passed here, so the next screen starts without an
			// existing contact.
			final Intent intent = new Intent(getApplicationContext(),AddFavoritesLinkman.class);
			startActivity(intent);
			break;
		}
	}
}

/*
 * Transfers one of the member's cards to another user by mobile number. On start it fetches the
 * member's cards into myCardList, shows them in a Gallery through ImageAdapter, and tracks the
 * selected card in position. The give button posts that card's cardid with the typed mobile, and a
 * 200 reply closes the screen. myCardList is shared by the adapter, the selection listener and
 * giveCard, and it fills only after the first request returns, so the give handler checks for an
 * empty list before indexing it.
 */
package com.tallarel.holiday.my.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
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
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 赠送会员卡: 把我的一张卡送给另一个用户(按手机号)
 */
public class MakeOver extends BaseActivity {

	ImageButton make_over_back;
	Gallery my_gallery;
	TextView my_card_name, this_card_expire_time, house_time_number;
	EditText mobile_ed;
	Button give;
	/**
	 * Filled by parseMyCard and passed by reference to ImageAdapter, so index i in the gallery is
	 * index i here.
	 */
	List<CardItemBean> myCardList = new ArrayList<CardItemBean>();
	private ProgressDialog dialog;
	/**
	 * Index of the card currently selected in the gallery, updated by the selection listener and
	 * read by giveCard. It starts at 0, the first card.
	 */
	private int position = 0;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.make_over);
		make_over_back = (ImageButton) findViewById(R.id.make_over_back);
		my_gallery = (Gallery) findViewById(R.id.my_gallery);
		my_card_name = (TextView) findViewById(R.id.my_card_name);
		this_card_expire_time = (TextView) findViewById(R.id.this_card_expire_time);
		house_time_number = (TextView) findViewById(R.id.house_time_number);
		mobile_ed = (EditText) findViewById(R.id.mobile_ed);
		give = (Button) findViewById(R.id.give);
	}

	@Override
	public void initData() {
		make_over_back.setOnClickListener(this);
		give.setOnClickListener(this);
		// The card list is requested as soon as the listeners are set, so the gallery stays empty
		// until the reply arrives.
		getMyCard();
	}

	/**
	 * Posts the member id and key to the personal-info endpoint; a 200 reply is handed to
	 * parseMyCard.
	 */
	private void getMyCard() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/holiday///api/myPersonal.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only a 200 reply is parsed into cards; other codes show msg and
							// leave the list empty.
							if (200 == response.getInt("code")) {
								parseMyCard(response);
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
	 * Copies each element of data.mycord into a CardItemBean, then binds the gallery and its
	 * selection listener. A JSONException stops the loop but keeps the cards already added, and
	 * the adapter is still set, so a partial list is shown rather than none.
	 */
	private void parseMyCard(JSONObject response) {
		try {
			JSONArray jsonArray = response.getJSONObject("data").getJSONArray("mycord");
			for (int i = 0; i < jsonArray.length(); i++) {
				CardItemBean cardItemBean = new CardItemBean();
				// Each optInt or optString falls back to a default when its field is missing, so
				// the loop ends early only when data or mycord is missing or an element is not an
				// object.
				cardItemBean.cardtype = jsonArray.getJSONObject(i).optInt("cardtype");
				cardItemBean.roomcount = jsonArray.getJSONObject(i).optInt("roomcount");
				cardItemBean.cardname = jsonArray.getJSONObject(i).optString("cardname");
				cardItemBean.cardimg = jsonArray.getJSONObject(i).optString("cardimg");
				cardItemBean.promiseid = jsonArray.getJSONObject(i).optInt("promiseid");
				cardItemBean.cardid = jsonArray.getJSONObject(i).optInt("cardid");
				cardItemBean.validityetime = jsonArray.getJSONObject(i).optString("validityetime");
				myCardList.add(cardItemBean);
			}
		} catch (JSONException e) {
			System.out.println("解析出错了--------------->" + e);
			e.printStackTrace();
		}
		// The adapter holds the same list object, so its count equals myCardList.size().
		my_gallery.setAdapter(new ImageAdapter(this, myCardList));
		my_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// The outer field must be named explicitly because the listener parameter of the
				// same name shadows it.
				MakeOver.this.position = position;
				my_card_name.setText(myCardList.get(position).cardname);
				// The expiry text gets 到期 appended after it, and a roomcount of 5 shows as 5个房晚.
				this_card_expire_time.setText(myCardList.get(position).validityetime + "到期");
				house_time_number.setText(myCardList.get(position).roomcount + "个房晚");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}

	/**
	 * Posts the selected card and the target mobile. It is called only after the empty check in
	 * onClickListener, so myCardList holds at least one card when position is read.
	 */
	private void giveCard() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "提交数据中...");
		String url = "http://203.0.113.10/hendujia//api/giveCard.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("cardid", myCardList.get(position).cardid + "");
		params.put("mobile", mobile_ed.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// The server's msg is toasted for every reply, success or not; only
							// code 200 closes the screen.
							showToast(response.getString("msg"));
							if (200 == response.getInt("code")) {
								finish();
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

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.make_over_back:
			finish();
			break;
		case R.id.give:
			// Keeps giveCard, which indexes myCardList, from running until the list has loaded
			// with at least one card.
			if (myCardList.size() == 0) {
				showToast("暂无会员卡");
			} else {
				giveCard();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Gallery adapter over the shared card list, drawing each card image through the app's
	 * VolleySingleton image loader.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		List<CardItemBean> list;
		ImageLoader mImageLoader;

		public ImageAdapter(Context ctx, List<CardItemBean> list) {
			context = ctx;
			this.list = list;
			mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		}

		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}

		public Object getItem(int position) {
			// Lookups past the end, or on a null list, return null instead of throwing.
			return list != null && position < list.size() ? list.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is built on every call and convertView is ignored, so no view is
			// recycled and no earlier image can carry over.
			ImageView i = new ImageView(context);
			// The cardimg path is appended to the file host. default_image shows while loading and
			// defeat if the load fails, and the bitmap is capped at 600 by 337.
			mImageLoader.get("http://files.example/" + list.get(position).cardimg,
					ImageLoader.getImageListener(i, R.drawable.default_image, R.drawable.defeat), 600, 337);
			// The view is 600 by 300, and FIT_XY stretches the 600 by 337 bitmap to fill it.
			i.setLayoutParams(new Gallery.LayoutParams(600, 300));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Color.alpha(1) is the alpha byte of 0x00000001, which is 0, so the background color
			// 0 is fully transparent.
			i.setBackgroundColor(Color.alpha(1));
			return i;
		}
	}
}

/*
 * Loads the member's tradeable cards from the server, shows their images in a horizontal Gallery,
 * and posts a sale listing for whichever card is selected. initData registers the click handlers
 * and starts getMyCard. The success callback of getMyCard hands the JSON to parseMyCard, which
 * fills myCardList and then calls CardShow to bind the adapter and the selection listener.
 * Selecting a gallery item stores its index in position and switches which input form, card_type_1
 * or card_type_2, is visible. sellMyCard later reads myCardList at that same index, together with
 * renttype and the fields of the matching form, and on success opens SellingManage.
 */
package com.tallarel.holiday.my.businessCard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import android.widget.LinearLayout;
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
import com.tallarel.holiday.my.mypage.CardItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyCard extends BaseActivity {

	ImageButton my_card_demand_back;
	Button sell_type_1;
	Button sell_type_2;
	EditText unit_price;
	EditText roll_out_balance;
	EditText selling_price;
	TextView balance;
	EditText sell_house_time_number;

	Button card_manage;
	Button sell;

	TextView my_card_name;
	Gallery my_gallery;
	TextView this_card_expire_time;

	/**
	 * Filled only by parseMyCard and read by index from the gallery listener and sellMyCard.
	 * Nothing clears it, so every successful load appends to the entries already there.
	 */
	List<CardItemBean> myCardList = new ArrayList<CardItemBean>();

	private ProgressDialog dialog;
	private int mypromID;
	LinearLayout card_type_1;
	LinearLayout card_type_2;
	// 这个renttype的值这个是整卖是1 零卖是2
	int renttype = 1;
	/**
	 * Index into myCardList of the gallery's current selection. It starts at 0, so a sale posted
	 * before any selection event uses the first card.
	 */
	private int position = 0;
	private int cardtype;

	/**
	 * Binds the views of R.layout.my_card to the fields. initData dereferences these fields, so
	 * they must be bound before it runs.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		this.setContentView(R.layout.my_card);
		my_card_demand_back = (ImageButton) findViewById(R.id.my_card_demand_back);
		sell_type_1 = (Button) findViewById(R.id.sell_type_1);
		sell_type_2 = (Button) findViewById(R.id.sell_type_2);

		unit_price = (EditText) findViewById(R.id.unit_price);
		roll_out_balance = (EditText) findViewById(R.id.roll_out_balance);
		selling_price = (EditText) findViewById(R.id.selling_price);
		balance = (TextView) findViewById(R.id.balance);
		sell_house_time_number = (EditText) findViewById(R.id.sell_house_time_number);

		card_manage = (Button) findViewById(R.id.card_manage);
		sell = (Button) findViewById(R.id.sell);

		my_card_name = (TextView) findViewById(R.id.my_card_name);
		my_gallery = (Gallery) findViewById(R.id.my_gallery);
		this_card_expire_time = (TextView) findViewById(R.id.this_card_expire_time);

		card_type_1 = (LinearLayout) findViewById(R.id.card_type_1);
		card_type_2 = (LinearLayout) findViewById(R.id.card_type_2);

	}

	@Override
	public void initData() {
		my_card_demand_back.setOnClickListener(this);
		sell.setOnClickListener(this);
		sell_type_1.setOnClickListener(this);
		sell_type_2.setOnClickListener(this);
		card_manage.setOnClickListener(this);
		// The fetch is asynchronous, so the gallery stays empty until parseMyCard runs on the
		// response.
		getMyCard();
	}

	/**
	 * Builds the sale parameters from the card at position and posts them. Nothing is sent while
	 * no cards have loaded, which also keeps myCardList.get(position) from throwing on an empty
	 * list.
	 */
	private void sellMyCard() {
		if (myCardList.isEmpty()) {
			return;
		}
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/setMyTradeCard.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<>();
		// Both member and key come from getID(); key is its MD5 via Md5.getMD5String.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("promiseID", myCardList.get(position).promiseid
				+ "");

		params.put("cardID", myCardList.get(position).cardid + "");
		params.put("cardType", myCardList.get(position).cardtype + "");
		System.out.println("当前卡类型------------------------------------------------------->"+myCardList.get(position).cardtype );
		// The card type picks which form supplies the values. Type 1 sends renttype plus the count
		// and price from card_type_1's fields (sell_house_time_number, unit_price). Type 2 sends
		// roll_out_balance and selling_price. Any other type sends only the identifiers.
		if (myCardList.get(position).cardtype == 1) {
			//带有renttype 的方法
			params.put("renttype", renttype + "");
			params.put("roomcount", sell_house_time_number.getText().toString()
					.trim());
			params.put("rentprice", unit_price.getText().toString().trim());
		} else if (myCardList.get(position).cardtype == 2) {
			params.put("roomcount", roll_out_balance.getText().toString()
					.trim());
			params.put("rentprice", selling_price.getText().toString().trim());
		}

		System.out.println("上传您的参数是----------------------------->" + params);
		Request<JSONObject> request = new NormalPostRequest(
				url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 counts as success and opens SellingManage. Any other
							// code shows the server's msg as a toast, and a missing or non-numeric
							// code lands in the catch.
							if (200 == response.getInt("code")) {
								Intent intent = new Intent(MyCard.this,
										SellingManage.class);
								startActivity(intent);
								dialog.dismiss();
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
						// Network or server errors only close the dialog; no message is shown.
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);

	}

	/**
	 * Posts member and key to fetch the member's cards. Only a code-200 response reaches
	 * parseMyCard, so any other code leaves the gallery without an adapter.
	 */
	private void getMyCard() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/app//api/getMyTradeCard.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");

		System.out.println("上传您的参数是----------------------------->" + params);
		Request<JSONObject> request = new NormalPostRequest(
				url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								dialog.dismiss();
								parseMyCard(response);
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

	/**
	 * Turns each element of the data array into a CardItemBean. The opt* getters default missing
	 * fields to 0 or an empty string, while a missing data array throws before the loop. CardShow
	 * runs even after a parse error, so the gallery shows whatever entries were added before the
	 * failure.
	 */
	private void parseMyCard(JSONObject response) {
		try {
			// Parses a copy of the response from its string form, so the response object itself is
			// only read.
			JSONObject obje = new JSONObject(response.toString());
			JSONArray sonArray = obje.getJSONArray("data");
			for (int i = 0; i < sonArray.length(); i++) {

				CardItemBean cardBean = new CardItemBean();
				cardBean.cardtype = sonArray.getJSONObject(i).optInt("cardtype");
				cardBean.roomcount =  sonArray.getJSONObject(i).optInt("roomcount");
				cardBean.cardname = sonArray.getJSONObject(i).optString("cardname");
				cardBean.cardimg = sonArray.getJSONObject(i).optString("cardimg");
				//我的promiseID
				cardBean.promiseid = sonArray.getJSONObject(i).optInt("promiseid");
				// 卡的id
				cardBean.cardid = sonArray.getJSONObject(i).optInt("cardid");
				cardBean.validityetime = sonArray.getJSONObject(i).optString("validityetime");
				myCardList.add(cardBean);
			}

		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}

		CardShow();
	}

	private void CardShow() {
		ImageAdapter mImageAdapter = new ImageAdapter(this, myCardList);
		my_gallery.setAdapter(mImageAdapter);

		my_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mypromID = myCardList
						.get(position).promiseid;
				this_card_expire_time.setText(myCardList
						.get(position).validityetime + "到期");
				my_card_name.setText(myCardList.get(position).cardname);
				// The callback's position parameter shadows the field, so MyCard.this is needed to
				// record the selection that sellMyCard later reads.
				MyCard.this.position = position;
				cardtype = myCardList.get(position).cardtype;
				// Type 1 shows card_type_1 and hides card_type_2, and type 2 does the reverse. Any
				// other type leaves the previous visibility unchanged.
				if (myCardList.get(position).cardtype == 1) {
					card_type_1.setVisibility(View.VISIBLE);
					card_type_2.setVisibility(View.GONE);
				}
				if (myCardList.get(position).cardtype == 2) {
					card_type_2.setVisibility(View.VISIBLE);
					card_type_1.setVisibility(View.GONE);
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Routes clicks from the five views registered in initData. The two sell_type buttons only set
	 * renttype and restyle the pair: the chosen button gets the solid background and white text,
	 * the other the hollow gray background and black_64 text. sellMyCard reads renttype later, and
	 * only for type-1 cards.
	 */
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.my_card_demand_back:
			finish();
			break;

		case R.id.card_manage:
			Intent intent = new Intent(this, SellingManage.class);
			startActivity(intent);
			break;

		case R.id.sell_type_1:
			// 整卖
			renttype = 1;
			sell_type_1.setBackground(getResources().getDrawable(
					R.drawable.button_solid_side_cricle));
			sell_type_2.setBackground(getResources().getDrawable(
					R.drawable.button_hollow_cricle_gray));
			sell_type_1.setTextColor(getResources().getColor(R.color.white));
			sell_type_2.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.sell_type_2:
			// 零卖
			renttype = 2;
			sell_type_1.setBackground(getResources().getDrawable(
					R.drawable.button_hollow_cricle_gray));
			sell_type_2.setBackground(getResources().getDrawable(
					R.drawable.button_solid_side_cricle));
			sell_type_1.setTextColor(getResources().getColor(R.color.black_64));
			sell_type_2.setTextColor(getResources().getColor(R.color.white));
			break;
		case R.id.sell:
			sellMyCard();
			break;
		default:
			break;
		}
	}

	// 自定义图片适配类
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		String[] imgs;
		ImageLoader mImageLoader;
		List<CardItemBean> list = new ArrayList<CardItemBean>();

		/**
		 * Keeps the caller's list reference rather than copying it, and takes its images from the
		 * shared ImageLoader of VolleySingleton.
		 */
		public ImageAdapter(Context c, List<CardItemBean> list) {
			context = c;
			this.list = list;
			mImageLoader = VolleySingleton.getVolleySingleton(
					context.getApplicationContext()).getImageLoader();

		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null && position < list.size() ? list.get(position)
					: null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is created on every call and convertView is ignored. The image is
			// requested at up to 600x337, with default_image while loading and defeat on failure.
			// FIT_XY then stretches it into the 600x300 gallery cell.
			ImageView imageView = new ImageView(context);
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(imageView,
					R.drawable.default_image, R.drawable.defeat);
			mImageLoader.get(
					"http://files.example/" + list.get(position).cardimg,
					listener, 600, 337);
			imageView.setLayoutParams(new Gallery.LayoutParams(600, 300));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setBackgroundColor(Color.alpha(1));
			return imageView;
		}
	}

}

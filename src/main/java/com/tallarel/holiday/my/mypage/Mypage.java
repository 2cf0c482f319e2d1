/*
 * Builds the personal home fragment. It holds buttons and navigation rows that each open another
 * activity, plus a balance, a room text and a gallery of the member's cards, all loaded by one
 * POST request. initView inflates and binds the views, and initData routes all their clicks to
 * onClick. Data is fetched whenever the fragment is visible, through setUserVisibleHint or
 * onResume. parseJson then fills cardList, price and room and writes the two texts. Last, CardShow
 * builds a new ImageAdapter over cardList for the gallery and shows the selected card's name below
 * it.
 */
package com.tallarel.holiday.my.mypage;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.MyHouse;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.MyGallery;
import com.tallarel.holiday.message.MessagePage;
import com.tallarel.holiday.my.balance.Balance;
import com.tallarel.holiday.my.businessCard.Card_Store;
import com.tallarel.holiday.my.exchange.MyExchangeCardHome;
import com.tallarel.holiday.my.posthaste.CompetitiveTender;
import com.tallarel.holiday.my.setting.MyFriend;
import com.tallarel.holiday.my.setting.SettingPage;
import com.tallarel.holiday.order.myorder.OrderMyOrder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的----首页
 */
public class Mypage extends BaseFragment {

	Button my_exhcang;
	Button deal_card;
	Button give_card;
	LinearLayout navigation_1;
	LinearLayout navigation_2;
	LinearLayout navigation_3;
	LinearLayout navigation_4;
	LinearLayout navigation_5;
	LinearLayout navigation_6;
	LinearLayout navigation_7;
	LinearLayout navigation_8;
	LinearLayout balance_layout, house_time_layout;
	TextView balance_text, room_text;
	private ImageButton banner_share;
	MyGallery my_gallery;
	TextView my_card_name;
	/**
	 * Hold the last parsed values, so a failed parse leaves the previous ones, or null before any
	 * success.
	 */
	private String price, room;
	/**
	 * Cleared and refilled on each load and shared with ImageAdapter and the selection listener,
	 * so a gallery position is also an index here.
	 */
	List<CardItemBean> cardList = new ArrayList<CardItemBean>();
	private ProgressDialog dialog;

	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.my_home_page, container, false);
		my_exhcang = (Button) view.findViewById(R.id.my_exhcang);
		deal_card = (Button) view.findViewById(R.id.deal_card);
		give_card = (Button) view.findViewById(R.id.give_card);
		banner_share = (ImageButton) view.findViewById(R.id.banner_share);
		navigation_1 = (LinearLayout) view.findViewById(R.id.navigation_1); // 我的订单
		navigation_2 = (LinearLayout) view.findViewById(R.id.navigation_2); // 我的房屋
		navigation_3 = (LinearLayout) view.findViewById(R.id.navigation_3); // 我的委托
		navigation_4 = (LinearLayout) view.findViewById(R.id.navigation_4); // 我的会员卡
		navigation_5 = (LinearLayout) view.findViewById(R.id.navigation_5); // 竞价列表
		navigation_6 = (LinearLayout) view.findViewById(R.id.navigation_6);
		navigation_7 = (LinearLayout) view.findViewById(R.id.navigation_7);
		navigation_8 = (LinearLayout) view.findViewById(R.id.navigation_8); // 设置
		balance_layout = (LinearLayout) view.findViewById(R.id.balance_layout);
		balance_text = (TextView) view.findViewById(R.id.balance_text);
		house_time_layout = (LinearLayout) view.findViewById(R.id.house_time_layout);
		room_text = (TextView) view.findViewById(R.id.room_text);
		my_gallery = (MyGallery) view.findViewById(R.id.my_gallery);
		my_card_name = (TextView) view.findViewById(R.id.my_card_name);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		my_exhcang.setOnClickListener(this);
		deal_card.setOnClickListener(this);
		give_card.setOnClickListener(this);
		navigation_1.setOnClickListener(this);
		navigation_2.setOnClickListener(this);
		navigation_3.setOnClickListener(this);
		navigation_4.setOnClickListener(this);
		navigation_5.setOnClickListener(this);
		navigation_6.setOnClickListener(this);
		navigation_7.setOnClickListener(this);
		navigation_8.setOnClickListener(this);
		balance_layout.setOnClickListener(this);
		balance_text.setOnClickListener(this);
		banner_share.setOnClickListener(this);
		room_text.setOnClickListener(this);
		house_time_layout.setOnClickListener(this);
	}

	/**
	 * A new adapter is built on every load, so the gallery always reflects the freshly filled
	 * cardList.
	 */
	private void CardShow() {
		ImageAdapter imageAdapter = new ImageAdapter(getActivity(), cardList);
		my_gallery.setAdapter(imageAdapter);
		my_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				System.out.println("位置----------------------------->" + arg2);
				 // arg2 is the selected gallery position, which indexes cardList because the
				 // adapter serves that list in order.
				 my_card_name.setText(cardList.get(arg2).cardname);
				 System.out.println("当前卡名---------------------->" + cardList.get(arg2).cardname);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
	}
	
    @Override 
    public void setUserVisibleHint(boolean isVisibleToUser) {   
        super.setUserVisibleHint(isVisibleToUser);  
        System.out.println("Mypage是否被选中--------------------------->" + isVisibleToUser);
        if (isVisibleToUser) { 
        	Getdata();
        }   
    } 

	@Override
	public void onResume() {
		super.onResume();
		// Covers returning from an activity started by onClick while this page is still the
		// visible one.
		if (getUserVisibleHint()) {
			Getdata();
		}
	}

	/**
	 * The key parameter is Md5.getMD5String of getID() and member is getID() as text. A code of
	 * 200 goes to parseJson; any other code shows the server's msg as a toast.
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/holiday///api/myPersonal.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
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
							if (200 == response.getInt("code")) {
								parseJson(response);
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
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}
	
	/**
	 * The data object holds the mycord array plus price and room. cardList is cleared only after
	 * mycord is found, so a response without it keeps the old cards. Card fields use opt reads and
	 * fall back to defaults instead of throwing.
	 */
	protected void parseJson(JSONObject response) {
		JSONArray jsonArray;
		try {
			JSONObject jSon = new JSONObject(response.toString());
			JSONObject jSon_price = jSon.getJSONObject("data");
			jsonArray = jSon_price.getJSONArray("mycord");
			cardList.clear();
			for (int i = 0; i < jsonArray.length(); i++) {
				CardItemBean cardItemBean = new CardItemBean();
				cardItemBean.cardtype = jsonArray.getJSONObject(i).optInt("cardtype");
				cardItemBean.roomcount =jsonArray.getJSONObject(i).optInt("roomcount");
				cardItemBean.cardname=jsonArray.getJSONObject(i).optString("cardname");
				cardItemBean.cardimg=jsonArray.getJSONObject(i).optString("cardimg");
				cardItemBean.promiseid=jsonArray.getJSONObject(i).optInt("promiseid");
				cardItemBean.cardid=jsonArray.getJSONObject(i).optInt("cardid");
				cardItemBean.validityetime=jsonArray.getJSONObject(i).optString("validityetime");
				cardList.add(cardItemBean);
			}
			price = jSon_price.optString("price");
			room = jSon_price.optString("room");
		} catch (JSONException e) {
			System.out.println("解析出错了--------------->" + e);
			e.printStackTrace();
		}
		System.out.println("price--------------------------->" + price);
		// A non-empty price such as 12.50 is shown as is. A null or empty price shows ¥0.00
		// instead.
		if (price != "" && price != null && !price.isEmpty()) {
           balance_text.setText(price);
 		} else {
 			balance_text.setText("¥0.00");
 		}
		room_text.setText(room);
		// Runs even after a parse error, rebuilding the gallery from whatever cardList holds.
		CardShow();
	}

	public void showToast(String toastMsg) {
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.my_exhcang: // 交换会员卡
			intent = new Intent(getActivity(), MyExchangeCardHome.class);
			break;
		case R.id.deal_card:
			intent = new Intent(getActivity(), Card_Store.class);
			break;
		case R.id.give_card: // 赠送会员卡
			intent = new Intent(getActivity(), MakeOver.class);
			break;
		case R.id.navigation_1: // 我的订单
			intent = new Intent(getActivity(), OrderMyOrder.class);
			break;
		case R.id.navigation_2: // 我的房屋
			intent = new Intent(getActivity(), MyHouse.class);
			break;
		case R.id.navigation_3: // 我的委托
			intent = new Intent(getActivity(), CommitmentPage.class);
			break;
		case R.id.navigation_4: // 我的会员卡
			intent = new Intent(getActivity(), MembershipCard.class);
			break;
		case R.id.navigation_5: // 竞价列表
			intent = new Intent(getActivity(), CompetitiveTender.class);
			break;
		case R.id.navigation_6:
			intent = new Intent(getActivity(), MyFriend.class);
			break;
		case R.id.navigation_8: // 设置
			intent = new Intent(getActivity(), SettingPage.class);
			break;
		case R.id.balance_layout:
		case R.id.balance_text:
			intent = new Intent(getActivity(), Balance.class);
			break;
		case R.id.banner_share:
			intent = new Intent(getActivity(), MessagePage.class);
			break;
		case R.id.room_text:
		case R.id.house_time_layout:
			intent = new Intent(getActivity(), AccountHouseTime.class);
			break;
		default:
			break;
		}
		if (intent != null) {
			startActivity(intent);
		}
	}

	/**
	 * Serves one ImageView per card image to the gallery, using the shared ImageLoader from
	 * VolleySingleton.
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		List<CardItemBean> list = new ArrayList<CardItemBean>();
		ImageLoader mImageLoader;
		String[] imgs;

		public ImageAdapter(Context ctx, List<CardItemBean> list) {
			context = ctx;
			this.list = list;
			mImageLoader = VolleySingleton.getVolleySingleton(context.getApplicationContext()).getImageLoader();
		}

		public int getCount() {
			if (list == null) {
				return 0;
			}
			return list.size();
		}

		public Object getItem(int position) {
			if (list != null && position < list.size()) {
				return list.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Builds a new ImageView on every call instead of reusing convertView. It indexes list
		 * directly, so it relies on the gallery only asking for positions below getCount.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(context);
			// Shows default_image while loading and defeat on failure, and decodes to at most 600
			// by 337.
			mImageLoader.get("http://files.example/" + list.get(position).cardimg,
					ImageLoader.getImageListener(i, R.drawable.default_image,
							R.drawable.defeat), 600, 337);
			// The view is laid out at 600 by 300, and FIT_XY stretches the image to fill exactly
			// that size.
			i.setLayoutParams(new Gallery.LayoutParams(600, 300));
			i.setScaleType(ImageView.ScaleType.FIT_XY);
			// Color.alpha(1) takes the top byte of the int 1, which is 0, so the background is set
			// to color 0, fully transparent.
			i.setBackgroundColor(Color.alpha(1)); // 背景
			return i;
		}
	}

}

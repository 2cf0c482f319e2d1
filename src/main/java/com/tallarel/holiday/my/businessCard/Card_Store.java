/*
 * Lists rentable cards fetched from a server and lets the user narrow them by search text, card
 * type, region code and price range. Each filter change updates one of the fields page, sprice,
 * eprice, cardType or code and then calls Getdata. Getdata clears the shared cardList and posts
 * every filter as a form parameter. On a code-200 reply, parseJson refills cardList and installs a
 * fresh ListAdapter over it. Tapping a row opens BusinessCardDetails with that row's rentcardid,
 * and initView must run before initData because initData wires listeners onto the views initView
 * finds.
 */
package com.tallarel.holiday.my.businessCard;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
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
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.map.SelectLocation;
import com.tallarel.holiday.my.exchange.LocationSelectDialog;
import com.tallarel.holiday.my.mypage.CardItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Card_Store extends BaseActivity {
	/**
	 * Shared by the adapter, which holds this same list reference, and by the item-click listener,
	 * which indexes it by row position; clearing it empties the visible list once the adapter is
	 * notified.
	 */
	List<CardItemBean> cardList = new ArrayList<CardItemBean>();
	Button search_or_cancel, card_type, location_text, price, selling_card;
	ImageButton card_store_order_back, search_page_delete;
	ImageView card_type_delete, location_dalete, price_range_delete;
	EditText search__ed;
	ListViewForScrollView card_store_listview;
	ListAdapter adapter;
	LinearLayout card_type_layout;
	TextView card_type_1, card_type_2, card_type_3;

	/**
	 * Created or reused through HelperUtils.showProgressDialog in Getdata and dismissed by both
	 * request callbacks.
	 */
	private ProgressDialog dialog;
	/**
	 * Assigned only here in the code shown, so every request sends page "1".
	 */
	private int page = 1;
	/**
	 * Empty strings are sent when no range is set; the ok handler sets both together only after
	 * accepting a range, and price_range_delete resets both.
	 */
	private String sprice = "", eprice = "";
	/**
	 * Sent as 0 until card_type_1 or card_type_2 sets 1 or 2; card_type_delete resets it to 0.
	 */
	private int cardType = 0;
	/**
	 * "0" is the value sent before any region is chosen; it is replaced by LocationSelectDialog's
	 * Code after a choice and restored by location_dalete.
	 */
	private String code = "0";


	@Override
	public void initView(Bundle savedInstanceState) {
		// The layout must be set first, or the findViewById calls below find no views.
		setContentView(R.layout.card_store);

		card_store_order_back = (ImageButton) findViewById(R.id.card_store_order_back);
		selling_card = (Button) findViewById(R.id.selling_card);
		card_store_listview = (ListViewForScrollView) findViewById(R.id.card_store_listview);
		search__ed = (EditText) findViewById(R.id.search__ed);
		search_page_delete = (ImageButton) findViewById(R.id.search_page_delete);
		search_or_cancel = (Button) findViewById(R.id.search_or_cancel);
		card_type = (Button) findViewById(R.id.card_type);
		location_text = (Button) findViewById(R.id.location_text);
		price = (Button) findViewById(R.id.price);
		card_type_delete = (ImageView) findViewById(R.id.card_type_delete);
		location_dalete = (ImageView) findViewById(R.id.location_dalete);
		price_range_delete = (ImageView) findViewById(R.id.price_range_delete);

		card_type_layout = (LinearLayout) findViewById(R.id.card_type_layout);
		card_type_1 = (TextView) findViewById(R.id.card_type_1);
		card_type_2 = (TextView) findViewById(R.id.card_type_2);
		card_type_3 = (TextView) findViewById(R.id.card_type_3);
	}

	@Override
	public void initData() {
		// The activity itself is the listener for all of these views, so a single handler serves
		// them and tells them apart by view id.
		card_store_order_back.setOnClickListener(this);
		selling_card.setOnClickListener(this);
		search__ed.setOnClickListener(this);
		search_or_cancel.setOnClickListener(this);
		search_page_delete
				.setOnClickListener(this);
		card_type.setOnClickListener(this);
		location_text.setOnClickListener(this);
		price.setOnClickListener(this);
		card_type_delete.setOnClickListener(this);
		location_dalete.setOnClickListener(this);
		price_range_delete.setOnClickListener(this);

		card_type_1.setOnClickListener(this);
		card_type_2.setOnClickListener(this);
		card_type_3.setOnClickListener(this);

		// The first load runs with the defaults: page 1, empty name, empty price bounds, type 0
		// and code "0".
		Getdata();
		edit_Listener();

		onItemListener();
	}

	private void onItemListener() {
		card_store_listview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
						Intent intent = new Intent();
						// The row position is used directly as the cardList index, which holds
						// because the adapter is built over cardList; the +"" keeps the extra a
						// String.
						intent.putExtra("rentcardid", cardList.get(arg2).rentcardid+"");
						intent.setClass(getApplicationContext(),
								BusinessCardDetails.class);
						startActivity(intent);
					}
				});
	}
	public void edit_Listener() {
		// 点击搜索验证
		search__ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// This text is only logged; Getdata reads the field again itself.
				String search = search__ed.getText().toString();
				System.out.println("输入框输入的是----------->" + search);
				// Only the keyboard's search action reloads, and returning false leaves the
				// default handling of that action in place.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					System.out.println("按下了搜索!!");
					Getdata();
				}
				return false;
			}
		});
		search__ed.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				System.out.println("你输入了 : " + s);

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("你输入了 : " + s);
				// Empty text hides the clear icon and labels the side button as cancel, while any
				// text labels it as search; the search_or_cancel click case depends on this label.
				if (s.length() == 0) {
					search_page_delete.setVisibility(View.GONE);
					search_or_cancel
							.setText("取消");
				} else {
					search_page_delete.setVisibility(View.VISIBLE);
					search_or_cancel
							.setText("搜索");
				}
			}
		});
	}

	private void Getdata() {
		// Clearing and notifying before the request removes stale rows while it runs; on the first
		// call adapter is still null, so only the list is cleared.
		cardList.clear();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getAllRentCard.shtml";
		System.out.println(url);
		// A new queue is built per call, and each callback stops it after the single reply.
		RequestQueue requestQueue = Volley.newRequestQueue(this);

		Map<String, String> params = new HashMap<String, String>();
		// The key is the MD5 of the member ID, and the ID itself is sent alongside it.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("page", page + "");
		params.put("name", search__ed.getText().toString().trim());
		params.put("sprice", sprice);
		params.put("eprice", eprice);
		params.put("code", code);

		params.put("type", cardType + "");

		System.out.println("上传的参数是---------->" + params.toString());

		Request<JSONObject> request = new NormalPostRequest(url,

				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// Only code 200 fills the list; any other code toasts the server's msg
							// and leaves the list empty after the earlier clear.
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
						requestQueue.stop();
						dialog.dismiss();
					}
				}, params);
		requestQueue.add(request);
	}

	protected void parseJson(JSONObject response) {
		try {
			// Parses the response's text again; a missing "data" array throws before the loop, yet
			// initCaedList below still runs with an empty list.
			JSONArray data = new JSONObject(response.toString())
					.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				CardItemBean bean = new CardItemBean();
				// The optInt and optString calls yield 0 or "" for absent fields instead of
				// throwing; a non-object entry throws, which stops the loop and keeps the beans
				// added so far.
				bean.renttype = data.getJSONObject(i).optInt("renttype");
				bean.cardtype = data.getJSONObject(i).optInt("cardtype");
				bean.balance = data.getJSONObject(i).optString("balance");
				bean.rentprice = data.getJSONObject(i).optString("rentprice");
				bean.rentcardid = data.getJSONObject(i).optString("rentcardid");
				bean.cardname = data.getJSONObject(i).optString("cardname");
				bean.cardimg = data.getJSONObject(i).optString("cardimg");
				bean.userid = data.getJSONObject(i).optString("userid");
				bean.moderid = data.getJSONObject(i).optString("moderid");
				bean.cardid = data.getJSONObject(i).optInt("cardid");
				bean.validityetime = data.getJSONObject(i).optString(
						"validityetime");
				bean.teetype = data.getJSONObject(i).optInt("teetype");
				
				cardList.add(bean);
			}
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
		}
		// Each successful load builds a new adapter over cardList instead of notifying the old
		// one.
		initCaedList();
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	private void initCaedList() {
		adapter = new ListAdapter(getApplicationContext(), cardList);

		card_store_listview.setAdapter(adapter);

	}

	private void showPriceRange() {
		LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.price_range, null);
		final Dialog priceDialog = new AlertDialog.Builder(this).create();
		priceDialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);
		priceDialog.show();
		// The custom layout is installed after show, replacing the dialog's default content.
		priceDialog.getWindow().setContentView(layout);

		final EditText befor_price = (EditText) layout
				.findViewById(R.id.befor_price);
		final EditText after_price = (EditText) layout
				.findViewById(R.id.after_price);
		Button close = (Button) layout.findViewById(R.id.close);
		Button ok = (Button) layout.findViewById(R.id.ok);

		close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				priceDialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				priceDialog.dismiss();

				String befor = befor_price.getText().toString().trim();
				String after = after_price.getText().toString().trim();
				// For example, 100 and 300 give 200, which is accepted; 300 and 100 give -200,
				// equal bounds give 0, and empty or non-numeric input also gives 0, and all of
				// these are rejected.
				int pricee;
				try {
					pricee = Integer.parseInt(after)
							- Integer.parseInt(befor);
				} catch (NumberFormatException e) {
					// empty or non-numeric input counts as an invalid range
					pricee = 0;
				}
				if (pricee > 0) {
					// Getdata reads sprice and eprice, so both must be set before it is called.
					sprice = befor;
					eprice = after;
					Getdata();
					price.setText(sprice + "~" + eprice);
					price_range_delete.setVisibility(View.VISIBLE);
				} else {
					showToast("价格设置不合理!");
				}
			}
		});
	}

	private void selectWho(int who) {

		// Index 0 is the type filter, 1 is the region and 2 is the price; the chosen index turns
		// blue_deep and the others black_64.
		TextView[] tv = { card_type, location_text, price };
		for (int i = 0; i < 3; i++) {
			if (i == who) {
				tv[i].setTextColor(getResources().getColor(R.color.blue_deep));
			} else {
				tv[i].setTextColor(getResources().getColor(R.color.black_64));
			}
		}
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.location_image:
			System.out.println("点击了位置图标--------------有没有反应");
		case R.id.location:
			System.out.println("点击了位置图标--------------有没有反应");
			Intent intent = new Intent(this, SelectLocation.class);
			startActivity(intent);
			break;
		case R.id.card_type:
			selectWho(0);
			card_type_layout.setVisibility(View.VISIBLE);
			break;
		case R.id.price:
			selectWho(2);
			showPriceRange();

			break;
		case R.id.card_store_order_back:
			finish();
		
			break;
		case R.id.search__ed:
			search_or_cancel.setVisibility(View.VISIBLE);
			break;
		// 取消输入框内容
		case R.id.search_page_delete:
			search__ed.setText("");
			break;
		// 搜索和取消点击事件
		case R.id.search_or_cancel:
			// Compares against the label set in afterTextChanged; the cancel action only hides the
			// button and neither clears the text nor reloads.
			if (search_or_cancel.getText().equals("取消")) {
				search_or_cancel.setVisibility(View.GONE);
			} else {
				Getdata();
			}
			
			break;
		case R.id.card_type_delete:
			cardType = 0;
			card_type.setText("类型");
			card_type_delete.setVisibility(View.GONE);
			Getdata();
			break;
		case R.id.location_text:// 选择点击地址修改
			selectWho(1);
			final LocationSelectDialog selectDialog=new LocationSelectDialog(getID(), this);
			selectDialog.selectLocation();
			// The dismiss listener is attached after the dialog is shown and acts only when the
			// dialog has set loation.
			selectDialog.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					// A null loation means no region was chosen, so the filter and the list stay
					// unchanged.
					if (selectDialog.loation == null) {
						return;
					}
					location_text.setText(selectDialog.loation);
					// code must be updated before Getdata so that the new region is sent.
					code=selectDialog.Code;
					Getdata();
					location_dalete.setVisibility(View.VISIBLE);
				}
			});
			
			break;
		case R.id.location_dalete:// 重置
			code="0";
			location_text.setText("区域");
			location_dalete.setVisibility(View.GONE);
			Getdata();
			break;
		case R.id.price_range_delete:// 重置
			price.setText("价格区间");
			sprice = "";
			eprice = "";
			price_range_delete.setVisibility(View.GONE);
			Getdata();
			break;
		case R.id.card_type_1:// 1
			cardType = 1;
			card_type_delete.setVisibility(View.VISIBLE);
			card_type_layout.setVisibility(View.GONE);
			Getdata();
			break;
		case R.id.card_type_2:
			cardType = 2;
			card_type_delete.setVisibility(View.VISIBLE);
			card_type_layout.setVisibility(View.GONE);
			Getdata();
			break;
		case R.id.card_type_3:
			cardType = 0;
			card_type_delete.setVisibility(View.VISIBLE);
			card_type_layout.setVisibility(View.GONE);
			Getdata();
			break;
		case R.id.selling_card:
			Intent intent1 = new Intent(this, MyCard.class);
			startActivity(intent1);
			break;

		}
	}
	
	/**
	 * Caches each row's child views so that recycled rows skip the findViewById lookups.
	 */
	class Holder1{
		ImageView imageView;
		TextView type,time,price,card_name,number;
	}
	class ListAdapter extends BaseAdapter{
		List<CardItemBean> list;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		Context mContext;
		/**
		 * Keeps the caller's list reference, so later changes to cardList appear once the adapter
		 * is notified.
		 */
		public ListAdapter(Context context,List<CardItemBean> list){
			this.list = list;
			mContext = context;
			inflater = LayoutInflater.from(context);
			mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}
		/**
		 * Swaps in a new list and invalidates the view so every row is rebuilt from it.
		 */
		public void setDataSource(List<CardItemBean> list){
			this.list = list;
			this.notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null instead of throwing when the list is null or the position is past its
			// end.
			return list!=null && position<list.size() ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder1 holder;
			if(convertView==null){
				// Passing the parent with false gives the row the parent's layout parameters
				// without attaching it, as the adapter contract requires.
				convertView = inflater.inflate(R.layout.business_card_home_item, parent, false);
				holder = new Holder1();
				holder.imageView = (ImageView) convertView.findViewById(R.id.card_cover);
				holder.type = (TextView) convertView.findViewById(R.id.commitment_type);
				holder.time = (TextView) convertView.findViewById(R.id.validity);
				holder.price = (TextView) convertView.findViewById(R.id.price);
				holder.number = (TextView) convertView.findViewById(R.id.house_time);
				holder.card_name = (TextView) convertView.findViewById(R.id.card_name);
				convertView.setTag(holder);
			}else{
				holder = (Holder1) convertView.getTag();
			}
			// Skips binding for positions beyond the list, returning the view unchanged.
			if(position<list.size()){
				// Requests the image at 600 by 337, showing default_image while it loads and
				// defeat if the load fails.
				mImageLoader.get("http://img.example/" + list.get(position).cardimg, 
						ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 
						600, 337);
				
				
				// The balance string is parsed as a double and truncated, so "3.5" shows as 3.
				holder.number.setText((int)Double.parseDouble(list.get(position).balance)+"个房晚");
				holder.time.setText(list.get(position).validityetime+"到期");
				
				// Rent type 1 is labeled as a whole sale and 2 as a piecemeal sale.
				if(list.get(position).renttype==1){
					holder.price.setText(list.get(position).rentprice+"元(整卖)");
				}else if(list.get(position).renttype==2){
					holder.price.setText(list.get(position).rentprice+"元(零卖)");
				}
				holder.card_name.setText(list.get(position).cardname);
				// A teetype of 1 shows a cash guarantee, and every other value shows a credit
				// guarantee.
				if(list.get(position).teetype==1){
					holder.type.setText("现金担保");
				}else{
					holder.type.setText("信用担保");
				}
			}
			return convertView;
		}
		
	}

}

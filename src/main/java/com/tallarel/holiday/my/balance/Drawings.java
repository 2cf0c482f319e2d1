/*
 * Shows the member's bank cards, lets the user choose one, and submits a withdrawal of the typed
 * amount to that card. initData fetches the card list with a Volley POST. toNext turns the JSON
 * data array into ItemBean rows in bank_list, and ListAdapter draws those rows. Tapping a row
 * selects that card alone and records its backid. The pay button then opens a PayPassWord dialog,
 * and once it closes with a password, drawings posts the withdrawal. The dialog field holds the
 * progress dialog of whichever request ran last.
 */
package com.tallarel.holiday.my.balance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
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
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.CycleImageView;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.pay.PayPassWord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Drawings extends BaseActivity {
	ImageButton drawings_back;
	TextView use_others_bank_card;
	EditText drawings_ed;
	ListViewForScrollView my_bank_card_list;
	Button pay;
	ListAdapter adapter;
	/**
	 * Rows behind the list. The adapter holds this same list object, so items added here appear
	 * after a notify or a new adapter. toNext appends to it, and only onRestart empties it.
	 */
	List<ItemBean> bank_list = new ArrayList<ItemBean>();
	/**
	 * backid of the tapped card as a string. Only a row click sets it, so it stays null until the
	 * user taps a card.
	 */
	private String backid;
	private ProgressDialog dialog;

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.drawings);
		drawings_back = (ImageButton) findViewById(R.id.drawings_back);
		use_others_bank_card = (TextView) findViewById(R.id.use_others_bank_card);
		drawings_ed = (EditText) findViewById(R.id.drawings_ed);
		my_bank_card_list = (ListViewForScrollView) findViewById(R.id.my_bank_card_list);
		pay = (Button) findViewById(R.id.pay);
	}

	@Override
	public void initData() {
		drawings_back.setOnClickListener(this);
		use_others_bank_card.setOnClickListener(this);
		pay.setOnClickListener(this);
		Getdata();
		OnItemListener();
	}
	
	private void OnItemListener() {
		my_bank_card_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Clears every flag before setting the tapped one, so at most one card is
				// selected. For example, with three cards, tapping position 2 leaves only
				// bank_list[2] true, and notifyDataSetChanged redraws it red and the others blue.
				for (int i = 0; i < bank_list.size(); i++) {
					bank_list.get(i).isSelect = false;
				}
				// arg2 is the tapped position and indexes bank_list directly, because adapter rows
				// map one to one onto the list.
				backid = bank_list.get(arg2).number+"";
				bank_list.get(arg2).isSelect = true;
				adapter.notifyDataSetChanged();
			}
		});
	}
	/**
	 * 提现接口
	 */
	private void drawings(String pass) {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/userWith.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("backid", backid);
		// The amount is sent as the trimmed text exactly as typed.
		params.put("price", drawings_ed.getText().toString().trim());
		System.out.println("上传的参数是---------->" + params.toString());
		// 支付密码不写入日志
		params.put("paypwd", pass);

		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							// A code of 200 shows the server message and closes the screen. Any
							// other code only shows the message, so the user stays here and can
							// try again.
							if (200 == response.getInt("code")) {
								showToast(response.getString("msg"));
								finish();
							} else {
								showToast(response.getString("msg"));
							}
						} catch (JSONException e) {
							// Reached when code or msg is absent or has the wrong type. No toast
							// is shown in that case.
							e.printStackTrace();
							dialog.dismiss();
						}
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// Network and server errors only close the progress dialog and show no
						// message.
						dialog.dismiss();

					}
				}, params);
		requestQueue.add(request);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// toNext appends to bank_list, so the list must be emptied before refetching. Otherwise
		// each return to this screen would duplicate every card. The reload also picks up a card
		// added through AddBankCard.
		bank_list.clear();
		Getdata();
	}
	/**
	 * 银行卡列表
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getMyBack.shtml";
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
							if (200 == response.getInt("code")) {
								showToast(response.getString("msg"));
								// Only a 200 response fills the list. Otherwise bank_list stays as
								// it was, which after onRestart means empty.
								toNext(response);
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
	
	private void toNext(JSONObject response) {
		try {
			// Parses a fresh copy of the response. A missing data array throws and is caught
			// below, leaving bank_list unchanged.
			JSONArray data = new JSONObject(response.toString())
					.getJSONArray("data");
			for (int i = 0; i < data.length(); i++) {
				ItemBean bean = new ItemBean();
				// The opt getters return an empty string or 0 for absent fields. So a card with no
				// backid gets number 0 instead of raising an error.
				bean.name = data.getJSONObject(i).optString("cardname");
				bean.title = data.getJSONObject(i).optString("backnumber");
				bean.number = data.getJSONObject(i).optInt("backid");
				bean.subTitle = data.getJSONObject(i).optString("cardspecies");
				bean.location = data.getJSONObject(i).optString("backname");// 开户银行
				bank_list.add(bean);
			}
		} catch (JSONException e) {
			System.out.println("解析出错了额 ---------------------------->" + e);
			e.printStackTrace();
		}
		// Runs even after a parse error, so the list shows whatever cards were added before the
		// failure.
		initBnakList();
	}
	
	public void showToast(String toastMsg){
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	private void initBnakList() {
		// A new adapter is built on every successful load; setDataSource is not used here.
		adapter = new ListAdapter(getApplicationContext(), bank_list);
		my_bank_card_list.setAdapter(adapter);
	}
	
	class ListAdapter extends BaseAdapter {
		List<ItemBean> list;
		Context context;
		LayoutInflater inflater;

		public ListAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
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
			Holder1 holder = null;
			// Inflates the row and caches its child views in a Holder1 tag only when no recycled
			// view is passed. Recycled rows reuse the cached lookups.
			if (null == convertView) {
				convertView = inflater.inflate(R.layout.bank_card_item, parent,
						false);
				holder = new Holder1();
				holder.back_ground = (CycleImageView) convertView.findViewById(R.id.card_background);
				holder.bank_name = (TextView) convertView
						.findViewById(R.id.bank_name);
				holder.card_name = (TextView) convertView
						.findViewById(R.id.card_name);
				holder.card_type = (TextView) convertView
						.findViewById(R.id.card_type);
				holder.card_number = (TextView) convertView
						.findViewById(R.id.card_number);
				convertView.setTag(holder);
			} else {
				holder = (Holder1) convertView.getTag();
			}
			// Skips binding for a position past the end of the list, leaving the recycled row's
			// old content.
			if (position < list.size()) {
				holder.bank_name.setText(list.get(position).location);
				holder.card_name.setText(list.get(position).name);
				holder.card_number.setText(list.get(position).title);
				holder.card_type.setText(list.get(position).subTitle);
				holder.isSelect = list.get(position).isSelect;
				// The selected card gets the red background and all others blue; this is the only
				// visual cue of selection.
				if(holder.isSelect){
					holder.back_ground.setImageDrawable(getResources().getDrawable(R.drawable.card_background_red));
				}else{
					holder.back_ground.setImageDrawable(getResources().getDrawable(R.drawable.card_background_blue));
				}
			}
			return convertView;
		}

	}

	/**
	 * Cached child views of one row. isSelect copies the bound item's flag each time the row is
	 * bound.
	 */
	class Holder1 {
		CycleImageView back_ground;
		TextView bank_name, card_name, card_type, card_number;
		boolean isSelect;
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.pay:
			final PayPassWord payPassWord = new PayPassWord(this);
			payPassWord.showPayPassWord();
			// The withdrawal is sent only after the password dialog closes, and only when PASS is
			// non-null. A null PASS leaves the screen as it is.
			payPassWord.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (payPassWord.PASS != null)
						drawings(payPassWord.PASS);
				}
			});
			break;
		case R.id.drawings_back:
			finish();
			break;
		case R.id.use_others_bank_card:
			Intent intent = new Intent(getApplicationContext(),
					AddBankCard.class);
			startActivity(intent);
			break;

		}
	}

}

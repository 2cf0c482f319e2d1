/*
 * Final step of adding a house. It takes the room details passed in by the previous screen, lets
 * the user type a description and toggle any number of restriction chips, then posts everything to
 * the server. getMessage copies the "room" bundle into fields during initData. The submit button
 * calls ititSublitData, which builds the parameter map and the comma-joined Tag string before
 * submit sends it. On a 200 code the user moves on to Accomplish with the house id and name; any
 * other code shows the server's message.
 */
package com.tallarel.holiday.addhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

//这是 ， 客户填写房屋信息的 最后一张界面，设置限制条件
public class AddLimit extends BaseActivity {

	GridView gridView;
	EditText flow_path;
	Button add_house_limit_next;
	ImageButton back;
	/**
	 * Kept as a field and refilled on each submit, so pressing submit again overwrites the same
	 * keys.
	 */
	Map<String, String> params = new HashMap<String, String>();
	/**
	 * Restriction chip titles, shown in this order and sent back by title inside Tag.
	 */
	String[] limit = { "男性", "女性", "抽烟", "带宠物", "夫妻", "带小孩" };
	List<ItemBean> list = new ArrayList<ItemBean>();

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.add_house_limit);
		back = (ImageButton) findViewById(R.id.add_house_limit_back);
		add_house_limit_next = (Button) findViewById(R.id.add_house_limit_next);
		flow_path = (EditText) findViewById(R.id.flow_path);
		gridView = (GridView) findViewById(R.id.add_house_item_limit);
		gridView.setOnItemClickListener(new onItemOnclick());
		initLimit();
	}

	@Override
	public void initData() {
		getMessage();
		back.setOnClickListener(this);
		add_house_limit_next.setOnClickListener(this);

	}

	//从上一个界面获取传递过来的数据
	private String imageInfo, houseID, hoseName, hoseDesc, Tag,
			Acreage;
	private int Bedroom, Parlour, Toilet, Kitchen, Balcony, Suitable, Bed, Sofa;

	private void getMessage() {
		Intent intent = getIntent();
		// The new Bundle is replaced on the next line; the launching intent is expected to carry a
		// bundle under "room", which every read below uses.
		Bundle bundle = new Bundle();
		bundle = intent.getBundleExtra("room");

		imageInfo = bundle.getString("imageInfo");
		System.out.println("AddLimit接收的数据是-----------imageInfo-------->"
				+ imageInfo);

		// houseID arrives as an int and is kept as a string, so a missing value becomes "0".
		houseID = bundle.getInt("houseID", 0) + "";
		System.out.println("AddLimit接收的数据是-----------houseID-------->" + houseID);

		hoseName = bundle.getString("hoseName");
		System.out.println("AddLimit接收的数据是-----------hoseName-------->"
				+ hoseName);

		Bedroom = bundle.getInt("Bedroom", 0);
		System.out.println("AddLimit接收的数据是-----------Bedroom-------->" + Bedroom);

		Parlour = bundle.getInt("Parlour", 0);
		System.out.println("AddLimit接收的数据是-----------Parlour-------->" + Parlour);

		Toilet = bundle.getInt("Toilet", 0);
		System.out.println("AddLimit接收的数据是-----------Toilet-------->" + Toilet);

		Kitchen = bundle.getInt("Kitchen", 0);
		System.out.println("AddLimit接收的数据是-----------Kitchen-------->" + Kitchen);

		Balcony = bundle.getInt("Balcony", 0);
		System.out.println("AddLimit接收的数据是-----------Balcony-------->" + Balcony);

		Suitable = bundle.getInt("Suitable", 0);
		System.out.println("AddLimit接收的数据是-----------Suitable-------->"
				+ Suitable);

		Acreage = bundle.getString("Acreage");
		System.out.println("AddLimit接收的数据是-----------Acreage-------->" + Acreage);

		Bed = bundle.getInt("Bed", 0);
		System.out.println("AddLimit接收的数据是-----------Bed-------->" + Bed);

		Sofa = bundle.getInt("Sofa", 0);
		System.out.println("AddLimit接收的数据是-----------Sofa-------->" + Sofa);

		// The Tag read here is replaced in ititSublitData by the chips chosen on this screen.
		Tag =bundle.getString("Tag");
		System.out.println("AddLimit接收的数据是-----------Tag-------->" + Tag);
		
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.add_house_limit_back:
			System.out.println("点你妹妹啊!!!!!!!!!!");
			finish();
			break;
		case R.id.add_house_limit_next:
			System.out.println("点击了提交!!");
			ititSublitData();
			break;
		default:
			break;
		}
	}

	private void initLimit() {
		for (int i = 0; i < limit.length; i++) {
			ItemBean itemBean = new ItemBean();
			itemBean.title = limit[i];
			list.add(itemBean);
		}
		TextItemAdapter itemAdapter = new TextItemAdapter(this, list);
		gridView.setAdapter(itemAdapter);
	}

	// 上传数据
	private void ititSublitData() {
		// The description is trimmed, so text made only of spaces is sent as an empty string.
		hoseDesc = flow_path.getText().toString().trim();
		System.out.println("hoseDesc------------------->" + hoseDesc);
		// key is the MD5 of the member id, built the same way as in the other requests of this
		// package.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("houseID", houseID + "");
		params.put("hoseName", hoseName);
		params.put("hoseDesc", hoseDesc);
		params.put("Bedroom", Bedroom + "");
		params.put("Parlour", Parlour + "");
		params.put("Toilet", Toilet + "");
		params.put("Kitchen", Kitchen + "");
		params.put("Balcony", Balcony + "");
		params.put("Suitable", Suitable + "");
		params.put("Acreage", Acreage + "");
		params.put("Bed", Bed + "");
		params.put("Sofa", Sofa + "");
		// Tag is reset before joining so the result reflects only the chips selected now.
		Tag = "";
		for (ItemBean item : list) {
			// Joins the selected titles in list order, with a comma before every title except the
			// first. Choosing 男性 and 抽烟 gives "男性,抽烟", and choosing none sends an empty string.
			Tag += item.isSelect ? (Tag.isEmpty() ? "" : ",") + item.title : "";
		}
		params.put("Tag", Tag);
		System.out.println(params);
		submit();
	}

	private ProgressDialog dialog;

	// 提交操作
	private void submit() {
		dialog = HelperUtils.showProgressDialog(dialog, this, "提交数据中...");
		String url = "http://203.0.113.10/example//api/setHouseInfo.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {

						System.out.println("response -> " + response);
						try {
							// The progress dialog is closed before the code is checked, so it also
							// closes when the code is not 200.
							dialog.dismiss();
							// Any code other than 200 keeps the user on this screen and shows msg;
							// a missing code or msg is only logged.
							if (200 == response.getInt("code")) {
								toNext();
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
						System.out.println("error--------------------------->"+ error);
						dialog.dismiss();
					}
				}, params);

		requestQueue.add(request);
	}

	protected void toNext() {
		Intent intent = new Intent();
		// Accomplish receives type 1 together with the house id string and the name read from the
		// bundle.
		intent.putExtra("type",1);
		intent.putExtra("houseID", houseID);
		intent.putExtra("houseName", hoseName);
		intent.setClass(AddLimit.this, Accomplish.class);
		startActivity(intent);
	}

	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Tap state kept on the recycled item view; ItemBean.isSelect is the copy that the Tag loop
	 * reads.
	 */
	class Holder {
		TextView text;
		Boolean isSelect = false;
	}

	// GridView 适配器
	class TextItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ItemBean> list;
		Button button;

		public TextItemAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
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
			// Unlike the fragment's adapter, this one puts no cap on selections, so any number of
			// restrictions can be chosen.
			final Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.limit_button, parent,
						false);
				holder = new Holder();
				holder.text = (TextView) convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position < list.size()) {
				holder.text.setText(list.get(position).title);

				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each tap toggles the chip between the hollow grey style and the solid
						// style with white text.
						if (holder.isSelect == true) {
							holder.isSelect = false;
							holder.text
									.setBackground(getResources()
											.getDrawable(
													R.drawable.button_hollow_cricle_gray));
							holder.text.setTextColor(getResources().getColor(
									R.color.black_64));
						} else {
							holder.isSelect = true;
							holder.text
									.setBackground(getResources()
											.getDrawable(
													R.drawable.button_solid_side_cricle));
							holder.text.setTextColor(getResources().getColor(
									R.color.white));
						}
						// Copies the chip state into the ItemBean so the Tag loop in
						// ititSublitData picks it up.
						list.get(position).isSelect = holder.isSelect;
					}
				});
			}

			return convertView;
		}
	}

	// selector limit GridView
	class onItemOnclick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
		}
	}

}

/*
 * Lists the user's exchange demands and exchange records, and lets the user delete demands. On
 * start, and whenever a tab is tapped, one of two POST requests runs: Getdata for demands or
 * GetMyExchangeRecord for records. Each sends the member id with its MD5 digest and a page number.
 * A code-200 response goes to parseJson, which refills the shared manageList and attaches a new
 * ListAdapter to the list view. showRecord tells each row whether to offer a delete button;
 * deleteDemand removes a demand on the server and then drops its row locally.
 */
package com.tallarel.holiday.my.exchange;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.my.mypage.CardItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeManage extends BaseActivity {
	
	ImageButton exchang_manage_back;
	TextView exchange_manage_show_demand,exchange_manage_show_record;
	ListViewForScrollView exchange_manage_listview;
	
	private ProgressDialog dialog;
	
	/**
	 * Shared by reference with the adapter: parseJson refills this list and deleteDemand removes
	 * from it, while the adapter reads the same instance.
	 */
	List<CardItemBean> manageList = new ArrayList<CardItemBean>();
	ListAdapter adapter;
	/**
	 * Sent as the page parameter of the demand request; recordPage plays the same role for the
	 * record request.
	 */
	private int page = 1;
	private int recordPage = 1;
	/**
	 * True while the record tab is selected; getView reads it to hide the delete button on record
	 * rows.
	 */
	private boolean showRecord;
	
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.exchange_manage);
		exchang_manage_back = (ImageButton) findViewById(R.id.exchang_manage_back);
		exchange_manage_show_demand = (TextView) findViewById(R.id.exchange_manage_show_demand);
		exchange_manage_show_record = (TextView) findViewById(R.id.exchange_manage_show_record);
		exchange_manage_listview = (ListViewForScrollView) findViewById(R.id.exchange_manage_listview);
	}

	@Override
	public void initData() {
		exchang_manage_back.setOnClickListener(this);
		exchange_manage_show_demand.setOnClickListener(this);
		exchange_manage_show_record.setOnClickListener(this);
		Getdata();
	}
	/**
	 * Requests the user's exchange records and hands a code-200 response to parseExchangeRecord;
	 * any other code shows the server's msg as a toast.
	 */
	private void GetMyExchangeRecord() {
		dialog = HelperUtils.showProgressDialog(dialog, ExchangeManage.this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/getExCord.shtml";
		System.out.println(url);
		// A new request queue is created on every call instead of being reused.
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 digest of the same member id that is sent in member.
		params.put("key", (Md5.getMD5String(getID())));
		params.put("member", getID()+"");
		params.put("page", recordPage+"");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The dialog is dismissed first so it closes on every outcome, including a missing
				// code field, which lands in the catch.
				dialog.dismiss();
				System.out.println("response -> " + response);
				try {
					if (200 == response.getInt("code")) {
						parseExchangeRecord(response);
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
				// A network or server failure only closes the dialog; the list keeps its previous
				// rows.
				dialog.dismiss();				
			}			
		}, params);
		requestQueue.add(request);
	
	}
	/**
	 * Records come in the same JSON shape as demands, so they go through parseJson; only
	 * showRecord differs between the two views.
	 */
	protected void parseExchangeRecord(JSONObject response) {
		// 兑换记录与需求同样显示, 但不能删除
		parseJson(response);
	}

	/**
	 * Requests the open exchange demands. It runs from initData and whenever the demand tab is
	 * tapped.
	 */
	private void Getdata() {
		dialog = HelperUtils.showProgressDialog(dialog, ExchangeManage.this, "请求数据中...");
		//url: , key	,member,page
		String url = "http://203.0.113.10/hendujia//api/getExManage.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", (Md5.getMD5String(getID())));
		params.put("member", getID()+"");
		params.put("page", page+"");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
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
	 * 解析兑换需求列表
	 */
	private void parseJson(final JSONObject response){
		// Rebuilds manageList from the data array. getJSONArray throws before clear runs if data
		// is absent, so in that case the earlier rows stay and initManageList binds them again.
		try {
			JSONObject jSONObject = new JSONObject(response.toString());
			JSONArray jSONArray = jSONObject.getJSONArray("data");
			manageList.clear();
			// For missing keys, optString gives an empty string and optInt gives 0, so a sparse
			// item still becomes a row; for example {"exdemandid":7,"number":3} gives promiseid 7,
			// count 3 and empty names.
			for (int i = 0; i < jSONArray.length(); i++) {
				CardItemBean cardItemBean = new CardItemBean();
				cardItemBean.my = jSONArray.getJSONObject(i).optString("my");
				cardItemBean.other = jSONArray.getJSONObject(i).optString("other"); 
				cardItemBean.promiseid = jSONArray.getJSONObject(i).optInt("exdemandid");
				cardItemBean.cardname = jSONArray.getJSONObject(i).optString("mcname");
				cardItemBean.otherimg = jSONArray.getJSONObject(i).optString("ocimg");
				cardItemBean.cardimg = jSONArray.getJSONObject(i).optString("mcimg");
				cardItemBean.count = jSONArray.getJSONObject(i).optInt("number");
				cardItemBean.othername = jSONArray.getJSONObject(i).optString("ocname");
				manageList.add(cardItemBean);
			}			
		} catch (JSONException e1) {
			System.out.println("解析出错了额 ---------------------------->"+e1);
			e1.printStackTrace();
		}
		// Runs even after a parse error, so the list view always receives an adapter.
		initManageList();
	}
	private void initManageList(){
		// A fresh adapter is built each time, over the same manageList instance.
		adapter = new ListAdapter(getApplicationContext(), manageList);
		exchange_manage_listview.setAdapter(adapter);
	}
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}
	/**
	 * Deletes the demand shown at the given row by sending that row's promiseid as exdemandid; the
	 * row is removed locally only after the server answers with code 200.
	 */
	private void deleteDemand(final int position){
		dialog = HelperUtils.showProgressDialog(dialog, ExchangeManage.this, "请求数据中...");
		String url = "http://203.0.113.10/hendujia//api/delExDemand.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key", (Md5.getMD5String(getID())));
		params.put("member", getID()+"");
		params.put("exdemandid", manageList.get(position).promiseid+"");
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				dialog.dismiss();
				System.out.println("response -> " + response);
				try {
					if (200 == response.getInt("code")) {
						// The adapter holds this same list, so removing the item here and calling
						// notifyDataSetChanged redraws the list without the row.
						manageList.remove(position);
						adapter.notifyDataSetChanged();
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
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.exchang_manage_back:
			finish();
			break;
		// Each tab recolours the two labels, sets showRecord and reloads the list from its own
		// endpoint.
		case R.id.exchange_manage_show_demand:
			exchange_manage_show_demand.setTextColor(getResources().getColor(R.color.blue_deep));
			exchange_manage_show_record.setTextColor(getResources().getColor(R.color.black_64));
			showRecord = false;
			Getdata();
			break;
		case R.id.exchange_manage_show_record:
			exchange_manage_show_demand.setTextColor(getResources().getColor(R.color.black_64));
			exchange_manage_show_record.setTextColor(getResources().getColor(R.color.blue_deep));
			//我的兑换记录
			showRecord = true;
			GetMyExchangeRecord();
			break;
		}
	}
	
	/**
	 * Holds a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder {
		TextView title;
		TextView myCardName,otherCardName;
		TextView number;
		TextView proportion;
		ImageView myImage;
		ImageView otherImage;
		ImageButton button;
	}
	class ListAdapter extends BaseAdapter{
		
		List<CardItemBean> list;
		
		Context mContext;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		
		public ListAdapter(Context context, List<CardItemBean> list) {
			this.list = list;
			this.mContext = context;
			this.inflater = LayoutInflater.from(context);
			this.mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}
		/**
		 * Replaces the backing list and invalidates the current data, so the list view rebuilds
		 * its rows.
		 */
		public void setDataSource(List<CardItemBean> list) {
					this.list = list;
					this.notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			// A null list counts as empty.
			return list == null ? 0 : list.size();
		}
		@Override
		public Object getItem(int position) {
			// An out-of-range position returns null instead of throwing.
			return list == null || position >= list.size() ? null : list.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.exchange_manage_item, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.number);
				holder.myCardName = (TextView) convertView.findViewById(R.id.my_card_name);
				holder.otherCardName = (TextView) convertView.findViewById(R.id.other_card_name);
				holder.number = (TextView) convertView.findViewById(R.id.exchange_number);
				holder.proportion = (TextView) convertView.findViewById(R.id.exchange_proportion);
				holder.myImage = (ImageView) convertView.findViewById(R.id.my_card);
				holder.otherImage = (ImageView) convertView.findViewById(R.id.other_card);
				holder.button = (ImageButton) convertView.findViewById(R.id.delete_demand);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Hidden on the record tab. Rows are recycled, so visibility has to be set on every
			// bind.
			holder.button.setVisibility(showRecord ? View.GONE : View.VISIBLE);
			// bound on every call so a recycled row deletes its current item
			holder.button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					deleteDemand(position);
				}
			});
			// Guards against a position past the end of the list; such a row keeps whatever its
			// recycled views last showed.
			if (position < list.size()) {
				mImageLoader.get("http://file.images.example/"+list.get(position).cardimg, ImageLoader.getImageListener(holder.myImage, R.drawable.default_image, R.drawable.defeat),600,337);
				mImageLoader.get("http://file.images.example/"+list.get(position).otherimg, ImageLoader.getImageListener(holder.otherImage, R.drawable.default_image, R.drawable.defeat),600,337);
				holder.myCardName.setText(list.get(position).cardname);
				holder.otherCardName.setText(list.get(position).othername);
				// Positions start at 0, so the first row shows 1.
				holder.title.setText(position+1+"");
				holder.number.setText("交换数量：	"+list.get(position).count+"个房晚");
				holder.proportion.setText("交换比例	"+list.get(position).my + "：" +list.get(position).other);
			}
			return convertView;
		}
	}
}

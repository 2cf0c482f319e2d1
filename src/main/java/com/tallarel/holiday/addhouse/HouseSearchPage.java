/*
 * Searches the server for existing properties by name and type, lists the matches, and lets the
 * user either pick one to quick-add a house under it or go on to create a new property. The intent
 * supplies the type and a starting search text. initData runs a first search at once, and each
 * keyboard search action clears searchlist and runs another. searchHouse posts the query with
 * Volley and hands a code-200 reply to parse, which fills searchlist and binds a fresh
 * SeachAdapter to it. Tapping a row either opens the hotel screen for housetype 5 or posts a
 * quick-add request whose returned id opens AddRoom.
 */
package com.tallarel.holiday.addhouse;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HouseSearchPage extends BaseActivity implements View.OnClickListener{
	EditText editText;
	ImageView delete;
	Button add_house;
	TextView search_result_number;
	SeachAdapter adapter;
	/**
	 * Shared result list: parse appends to it, the adapter holds it by reference, and row clicks
	 * index into it, so a row's position is its index here.
	 */
	List<HouseItemBean> searchlist = new ArrayList<HouseItemBean>();
	ListViewForScrollView house_earch_listview;
	/**
	 * One progress dialog reused by both requests: the previous instance goes into
	 * HelperUtils.showProgressDialog, its result replaces it, and each response and error path
	 * dismisses it.
	 */
	private ProgressDialog dialog;
	private int house_type;
	ImageButton hosue_search_page_back;
	/**
	 * Match count from the last parsed reply; it starts at 0 and is only assigned in parse.
	 */
	int total;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.house_search_page);
		editText = (EditText) findViewById(R.id.hosue_search_page_ed);
		search_result_number = (TextView) findViewById(R.id.search_result_number);
		add_house = (Button) findViewById(R.id.add_house);
		house_earch_listview = (ListViewForScrollView) findViewById(R.id.house_earch_listview);
		hosue_search_page_back = (ImageButton) findViewById(R.id.hosue_search_page_back);
		delete = (ImageView) findViewById(R.id.hosue_search_page_delete);
		delete.setOnClickListener(this);
		add_house.setOnClickListener(this);
		hosue_search_page_back.setOnClickListener(this);
	}

	@Override
	public void initData() {
		getMessage();
		searchHouse();
		edit_Listener();
		house_earch_listview.setOnItemClickListener(new ItemOnclick());
	}
	private void getMessage(){
		Intent intent = getIntent();
		// Defaults to 0 when the caller sends no type; the value is sent with each search and
		// passed on to AddEstate.
		house_type = intent.getIntExtra("house_type", 0);
		String search = intent.getStringExtra("SEARCH");
		System.out.println("SEARCH------------------------------->" + search);
		// Prefills the box so the first searchHouse call queries the text the caller passed.
		editText.setText(search);
		System.out.println("house_type------------------------->" + house_type);
		System.out.println("String ----------------------->>>>>>" + intent.getStringExtra("proType"));
	}
	/**
	 * Hooks two listeners: the editor action runs a new search on the keyboard's search key, and
	 * the text watcher shows the clear icon only while the box holds text.
	 */
	public void edit_Listener(){
		editText.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v,int actionId, KeyEvent event) {
				String search = editText.getText().toString();
				System.out.println("输入框输入的是----------->" + search);
				// Only the IME search action starts a query; other editor actions fall through
				// untouched.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					//开始搜索
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
					System.out.println("按下了搜索!!");
					//先清空list数据;
					searchlist.clear();
					searchHouse();
					// The count label stays blank until the reply arrives and sets it again.
					search_result_number.setText("");
				}
				// Returning false leaves the event unconsumed, so the default editor handling
				// still runs.
				return false;
			}
		});
		editText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				System.out.println("你输入了 : " + s);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				System.out.println("你输入了 : " + s);
				// Example: typing one letter makes the clear icon visible, and deleting it again
				// hides the icon.
				if (s.length() == 0) {
					delete.setVisibility(View.GONE);
				}else{
					delete.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Posts the current box text and house_type as a page-1 name search and sets the label, add
	 * button and list visibility from the reply; only a code-200 reply is parsed into rows. A new
	 * request queue is made on each call.
	 */
	private void searchHouse(){
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url="http://203.0.113.10/hendujia//"+"api/getNameHouse.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getApplicationContext());
		Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of the member id from getID, sent next to the raw id.
		params.put("key",Md5.getMD5String(getID()));
		params.put("member",getID()+"");
	    params.put("nameKey",editText.getText().toString().trim());
	    params.put("type", house_type + "");
	    params.put("page", "1");
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							System.out.println("是否大于0 " + (response.getInt("total") > 0));
						} catch (JSONException e1) {
							e1.printStackTrace();
							dialog.dismiss();
						}
						try {
							// A positive total shows the list and zero hides it; the add button is
							// shown in both cases so the user can still create a property.
							if (response.getInt("total") > 0) {
								search_result_number.setText("已搜索到"  + total + "条相关信息!");
								add_house.setVisibility(View.VISIBLE);
								house_earch_listview.setVisibility(View.VISIBLE);
							}else{
								search_result_number.setText("已搜索到"  + total + "条相关信息!");
								add_house.setVisibility(View.VISIBLE);
								house_earch_listview.setVisibility(View.GONE);
							}
							// Rows are only parsed for code 200; parse then sets the label and
							// list visibility again from the reply's own total.
							if (200 == response.getInt("code")) {
								parse(response);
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
		// Timeout of 500000 ms, one retry, backoff multiplier 1.0.
		request.setRetryPolicy(new DefaultRetryPolicy(500000, 1, 1.0f));
	
	}


	/**
	 * Copies each entry of the data array into a HouseItemBean appended to searchlist, then sets
	 * total and the label; the adapter is rebuilt even when parsing throws partway, so rows read
	 * before the error still show.
	 */
	private void parse(JSONObject response) {
		try {
			// Fields are read with opt* methods, so a missing key gives an empty string or 0
			// instead of throwing; a missing data array throws and skips straight to the catch.
			JSONObject jsonObject = new JSONObject(response.toString());
			total = jsonObject.optInt("total");
			JSONArray dataArray = jsonObject.getJSONArray("data");
			for (int i = 0; i < dataArray.length(); i++) {
				HouseItemBean bean = new HouseItemBean();
				bean.proname = dataArray.getJSONObject(i).optString("proname");
				bean.proaddr = dataArray.getJSONObject(i).optString("proaddr");
				bean.proid = dataArray.getJSONObject(i).optLong("proid");
				// The image path from the reply is appended to a fixed file-server prefix to form
				// the URL the adapter loads.
				bean.imgurl= "http://files.example/"+ dataArray.getJSONObject(i).optString("imgurl");
				bean.housetype = dataArray.getJSONObject(i).optInt("housetype");
				bean.protype = dataArray.getJSONObject(i).optString("protype");
				bean.co = dataArray.getJSONObject(i).optInt("co");
				searchlist.add(bean);
			}
			System.out.println("搜到的数据有---------->" + total);
			System.out.println("rrrrrrr(total )rrrrr------------>" + total);
			// Example: total 3 shows the found-3 label and the list; total 0 shows the prompt to
			// add a property and hides the list.
			if (total > 0) {
				search_result_number.setText("已搜索到"  + total + "条相关信息!");
				house_earch_listview.setVisibility(View.VISIBLE);
			}else{
				search_result_number.setText("没有该物业,请点击添加物业!");
				house_earch_listview.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		System.out.println("列表是-------------------->"+searchlist.toString());
		initSearchList();
	}
	/**
	 * A new adapter is built over the same searchlist on every parse instead of notifying the old
	 * one.
	 */
	private void initSearchList(){
		adapter = new SeachAdapter(HouseSearchPage.this, searchlist);
		house_earch_listview.setAdapter(adapter);
	}
	/**
	 * Posts the chosen property id to the quick-add endpoint; on code 200 the reply's data field
	 * is the new house id, passed to AddRoom as houseID, and on any other code the server's msg is
	 * shown as a toast.
	 */
	private void ShortcutAddHouse(String proid){
		dialog = HelperUtils.showProgressDialog(dialog, this, "请求数据中...");
		String url="http://203.0.113.10/hendujia//"+"api/quickHouseNoHotel.shtml";
		System.out.println(url);
		
		RequestQueue requestQueue = Volley.newRequestQueue(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("key",Md5.getMD5String(getID()));
		params.put("member",getID()+"");
		params.put("proid", proid);
		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						dialog.dismiss();
						System.out.println("response -> " + response);
						try {
							if (200 == response.getInt("code")) {
								Intent intent = new Intent();
								System.out.println("房源ID是---------------------------->" + response.optInt("data"));
								// optInt gives 0 when data is missing or not a number.
								intent.putExtra("houseID", response.optInt("data"));
								intent.setClass(getApplicationContext(), AddRoom.class);
								startActivity(intent);
						} else{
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
						dialog.dismiss();					}
				}, params);
		requestQueue.add(request);
	
	}
	
	public void showToast(String toastMsg) {
		Toast.makeText(this, toastMsg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Clear empties the box, which also hides the clear icon through the text watcher; back closes
	 * the page; add opens AddEstate with the current house_type.
	 */
	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		case R.id.hosue_search_page_delete:
			editText.setText(null);
			break;
		case R.id.hosue_search_page_back:
			finish();
			break;
		case R.id.add_house:
			Intent intent = new Intent();
			intent.putExtra("house_type", house_type);
			intent.setClass(this, AddEstate.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * List adapter over HouseItemBean rows that keeps the list it is given by reference;
	 * setDataSource swaps in another list and invalidates the view.
	 */
	class SeachAdapter extends BaseAdapter{
		List<HouseItemBean> list;
		Context mContext;
		LayoutInflater inflater;
		ImageLoader mImageLoader;
		public SeachAdapter(Context context,List<HouseItemBean> list) {
			this.list = list;
			this.mContext = context;
			inflater = LayoutInflater.from(context);
			this.mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
		}
		
		public void setDataSource(List<HouseItemBean> list){
			this.list = list;
			notifyDataSetInvalidated();
		}
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// A position past the end, or a null list, yields null instead of throwing.
			return (list != null && position < list.size()) ? list.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			// Row recycling: a row is inflated and its child views cached in a Holder tag only
			// when no view is passed in; a reused row reads its Holder back.
			if(convertView == null){
				convertView = inflater.inflate(R.layout.lease_search_list_item, parent,false);
				holder = new Holder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.lease_search_item_iamge);
				holder.title = (TextView) convertView.findViewById(R.id.lease_search_item_title);
				holder.subtitle = (TextView) convertView.findViewById(R.id.lease_search_item_subtitle);
				holder.protype = (TextView) convertView.findViewById(R.id.lease_search_item_house_type);
				holder.number = (TextView) convertView.findViewById(R.id.lease_search_item_price);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			if(position < list.size()){
				// Volley's image listener shows default_image while loading and adv_4 if the load
				// fails.
				mImageLoader.get(list.get(position).imgurl, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.adv_4));
				holder.title.setText(list.get(position).proname);
				holder.subtitle.setText(list.get(position).proaddr);
				holder.protype.setText(list.get(position).protype);
				holder.number.setText("房源	" + list.get(position).co);
			}
			return convertView;
		}
		
	}
	/**
	 * The position maps straight into searchlist because the adapter shows that list in order.
	 * housetype 5 opens ShortCutAddHotel with proID; every other type calls ShortcutAddHouse with
	 * the same id.
	 */
	class ItemOnclick implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			intent.putExtra("proID", searchlist.get(position).proid + "");
			System.out.println("物业ID是---------------------------------------->" + searchlist.get(position).proid);
			if (searchlist.get(position).housetype == 5) {
				intent.setClass(getApplicationContext(),ShortCutAddHotel.class);//跳转精品酒店添加界面
				startActivity(intent);
			}else{
			ShortcutAddHouse(searchlist.get(position).proid + "");
			}
		}
	
	}
	/**
	 * Child views of one row, kept as the row's tag so getView skips findViewById on reuse.
	 */
	class Holder{
		ImageView imageView;
		TextView title;
		TextView subtitle;
		TextView protype;
		TextView number;
	}
}

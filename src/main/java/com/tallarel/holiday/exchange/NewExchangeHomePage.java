/*
 * Shows a paged list of houses offered for exchange, fetched from a server and filtered by the
 * chosen city, a search name and, for refreshes and page loads, the device coordinates. The first
 * request is sent when the fragment becomes visible with an empty list. Later requests come from
 * pull-to-refresh, load-more, the search key and a change of city detected on resume. submit
 * builds the request and tracks the page and city. parseJson fills exchangeList, which ListAdapter
 * renders, and a failure rolls the page counter back. Each row shows the first range-exchange
 * entry and a gallery of appointed-exchange cards, and opens ExchangeDetails when tapped.
 */
package com.tallarel.holiday.exchange;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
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
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.addhouse.MyHouse;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.CycleImageView;
import com.tallarel.holiday.image.operation.ListViewForScrollView;
import com.tallarel.holiday.image.operation.MyGallery;
import com.tallarel.holiday.map.SelectLocation;
import com.tallarel.holiday.my.mypage.CardItemBean;
import com.tallarel.holiday.ui.XListView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the XListView refresh and load-more callbacks and handles clicks for the location
 * label, the region layout and the search-clear icon through onClick.
 */
public class NewExchangeHomePage extends BaseFragment implements AdapterView.OnItemClickListener,XListView.IXListViewListener{

	TextView exchange_location;
	LinearLayout lease_page_region_layout;
	EditText lease_page_search_ed;
	ImageView lease_page_search_delete;
	private XListView bodyLayout;
	ScrollView exchange_scroll;
	ListViewForScrollView exchang_page_listview;
	TextView total_time;
	private MainBannerAdapter banneradapter;
	private ProgressDialog dialog;
	/**
	 * Filter values sent unchanged with every request to the house list service.
	 */
	private String stime = "";
	private String etime = "";
	/**
	 * Search text, taken from the edit box on any editor action. Clearing the box with the delete
	 * icon leaves it unchanged until the next action reads the box again.
	 */
	protected String name = "";
	private String houseType = "";
	private String type = "";
	private String bedroom = "";
	private String bed = "";
	ListAdapter adapter;
	/**
	 * After the first adapter.setList this is the same list object the adapter reads. Clearing or
	 * appending here therefore changes what the adapter shows once it is notified.
	 */
	List<HouseItemBean> exchangeList = new ArrayList<HouseItemBean>();
	SharedPreferences sp ;
	/**
	 * One-based page number sent with each request. onRefresh and search reset it to 1, onLoadMore
	 * raises it, and onFailed lowers it again.
	 */
	private int page = 1;
	private View bodyView;
	/**
	 * Holds the houseid of the row tapped most recently, passed on to ExchangeDetails.
	 */
	private int houseID;
	/**
	 * Assigned when a request is built, before its answer arrives, so a failed request still
	 * records the city it asked for.
	 */
	private String listCity; // the city code of the list shown
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.exchange_new_fragment, container,false);	
		exchange_location = (TextView) view.findViewById(R.id.exchange_location);
		lease_page_region_layout = (LinearLayout) view.findViewById(R.id.lease_page_region_layout);
		lease_page_search_ed = (EditText) view.findViewById(R.id.lease_page_search_ed);
		lease_page_search_delete = (ImageView) view.findViewById(R.id.lease_page_search_delete);
		bodyLayout = (XListView) view.findViewById(R.id.exchange_body);
		// Inflated without a parent because it is added as the list header; the publish button
		// lives in this header and scrolls with the rows.
		bodyView = LayoutInflater.from(getActivity()).inflate(R.layout.exchange_body_layout, null);
		Button publish_lease = (Button) bodyView.findViewById(R.id.publish_lease);
		lease_page_region_layout = (LinearLayout) view.findViewById(R.id.lease_page_region_layout);
		publish_lease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),MyHouse.class);
				startActivity(intent);
			}
		});
		bodyLayout.setOnItemClickListener(this);
		bodyLayout.addHeaderView(bodyView);
		// Enables the load-more footer, and registers this fragment with id 1 for the onRefresh
		// and onLoadMore callbacks.
		bodyLayout.setPullLoadEnable(true);
		bodyLayout.setRefreshTime();
		bodyLayout.setXListViewListener(this, 1);
		
		// Built without a list, so getCount returns 0 until parseJson calls setList.
		adapter = new ListAdapter(getActivity());
		bodyLayout.setAdapter(adapter);
		// Fills the location label from saved preferences before the first request is made.
		getLocation();

		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// These views route to onClick below, which opens SelectLocation or clears the search box.
		lease_page_region_layout.setOnClickListener(this);
		exchange_location.setOnClickListener(this);
		lease_page_search_delete.setOnClickListener(this);
		edit_Listener();
	}
	//初始化定位数据
	@Override
	public void onResume() {
		super.onResume();
		// Rereads the saved city label, since SelectLocation may have changed it while this
		// fragment was paused.
		getLocation();
		// a city picked meanwhile (SelectLocation): the list follows it
		if (listCity != null && !listCity.equals(getCityCode())) {
			onRefresh(1);
		}
	}
	
		//获取定位
		private void getLocation() {
			// Reads the "CITY" entry of the "test" preferences. An empty value leaves the label as
			// the layout set it.
			sp  = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
			try {
				String city = sp.getString("CITY", "");
				if (!city.equals("")) {
					exchange_location.setText(city);
				}
				
			} catch (Exception e) {
				System.out.println("之前没有设置过位置!!!!!!!!!!!!!!!!!1");
			}
		}
	@SuppressLint("SimpleDateFormat")
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		System.out.println("是否被选中--------------------------->"+isVisibleToUser);
		if (isVisibleToUser) {
			System.out.println("leaseList-------------------->"+exchangeList.size());
			// Fetches only when nothing has been loaded yet, so switching back to this tab keeps
			// the rows already shown instead of reloading.
			if (exchangeList.size()==0) {
				submit(1);
			}
		}
	}
	
	/**
	 * Posts the current filters and page to the exchange house service. A search value of 1 also
	 * sends the coordinates, while 2, used by the search box, leaves them out.
	 */
	private void submit(int search) {
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(),
				"请求数据中...");
		String url = "http://203.0.113.10/app//api/getExHouse.shtml";
		System.out.println(url);
		// A new queue is made for each call and stopped in both callbacks once its single request
		// has been answered.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		// The key is the MD5 string of the member id, sent next to the plain id.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member", getID() + "");
		params.put("stime", stime);
		params.put("etime", etime);
		params.put("houseType", houseType);
		params.put("type", type);
		params.put("bedroom", bedroom);
		params.put("bed", bed);
		params.put("name", name);
		params.put("page", page+"");
		params.put("city", getCityCode());
		listCity = getCityCode();
		
		if (search==1) {
			// longg and lat are sent under the names "log" and "lat".
			params.put("log",longg);
			params.put("lat",lat);
		}


		System.out.println("上传的参数是---------->" + params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						System.out.println("response -> " + response.toString());
						try {
							// The dialog is dismissed before the code is checked, so it closes on
							// success and on server errors alike.
							dialog.dismiss();
							// Only code 200 counts as success. Any other code shows the server's
							// msg and rolls the page back through onFailed.
							if (200 == response.getInt("code")) {
								parseJson(response);
							} else {
								showToast(response.getString("msg"));
								onFailed();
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
						System.out.println("error____------------------------------------>"+error);
						dialog.dismiss();
						onFailed();
					}
				}, params);
		requestQueue.add(request);
	}

	// a page that did not come: the list stops waiting, and the next load asks for that page again
	private void onFailed() {
		bodyLayout.stopRefresh();
		bodyLayout.stopLoadMore();
		// Example: a load-more from page 2 raises page to 3. If it fails, page goes back to 2, so
		// the next load-more asks for page 3 again. Page 1 is never lowered.
		if (page > 1) {
			page--;
		}
	}

	private void parseJson(JSONObject response) {
		//假如是刷新操作先清空list（集合）
		if (page==1) {
			exchangeList.clear();
			
		}
		try {
			// If "data" is missing or not an array, no rows are added, but the list state is still
			// stopped and the adapter updated below.
			JSONArray data = new JSONObject(response.toString())
					.getJSONArray("data");
			//把每条房源数据解析后加入exchangeList
			for (int i = 0; i < data.length(); i++) {
				// Each array element becomes one HouseItemBean. Missing fields take the opt
				// defaults of 0 or an empty string.
				HouseItemBean bean = new HouseItemBean();
				bean.houseid = data.getJSONObject(i).optInt("houseid");
				bean.surplusday = data.getJSONObject(i).optInt("surplusday");
				bean.exchanerange = data.getJSONObject(i).optInt("exchangestime");
				bean.hosename = data.getJSONObject(i).optString("hosename");
				bean.protype = data.getJSONObject(i).optString("protype");
				bean.proname = data.getJSONObject(i).optString("proname");
				bean.proaddr = data.getJSONObject(i).optString("proaddr");
				bean.imgurl = data.getJSONObject(i).optString("imgurl");
				bean.distance = data.getJSONObject(i).optString("distance");
				bean.bedroom = data.getJSONObject(i).optString("bedroom");
				bean.parlour = data.getJSONObject(i).optString("parlour");
				bean.toilet = data.getJSONObject(i).optString("toilet");
				bean.kitchen = data.getJSONObject(i).optString("kitchen");
				bean.acreage = data.getJSONObject(i).optString("acreage");
				bean.proid	 = data.getJSONObject(i).optLong("proid");
				//获取指定交换里面的这部分数据
				try {
						// The list is created before reading "appoint". If that key is absent,
						// optJSONArray gives null, the length call throws, and the catch leaves
						// the list empty rather than null, which getView relies on when it calls
						// size().
						bean.appointList = new ArrayList<CardItemBean>();
						JSONArray appoint = data.getJSONObject(i).optJSONArray("appoint");
							for (int j = 0; j < appoint.length(); j++) {
								CardItemBean cardItemBean = new CardItemBean();
								cardItemBean.cardimg 		= appoint.getJSONObject(j).optString("imgurl");
								cardItemBean.my 		= appoint.getJSONObject(j).optString("own");
								cardItemBean.other	= appoint.getJSONObject(j).optString("other");
								cardItemBean.cardname 		= appoint.getJSONObject(j).optString("hosename");
								bean.appointList.add(cardItemBean);
								}
					} catch (Exception e) {
						System.out.println("呵呵呵呵--------------------------------------->指定交换没有数据!!!!!!!!!");
					}
				//获取范围交换那部分数据
				try {
					// getJSONArray throws when "range" is absent, so rangeList is then left as an
					// empty list, never null.
					bean.rangeList = new ArrayList<CardItemBean>();
					JSONArray range  = data.getJSONObject(i).getJSONArray("range");
						for (int j = 0; j < range.length(); j++) {
							CardItemBean cardItemBean = new CardItemBean();
							
							cardItemBean.my	= range.getJSONObject(j)
									.optString("own");
							cardItemBean.other		= range.getJSONObject(j)
									.optString("other");
							cardItemBean.housetype		= range.getJSONObject(j)
									.optString("housetype");
							
							cardItemBean.stime	= range.getJSONObject(j)
									.optString("exchangestime");
							cardItemBean.etime = range.getJSONObject(j)
									.optString("exchangeetime");
							cardItemBean.addr		= range.getJSONObject(j)
									.optString("addr");
							
							bean.rangeList.add(cardItemBean);
						}
				} catch (Exception e) {
						System.out.println("呵呵呵呵--------------------------------------->范围交换没有数据!!!!!!!!!");
					}
				
					bean.exchanetype	= data.getJSONObject(i).optString("exchanetype");
					bean.housetype		= data.getJSONObject(i).optInt("housetype");
					// Reads distance a second time, giving the same value as the earlier read.
					bean.distance 		= data.getJSONObject(i).optString("distance");
				
				exchangeList.add(bean);

			}
		} catch (JSONException e) {
			System.out.println("解析出错了------------------------->"+e);
			e.printStackTrace();
		}
		
		// Runs after every parse, even one that failed, so the pull and load indicators never stay
		// spinning after a 200 answer.
		bodyLayout.stopRefresh();
		bodyLayout.stopLoadMore();
		bodyLayout.setRefreshTime();
		// Passes the shared list and notifies the adapter. On the first call this also connects
		// the adapter to exchangeList.
		adapter.setList(exchangeList);


	}

	public void showToast(String toastMsg) {
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	//编辑框功能
		public void edit_Listener(){
			
			
		
			lease_page_search_ed .setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Reads the box on every editor action, including ones that are not a search.
					name = lease_page_search_ed.getText().toString();
					System.out.println("输入框输入的是----------->"+name);
					if (actionId==EditorInfo.IME_ACTION_SEARCH) {
						//点击搜索后
						System.out.println("按下了搜索!!");
						// A search clears the shown rows at once and starts again from page 1
						// without coordinates. parseJson's page-1 branch then fills the list from
						// the answer.
						exchangeList.clear();
						adapter.notifyDataSetChanged();
						page = 1;
						submit(2);
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(lease_page_search_ed.getWindowToken(), 0); //强制隐藏键盘
					}
					
					// Returning false lets the editor carry on with its default handling of the
					// action.
					return false;
				}
			});
			lease_page_search_ed.addTextChangedListener(new TextWatcher() {
				
				
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
					
				    System.out.println("你输入了 : " +  s  );
				
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					
				
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					System.out.println("你输入了 : " +  s  );
					// The clear icon is shown only while the box holds text. Emptying the box
					// through the icon hides it again through this callback.
					lease_page_search_delete.setVisibility(s.length()==0 ? View.GONE : View.VISIBLE);
				}
			});
			
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.lease_page_region_layout:
			case R.id.exchange_location:

				// The chosen city is picked up on return by onResume, which refreshes the list if
				// the city code no longer matches listCity.
				Intent intent = new Intent(getActivity(), SelectLocation.class);
				startActivity(intent);
				
				break;
			case R.id.lease_page_search_delete:
				lease_page_search_ed.setText("");
				break;


			default:
				break;
			}
			
		}
		
		
		/**
		 * Renders HouseItemBean rows using Holder1. list may be null until setList is first
		 * called, and getCount and getItem treat null as empty.
		 */
		class ListAdapter extends BaseAdapter {

			Context context;
			LayoutInflater inflater;
			ImageAdapter imageAdapter;

			ImageLoader mImageLoader;

			List<HouseItemBean> list;
			
			/**
			 * Unlike setDataSource, this keeps the current views and only asks the list to rebind.
			 */
			public void setList(List<HouseItemBean> list){
				this.list = list;
				this.notifyDataSetChanged();
			}
			
			/**
			 * Both constructors take the ImageLoader from VolleySingleton, built from the
			 * application context rather than the given one.
			 */
			public ListAdapter(Context context, List<HouseItemBean> list) {
				this.list = list;
				this.context = context;
				inflater = LayoutInflater.from(context);
				// 获得ImageLoader
				mImageLoader = VolleySingleton.getVolleySingleton(
						context.getApplicationContext()).getImageLoader();
			}
			public ListAdapter(Context context){
				this.context = context;
				inflater = LayoutInflater.from(context);
				// 获得ImageLoader
				mImageLoader = VolleySingleton.getVolleySingleton(
						context.getApplicationContext()).getImageLoader();
			}

			@Override
			public int getCount() {
				return list == null ? 0 : list.size();
			}

			public void setDataSource(List<HouseItemBean> list) {
				this.list = list;
				notifyDataSetInvalidated();
			}

			@Override
			public Object getItem(int position) {
				// Bounds are checked only against the size, so an index past the end gives null
				// instead of throwing.
				return list != null && position < list.size() ? list.get(position)
						: null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// A new row inflates its views once and stores them in a Holder1 tag. A recycled
				// row takes the holder back from the tag.
				Holder1 holder;
				if (convertView == null) {
					convertView = inflater.inflate(
							R.layout.my_exchange_demand_list_item, parent,
							false);
					holder = new Holder1();
					holder.cover = (CycleImageView) convertView
							.findViewById(R.id.image);
					holder.name = (TextView) convertView
							.findViewById(R.id.commitment_house_name);
					holder.type = (TextView) convertView
							.findViewById(R.id.protype);
					holder.type_details = (TextView) convertView
							.findViewById(R.id.house_commitment_type);
					holder.my = (TextView) convertView
							.findViewById(R.id.my);
					holder.other = (TextView) convertView
							.findViewById(R.id.other);
					holder.card_name = (TextView) convertView
							.findViewById(R.id.card_name);
					holder.range_layout = (RelativeLayout) convertView
							.findViewById(R.id.range_layout);
					holder.card_layout = (LinearLayout) convertView
							.findViewById(R.id.card_layout);
					
					holder.validity_time = (TextView) convertView
							.findViewById(R.id.validity_time);
					holder.time = (TextView) convertView.findViewById(R.id.time);
					holder.house_type = (TextView) convertView
							.findViewById(R.id.house_type);
					holder.location = (TextView) convertView
							.findViewById(R.id.location_text);
					holder.card_gallery = (MyGallery) convertView
							.findViewById(R.id.card_gallery);
					
					
					convertView.setTag(holder);
				} else {

					holder = (Holder1) convertView.getTag();
				}
				// Set on every call so recycled rows open and show the house they currently hold
				convertView.setOnClickListener( new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(getActivity(),ExchangeDetails.class);
						// The id is read from exchangeList and proid from list, which are the same
						// object once setList has run. proid is sent as a String and houseID as an
						// int.
						houseID = exchangeList.get(position).houseid;
						intent.putExtra("proid", list.get(position).proid+"");
						intent.putExtra("houseID", houseID);
						startActivity(intent);
					}
				});
				System.out.println("范围交换----list.get(position).rangeList.size()----------------------------->"+list.get(position).rangeList.size());
				// Only the first range entry is shown. With none, the block is hidden and the
				// shared my and other labels are cleared, so a recycled row shows no old values.
				if (list.get(position).rangeList.size()<1) {
					holder.range_layout.setVisibility(View.GONE);
					holder.my.setText("");
					holder.other.setText("");
				}else {
					holder.range_layout.setVisibility(View.VISIBLE);
					// Example: an entry with stime "a" and etime "b" shows "a~b".
					holder.time.setText(list.get(position).rangeList.get(0).stime+"~"+list.get(position).rangeList.get(0).etime);
					holder.house_type.setText(list.get(position).rangeList.get(0).housetype);
					holder.location.setText(list.get(position).rangeList.get(0).addr);
					holder.my.setText(list.get(position).rangeList.get(0).my+"");
					holder.other.setText(list.get(position).rangeList.get(0).other+"");
				}
				//给卡片交换区赋值
				System.out.println("list.get(position).appointList.size()---------------------------->"+list.get(position).appointList.size());
				// Cards are shown only when the house has appointed entries. Otherwise the whole
				// card block is hidden.
				if (list.get(position).appointList.size()<1) {
					holder.card_layout.setVisibility(View.GONE);
				}else {
					holder.card_layout.setVisibility(View.VISIBLE);
					// A new ImageAdapter is made on each bind and kept in the imageAdapter field,
					// so the field always holds the adapter of the last row bound.
					imageAdapter = new ImageAdapter(getActivity(), list.get(position).appointList);
					holder.card_gallery.setAdapter(imageAdapter);
					
					final Holder1 holder1 = holder;
					// Selecting a card writes its name, my and other values into the row. Since my
					// and other are the same labels the range block uses, the selected card's
					// values replace the range values shown.
					holder.card_gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position1, long id) {
							holder1.card_name.setText(list.get(position).appointList.get(position1).cardname);
							System.out.println("名字是----------------------------------------------->"+list.get(position).appointList.get(position1).cardname);
							holder1.my.setText(list.get(position).appointList.get(position1).my+"");
							holder1.other.setText(list.get(position).appointList.get(position1).other+"");
						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
							
						}
					});
					}
				

				if (position < list.size()) {
					// Loads the cover from the file host plus imgurl, bounded to 600 by 337.
					// default_image shows while it loads and defeat on error.
					mImageLoader.get("http://files.example/" + list.get(position).imgurl,
							ImageLoader.getImageListener(holder.cover,
									R.drawable.default_image,
									R.drawable.defeat), 600, 337);
					holder.name.setText(list.get(position).hosename);
					holder.type.setText(list.get(position).protype);

					// Empty toilet and parlour counts become 0, but bedroom has no default.
					// Example: bedroom "3", parlour "" and toilet "2" give "3室0厅2卫".
					String toilet = "0卫";

					if (!list.get(position).toilet.isEmpty()) {
						toilet = list.get(position).toilet + "卫";
					}

					String parlour = "0厅";
					if (!list.get(position).parlour.isEmpty()) {
						parlour = list.get(position).parlour + "厅";
					}

					String bedroom = list.get(position).bedroom + "室";
					String details = bedroom  + parlour   + toilet  ;
					try {
						double distance;
							// An empty or non-numeric distance makes parseDouble throw, and then
							// type_details is not updated for this row at all.
							distance = Double.parseDouble(list.get(position).distance);
							// Values over 1000 are shown in km with two decimals, so 1500 becomes
							// "1.50Km". Smaller values keep Double's default text, so 850 becomes
							// "850.0m".
							if(distance >1000){
								 distance= distance/1000;
								 DecimalFormat    df   = new DecimalFormat("#.00");
							holder.type_details.setText(df.format(distance)+ "Km" + "\t\t"
							+ details);
							}else {
								holder.type_details.setText(distance+ "m" + "\t\t"
														+ details);
							}
						} catch (Exception e) {
							System.out.println("出错的原因是没有设置经纬度!!!!!!!!!!!!!!!!!!!!!!!!");
						}
					
					
					
					holder.validity_time.setText(list.get(position).acreage+"㎡");
					}

				return convertView;
			}
			//卡片交换adapter
			public class ImageAdapter extends BaseAdapter {

				/**
				 * The field initializers run before this body, so list2 replaces the empty list
				 * that list starts with.
				 */
				public ImageAdapter(Context context, List<CardItemBean> list2) {
					this.context = context;
					this.list = list2;
					mImageLoader = VolleySingleton.getVolleySingleton(
							this.context.getApplicationContext()).getImageLoader();
				}

				private Context context;
				String[] imgs;

				List<CardItemBean> list = new ArrayList<CardItemBean>();

				ImageLoader mImageLoader;

				@Override
				public int getCount() {
					return list == null ? 0 : list.size();
				}

				@Override
				public Object getItem(int position) {
					return list != null && position < list.size() ? list .get(position) : null;
				}

				@Override
				public long getItemId(int position) {
					return position;
				}

				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					// No view is recycled: every call builds a new ImageView and requests its card
					// image.
					ImageView imageView = new ImageView(context);
					mImageLoader.get("http://files.example/" + list.get(position).cardimg,
							ImageLoader.getImageListener(imageView,
									R.drawable.default_image,
									R.drawable.defeat), 600, 337);
					imageView.setLayoutParams(new Gallery.LayoutParams(600,
							300));// 显示图片的宽和高

					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					// Color.alpha(1) returns the top byte of the int 1, which is 0, so the
					// background is fully transparent.
					imageView.setBackgroundColor(Color.alpha(1));
					return imageView;
				}
			}
		}

		/**
		 * Holds a row's views so getView can reuse them without new lookups. my and other are
		 * shared by the range block and the card gallery.
		 */
		class Holder1 {
			CycleImageView cover;
			TextView time;
			TextView name;
			TextView type;
			TextView house_type;
			LinearLayout card_layout;
			TextView type_details;
			TextView location;
			TextView my;
			TextView other;
			TextView validity_time;
			TextView card_name;
			MyGallery card_gallery;
			RelativeLayout range_layout;
			
		}
		//广告轮播
		public class MainBannerAdapter extends PagerAdapter {

			private Context context;

			/**
			 * Pages are inflated from this context in instantiateItem.
			 */
			public MainBannerAdapter(Context context) {
				super();
				this.context = context;
			}

			@Override
			public int getCount() {
				// The banner always has exactly three pages.
				return 3;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {

				// instantiateItem returns the page view itself as the key, so identity is the
				// match.
				return view == object;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}

			@Override
			public Object instantiateItem(ViewGroup container, final int position) {

				LayoutInflater layoutInflater = LayoutInflater.from(context);
				// Each page is inflated fresh and added to the container; destroyItem removes the
				// same view.
				View convertView = layoutInflater.inflate(
						R.layout.viewpager_item, null);
				viewHolder holder = new viewHolder();
				container.addView(convertView);

				return convertView;

			}

			class viewHolder {
				ImageView im;
			}
		}

		/**
		 * Row taps are handled by the listener set on each row in getView.
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		}

		@Override
		public void onRefresh(int id) {
			//点击刷新的时候顺  page = 1;  不然刷新后就是上次加载的page
			page = 1;
			// Restarts from page 1 with coordinates; parseJson then replaces the rows.
			submit(1);
		}

		@Override
		public void onLoadMore(int id) {
			//加载下一页
			page++;
			// Asks for the next page with coordinates. On failure onFailed lowers page again, so
			// the same page is requested next time.
			submit(1);
		}		
}

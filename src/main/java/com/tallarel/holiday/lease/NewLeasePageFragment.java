/*
 * Shows a paged list of rental listings fetched from a remote endpoint, with search text, a
 * check-in/leave date range and filter criteria that narrow each request. initView builds the list
 * with a header row, and initData wires clicks, the search box and item taps. The filter fields
 * persist across calls, so submit sends the same criteria for every request until a search, date
 * pick or filter result changes them. submit posts them with the current page; parseJson then
 * replaces the list on page 1 or appends to it, and hands it to the adapter. onResume, onRefresh
 * and a search each reset page to 1 before submit, and onLoadMore advances it.
 */
package com.tallarel.holiday.lease;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.HelperUtils;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.addhouse.MyHouse;
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.lease.adapter.LeaseListAdapter;
import com.tallarel.holiday.map.SelectLocation;
import com.tallarel.holiday.ui.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "SimpleDateFormat", "UseValueOf" })
public class NewLeasePageFragment extends BaseFragment implements  XListView.IXListViewListener{

	
	// View references are filled in initView and used by the listeners set up in initData, so
	// initView must run first.
	TextView location,leave_time,check_in_time,check_in_time_text,leave_time_text,total_time;
	ImageButton lease_page_region;
	Button lease_page_search_filtrate,publish_lease;
	ImageView lease_page_search_delete;
	EditText lease_page_search_ed;
	
	XListView lease_page_listview;
	LeaseListAdapter leaseAdapter;
	
	private ProgressDialog dialog;
	 
	// Start and leave dates as "year-month-day" text, empty when unset; initDate reads both to
	// count the nights, and submit sends them as-is.
	protected String stime="",etime="";
	private String type ="";       //出租方式
	private String bedroom="";    //居室，包含房间数，客厅，厨房，卫生间
	private String name="";        //输入框内容
	private String bed="";
	private String houseType="";	//房屋类型
	private String estate="";	//物业类型
	// Page number sent with each request: 1 replaces the list, higher values append; the error
	// callback steps it back after a failed load-more.
	private int page=1;
	
	//存放列表的容器
	 List<HouseItemBean> leaseList=new ArrayList<HouseItemBean>();

	private SharedPreferences sp;
	 
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view=inflater.inflate(R.layout.lease_page_fragment, container, false);
		location=(TextView) view.findViewById(R.id.location);
		lease_page_region=(ImageButton) view.findViewById(R.id.lease_page_region);
		lease_page_search_ed=(EditText) view.findViewById(R.id.lease_page_search_ed);
		lease_page_search_delete=(ImageView) view.findViewById(R.id.lease_page_search_delete);
		
		
		lease_page_search_filtrate=(Button) view.findViewById(R.id.lease_page_search_filtrate);
		check_in_time=(TextView) view.findViewById(R.id.check_in_time);
		check_in_time_text=(TextView) view.findViewById(R.id.check_in_time_text);
		leave_time=(TextView) view.findViewById(R.id.leave_time);
		leave_time_text=(TextView) view.findViewById(R.id.leave_time_text);
		total_time=(TextView) view.findViewById(R.id.total_time);
		
		lease_page_listview=(XListView) view.findViewById(R.id.lease_page_listview);
		 
		//向listview当中添加Header
        View haed = LayoutInflater.from(getActivity())
                .inflate(R.layout.lease_page_litst_no_1_item, null);
        // The header row is added before setAdapter, and it holds the publish button looked up
        // below, which is why item positions are offset in the click handler.
        lease_page_listview.addHeaderView(haed);
        
        //打开上拉加载功能
        lease_page_listview.setPullLoadEnable(true);
		/*设置刷新时间*/
        lease_page_listview.setRefreshTime();
        // Routes pull-to-refresh and load-more to onRefresh and onLoadMore below.
        lease_page_listview.setXListViewListener(this,1);
		
		//设置list的Adapter
		leaseAdapter=new LeaseListAdapter(getActivity());
		// The adapter starts empty and receives leaseList through setList once parseJson has
		// filled it.
		lease_page_listview.setAdapter(leaseAdapter);
		
		
		// This button lives in the inflated header rather than the fragment layout, so it gets its
		// own listener here.
		publish_lease=(Button) haed.findViewById(R.id.publish_lease);
		publish_lease.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//我的房源
				Intent intent = new Intent(getActivity(), MyHouse.class);
				startActivity(intent);
				
			}
		});
		
		
		
		return view;
	}
	@Override
	public void initData(Bundle savedInstanceState) {
		// These views share this fragment's onClick, which switches on the view id.
		location.setOnClickListener(this);
		lease_page_region.setOnClickListener(this);
		lease_page_search_filtrate.setOnClickListener(this);
		
		check_in_time.setOnClickListener(this);
		check_in_time_text.setOnClickListener(this);
		leave_time.setOnClickListener(this);
		leave_time_text.setOnClickListener(this);
		
		lease_page_search_delete.setOnClickListener(this);
		
		
		System.out.println("列表的长度是--------------------------->"+leaseList.size());
		// Fills the location label from saved preferences before any request is made.
		getLocation();
		edit_Listener();
		ItemOnclickListener();
		

	}
	
	@Override public void onResume() { 
	    super.onResume(); 
	    getLocation();
	    // Every return to the fragment resets to the first page and reloads, sending location, so
	    // the list reflects any city or location chosen meanwhile.
	    page=1;
	    submit(1);

	} 
	
	/**
	 * 获取当前位置
	 */
	private void getLocation() {
		// Reads the "CITY" entry of the "test" preferences, defaulting to an empty label when none
		// has been saved.
		sp = getActivity().getSharedPreferences("test", Context.MODE_PRIVATE);
		try {
			String city = sp.getString("CITY", "");
			if (city != null) {
				location.setText(city);
				
			}
		} catch (Exception e) {
			System.out.println("之前没有设置过位置!!!!!!!!!!!!!!!!!1");
		}
	}

	/**
	 * 列表点击事件
	 */
	private void ItemOnclickListener() {
		lease_page_listview
		.setOnItemClickListener(new AdapterView.OnItemClickListener() {	
			private int houseID;
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				// The adapter index counts the rows placed ahead of the data, so two is
				// subtracted; taps on those rows or past the list end map outside leaseList and
				// are ignored.
				int position=index-2;
				if(position<0||position>=leaseList.size()){
					return;
				}
				Intent intent = new Intent();
				//拿到HouseID
				houseID = leaseList.get(position).houseid;
				System.out.println("点击了-----------------------------"+position);
				System.out.println("proid------------------------>"+leaseList.get(position).proid);
				intent.putExtra("houseID", houseID);
				intent.setClass(getActivity(), LeaseDetails.class);
				startActivity(intent);
				} 
			});
	}

	/**
	 * 搜索框输入监听事件
	 */
	private void edit_Listener() {
		lease_page_search_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {  
		    @Override  
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {  
		    	// The typed text is captured on any editor action, but a request is sent only for
		    	// the search action; the stored term is then reused by every later request,
		    	// including refresh and load-more.
		    	name=lease_page_search_ed.getText().toString();
		    	System.out.println("输入框输入的是----------->"+name);
		        if(actionId==EditorInfo.IME_ACTION_SEARCH){
		        System.out.println("按下了搜索!!");
		        page=1;
		        submit(2);
		        //隐藏软键盘 
		        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(lease_page_search_ed.getWindowToken(), 0);
		        }
		        // Returning false leaves the default handling of the action in place.
		        return false;  
		    }  
		});
		 
		 lease_page_search_ed.addTextChangedListener(new TextWatcher(){  
		        @Override  
		        public void onTextChanged(CharSequence s, int start, int before, int count){  
		            System.out.println("你输入了 : " + s);  
		           
		        }  

		        @Override  
		        public void beforeTextChanged(CharSequence s, int start, int count,  
		                int after) {  
		        }  

		        @Override  
		        public void afterTextChanged(Editable s) {  
		            System.out.println("你输入了 : " + s); 
		            // Shows the clear icon only while the box has text; tapping it empties the
		            // box, which fires this again and hides the icon, but the stored search term
		            // is not reset.
		            if(s.length()==0){
		            	lease_page_search_delete.setVisibility(View.GONE);
		            }else{
		            	lease_page_search_delete.setVisibility(View.VISIBLE);
		            }
		           
		        }  
		    });  
	}

	
	
	
	
	
	/*
	 * 当fragment显示的时候请求数据
	 */	
	@Override
    public void setUserVisibleHint( boolean isVisibleToUser )
    {
            super.setUserVisibleHint(isVisibleToUser);
            System.out.println("是否被选中--------------------------->"+isVisibleToUser);
            if ( isVisibleToUser )//判断是否可见，在里面请求数据
            {
            	System.out.println("leaseList-------------------->"+leaseList.size());
            	// Loads only when nothing has been fetched yet, so switching back to a filled tab
            	// keeps the current list.
            	if(leaseList.size()==0){
            		submit(1);
            	}
            	
            }
    }
	
	
	/**
	 * 请求数据操作
	 * @param search   判断是查询还是用户首次(默认)加载数据
	 */
	private void submit(int search) {

		// The progress dialog is kept in a field so both response callbacks can dismiss it.
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		
		String url = "http://203.0.113.10/app///api/getRent.shtml";
		System.out.println(url);
		// A new request queue is created for each call and stopped in whichever callback runs.
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		Map<String, String> params = new HashMap<String, String>();
		
		// The key sent is the value from getID passed through Md5.getMD5String, alongside the raw
		// member value.
		params.put("key", Md5.getMD5String(getID()));
		
		params.put("member", getID()+"");
		params.put("stime", stime);
		params.put("etime", etime);
		params.put("houseType", houseType);
		params.put("estate", estate);
		params.put("type", type);
		params.put("bedroom", bedroom);
		params.put("bed", bed);
		params.put("name", name);
		
		// All filter fields are sent even when empty, so criteria set earlier by a search or
		// filter result stay in force for paging and refresh.
		params.put("page", page+"");
		params.put("city", getCityCode());
		// Mode 1 (first load, resume, refresh, load-more) also sends the inherited longg and lat
		// values; mode 2 (search box or filter result) leaves them out.
		if(search==1){
			params.put("log", longg);
			params.put("lat", lat);
		}
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						requestQueue.stop();
						// 判断业务
						System.out.println("response -> "+response.toString());
						try {
							dialog.dismiss();
							// Only a code of 200 is parsed; any other code shows the server's msg
							// text, and the list and its refresh indicators are left as they were.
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
						System.out.println("error____------------------------------------>"+error);
						dialog.dismiss();
						//停止加载，刷新；加载更多失败时退回页码
						lease_page_listview.stopRefresh();
						lease_page_listview.stopLoadMore();
						// A failed load-more has already advanced page, so it is stepped back to
						// let the next pull retry the same page; page 1 is never decremented.
						if(page>1){
							page--;
						}
					}
				}, params);				
		requestQueue.add(request);
	}
	
	
	/**
	 * json解析
	 * @param response
	 */
	private void parseJson(JSONObject response) {
		
		//判断是否为首次加载数据或请求数据时，是否需要更新list
		if(page==1){
			// Page 1 replaces the list, so a refresh or new search does not keep earlier rows;
			// later pages append.
			leaseList.clear();
		}
		
		
		JSONArray jsonArray = null;
		
		HouseItemBean bean1 = new HouseItemBean();
		bean1.acreage="12313";
		 
		try {
			// A missing "data" array leaves jsonArray null, so the adapter is not updated; a bad
			// field partway through stops the loop, keeping the items added before it.
			jsonArray = new JSONObject(response.toString()).getJSONArray("data");
			for (int i = 0; i < jsonArray.length(); i++) {
				HouseItemBean bean = new HouseItemBean();
				// The listing name is read from the "hosename" key into proname.
				bean.proid=jsonArray.getJSONObject(i).getInt("proid");
				bean.houseid = jsonArray.getJSONObject(i).getInt("houseid");
				bean.proname = jsonArray.getJSONObject(i).getString("hosename");
				bean.protype= jsonArray.getJSONObject(i).getString("protype");
				bean.price= jsonArray.getJSONObject(i).getString("price");
				bean.count = jsonArray.getJSONObject(i).getInt("count");
				bean.distance = jsonArray.getJSONObject(i).getString("distance");
				bean.imgurl = jsonArray.getJSONObject(i).getString("imgurl");
			
				
				leaseList.add(bean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			System.out.println("解析出错了--------------------------------->"+e);
		}
		
		System.out.println("列表的长度是--------------------------->"+leaseList.size());
		System.out.println("数据是否为空------------------------------>"+jsonArray==null?false:true);
		// The adapter receives the same list object that the item click handler indexes into.
		if (jsonArray != null) {
			leaseAdapter.setList(leaseList);	
			}
		
		
		//停止加载，刷新
		lease_page_listview.stopRefresh();
		// Both indicators are stopped whichever gesture started the request, and the refresh time
		// is then updated.
		lease_page_listview.stopLoadMore();
		lease_page_listview.setRefreshTime();
		
		
		
	}
	
	
	public void showToast(String toastMsg) {
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 系统自带时间件
	 * @param type  1表示入住时间 2 表示离开时间
	 */
	private void showDateDialog(final int type) {
		// The picker opens on today's date whatever was chosen before.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(getActivity(),
				// 绑定监听器
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker dp, int year,
							int monthOfYear, int dayOfMonth) {
						System.out.println("你选择了:" + year + "年"
								+ (monthOfYear + 1) + "月" + dayOfMonth + "日");
						if(type==1){
							// DatePicker months are zero-based, hence the +1; values are not
							// zero-padded, giving text such as "year-3-5".
							stime=year+"-"+(monthOfYear + 1)+"-"+dayOfMonth;
							check_in_time_text.setText(stime);
							// The night count is checked only once both dates are set, so the
							// first pick is accepted without a check.
							if(stime!=null&&etime!=null&&stime.length()>0&&etime.length()>0){
								
								// A leave date on or before check-in gives zero or fewer nights;
								// the date just picked is cleared and the other kept.
								if(initDate()<=0){
									check_in_time_text.setText("");
									stime="";
									Toast.makeText(getActivity(), "你选择的时间不合规范!!!", Toast.LENGTH_SHORT).show();
								}else{
									total_time.setText(initDate()+"天");
								}
							}
						}else if(type==2){
							etime=year+"-"+(monthOfYear + 1)+"-"+dayOfMonth;
							leave_time_text.setText(etime);
							if(stime!=null&&etime!=null&&stime.length()>0&&etime.length()>0){
								if(initDate()<=0){
									leave_time_text.setText("");
									etime="";
									Toast.makeText(getActivity(), "你选择的时间不合规范!!!", Toast.LENGTH_SHORT).show();
								}else{
									total_time.setText(initDate()+"天");
								}
							}
						}
					}
				}
		// 设置初始日期
		, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}
	
	
	private int initDate(){
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = null;
		try {
			date1 = simpleDateFormat.parse(stime);
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
        Date date2 = null;
		try {
			date2 = simpleDateFormat.parse(etime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

       GregorianCalendar cal1 = new GregorianCalendar();
       GregorianCalendar cal2 = new GregorianCalendar();
       cal1.setTime(date1);
       cal2.setTime(date2);
       // The millisecond difference is divided as whole numbers before becoming a double: check-in
       // on the 5th and leave on the 8th gives 259,200,000 / 86,400,000 = 3.
       double dayCount = (cal2.getTimeInMillis() - cal1.getTimeInMillis()) / (1000 * 60 * 60 * 24);// 从间隔毫秒变成间隔天数
       System.out.println("\n相差" + dayCount + "天");
        
        // Floor and the int conversion turn the day count into the int that callers compare with
        // zero and show with the "天" suffix.
        dayCount=Math.floor(dayCount);
        int total= new Double(dayCount).intValue();
        return total;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location:
		case R.id.lease_page_region:
			//位置选择
			Intent intent = new Intent(getActivity(), SelectLocation.class);
			startActivity(intent);
			break;
		case R.id.publish_lease:
			//我的房源
			Intent h_intent = new Intent(getActivity(), MyHouse.class);
			startActivity(h_intent);
			break;
		case R.id.lease_page_search_filtrate:
			//筛选框
			Intent it_fit = new Intent(getActivity(), FiltrateLease.class);
			// The filter screen is opened for a result; onActivityResult recognises its reply by
			// resultCode 103.
			startActivityForResult(it_fit, 103);
			break;
		case R.id.lease_page_search_delete:
			//清空搜索框
			lease_page_search_ed.setText("");
			break;
		case R.id.check_in_time:
		case R.id.check_in_time_text:
			//入住时间
			showDateDialog(1);
			break;
		case R.id.leave_time:
		case R.id.leave_time_text:
			//离开时间
			showDateDialog(2);
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Filter replies are matched on resultCode, not on the request code passed to
		// startActivityForResult.
		if (resultCode == 103){ //判断resultCode是不是从筛选界面返回的
			System.out.println("收到了出租筛选条件");
			Bundle bundle = new Bundle();
			//获得传来的值的临时变量，如果返回多个值，存放在未赋值的Bundle中，不能直接赋值处位置
			bundle=data.getBundleExtra("103");
			stime= bundle.getString("stime");
			System.out.println("收到的数据是-------stime---------------------->"+stime);	
			etime= bundle.getString("etime");
			System.out.println("收到的数据是-------etime---------------------->"+etime);
			type=bundle.getString("type");
			System.out.println("收到的数据是-------type---------------------->"+type);
			bedroom=bundle.getString("bedroom");
			System.out.println("收到的数据是-------bedroom---------------------->"+bedroom);
			bed=bundle.getString("bed");
			System.out.println("收到的信息是------------------>" + bed+"/n"+bed);
			houseType=bundle.getString("houseType");
			System.out.println("收到的信息是-------houseType----------->"+houseType);
			estate=bundle.getString("estate");
			check_in_time_text.setText(stime);
			leave_time_text.setText(etime);
			// The night count is shown only when both dates came back non-empty; otherwise the
			// label is cleared.
			total_time.setText(stime!=null&&etime!=null&&stime.length()>0&&etime.length()>0 ? initDate()+"天" : "");
			page=1;
			// A filter result restarts from page 1 in mode 2, so the list is replaced and no
			// location is sent.
			submit(2);
		     
		}
	}
	@Override
	public void onRefresh(int id) {
		 // Refresh keeps the current search and filter fields and reloads only the first page.
		 page=1; 
		 submit(1);
	}
	@Override
	public void onLoadMore(int id) {
		//load more data
		page++;           
		// Load-more uses mode 1, so it sends location even when the list came from a mode-2
		// search.
		submit(1);
	}

}

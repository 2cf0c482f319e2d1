/*
 * Shows two single-choice chip grids for a demand: a fixed list of regions and a list of house
 * types fetched from the server. It also offers a dialog for picking two ownership-share numbers.
 * initView starts the house-type request; when the response arrives, JsonParse fills estateType
 * and initEstateType builds the second grid, while initData builds the region grid. Tapping a chip
 * flips ItemBean.isSelect in the backing list. initDataa later scans those lists into mid and
 * hType, and remember stores these with the share values and dates in the "Demand" preferences
 * file.
 */
package com.tallarel.holiday.addhouse;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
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
import com.tallarel.holiday.connector.Md5;
import com.tallarel.holiday.connector.NormalPostRequest;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.MyGridView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//这是选择 房型 和房源范围 框页面
public class AddDemandOfScopeFragment extends BaseFragment{

	MyGridView setting_demand_goal_gridview;
	MyGridView setting_house_type_gridview;
	String sdate,edate;
	/**
	 * Share values written by the dialog's OK button; they stay 100 until then, a value the
	 * pickers (0 to 99) cannot produce.
	 */
	private int my=100,others=100;
	/**
	 * Title of the selected region; it keeps "100" while no region chip has been selected.
	 */
	String mid="100";
	String hType;
	static String YES="yes";
	private String FILE = "Demand";
	private SharedPreferences sp=null;
	/**
	 * Region titles shown in the first grid, in this order.
	 */
	String[] scope = {
			"海南","湖南","北京"
			};
	ImageButton setting_demand_back;
	ImageButton calendar;
	Button setting_proportion;
    List<ItemBean> list2 = new ArrayList<ItemBean>();
    //需求范围 列表
    List<ItemBean> citylist = new ArrayList<ItemBean>();
    //请求到的房型列表
    List<ItemBean> estateList = new ArrayList<ItemBean>();
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.setting_demand_scope, container, false);

        // The request is asynchronous and Volley delivers its response on the main thread, so the
        // grid fields found below are set before JsonParse uses them.
        getEstateType();
		setting_demand_goal_gridview = (MyGridView) view.findViewById(R.id.setting_demand_goal_gridview);
		setting_house_type_gridview = (MyGridView) view.findViewById(R.id.setting_house_type_gridview);
		setting_proportion = (Button) view.findViewById(R.id.setting_proportion);
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setting_proportion.setOnClickListener(this);
		
		initLimit();
		// No chip can have been tapped yet, so this call only sets the two date strings; mid keeps
		// "100" and hType stays null.
		initDataa();
	}

	public void remember() {
		// Re-reads the grid selections so the stored values match the chips currently highlighted.
		initDataa();
		if(sp == null)  {
		   sp = getActivity().getSharedPreferences(FILE,Context.MODE_PRIVATE);
	    	  }
		SharedPreferences.Editor editor =sp.edit();
		editor.putInt("demand_type_2", 2);
		editor.putString("sdate", sdate);
		editor.putString("edate", edate);
		editor.putInt("my_1", my);
		editor.putInt("others_1", others);
		editor.putString("mid_1", mid);
		editor.putString("hType ", hType);
		editor.putString("isMemory", YES);
		// commit writes synchronously, so the values are stored by the time remember returns.
		editor.commit();
		System.out.println(edate.toString());

	}
	
	private ProgressDialog dialog;
	private void getEstateType() {
		dialog = HelperUtils.showProgressDialog(dialog, getActivity(), "请求数据中...");
		String url = "http://203.0.113.10/example//api/getRangeChange.shtml";
		System.out.println(url);
		RequestQueue requestQueue = Volley.newRequestQueue(getActivity());
		final Map<String, String> params = new HashMap<String, String>();
		// key is the MD5 of the member id, which is also sent as member.
		params.put("key", Md5.getMD5String(getID()));
		params.put("member",getID());
		System.out.println("上传的参数是---------->"+params.toString());
		Request<JSONObject> request = new NormalPostRequest(url,
				new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				System.out.println("response -> " + response);
				dialog.dismiss();
				//Json 解析
				JsonParse(response);
				try {
					showToast(response.getString("msg"));
					if(200==response.getInt("code")){
						dialog.dismiss();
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
	
	public void showToast(String toastMsg){
		Toast.makeText(getActivity(), toastMsg, Toast.LENGTH_SHORT).show();
	}
	
    private void toNext() {
		Intent intent = new Intent(getActivity(), MyHouse.class);
		startActivity(intent);
	}
	
	String[] estateType;
	//Json 解析 *************************************
    private void JsonParse(JSONObject response) {
    	JSONArray jsonArray = response.optJSONArray("data");
    	// A response without a data array leaves the house-type grid with no adapter.
    	if (jsonArray == null) {
    		return;
    	}
    	estateType = new String[jsonArray.length()];
    	for(int i=0;i<jsonArray.length();i++){
    		try {

    			estateType[i] = jsonArray.getString(i);
			} catch (JSONException e) {
				// An element that cannot be read is logged and its slot in estateType stays null.
				e.printStackTrace();
			}
		}
    	System.out.println(Arrays.toString(estateType));
    	initEstateType();//有了房型列表之后, 再加载 房型 展示列表
    }

	private void initDataa() {
		// Later matches overwrite earlier ones, but the adapter's cap of one chip per grid means
		// at most one item is selected in each list.
		for (int i = 0; i < citylist.size(); i++) {//citylist存储范围数据
			if (citylist.get(i).isSelect) {
				mid = citylist.get(i).title;
			}
		}
		for (int i = 0; i < estateList.size(); i++) {//estateList存储房型列表
			if (estateList.get(i).isSelect) {
				hType = estateList.get(i).title;
			}
		}
		sdate = "2016-1-13"; 
		edate = "2016-1-14";
	}
	
	//初始化 范围 限制
	private void initLimit() {
		for (int i = 0; i < scope.length; i++) {
			ItemBean itemBean = new ItemBean();
			itemBean.title = scope[i];
			citylist.add(itemBean);
		}
		TextItemAdapter itemAdapter = new TextItemAdapter(getActivity(),
				citylist,1);
		setting_demand_goal_gridview.setAdapter(itemAdapter);
	}
	
	
	//初始化房型
	private void initEstateType(){
		// Each call appends to estateList rather than replacing it.
		for (int i = 0; i < estateType.length; i++) {
			ItemBean itemBean = new ItemBean();
			itemBean.title = estateType[i];
			estateList.add(itemBean);
		}
		TextItemAdapter itemAdapter = new TextItemAdapter(getActivity(),
				estateList,2);
		setting_house_type_gridview.setAdapter(itemAdapter);
	}

	/**
	 * Tap state kept on the recycled item view; ItemBean.isSelect is the copy that initDataa
	 * reads.
	 */
	class Holder {
		TextView text;
		Boolean isSelect = false;
	}

	class TextItemAdapter extends BaseAdapter {
		LayoutInflater inflater;
		List<ItemBean> list;
		/**
		 * TypeNumber counts the chips selected through this adapter and maxTypeNumaber caps it;
		 * both start at 0.
		 */
		int adapterType,TypeNumber,maxTypeNumaber;
		//adapterType 用来标记是第几个 adapter ，
		//1是 范围， 2是 房型
		Button button;
		

		public TextItemAdapter(Context context, List<ItemBean> list,int type) {
			this.list = list;
			adapterType = type;
			inflater = LayoutInflater.from(context);
		}
		
		public void setDataSource(List<ItemBean> list){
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Both grids allow one selected chip; a parent with any other id leaves the cap at 0,
			// so no chip there can be selected.
			if(parent.getId()==R.id.setting_house_type_gridview){//是房型，还是范围
				maxTypeNumaber = 1;
			}else if(parent.getId()==R.id.setting_demand_goal_gridview){
				maxTypeNumaber = 1;
			}
			final Holder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.limit_button, parent, false);
				holder = new Holder();
				holder.text = (TextView)convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			} else {
				holder = (Holder)convertView.getTag();
			}
			
			if(position < list.size()){
				holder.text.setText(list.get(position).title);
				
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// With the cap at 1, tapping A selects it (TypeNumber 0 to 1), and tapping
						// B is then ignored because 1 is not below 1. Tapping A again clears it
						// (back to 0), so B can then be chosen.
						if(holder.isSelect == true){
							holder.isSelect = false;
							TypeNumber--;
							holder.text.setBackground(getResources()
									.getDrawable(R.drawable.button_hollow_cricle_gray));
							holder.text.setTextColor(getResources().getColor(
									R.color.black_64));
						}else if(TypeNumber < maxTypeNumaber){
							TypeNumber++;
							holder.isSelect = true;
							holder.text.setBackground(getResources()
									.getDrawable(R.drawable.button_solid_side_cricle));
							holder.text.setTextColor(getResources().getColor(R.color.white));
						}
						// Mirrors the chip state into the backing item so initDataa sees it.
						list.get(position).isSelect = holder.isSelect;
					}
				});
			}
			
			return convertView;
		}
	}
	
	//设置置业 占有比例
	private void showDialog() {
		LinearLayout view = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.exchange_proportion, null);
		final Dialog dialog = new Dialog(getActivity());
		dialog.setCancelable(true);
		dialog.getWindow().setGravity(Gravity.CENTER);//可以设置显示的位置
		dialog.show();
		dialog.getWindow().setContentView(view);
		//获取数字选择器
		final NumberPicker number_picker = (NumberPicker)view.findViewById(R.id.number_1);
		// Both pickers range from 0 to 99 and start at 1. Their values reach my and others only
		// when OK is pressed; closing the dialog any other way keeps the previous values.
		number_picker.setMinValue(0);//设置最小值
		number_picker.setMaxValue(99);//设置最大值
		number_picker.setValue(1);
		final NumberPicker number_picker_2 = (NumberPicker)view.findViewById(R.id.number_2);
		number_picker_2.setMinValue(0);
		number_picker_2.setMaxValue(99);
		number_picker_2.setValue(1);
		//获取确定按钮
		Button ok = (Button) view.findViewById(R.id.add_finish);
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				my = number_picker.getValue();
				others = number_picker_2.getValue();
			}
		});
		
	}
	
	
	
	@Override
	public void onClick(View v) {
		// Only the share button is registered with this listener, in initData.
		switch (v.getId()) {
		case R.id.setting_proportion:
			showDialog();  //选择占比
			break;
		default:
			break;
		}
	}
}

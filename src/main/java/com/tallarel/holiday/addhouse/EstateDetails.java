/*
 * Inflates the estate_details layout and binds the back button, title, result-count text, image
 * and list fields. initData and onClickListener have empty bodies, so nothing in this class loads
 * data or reacts to taps.
 */
package com.tallarel.holiday.addhouse;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

/**
 * 房产详情
 */
public class EstateDetails extends BaseActivity{
	ImageButton posthaste_lease_back;//返回
	TextView lease_search_title;  //搜索标题
	TextView lease_sarch_result_text;//搜索结果显示 搜索到多少个结果
	ImageView lease_sarch_result_image; //景点图片
	ListViewForScrollView lease_search_result_listview; //搜索结果显示
	ImageLoader mImageLoader;

	private ProgressDialog dialog;
	/**
	 * Empty: initData registers no listeners, so this class's own setup never routes a tap here.
	 */
	@Override
	public void onClickListener(View v) {		
	}

	/**
	 * Only binds the views. Their content stays as the layout defines it.
	 */
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.estate_details);
		posthaste_lease_back=(ImageButton) findViewById(R.id.posthaste_lease_back);
		lease_search_title=(TextView) findViewById(R.id.lease_search_title);
		lease_sarch_result_text=(TextView) findViewById(R.id.lease_sarch_result_text);
		lease_sarch_result_image=(ImageView) findViewById(R.id.lease_sarch_result_image);
		lease_search_result_listview=(ListViewForScrollView) findViewById(R.id.lease_search_result_listview);
	}

	@Override
	public void initData() {
		
	}

}

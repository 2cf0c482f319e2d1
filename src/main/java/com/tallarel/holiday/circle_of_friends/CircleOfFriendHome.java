/*
 * Fragment for the circle home page: initView inflates the layout and finds the back button, the
 * create link, three tab labels and the ViewPager. initData then registers this fragment as the
 * click listener for the three tabs, so their taps reach onClick. initView must run first, because
 * initData uses the views it binds. The back button and the create link get no listener here.
 */
package com.tallarel.holiday.circle_of_friends;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.R;

/**
 * 圈子首页
 */
public class CircleOfFriendHome extends BaseFragment {

	ViewPager viewPager; // 页卡容器
	ImageButton cricle_back; // 圈子返回按钮
	TextView create_cricle; // 创建圈子
	TextView my; // 我的圈子
	TextView recommend; // 推荐
	TextView classify; // 分类
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		// Assigns the inherited view field, which the finds below search and which is returned to
		// the base class.
		view = inflater.inflate(R.layout.cricle_of_friend_home, container, false);
		cricle_back = (ImageButton) view.findViewById(R.id.cricle_back); // 圈子返回按钮
		create_cricle = (TextView) view.findViewById(R.id.create_cricle); // 创建圈子
		my = (TextView) view.findViewById(R.id.my); // 我的圈子
		recommend = (TextView) view.findViewById(R.id.recommend); // 推荐
		classify = (TextView) view.findViewById(R.id.classify); // 分类
		viewPager = (ViewPager) view.findViewById(R.id.viewpage);
		return view;
	}
	
	@Override
	public void initData(Bundle savedInstanceState) {
		// 添加监听
		my.setOnClickListener(this);
		recommend.setOnClickListener(this);
		classify.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

}

/*
 * Reuses GoalAdapter's grid unchanged and only replaces imageHost after the parent constructor
 * runs, so every image loads from the second host.
 */
package com.tallarel.holiday.home.adapter;

import android.content.Context;

import java.util.List;

/**
 * 当季推荐: 与目的地相同的格子, 图片在另一个地址
 */
public class SeasonAdapter extends GoalAdapter {

	public SeasonAdapter(Context mContext, List<ItemBean> list) {
		super(mContext, list);
		imageHost = "http://file.holidaypay.example/";
	}
}

/*
 * Fills MsgAdapter's shared row from the broadcast fields and hides the avatar view.
 */
package com.tallarel.holiday.message;

import android.content.Context;
import android.view.View;

/**
 * 系统广播列表: 与通知同一行布局, 没有头像
 */
public class SysAdapter extends MsgAdapter {

	public SysAdapter(Context context) {
		super(context);
	}

	@Override
	void bind(viewHolder holder, MessageBean bean) {
		holder.head.setVisibility(View.GONE);
		holder.title.setText(bean.brotitle);
		holder.content.setText(bean.brosyn);
		holder.date.setText(bean.brodate);
		// status 0: 未读
		holder.mark.setVisibility(bean.status == 0 ? View.VISIBLE : View.GONE);
	}
}

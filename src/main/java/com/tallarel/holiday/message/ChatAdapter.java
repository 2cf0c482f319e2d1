/*
 * Fills MsgAdapter's shared row from a chat session's name, content, date and unread count instead
 * of the notice fields.
 */
package com.tallarel.holiday.message;

import android.content.Context;
import android.view.View;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.R;

/**
 * 聊天会话列表: 与通知同一行布局
 */
public class ChatAdapter extends MsgAdapter {

	public ChatAdapter(Context context) {
		super(context);
	}

	@Override
	void bind(viewHolder holder, MessageBean bean) {
		mImageLoader.get("http://file.example/" + bean.head,
				ImageLoader.getImageListener(holder.head,
					R.drawable.default_image, R.drawable.defeat),
				200, 200);
		holder.title.setText(bean.name);
		holder.content.setText(bean.content);
		holder.date.setText(bean.date);
		// 未读条数
		if (bean.count != null && !bean.count.isEmpty() && !"0".equals(bean.count)) {
			holder.mark.setText(bean.count);
			holder.mark.setVisibility(View.VISIBLE);
		} else {
			holder.mark.setVisibility(View.GONE);
		}
	}
}

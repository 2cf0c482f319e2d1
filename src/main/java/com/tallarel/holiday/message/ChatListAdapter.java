/*
 * Backs the chat ListView by holding a list of MessageBean rows from setDataSource and turning
 * each one into a recycled message_chat_details_item row. For every row, getView compares the
 * bean's receiveid with BaseActivity.getID() and shows either the other_* half or the my_* half of
 * the layout. It fills that half with the date, the content and an avatar fetched through one
 * Volley ImageLoader. The list stays null until setDataSource is first called, and getCount
 * reports 0 until then.
 */
package com.tallarel.holiday.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.List;

public class ChatListAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so when the owner clears or refills that list,
	 * the next getView sees the change.
	 */
	List<MessageBean> list;
	private Context context;
	/**
	 * Taken once from VolleySingleton using the application context; every row's avatar request
	 * goes through this one loader.
	 */
	ImageLoader mImageLoader;

	public ChatListAdapter(Context context) {
		this.context = context;
		mImageLoader = VolleySingleton.getVolleySingleton(
				context.getApplicationContext()).getImageLoader();
	}

	/**
	 * The chat argument must not be null, because its size() is read for logging before the list
	 * is invalidated.
	 */
	public void setDataSource(List<MessageBean> chat) {
		// 设置此adapter的数据源
		this.list = chat;
		System.out.println("chat----------------------.>" + chat.size());
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// Zero until setDataSource has been called.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		// Positions at or past the end return null instead of throwing.
		return (list != null && position < list.size()) ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		// Ids are plain positions, so they change meaning whenever the list is reloaded in a
		// different order.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;

		// On first use of a row view, it is inflated and its child views are cached in a holder
		// stored as the tag; recycled views reuse that holder and skip findViewById.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_chat_details_item, null);
			holder.my_icon = (ImageView) convertView.findViewById(R.id.my_icon);
			holder.other_icon = (ImageView) convertView
					.findViewById(R.id.other_icon);
			holder.my_talk = (TextView) convertView.findViewById(R.id.my_talk);
			holder.other_talk = (TextView) convertView
					.findViewById(R.id.other_talk);
			holder.time = (TextView) convertView.findViewById(R.id.date);
			holder.my_layout = (RelativeLayout) convertView
					.findViewById(R.id.my_layout);
			holder.other_layout = (RelativeLayout) convertView
					.findViewById(R.id.other_layout);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// A row counts as the current user's when its receiveid equals BaseActivity.getID(), so
		// receiveid must be non-null or equals cannot be called.
		boolean isMyBean = list.get(position).receiveid.equals(BaseActivity
				.getID());

		holder.isMe = isMyBean;
		boolean isText = holder.isMe;
		System.out.println("发送的----------------id--------------------------------->"+list.get(position).receiveid);
		System.out.println("发送的----------------内容是--------------------------------->"+list.get(position).content);
		System.out.println("是不是我的消息--------------------------------->"+list.get(position).receiveid.equals(BaseActivity.getID()));

		// Both branches set the visibility of both halves, because a recycled view may still be
		// showing the other half from its previous row.
		if (isText)
		{
			holder.other_layout.setVisibility(View.VISIBLE);
			holder.my_layout.setVisibility(View.GONE);
			holder.time.setText(list.get(position).date);

			// The avatar path in shead is appended to a fixed base and requested at 200x200, with
			// default_image shown while loading and defeat shown on error.
			mImageLoader.get("http://file.example/"
					+ list.get(position).shead,
					ImageLoader.getImageListener(holder.other_icon,
							R.drawable.default_image, R.drawable.defeat),
					200, 200);
			holder.other_talk.setText(list.get(position).content);
		} else {
			holder.my_layout.setVisibility(View.VISIBLE);
			holder.other_layout.setVisibility(View.GONE);

			holder.time.setText(list.get(position).date);

			// Same avatar load as the branch above, but into my_icon.
			mImageLoader.get("http://file.example/"
					+ list.get(position).shead,
					ImageLoader.getImageListener(holder.my_icon,
							R.drawable.default_image, R.drawable.defeat),
					200, 200);
			holder.my_talk.setText(list.get(position).content);

		}

		return convertView;
	}

	/**
	 * Per-row cache of child views; isMe records which half the row currently shows.
	 */
	class viewHolder {

		boolean isMe;// 是否是自己的消息

		ImageView my_icon;
		ImageView other_icon;
		TextView my_talk;
		TextView other_talk;
		TextView time;
		RelativeLayout my_layout;
		RelativeLayout other_layout;

	}

}

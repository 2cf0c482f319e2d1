/*
 * Lists MessageBean rows in one shared layout and reuses inflated rows through a viewHolder kept
 * in each view's tag. getView prepares the holder and then calls bind. Subclasses override bind to
 * fill the same five views from different bean fields, and this base version fills them from the
 * notice fields. setDataSource swaps in the whole list and refreshes, and a null list counts as
 * empty.
 */
package com.tallarel.holiday.message;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.List;

public class MsgAdapter extends BaseAdapter {
	List<MessageBean> list;
	private Context context;
	/**
	 * Package-visible so subclasses can load avatars with the same loader.
	 */
	ImageLoader mImageLoader;

	public MsgAdapter(Context context) {
		this.context = context;
		mImageLoader = VolleySingleton.getVolleySingleton(
				context.getApplicationContext()).getImageLoader();
	}

	public void setDataSource(List<MessageBean> list) {
		// 设置此adapter的数据源
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {

		return (list != null && position < list.size()) ? list.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;

		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.message_list_item, parent, false);
			holder.head = (ImageView) convertView.findViewById(R.id.message_head);
			holder.title = (TextView) convertView.findViewById(R.id.message_title);
			holder.content = (TextView) convertView
					.findViewById(R.id.message_content);
			holder.date = (TextView) convertView.findViewById(R.id.message_date);
			holder.mark = (TextView) convertView.findViewById(R.id.message_mark);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}

		// The holder passed to bind may still hold a previous row's values, so each bind sets
		// every view it uses.
		if (position < list.size()) {
			bind(holder, list.get(position));
		}

		return convertView;
	}

	// 一行的内容: 通知
	void bind(viewHolder holder, MessageBean bean) {
		// The avatar path is appended to a fixed file host and the bitmap is capped at 200 by 200.
		// The default image shows while it loads and the other drawable shows on failure.
		mImageLoader.get("http://file.example/" + bean.head,
				ImageLoader.getImageListener(holder.head,
					R.drawable.default_image, R.drawable.defeat),
				200, 200);
		holder.title.setText(bean.noticetitle);
		holder.content.setText(bean.noticesynopsis);
		holder.date.setText(bean.noticedate);
		// status 0: 未读
		holder.mark.setVisibility(bean.status == 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Holds the row's child views, so findViewById runs only when a row is first inflated.
	 */
	class viewHolder {
		ImageView head;
		TextView title;
		TextView content;
		TextView date;
		TextView mark;
	}

}

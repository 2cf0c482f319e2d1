/*
 * Lists comment entries. Each row shows the commenter's avatar, loaded through the shared Volley
 * ImageLoader, and one text block of name, content and time. setDataSource replaces the whole list
 * and refreshes, and an unset list counts as empty. Rows reuse inflated views through a Holder
 * kept in each view's tag, so findViewById runs only for new rows.
 */
package com.tallarel.holiday.lease.adapter;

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
import com.tallarel.holiday.lease.entity.CommentEntity;

import java.util.List;

public class CommentListAdapter extends BaseAdapter {
	List<CommentEntity.DataEntity> list;
	LayoutInflater inflater;
	Context mContext;
	ImageLoader mImageLoader;

	public CommentListAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = VolleySingleton.getVolleySingleton(this.mContext.getApplicationContext()).getImageLoader();
	}

	public void setDataSource(List<CommentEntity.DataEntity> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list != null && position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.comment_list_item, parent, false);
			holder = new Holder();
			holder.text = (TextView) convertView.findViewById(R.id.comment_text);
			holder.imageView = (ImageView) convertView.findViewById(R.id.user_icon);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (position < list.size()) {
			CommentEntity.DataEntity item = list.get(position);
			// The avatar path from the entry is appended to a fixed file host. The loaded bitmap
			// is capped at 200 by 200. The default image shows while it loads and the other
			// drawable shows on failure.
			mImageLoader.get("http://file.rentapp.example/" + item.getHead(),
					ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 200, 200);
			// The name and content are joined by a full-width colon, with the evaluation time on a
			// second line.
			holder.text.setText(item.getUname() + "：" + item.getContent() + "\n" + item.getEvatime());
		}
		return convertView;
	}
}

/*
 * Home grid adapter that shows each ItemBean's image, title and name. The image address is
 * imageHost plus the bean's imagePath, loaded through the shared ImageLoader at 200 by 200 pixels.
 * imageHost is package-visible and non-final, so a subclass can point the same layout at another
 * host.
 */
package com.tallarel.holiday.home.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.CycleImageView;

import java.util.List;

public class GoalAdapter extends BaseAdapter {
	List<ItemBean> list;
	LayoutInflater inflater;
	Context mContext;
	ImageLoader mImageLoader;
	/**
	 * Ends with a slash, so imagePath is appended with no separator added.
	 */
	String imageHost = "http://file.holiday-media.example/";

	public GoalAdapter(Context mContext, List<ItemBean> list) {
		this.mContext = mContext;
		// The caller's list is stored by reference, so later changes to it appear after
		// notifyDataSetChanged.
		this.list = list;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = VolleySingleton.getVolleySingleton(this.mContext.getApplicationContext()).getImageLoader();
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
			convertView = inflater.inflate(R.layout.home_grid_item, parent, false);
			holder = new Holder();
			holder.image = (CycleImageView) convertView.findViewById(R.id.grid_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.grid_item_title);
			holder.name = (TextView) convertView.findViewById(R.id.grid_item_name);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Skips positions past a list that shrank before the grid was redrawn.
		if (position < list.size()) {
			mImageLoader.get(imageHost + list.get(position).imagePath,
					ImageLoader.getImageListener(holder.image, R.drawable.default_image, R.drawable.defeat), 200, 200);
			holder.title.setText(list.get(position).title);
			holder.name.setText(list.get(position).name);
		}
		return convertView;
	}
}

/*
 * Grid adapter for circles. Each cell loads the cover through the shared Volley ImageLoader and
 * shows the name, the member count followed by 人, and the activity count followed by 个活动.
 * setDataSource replaces the list and redraws; a null list gives an empty grid.
 */
package com.tallarel.holiday.circle_of_friends;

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

public class ZoneAdapter extends BaseAdapter {
	private Context context;
	ImageLoader mImageLoader;
	List<ZoneBean> list;

	public ZoneAdapter(Context context) {
		this.context = context;
		/**
		 * 初始化图片加载器
		 */
		mImageLoader = VolleySingleton.getVolleySingleton(
				context.getApplicationContext()).getImageLoader();
	}

	public void setDataSource(List<ZoneBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		return list != null && i < list.size() ? list.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		viewHolder holder;
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.zone_grid_item, viewgroup, false);
			holder.cover = (ImageView) convertView.findViewById(R.id.circle_cover);
			holder.name = (TextView) convertView.findViewById(R.id.circle_name);
			holder.people = (TextView) convertView.findViewById(R.id.circle_people);
			holder.activity = (TextView) convertView.findViewById(R.id.circle_activity);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// getCount already bounds positions, so this only matters if the list shrinks without a
		// notifyDataSetChanged.
		if (i < list.size()) {
			// Requested at 200 by 200 pixels; default_image shows while loading and defeat if the
			// load fails.
			mImageLoader.get("http://files.example/" + list.get(i).circleimg,
					ImageLoader.getImageListener(holder.cover,
							R.drawable.default_image, R.drawable.defeat), 200,
					200);
			holder.name.setText(list.get(i).circlename);
			// Values are concatenated as they are; for example, people 12 shows "12人" and activity
			// 3 shows "3个活动".
			holder.people.setText(list.get(i).people + "人");
			holder.activity.setText(list.get(i).activity + "个活动");
		}
		return convertView;
	}

	class viewHolder {
		ImageView cover;
		TextView name;
		TextView people;
		TextView activity;
	}
}

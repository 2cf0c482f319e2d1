/*
 * Adapts a list of AppointmentBean rows for a list view. Each row shows a cover image, an icon, a
 * visibility label, dates, route and join count. setDataSource swaps the backing list, and
 * getCount, getItem and getView read it. getView reuses recycled rows through a viewHolder kept in
 * the view's tag. Before starting new 200x200 image loads, it cancels the image requests still
 * pending for the row's previous item.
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

public class ActivityListAdapter extends BaseAdapter {
	private Context context;
	ImageLoader mImageLoader;
	List<AppointmentBean> list;

	public ActivityListAdapter(Context context) {
		this.context = context;
		/**
		 * 初始化图片加载器
		 */
		mImageLoader = VolleySingleton.getVolleySingleton(
				context.getApplicationContext()).getImageLoader();
	}

	/**
	 * The list is held by reference, not copied; passing null makes getCount return 0.
	 */
	public void setDataSource(List<AppointmentBean> list) {
		this.list = list;
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns null when no list is set or the index is past the end.
		return list != null && i < list.size() ? list.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup viewgroup) {
		viewHolder holder ;
		if (convertView == null) {
			holder = new viewHolder();
			// Inflated without a parent, so the item layout's root layout parameters are not
			// applied against the list.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.appointment_activity_list_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.ac_name);
			holder.isPublic = (TextView) convertView
					.findViewById(R.id.ispublic);
			holder.goal = (TextView) convertView.findViewById(R.id.goal);
			holder.people = (TextView) convertView
					.findViewById(R.id.people_number_text);
			holder.time = (TextView) convertView.findViewById(R.id.date);
			convertView.setTag(holder);
		}else{
			holder = (viewHolder)convertView.getTag();
		} 

		// Guards against positions at or past the current list size.
		if (i < list.size()) {
			// 行被复用时, 取消上一项还没回来的图片请求
			if (holder.coverRequest != null) {
				holder.coverRequest.cancelRequest();
				holder.iconRequest.cancelRequest();
			}
			// The 200 and 200 arguments cap the decoded width and height.
			holder.coverRequest = mImageLoader.get("http://file.images.example/" + list.get(i).actimg,
					ImageLoader.getImageListener(holder.cover,
							R.drawable.default_image, R.drawable.defeat), 200,
					200);
			holder.iconRequest = mImageLoader.get("http://file.images.example/" + list.get(i).head,
					ImageLoader.getImageListener(holder.icon,
							R.drawable.default_image, R.drawable.defeat), 200,
					200);
			// Only 1 and 2 set the label; any other value keeps the text left from the row's
			// previous item.
			if (list.get(i).ispublic == 1) {
				holder.isPublic.setText("圈内");
			} else if (list.get(i).ispublic == 2) {
				holder.isPublic.setText("公开");
			}
			holder.name.setText(list.get(i).actname);
			holder.time.setText(list.get(i).actsdate + "~"
					+ list.get(i).actedate);
			holder.goal.setText(list.get(i).depa + "~" + list.get(i).dest);
			holder.people
					.setText(list.get(i).join + "/" + list.get(i).people);
		}

		return convertView;
	}

	/**
	 * Stored as the row's tag so that recycled rows skip the findViewById calls, and it keeps the
	 * pending image requests for cancelling.
	 */
	class viewHolder {
		ImageView cover;
		ImageView icon;
		TextView name;
		TextView time;
		TextView goal;
		TextView isPublic;
		TextView people;
		ImageLoader.ImageContainer coverRequest, iconRequest;
	}
}

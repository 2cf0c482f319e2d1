/*
 * List adapter for circle members. Each row loads the head image through the shared Volley
 * ImageLoader, shows the username, and maps status to a label; the row whose userid equals creator
 * is labelled as the owner. Agree and refuse buttons appear only on pending rows, and only when
 * BaseActivity.getID() equals creator. After binding, getView itself calls the parent's
 * OnItemClickListener for the row, so that listener runs on every bind, not only on taps.
 */
package com.tallarel.holiday.circle_of_friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.List;

public class CircleMemberListAdapter extends BaseAdapter {
	private Context context;
	ImageLoader mImageLoader;
	List<CircleMemberBean> list;
	private String creator;

	public CircleMemberListAdapter(Context context) {
		this.context = context;
		/**
		 * 初始化图片加载器
		 */
		mImageLoader = VolleySingleton.getVolleySingleton(
				context.getApplicationContext()).getImageLoader();
	}

	/**
	 * creator must arrive with the list because every row compares ids against it; a null creator
	 * labels all rows by status and hides the buttons.
	 */
	public void setDataSource(List<CircleMemberBean> list, String creator) {
		this.list = list;
		this.creator = creator;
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
					R.layout.circle_member_item, viewgroup, false);
			holder.icon = (ImageView) convertView.findViewById(R.id.icon);
			holder.name = (TextView) convertView.findViewById(R.id.member_name);
			holder.status = (TextView) convertView.findViewById(R.id.member_status);
			holder.agree = (Button) convertView.findViewById(R.id.agree);
			holder.refuse = (Button) convertView.findViewById(R.id.refuse);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		if (i < list.size()) {
			CircleMemberBean bean = list.get(i);
			// Requested at 200 by 200 pixels; default_image shows while loading and defeat if the
			// load fails.
			mImageLoader.get("http://files.example/" + bean.head,
					ImageLoader.getImageListener(holder.icon,
							R.drawable.default_image, R.drawable.defeat), 200,
					200);
			holder.name.setText(bean.username);
			// 状态: 2 已同意, 3 已拒绝, 其他 待审核
			boolean pending = false;
			// The owner check runs first, so the creator's row reads 圈主 whatever its status value.
			if (bean.userid != null && bean.userid.equals(creator)) {
				holder.status.setText("圈主");
			} else if ("2".equals(bean.status)) {
				holder.status.setText("已同意");
			} else if ("3".equals(bean.status)) {
				holder.status.setText("已拒绝");
			} else {
				holder.status.setText("待审核");
				pending = true;
			}
			// 只有圈主能审核待审核的成员
			if (pending && BaseActivity.getID() != null && BaseActivity.getID().equals(creator)) {
				holder.agree.setVisibility(View.VISIBLE);
				holder.refuse.setVisibility(View.VISIBLE);
			} else {
				holder.agree.setVisibility(View.GONE);
				holder.refuse.setVisibility(View.GONE);
			}
			// 行内的头像与审核按钮由列表的 OnItemClickListener 接上(ExamineCircleMember)
			AdapterView.OnItemClickListener wiring = ((AdapterView<?>) viewgroup).getOnItemClickListener();
			if (wiring != null) {
				wiring.onItemClick((AdapterView<?>) viewgroup, convertView, i, i);
			}
		}
		return convertView;
	}

	class viewHolder {
		ImageView icon;
		TextView name;
		TextView status;
		Button agree;
		Button refuse;
	}
}

/*
 * Grid adapter that shows one ImageView per ItemBean by decoding the bean's location file path
 * into a bitmap on every bind; beans with a null location show no image. setDataSource swaps the
 * list and redraws, and the holder tag lets recycled cells skip inflation.
 */
package com.tallarel.holiday.circle_of_friends;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.tallarel.holiday.R;
import com.tallarel.holiday.home.adapter.ItemBean;

import java.util.List;

public class AddPhotoAdapter extends BaseAdapter {
	private Context context;
	List<ItemBean> list;

	public AddPhotoAdapter(Context context) {
		this.context = context;
	}

	public void setDataSource(List<ItemBean> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid can be attached before setDataSource.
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
					R.layout.add_photo_grid_item, viewgroup, false);
			holder.photo = (ImageView) convertView.findViewById(R.id.photo);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		// Both branches set the bitmap, so a recycled cell never keeps the previous item's photo.
		if (i < list.size()) {
			// 还没有照片的一项（最后一项）显示为添加按钮
			if (list.get(i).location != null) {
				holder.photo.setImageBitmap(BitmapFactory.decodeFile(list.get(i).location));
			} else {
				holder.photo.setImageBitmap(null);
			}
		}
		return convertView;
	}

	class viewHolder {
		ImageView photo;
	}
}

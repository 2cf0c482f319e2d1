/*
 * Feeds a ListView with linkman rows, each showing the avatar, name and phone of one
 * LinkmanEntity.DataEntity. setDataSource swaps in the list and refreshes the view. Rows reuse
 * inflated views through a Holder kept in the view's tag. Avatars load through the shared Volley
 * ImageLoader at up to 200×200 pixels, showing default_image while loading and defeat on failure.
 */
package com.tallarel.holiday.my.setting.linkman;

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

public class FavoritesLinkmanListAdapter extends BaseAdapter {
	List<LinkmanEntity.DataEntity> list;
	LayoutInflater inflater;
	Context mContext;
	ImageLoader mImageLoader;

	public FavoritesLinkmanListAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		// The singleton is fetched with the application context, not with the context kept for
		// inflating rows.
		mImageLoader = VolleySingleton.getVolleySingleton(this.mContext.getApplicationContext()).getImageLoader();
	}

	public void setDataSource(List<LinkmanEntity.DataEntity> list) {
		// The list is kept by reference, so later changes to it show only after another
		// notifyDataSetChanged.
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list, as before setDataSource is called, gives an empty list view.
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
			convertView = inflater.inflate(R.layout.favorites_linkman_item, parent, false);
			holder = new Holder();
			holder.icon = (ImageView) convertView.findViewById(R.id.linkman_icon);
			holder.name = (TextView) convertView.findViewById(R.id.linkman_name);
			holder.phone = (TextView) convertView.findViewById(R.id.linkman_phone_number);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Guards against a list that shrank after getCount was read; the row view is then returned
		// without new contents.
		if (position < list.size()) {
			mImageLoader.get("http://files.example/" + list.get(position).getImg(),
					ImageLoader.getImageListener(holder.icon, R.drawable.default_image, R.drawable.defeat), 200, 200);
			holder.name.setText(list.get(position).getName());
			holder.phone.setText(list.get(position).getPhone());
		}
		return convertView;
	}

	class Holder {
		ImageView icon;
		TextView name;
		TextView phone;
	}
}

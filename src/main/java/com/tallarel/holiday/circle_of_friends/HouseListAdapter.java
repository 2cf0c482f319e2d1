/*
 * Renders house entries as list rows. setDataSource keeps the caller's list and invalidates the
 * view, and getView fills a recycled row from the item at that position. Each row loads its cover
 * through the shared Volley image loader and turns the numeric housetype and the room-count
 * strings into display text.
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
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.List;

public class HouseListAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Kept by reference, so later changes the owner makes to the list show up on the next redraw.
	 */
	List<HouseItemBean> list;
	ImageLoader mImageLoader;
	
	public HouseListAdapter(Context context) {
		this.context = context;

		mImageLoader = VolleySingleton.getVolleySingleton(
				context.getApplicationContext()).getImageLoader();
	}
	
	public void setDataSource(List<HouseItemBean> list) {
		this.list = list;
		notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null source counts as empty, so the adapter can be attached before any data arrives.
		return (list == null) ? 0:list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for a null list or an out-of-range position instead of throwing.
		return (list != null && position < list.size()) ? list.get(position):null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		viewHolder holder;
		// A newly inflated row stores its viewHolder as the tag, so a recycled row skips the
		// findViewById lookups.
		if (convertView == null) {
			holder = new viewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.appointment_house_item, null);
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.name = (TextView) convertView.findViewById(R.id.house_name);
			holder.address = (TextView) convertView.findViewById(R.id.house_address);
			holder.details = (TextView) convertView.findViewById(R.id.house_details);
			holder.type = (TextView) convertView.findViewById(R.id.house_type);
			convertView.setTag(holder);
		} else {
			holder = (viewHolder) convertView.getTag();
		}
		
		// If the position is past the list's end, the row is returned unchanged, showing whatever
		// a recycled view held.
		if(position < list.size()){
			// The image request is capped at 200 by 200 pixels; default_image shows while loading
			// and defeat on failure.
			mImageLoader.get(
					"http://files.example/" + list.get(position).imgurl,
					ImageLoader.getImageListener(holder.cover, R.drawable.default_image,
							R.drawable.defeat), 200, 200);
			holder.name.setText(list.get(position).hosename);
			// Maps housetype codes 1 to 6 to labels; any other value leaves the type text as it
			// was.
			switch (list.get(position).housetype) {
			case 1:
				holder.type.setText("公寓");
				break;
			case 2:
				holder.type.setText("别墅");
				break;
			case 3:
				holder.type.setText("洋房");
				break;
			case 4:
				holder.type.setText("民宿");
				break;
				
			case 5:
				holder.type.setText("移动房源");
				break;
			case 6:
				holder.type.setText("酒店");
				break;
	
			default:
				break;
			}
			String parlour = list.get(position).parlour;
			String kitchen = list.get(position).kitchen;
			String bedroom = list.get(position).bedroom;
			String acreage = list.get(position).acreage;
			String toilet = list.get(position).toilet;
			
			// Empty counts become "0"; for example bedroom "3", parlour "", kitchen "1", toilet
			// "2" and acreage "" give "3室0厅1厨2卫    0㎡".
			if (parlour.isEmpty()) {
				parlour = "0";
			}
			if (kitchen.isEmpty()) {
				kitchen = "0";
			}
			if (bedroom.isEmpty()) {
				bedroom = "0";
			}
			if (acreage.isEmpty()) {
				acreage = "0";
			}
			if (toilet.isEmpty()) {
				toilet = "0";
			}
			
			holder.details.setText(bedroom + "室" + parlour + "厅" + kitchen + "厨" + toilet + "卫    "+ acreage + "㎡");
			
			holder.address.setText(list.get(position).proaddr);
		}
		
		
		return convertView;
	}

	class viewHolder {

		ImageView cover;
		TextView name;
		TextView details;
		TextView address;
		TextView type;
	}

}

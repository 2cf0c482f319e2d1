/*
 * Adapter that draws each ButtonSelect as a text button with its name. Selected options are filled
 * with white text, and the rest are hollow gray with dark text. Selection lives in the
 * ButtonSelect objects, so callers change it with setSelect and then call setDataSource or
 * notifyDataSetChanged to redraw.
 */
package com.tallarel.holiday.circle_of_friends;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallarel.holiday.R;

import java.util.List;

public class HouseTypeAdapter extends BaseAdapter {
	private Context context;
	List<ButtonSelect> list;

	public HouseTypeAdapter(Context context) {
		this.context = context;
	}

	public void setDataSource(List<ButtonSelect> list) {
		this.list = list;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the adapter can be set before data arrives.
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
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.house_type_item, viewgroup, false);
			holder.button = (TextView) convertView.findViewById(R.id.radio_button);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if (i < list.size()) {
			holder.button.setText(list.get(i).getName());
			// Both branches set background and text color, so a recycled cell never keeps another
			// option's selected look.
			if (list.get(i).isSelect()) {
				holder.button.setBackground(context.getResources().getDrawable(R.drawable.button_solid_side_cricle));
				holder.button.setTextColor(context.getResources().getColor(R.color.white));
			} else {
				holder.button.setBackground(context.getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
				holder.button.setTextColor(context.getResources().getColor(R.color.black_64));
			}
		}
		return convertView;
	}
}

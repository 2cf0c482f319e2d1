/*
 * Shows six facility names (bedroom, living room, bathroom, kitchen, balcony, facilities) in a
 * grid, each with a count. initView inflates the layout and calls initGridview. initGridview fills
 * the list with ItemBeans that have subTitle set and number set to 0, then attaches a fresh
 * adapter. getView writes each count and name into the cell. The cells have no click handling, and
 * onClick and initData are empty, so the counts stay at 0.
 */
package com.tallarel.holiday.addhouse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.tallarel.holiday.BaseFragment;
import com.tallarel.holiday.R;
import com.tallarel.holiday.home.adapter.ItemBean;
import com.tallarel.holiday.image.operation.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class FaciltyNameFragment extends BaseFragment{
	/** 设施Fragemt      设施有    卧室     客厅    卫生间    厨房   阳台   设施
	 **/	
	MyGridView  gridView;
	TextItemAdapter adapterhh;
	List<ItemBean> list=new ArrayList<ItemBean>();
	/**
	 * The array order sets the grid positions. The name goes into subTitle, not title, because the
	 * adapter reads subTitle.
	 */
	String []name={"卧室","客厅","卫生间","厨房","阳台","设施"};
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.facilty_name_fragment,container,false);
		gridView=(MyGridView) view.findViewById(R.id.facilty_name_grid);
		initGridview();
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	
	}

	@Override
	public void onClick(View v) {
		
	}
	
	public void initGridview(){
		// Cleared so that repeated calls rebuild the list instead of appending six more entries.
		list.clear();
		for(int i=0;i<name.length;i++){
			ItemBean bean=new ItemBean();
			bean.subTitle=name[i];
			bean.number=0;
			list.add(bean);
		}
		adapterhh=new TextItemAdapter(getActivity(),list);
		gridView.setAdapter(adapterhh);
	}
	
	
	/**
	 * Caches the two text views of a cell. Unlike the other grids, it has no selection flag.
	 */
	class Holder {
		TextView number;
		TextView name;
	
	}
	
	class TextItemAdapter extends BaseAdapter {
		Button button;
	
		List<ItemBean> list;
	
		LayoutInflater inflater;
		public TextItemAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list != null && position < list.size() ? list.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Inflates and tags a new Holder only when no recycled view is given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.facilty_name_fragment_item,parent, false);
				holder = new Holder();
				holder.number =(TextView) convertView.findViewById(R.id.facilty_number);
				holder.name =(TextView) convertView.findViewById(R.id.facilty_name);				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position < list.size()) {
				// Appending "" turns the int into a string. TextView.setText(int) would treat the
				// number as a resource id.
				holder.number.setText(list.get(position).number+"");
				holder.name.setText(list.get(position).subTitle);
			}
			return convertView;
		}
	}
	
	
}

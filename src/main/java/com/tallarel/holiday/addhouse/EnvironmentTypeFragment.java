/*
 * Shows the eight environment labels as a grid of toggle buttons. initView inflates the layout,
 * finds the grid and calls initGridview, which wraps each label in an ItemBean and attaches a
 * TextItemAdapter. Tapping a cell flips the isSelect flag in that cell's Holder and switches
 * between the gray hollow and solid styles. It also records the position in the adapter's map. The
 * selection state is kept in the Holder, not in list or map.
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 环境类型
 */
public class EnvironmentTypeFragment extends BaseFragment{
	/**环境类型Fragemt      类型有    1.市区   2.田园  3.海滨  4.江景  5.森林     6.湖畔  7.古镇  8.温泉  */
	MyGridView  gridView;
	TextItemAdapter adapter;
	/**
	 * Passed to the adapter by reference, so the adapter reads this same list.
	 */
	List<ItemBean> list=new ArrayList<ItemBean>();
	/**
	 * The array order sets the grid positions 0 to 7, which are also the keys written to the
	 * adapter's map.
	 */
	String []environment_type={"市区","田园","海滨","江景","森林","湖畔","古镇","温泉"};
	
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.environment_type_fragment,container,false);
		gridView=(MyGridView) view.findViewById(R.id.environment_type);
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
		for(int i=0;i<environment_type.length;i++){
			ItemBean bean=new ItemBean();
			bean.title=environment_type[i];
			list.add(bean);
		}
		adapter=new TextItemAdapter(getActivity(),list);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Stored as the tag of each cell view, so it stays with the view when the view is recycled.
	 */
	class Holder {
		TextView text;
		Boolean isSelect=false;
	}
	
	class TextItemAdapter extends BaseAdapter {
		Button button;
		List<ItemBean> list;
		/**
		 * Every tap puts true for its position, whether the tap selects or deselects. An entry
		 * therefore means the cell was tapped at least once, not that it is selected now.
		 */
		Map<Integer,Boolean> map=new HashMap<Integer,Boolean>();
		LayoutInflater inflater;
		public TextItemAdapter(Context context, List<ItemBean> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}

		public void setDataSource(List<ItemBean> list) {
			this.list = list;
			notifyDataSetInvalidated();
		}
		public Map<Integer,Boolean> getMap() {
			return map;
		}
		public void setMap(Map<Integer,Boolean> map){
			this.map=map;
		}
		@Override
		public int getCount() {
			// A null list gives zero cells instead of throwing.
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// A null list or an out-of-range position returns null.
			return list != null && position < list.size() ? list.get(position): null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			Holder holder;
			// A new view and Holder are inflated only when nothing is recycled. Otherwise the
			// Holder is taken back from the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.limit_button_not_left,parent, false);
				holder = new Holder();

				holder.text =(TextView) convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			if (position < list.size()) {
				holder.text.setText(list.get(position).title);
				// A final copy, so the anonymous listener can capture the holder.
				final Holder temp=holder;
				// The listener is replaced on every bind, so a recycled view always reports its
				// current position.
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						map.put(position, true);
						System.out.println(map.toString());
						// The toggle reads the Holder's flag. For example, a first tap moves false
						// to true and sets white text on the solid style.
						if(temp.isSelect){
							temp.isSelect=false;
							temp.text.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
							temp.text.setTextColor(getResources().getColor(R.color.black_64));
						}else{
							temp.isSelect=true;
							temp.text.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
							temp.text.setTextColor(getResources().getColor(R.color.white));
						}
					}
					});
			}
			return convertView;
		}
	}
	
	
}

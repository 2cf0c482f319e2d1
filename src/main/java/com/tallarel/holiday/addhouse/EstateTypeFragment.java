/*
 * Shows the star-rated hotel labels in a grid that can be folded and unfolded. initView binds the
 * unfold button and the grid, then builds the first showQuantity items. initData then registers
 * the fragment as the unfold listener. Each unfold tap flips isOpen, sets showQuantity to 8 or to
 * the full array length, swaps the icon, and rebuilds the list and a new adapter. Cells toggle
 * between hollow blue and solid styles, with the state kept in their Holder.
 */
package com.tallarel.holiday.addhouse;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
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
 * 房源类型
 */
public class EstateTypeFragment extends BaseFragment{
	MyGridView gridView;
	
	TextItemAdapter adapter;
	/**
	 * 20 entries: the ten ratings from 10 down to 1, listed twice. A grid position is an index
	 * into this array.
	 */
	String [] estate_type={"10星级酒店","9星级酒店","8星级酒店","7星级酒店","6星级酒店","5星级酒店","4星级酒店","3星级酒店","2星级酒店","1星级酒店",
			                              "10星级酒店","9星级酒店","8星级酒店","7星级酒店","6星级酒店","5星级酒店","4星级酒店","3星级酒店","2星级酒店","1星级酒店"};
	List<ItemBean> list=new ArrayList<ItemBean>();
    /**
     * The first build shows 18 items. After any tap it is always 8 or 20, and it must never exceed
     * estate_type.length, because the loop indexes the array directly.
     */
    int showQuantity=18;
    /**
     * Starts false, so the first tap expands. Example: 18 shown, a tap gives 20, a second tap
     * gives 8.
     */
    boolean isOpen=false;
    ImageButton unfold;
	@Override
	public View initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.estate_estate_type_fragment, container, false);
		unfold=(ImageButton) view.findViewById(R.id.unfold);
		gridView=(MyGridView) view.findViewById(R.id.estate_type_gridview);
		initestateGridview();
		return view;
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		unfold.setOnClickListener(this);	
	}

	@Override
	public void onClick(View v) {
		System.out.println(showQuantity);
        switch (v.getId()) {
		case R.id.unfold:
			System.out.println("点击了展开");
			if(isOpen){
				isOpen=false;
				showQuantity=8;
				unfold.setBackground(getResources().getDrawable(R.drawable.piak_up));
			}else{
				isOpen=true;
				showQuantity=estate_type.length;
				unfold.setBackground(getResources().getDrawable(R.drawable.unfold));
			}
			// Each rebuild creates a new adapter with an empty map, so positions recorded earlier
			// are dropped.
			initestateGridview();
			break;

		default:
			break;
		}
	}
	public void initestateGridview() {		
		// Cleared first so the list holds exactly showQuantity items after refilling.
		list.clear();
		for(int i=0;i<showQuantity;i++)
		{
			ItemBean bean=new ItemBean();
			bean.title=estate_type[i];
			list.add(bean);
		}
		adapter=new TextItemAdapter(getActivity(),list);
		gridView.setAdapter(adapter);
	}
	
	/**
	 * Inside this fragment this inner class takes precedence over the package-level Holder of the
	 * same name.
	 */
	class Holder {
		TextView text;
		Boolean isSelect=false;
	}
	class TextItemAdapter extends BaseAdapter {
		Button button;
		List<ItemBean> list;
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.limit_button,parent, false);
				holder = new Holder();
				holder.text =(TextView) convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			if (position < list.size()) {
				holder.text.setText(list.get(position).title);
				final Holder temp=holder;
				convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Set to true on both select and deselect taps. The map never holds false.
						map.put(position, true);
						System.out.println(map.toString());
						if(temp.isSelect){
							temp.isSelect=false;
							temp.text.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_blue));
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

/*
 * Fills a list of demand rows from a list of HouseItemBean and reuses row views through a Holder
 * kept as each row's tag. setDataSource swaps the list and tells the attached list view to
 * rebuild; until it is called the count is zero. Each row shows one of two layouts, chosen by the
 * item's demand_type. Type 1 loads a picture through the shared Volley image loader and shows a
 * name and a ratio. Type 2 shows the ratio, a date range, an address and a type text. The picture
 * request is kept in the holder so a reused row can cancel it first.
 */
package com.tallarel.holiday.exchange.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.connector.VolleySingleton;

import java.util.List;

public class DemandAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater inflater;
	ImageLoader mImageLoader;
	List<HouseItemBean> list;
	public DemandAdapter(Context c){
		this.mContext = c;
		this.inflater = LayoutInflater.from(mContext);
		// The loader comes from the application-wide VolleySingleton, so its image cache is shared
		// with every screen that uses it.
		mImageLoader = VolleySingleton.getVolleySingleton(mContext.getApplicationContext()).getImageLoader();
	}
	
	public void setDataSource(List<HouseItemBean> ob){
		this.list = ob;
		// Invalidating, rather than only notifying a change, makes the list rebuild its rows from
		// the new list.
		this.notifyDataSetInvalidated();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows before data is set.
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions past the end give null instead of throwing.
		return list ==null ||position >= list.size() ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids shift whenever the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				if(convertView == null){
					// Passing the parent with false applies its layout params without attaching
					// the row; the list view attaches it.
					convertView = inflater.inflate(R.layout.demand_list_item, parent, false);
					holder = new Holder();
					holder.delete = (ImageButton) convertView.findViewById(R.id.delete_demand);
					// The delete button is hidden once, at inflate time, so rows from this adapter
					// never show it.
					holder.delete.setVisibility(View.GONE);
					holder.layout_1= (RelativeLayout) convertView.findViewById(R.id.demand_layout_1);
					holder.layout_2 = (RelativeLayout) convertView.findViewById(R.id.demand_layout_2);
					holder.layout_3 = (RelativeLayout) convertView.findViewById(R.id.demand_layout_3);
					holder.number = (TextView) convertView.findViewById(R.id.number);
					holder.estateName = (TextView) convertView.findViewById(R.id.estate_Name);
					holder.imageView = (ImageView) convertView.findViewById(R.id.estate_iamge);
					holder.proportion = (TextView) convertView.findViewById(R.id.proportion);
					holder.proportion_1 = (TextView) convertView.findViewById(R.id.proportion_1);
					holder.date = (TextView) convertView.findViewById(R.id.date);
					holder.location = (TextView) convertView.findViewById(R.id.location);
					holder.estate_type = (TextView) convertView.findViewById(R.id.estate_type);
					// Keeping the holder as the tag lets a reused view skip every findViewById
					// lookup.
					convertView.setTag(holder);
				}else{
					holder = (Holder) convertView.getTag();
				}

				if(position < list.size()){
					if(holder.image != null){ // a reused row: what it asked for another item is not to land here
						holder.image.cancelRequest();
					}
					if(position > 0){
						holder.layout_3.setVisibility(View.VISIBLE);
					}
					if(position == list.size()){
						holder.layout_3.setVisibility(View.GONE);
					}
					// Numbers are one-based: position 0 shows "1" and position 4 shows "5".
					holder.number.setText(position+1+"");
					// Any demand_type other than 1 or 2 leaves both layouts as they were, which on
					// a reused row is whatever the previous item set.
					if(list.get(position).demand_type ==1){
						holder.layout_2.setVisibility(View.GONE);
						holder.layout_1.setVisibility(View.VISIBLE);
						// The picture is bounded to 600 by 337, with default_image shown while
						// loading and defeat on failure; the returned container is kept for the
						// cancel above.
						holder.image = mImageLoader.get("http://file.holiday-media.example/"+list.get(position).imgurl, ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 600, 337);
						holder.estateName.setText(list.get(position).hosename);
						System.out.println("物业的名字是--------->"+list.get(position).hosename);
						// Own and other are joined by a full-width colon, so 3 and 1 show as
						// "3：1".
						holder.proportion.setText(list.get(position).own+"："+list.get(position).other);
					}else if(list.get(position).demand_type ==2){
						holder.layout_2.setVisibility(View.VISIBLE);
						holder.layout_1.setVisibility(View.GONE);
						holder.proportion_1.setText(list.get(position).own+"："+list.get(position).other);
						holder.date.setText(list.get(position).exchangestime+"～"+list.get(position).exchangeetime);
						holder.location.setText(list.get(position).proaddr);
						holder.estate_type.setText(list.get(position).protype);
					}
				}
		return convertView;
	}
}

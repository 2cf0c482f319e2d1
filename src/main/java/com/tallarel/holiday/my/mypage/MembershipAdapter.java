/*
 * Lists membership cards from a CardItemBean list supplied through setDataSource, showing each
 * card's image, name, expiry text and cardinfo in a recycled membership_card_item row. Rows keep
 * their child views in a Holder tag, so findViewById runs only when a row is first inflated.
 */
package com.tallarel.holiday.my.mypage;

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

public class MembershipAdapter extends BaseAdapter {
	List<CardItemBean> list;
	LayoutInflater inflater;
	Context mContext;
	ImageLoader mImageLoader;

	public MembershipAdapter(Context mContext) {
		this.mContext = mContext;
		inflater = LayoutInflater.from(mContext);
		mImageLoader = VolleySingleton.getVolleySingleton(this.mContext.getApplicationContext()).getImageLoader();
	}

	/**
	 * Keeps the caller's list reference rather than a copy, then asks the list view to redraw;
	 * later changes to that list show up on the next redraw.
	 */
	public void setDataSource(List<CardItemBean> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Until setDataSource is called the count is 0, so the list view does not reach getView
		// with a null list.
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
		// convertView is null only for a new row; recycled rows reuse the Holder stored in their
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.membership_card_item, parent, false);
			holder = new Holder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.card_image);
			holder.name = (TextView) convertView.findViewById(R.id.card_name);
			holder.time = (TextView) convertView.findViewById(R.id.validity_time);
			holder.discount = (TextView) convertView.findViewById(R.id.card_discount);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// A position past the end leaves the recycled row's old contents in place.
		if (position < list.size()) {
			// The cardimg path is appended to the file host. default_image shows while loading and
			// defeat on failure, with the bitmap capped at 600 by 337.
			mImageLoader.get("http://files.example/" + list.get(position).cardimg,
					ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 600, 337);
			holder.name.setText(list.get(position).cardname);
			// The expiry text gets 到期 appended after it.
			holder.time.setText(list.get(position).validityetime + "到期");
			holder.discount.setText(list.get(position).cardinfo);
		}
		return convertView;
	}

	class Holder {
		ImageView imageView;
		TextView name;
		TextView time;
		TextView discount;
	}
}

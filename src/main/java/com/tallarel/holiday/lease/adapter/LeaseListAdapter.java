/*
 * Feeds HouseItemBean entries into lease_page_item rows for a list view. setList swaps in a new
 * list and calls notifyDataSetChanged, so the view reads getCount and getView again. getView
 * reuses recycled rows through a Holder1 kept in the view tag. It loads each item's image through
 * the shared Volley ImageLoader from VolleySingleton and formats the price, distance and count
 * text. The list is held by reference, not copied, so changes the caller makes to it show after
 * the next notify.
 */
package com.tallarel.holiday.lease.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.R;
import com.tallarel.holiday.addhouse.HouseItemBean;
import com.tallarel.holiday.connector.VolleySingleton;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LeaseListAdapter extends BaseAdapter {
    List<HouseItemBean> list;
    LayoutInflater inflater;
    Context mContext;

    /**
     * Replaces the backing list; passing null makes getCount return 0, so the list shows no rows.
     */
    public void setList(List<HouseItemBean> list) {
        this.list = list;
        notifyDataSetChanged();
    }


    /**
     * 下载图片使用，保持一个缓存区
     */
    ImageLoader mImageLoader;

    /**
     * Gives VolleySingleton the application context rather than the given Context; the inflater
     * still uses the given Context, so its theme applies to inflated rows.
     */
    public LeaseListAdapter(Context mContext) {
        this.mContext = mContext;
        inflater = LayoutInflater.from(mContext);
        mImageLoader = VolleySingleton.getVolleySingleton(this.mContext.getApplicationContext()).getImageLoader();
    }

    public void setDataSource(List<HouseItemBean> list) {
        if (this.list == null) {
            this.list = new ArrayList<HouseItemBean>();
        }

    }

    @Override
    public int getCount() {
        // Returning 0 for a null list keeps the list view from calling getView, which reads list
        // without a null check.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for an index at or past the end instead of throwing; negative positions are
        // not checked.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Uses the row position as the id, so an id follows the position and not the item across
        // setList calls.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder1 holder1;
        // A null convertView means no recycled row is available: inflate one with attachToRoot
        // false, because the list view adds it itself, and cache its child views in a new Holder1
        // set as the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lease_page_item, parent, false);
            holder1 = new Holder1();
            holder1.publish_lease = (Button) convertView.findViewById(R.id.publish_lease);
            holder1.type = (TextView) convertView.findViewById(R.id.house_type);
            holder1.name = (TextView) convertView.findViewById(R.id.lease_house_name);
            holder1.distance = (TextView) convertView.findViewById(R.id.house_lease_type);
            holder1.price = (TextView) convertView.findViewById(R.id.lease_house_number);
            holder1.number = (TextView) convertView.findViewById(R.id.validity_time);
            holder1.imageView = (ImageView) convertView.findViewById(R.id.lease_house_image);
            convertView.setTag(holder1);
        } else {
            // A recycled row already carries the Holder1 set when it was inflated.
            holder1 = (Holder1) convertView.getTag();
        }
        if (position < list.size()) {
            HouseItemBean item = list.get(position);
            if (item != null) {

                // The listener shows default_image while loading and defeat on failure; because
                // rows are recycled, each bind sets a new listener on the same ImageView.
                ImageLoader.ImageListener listener = ImageLoader.getImageListener(holder1.imageView, R.drawable.default_image, R.drawable.defeat);
                String url = "http://files.example/" + item.imgurl;
                // 600 and 337 are passed to the loader as the maximum width and height for
                // decoding.
                mImageLoader.get(url, listener, 600, 337);
                holder1.name.setText(item.proname);
                // The price is concatenated as it is; for example, price 88 gives ¥88/天.
                holder1.price.setText("¥" + item.price + "/天");
                holder1.type.setText(item.protype);
                try {
                    // distance is a string; a null or non-numeric value throws here and falls to
                    // the catch, which blanks the text.
                    double distance = Double.parseDouble(item.distance);
                    // Values above 1000 show in kilometres with two decimals, e.g. 1500 becomes
                    // 1.5 and then "1.50Km"; 1000 or less stays in metres as a double, e.g. 850
                    // gives "850.0m".
                    if (distance > 1000) {
                        distance = distance / 1000;
                        DecimalFormat nf = new DecimalFormat("#.00");
                        holder1.distance.setText(nf.format(distance) + "Km");

                    } else {
                        holder1.distance.setText(distance + "m");
                    }
                } catch (Exception e) {
                    holder1.distance.setText("");
                    System.out.println("出错的原因是没有设置经纬度!!!!!!!!!!!!!!!!!!!!!!!!");
                }
                // count is appended with the suffix unchanged; for example, 3 gives 3套房源.
                holder1.number.setText(item.count + "套房源");
            }

        }

        // The row is returned even when position is out of range or item is null; it then keeps
        // whatever text the recycled row already held.
        return convertView;
    }
}

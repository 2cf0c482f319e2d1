/*
 * Turns lease order rows into list items. UserOrder passes each parsed list through setDataSource.
 * getView then fills a recycled row, loads the user's head image through the ImageLoader from
 * VolleySingleton, and wires the agree and refuse buttons by the order's status. The buttons build
 * an OrderOperation with the row's order number, so the adapter must be created with an Activity
 * as its context.
 */
package com.tallarel.holiday.order.userorder.adapter;

import android.app.Activity;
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
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.order.OrderOperation;
import com.tallarel.holiday.order.userorder.entity.UserLeaseEntity;

import java.util.List;

/**
 * Description:我的订单==>用户订单==>租
 */

public class UserLeaseAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    ImageLoader mImageLoader;
    /**
     * Null until the first setDataSource; getCount and getItem treat null as an empty list.
     */
    List<UserLeaseEntity.DataEntity> list;

    public UserLeaseAdapter(Context context) {
        this.mContext = context;
        inflater = LayoutInflater.from(context);
        mImageLoader = VolleySingleton.getVolleySingleton(
                mContext.getApplicationContext()).getImageLoader();
    }

    public void setDataSource(List<UserLeaseEntity.DataEntity> list) {
        this.list = list;
        // Tells the list that its old data is no longer valid, so every row is fetched again
        // through getView.
        notifyDataSetInvalidated();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a position past the end, or before any data arrives, instead of
        // throwing.
        return list != null && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder1 holder;
        // A new row is inflated and its widgets looked up only once, then stored as the tag;
        // recycled rows reuse that Holder1.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.order_user_lease_item, parent, false);
            holder = new Holder1();
            holder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            holder.userNmae = (TextView) convertView.findViewById(R.id.user_name);
            holder.name = (TextView) convertView.findViewById(R.id.order_name);
            holder.address = (TextView) convertView.findViewById(R.id.order_address);
            holder.time = (TextView) convertView.findViewById(R.id.order_time);
            holder.price = (TextView) convertView.findViewById(R.id.order_price);
            holder.label = (TextView) convertView.findViewById(R.id.label);
            holder.button_1 = (Button) convertView.findViewById(R.id.button_1);
            holder.button_2 = (Button) convertView.findViewById(R.id.button_2);
            // An empty listener makes the whole row clickable while a tap does nothing.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (Holder1) convertView.getTag();
        }
        if (position < list.size()) {
            // The stored userhead is appended to a fixed base URL. The default_image drawable
            // shows while loading and defeat shows on failure, and the image is decoded to at most
            // 600 by 337.
            mImageLoader.get("http://files.example/" + list.get(position).getUserhead(),
                    ImageLoader.getImageListener(holder.imageView, R.drawable.default_image, R.drawable.defeat), 600, 337);
            holder.userNmae.setText(list.get(position).getUsernaem());
            holder.name.setText(list.get(position).getHosename());
            holder.address.setText(list.get(position).getProaddr());
            // Start and end times are joined by a tilde on one line.
            holder.time.setText(list.get(position).getStime() + "~" + list.get(position).getEtime());
            holder.price.setText("¥" + list.get(position).getOriginal());
            holder.label.setText("租");
            // Status 1 shows both buttons, labelled agree and refuse. Statuses 2, 3 and 4 only
            // relabel button_2 as agreed, refused or cancelled.
            if (list.get(position).getStatus().equals("1")) {
                holder.button_1.setVisibility(View.VISIBLE);
                holder.button_1.setText("同意");
                holder.button_2.setText("拒绝");
            } else if (list.get(position).getStatus().equals("2")) {
                holder.button_2.setText("已同意");
            } else if (list.get(position).getStatus().equals("3")) {
                holder.button_2.setText("被拒绝");
            } else if (list.get(position).getStatus().equals("4")) {
                holder.button_2.setText("已取消");
            }
            // only a pending order is agreed or refused
            if (!list.get(position).getStatus().equals("1")) {
                // Needed because a recycled row may still have button_1 visible from a pending
                // order shown earlier.
                holder.button_1.setVisibility(View.GONE);
            }
            holder.button_1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is set again on every bind so it uses the current position, not
                    // the one the row was first built for. The cast requires mContext to be an
                    // Activity.
                    new OrderOperation(1, 2, list.get(position).getOrderno(), (Activity) mContext).updateStatus();
                }
            });
            holder.button_2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // button_2 acts only while the order is pending; for any other status it is
                    // just a label.
                    if (list.get(position).getStatus().equals("1")) {
                        new OrderOperation(1, 3, list.get(position).getOrderno(), (Activity) mContext).updateStatus();
                    }
                }
            });

        }
        return convertView;
    }
}

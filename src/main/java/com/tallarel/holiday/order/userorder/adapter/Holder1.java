/*
 * Holds the widgets of one lease order row; they are set once when UserLeaseAdapter inflates the
 * row and reused when the row is recycled.
 */
package com.tallarel.holiday.order.userorder.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class Holder1 {
    ImageView imageView;
    TextView userNmae;
    TextView name;
    TextView address;
    TextView time;
    TextView price;
    TextView label;
    Button button_1;
    Button button_2;
    LinearLayout price_layout;
}

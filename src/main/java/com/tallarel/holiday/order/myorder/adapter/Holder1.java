/*
 * Caches the views of one order row so recycled list rows skip repeated findViewById lookups.
 */
package com.tallarel.holiday.order.myorder.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class Holder1 {
	ImageView imageView;
	TextView name, address, time, price,label;
	Button button_1, button_2;
	LinearLayout price_layout;
}

/*
 * Caches the child views of one demand row, so DemandAdapter can refill a reused row without new
 * lookups, and keeps that row's latest image request.
 */
package com.tallarel.holiday.exchange.adapter;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;

class Holder {

	RelativeLayout layout_1;
	RelativeLayout layout_2;
	RelativeLayout layout_3;
	ImageView imageView;
	TextView estateName;
	TextView proportion;
	TextView number;
	TextView location;
	TextView proportion_1;
	TextView date;
	TextView estate_type;
	ImageButton delete;
	ImageLoader.ImageContainer image; // the picture asked for this row last
}

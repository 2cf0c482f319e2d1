/*
 * Groups a TextView and an ImageView for one list row view.
 */
package com.tallarel.holiday.lease.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class Holder {
	TextView text;
	ImageView imageView;
}

/*
 * Plain holder grouping one CycleImageView and two TextView references.
 */
package com.tallarel.holiday.home.adapter;

import android.widget.TextView;

import com.tallarel.holiday.image.operation.CycleImageView;


class Holder {
	CycleImageView image;
	TextView title;
	TextView name;
}

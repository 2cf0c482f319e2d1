/*
 * Holds one lease row's views; LeaseListAdapter stores it as the row's tag, so a recycled row
 * skips repeated findViewById lookups.
 */
package com.tallarel.holiday.lease.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

class Holder1 {
    TextView name;
    TextView price;
    TextView distance;
    TextView number;
    Button publish_lease;
    TextView type;
    ImageView imageView;
}

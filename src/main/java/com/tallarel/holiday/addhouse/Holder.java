/*
 * A package-level view holder that pairs a cell's TextView with an isSelect flag, false at first.
 */
package com.tallarel.holiday.addhouse;

import android.widget.TextView;

class Holder {
	TextView text;
	Boolean isSelect=false;
}

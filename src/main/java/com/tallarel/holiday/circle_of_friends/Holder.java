/*
 * Package-private holder of a single TextView field named button.
 */
package com.tallarel.holiday.circle_of_friends;

import android.widget.TextView;

class Holder {
	
	TextView button;
}

/*
 * Binds the order comment layout that CommentPage also uses, here together with the cover image,
 * order name and house text fields, rating bar, text box, anonymity button and submit button.
 * initData registers only the back button for clicks. Nothing in this class fills the views or
 * sends a request.
 */
package com.tallarel.holiday.order;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;

public class OrderDetailsComment extends BaseActivity {

	ImageButton comment_order_back;
	ImageView comment_cover;
	TextView comment_order_name;
	TextView house_address;
	TextView house_details;
	TextView house_area;
	RatingBar comment_star;
	EditText comment_ed;
	RadioButton anonymity;
	Button submit;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		// Every lookup below depends on this layout having just been inflated.
		setContentView(R.layout.order_details_comment);
		comment_order_back = (ImageButton) findViewById(R.id.comment_order_back);
		comment_cover = (ImageView) findViewById(R.id.comment_cover);
		comment_order_name = (TextView) findViewById(R.id.comment_order_name);
		house_address = (TextView) findViewById(R.id.house_address);
		house_details = (TextView) findViewById(R.id.house_details);
		house_area = (TextView) findViewById(R.id.house_area);
		comment_star = (RatingBar) findViewById(R.id.comment_star);
		comment_ed = (EditText) findViewById(R.id.comment_ed);
		anonymity = (RadioButton) findViewById(R.id.anonymity);
		submit = (Button) findViewById(R.id.submit);
	}

	@Override
	public void initData() {
		comment_order_back.setOnClickListener(this);
	}

	@Override
	public void onClickListener(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

}

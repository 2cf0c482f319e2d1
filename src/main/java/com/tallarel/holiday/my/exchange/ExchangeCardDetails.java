/*
 * Shows the details of one exchange card. initView inflates the exchange_card_details layout and
 * stores every widget in a field. initData then makes this activity the click listener for the
 * back and reserve buttons and fills the views through initBaseInfo. Both images come from the
 * shared Volley image loader, with imagePath appended to the image host address. The back button
 * closes the screen.
 */
package com.tallarel.holiday.my.exchange;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.connector.VolleySingleton;
import com.tallarel.holiday.image.operation.ListViewForScrollView;

public class ExchangeCardDetails extends BaseActivity {
	
	ImageButton exchang_order_back;
	TextView card_name;
	ImageView exchange_card_details_image;
	TextView this_card_type;
	ImageView presented_by_logo;
	TextView presented_by;
	TextView validity_text,voucher_value,house_oucher_value,
   content_number,price,unit_price,this_card_price;
	LinearLayout consume_ticket,stay_ticket;
	TextView use_time;
	TextView house_time;
	TextView commitment_type;
	TextView ddetails;
	Button reserve;
	ListViewForScrollView card_usable_range_listview;
	
	/**
	 * Appended to the image host address to build the URL for both the card cover and the
	 * presenter logo.
	 */
	private String imagePath;
	
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.exchange_card_details);
		exchang_order_back = (ImageButton) findViewById(R.id.exchang_order_back);
		card_name = (TextView) findViewById(R.id.card_name);
		exchange_card_details_image = (ImageView) findViewById(R.id.exchange_card_details_image);
		this_card_type = (TextView) findViewById(R.id.this_card_type);
		presented_by_logo = (ImageView) findViewById(R.id.presented_by_logo);
		presented_by = (TextView) findViewById(R.id.presented_by);
		validity_text = (TextView) findViewById(R.id.validity_text);
		voucher_value = (TextView) findViewById(R.id.voucher_value);//面值
		house_oucher_value = (TextView) findViewById(R.id.house_oucher_value);
		house_time = (TextView) findViewById(R.id.house_time);
		price = (TextView) findViewById(R.id.price);
		content_number = (TextView) findViewById(R.id.content_number);
		this_card_price = (TextView) findViewById(R.id.this_card_price);
		consume_ticket = (LinearLayout) findViewById(R.id.consume_ticket);
		stay_ticket = (LinearLayout) findViewById(R.id.stay_ticket);
		use_time = (TextView) findViewById(R.id.use_time);
		commitment_type = (TextView) findViewById(R.id.commitment_type);
		unit_price = (TextView) findViewById(R.id.unit_price);
		ddetails = (TextView) findViewById(R.id.ddetails);
		card_usable_range_listview = (ListViewForScrollView) findViewById(R.id.card_usable_range_listview);
		reserve = (Button)findViewById(R.id.reserve);
	}
	@Override
	public void initData() {
		// The activity itself is passed as the listener for both buttons, so both clicks end up in
		// the same handler, which switches on the view id.
		exchang_order_back.setOnClickListener(this);
		reserve.setOnClickListener(this);

		
		initBaseInfo();
	}
	
	private void getData(){
		
	}
	/**
	 * Fills the detail views: every text field is set to an empty string, and the two images are
	 * requested asynchronously, so they appear after the view is shown.
	 */
	private void initBaseInfo(){
		//title
		card_name.setText("");
		//卡封面
		ImageLoader mImageLoader = VolleySingleton.getVolleySingleton(getApplicationContext()).getImageLoader();
		// The listener shows default_image while loading and defeat if the request fails; 600 and
		// 337 cap the decoded bitmap's width and height.
		mImageLoader.get("http://file.images.example/"+imagePath, ImageLoader.getImageListener(exchange_card_details_image, R.drawable.default_image, R.drawable.defeat),600,337);
		    content_number.setText("");
			this_card_price.setText("");
		//卡类型
		this_card_type.setText("");
		// Uses the same path and size cap as the cover, but binds the result to the presenter logo
		// view.
		mImageLoader.get("http://file.images.example/"+imagePath, ImageLoader.getImageListener(presented_by_logo, R.drawable.default_image, R.drawable.defeat),600,337);
		presented_by.setText("");//XXXXX礼赠
		price.setText("");//价格
			validity_text.setText("");
			voucher_value.setText("");
		//面值
		house_oucher_value.setText(""+""+"");
		house_time.setText("");
		use_time.setText("");
		commitment_type.setText("");
		unit_price.setText("");//卡片单价
		ddetails.setText("");//卡片说明
 	    
	}
	@Override
	public void onClickListener(View v) {
		// Only the back button's id is matched; it finishes the activity and returns to the
		// previous screen.
		switch (v.getId()) {
		case R.id.exchang_order_back:
			finish();
			break;
		}
	}

}

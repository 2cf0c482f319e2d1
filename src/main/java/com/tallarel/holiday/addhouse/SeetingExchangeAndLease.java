/*
 * Hosts two fragment pages in a MyViewPage, page 0 for exchange and page 1 for lease, with two
 * tab-style buttons whose highlight follows the current page. initData wires the clicks and builds
 * the pager. It then reads type, houseID and houseName from the intent, opens the requested page
 * through changeView and registers the page-change listener. The fragments can read the house
 * through the public getters.
 */
package com.tallarel.holiday.addhouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallarel.holiday.BaseActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.image.operation.MyViewPage;

import java.util.ArrayList;
import java.util.List;

public class SeetingExchangeAndLease extends BaseActivity{

	ImageButton setting_hire_back;
	Button preview,exchange_reception,setting_hire;
	ImageView house_image;
	TextView location,setting_hire_title;
	MyViewPage viewPager;
	/**
	 * Filled from the launching intent in getMessage and exposed through the getters below.
	 */
	private String type,houseID,houseName;
	List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * Each fragment is created once with the activity and handed to the pager adapter through
	 * list.
	 */
	ExchangeFragment fragment = new ExchangeFragment();
	SettingLeaseFragment fragment2 = new SettingLeaseFragment();
	MyPagerAdapter adapter;
	public String getHouseID() {
		return houseID;
	}
	public void setHouseID(String houseID) {
		this.houseID = houseID;
	}
	public String getHouseName() {
		return houseName;
	}
	public void setHouseName(String houseName) {
		this.houseName = houseName;
	}

	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.exchang_and_lease);
		setting_hire_back = (ImageButton) findViewById(R.id.setting_hire_back);
		preview = (Button) findViewById(R.id.preview);
		house_image = (ImageView) findViewById(R.id.house_image);
		location = (TextView) findViewById(R.id.location);
		exchange_reception = (Button) findViewById(R.id.exchange_reception);
		setting_hire = (Button) findViewById(R.id.setting_hire);
		setting_hire_title = (TextView) findViewById(R.id.setting_hire_title);
		viewPager = (MyViewPage) findViewById(R.id.description_fragment);

	}

	@Override
	public void initData() {
		setting_hire_back.setOnClickListener(this);
		preview.setOnClickListener(this);
		exchange_reception.setOnClickListener(this);
		setting_hire.setOnClickListener(this);
		// The adapter must be set before getMessage, because changeView calls setCurrentItem on
		// the pager.
		initViewPage();
		getMessage();
		// Registered after the first page is chosen, so changeView styles the buttons itself for
		// that first page.
		onPageChange();
	}
	private void getMessage() {
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		houseID = intent.getStringExtra("houseID");
		houseName = intent.getStringExtra("houseName");
		System.out.println("SeetingExchangeAndLease收到的type是----------------------->"+type);
		System.out.println("SeetingExchangeAndLease收到的房源id是----------------------->"+houseID);
		setting_hire_title.setText(houseName);
		changeView(type);

	}
	private void onPageChange() {
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				System.out.println("-------------------------argo------------------------>"+position);

				// Only pages 0 and 1 exist; each branch fills one button and hollows the other to
				// follow swipes.
				if (position == 0) {
					exchange_reception.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
					setting_hire.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
					exchange_reception.setTextColor(getResources().getColor(R.color.white));
					setting_hire.setTextColor(getResources().getColor(R.color.black_64));
				}
				if (position == 1) {
					setting_hire.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
					exchange_reception.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
					setting_hire.setTextColor(getResources().getColor(R.color.white));
					exchange_reception.setTextColor(getResources().getColor(R.color.black_64));
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	/**
	 * Page order follows the order the fragments are added: exchange first, lease second.
	 */
	private void initViewPage() {
		list.add(fragment);
		list.add(fragment2);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
	}

	/**
	 * "hire" opens page 1 and "exchange" opens page 0; any other value, including null, leaves the
	 * pager on its first page with the buttons as the layout draws them.
	 */
	private void changeView(String value) {
		if ("hire".equals(value)) {
			viewPager.setCurrentItem(1);
			setting_hire.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
			exchange_reception.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
			setting_hire.setTextColor(getResources().getColor(R.color.white));
			exchange_reception.setTextColor(getResources().getColor(R.color.black_64));
		} else if ("exchange".equals(value)) {
			viewPager.setCurrentItem(0);
			exchange_reception.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
			setting_hire.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
			exchange_reception.setTextColor(getResources().getColor(R.color.white));
			setting_hire.setTextColor(getResources().getColor(R.color.black_64));
		}
	}

	@Override
	public void onClickListener(View v) {

		switch (v.getId()) {
		case R.id.setting_hire_back:
			finish();
			break;
		case R.id.exchange_reception:
			// Switching pages also fires onPageSelected, which applies the same styling; the
			// explicit styling covers a tap on the page already shown.
			viewPager.setCurrentItem(0);
			exchange_reception.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
			setting_hire.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
			exchange_reception.setTextColor(getResources().getColor(R.color.white));
			setting_hire.setTextColor(getResources().getColor(R.color.black_64));
			break;
		case R.id.setting_hire:
			viewPager.setCurrentItem(1);
			setting_hire.setBackground(getResources().getDrawable(R.drawable.button_solid_side_cricle));
			exchange_reception.setBackground(getResources().getDrawable(R.drawable.button_hollow_cricle_gray));
			setting_hire.setTextColor(getResources().getColor(R.color.white));
			exchange_reception.setTextColor(getResources().getColor(R.color.black_64));
			break;
		default:
			break;
		}

	}

	public class MyPagerAdapter extends FragmentPagerAdapter {

		/**
		 * Holds the pages in index order; getItem and getCount both read it.
		 */
		private List<Fragment> fragments = new ArrayList<Fragment>();

		/**
		 * With this constructor the list stays empty and the adapter reports no pages.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fragmentManager,
				List<Fragment> fragments) {
			super(fragmentManager);
			// Keeps the caller's list itself rather than a copy.
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}
	}

}

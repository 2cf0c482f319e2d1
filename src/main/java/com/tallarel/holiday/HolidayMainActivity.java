/*
 * Hosts the app's five main tabs in a custom view pager with a bottom bar of icons and labels.
 * initView wires the bar and fills the pager with one fragment per tab. It also keeps the bar in
 * step with swipes, registers the device with JPush under an alias built from the user ID, and
 * starts an update check. Tapping an icon, its label or its surrounding layout selects that tab,
 * and SelectLogo redraws the bar. The back key exits only on a second press within two seconds.
 */
package com.tallarel.holiday;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.tallarel.holiday.circle_of_friends.AppointmentFragment;
import com.tallarel.holiday.exchange.NewExchangeHomePage;
import com.tallarel.holiday.home.HomePageFragement;
import com.tallarel.holiday.image.operation.MyViewPager;
import com.tallarel.holiday.lease.NewLeasePageFragment;
import com.tallarel.holiday.my.mypage.Mypage;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class HolidayMainActivity extends BaseActivity{


	HomePageFragement homePageFragement = new HomePageFragement();
	NewLeasePageFragment leasePageFragment = new NewLeasePageFragment();
	NewExchangeHomePage exchangeHomePage = new NewExchangeHomePage();
	AppointmentFragment circleOfFriendHome = new AppointmentFragment();
	Mypage mypag = new Mypage();
	MyViewPager viewPager;
	ImageView home, rent, exchange, pact, my;
	LinearLayout layout_1, layout_2, layout_3, layout_4, layout_5;
 

	MyPagerAdapter adapter;
	List<Fragment> list = new ArrayList<Fragment>();
	/**
	 * The flag is static, so the pending exit is shared by every instance and lasts until the
	 * timer clears it.
	 */
	private static Boolean isExit = false;

	TextView home_text, rent_text, exchange_text, pact_text, my_text;
	@Override
	public void initView(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		home = (ImageView) findViewById(R.id.home);
		rent = (ImageView) findViewById(R.id.rent);
		exchange = (ImageView) findViewById(R.id.exchange);
		pact = (ImageView) findViewById(R.id.pact);
		my = (ImageView) findViewById(R.id.my);
		
		layout_1 = (LinearLayout) findViewById(R.id.layout_1);
		layout_2 = (LinearLayout) findViewById(R.id.layout_2);
		layout_3 = (LinearLayout) findViewById(R.id.layout_3);
		layout_4 = (LinearLayout) findViewById(R.id.layout_4);
		layout_5 = (LinearLayout) findViewById(R.id.layout_5);

		viewPager = (MyViewPager) findViewById(R.id.mian);
		
		home_text = (TextView) findViewById(R.id.home_text);
		rent_text = (TextView) findViewById(R.id.rent_text);
		exchange_text = (TextView) findViewById(R.id.exchange_text);
		pact_text = (TextView) findViewById(R.id.pact_text);
		my_text = (TextView) (findViewById(R.id.my_text));

		home.setOnClickListener(this);
		home_text.setOnClickListener(this);
		rent.setOnClickListener(this);
		rent_text.setOnClickListener(this);
		exchange.setOnClickListener(this);
		exchange_text.setOnClickListener(this);
		pact.setOnClickListener(this);
		pact_text.setOnClickListener(this);
		my.setOnClickListener(this);
		my_text.setOnClickListener(this);
		layout_1.setOnClickListener(this);
		layout_2.setOnClickListener(this);
		layout_3.setOnClickListener(this);
		layout_4.setOnClickListener(this);
		layout_5.setOnClickListener(this);

		// Tab 0 is shown first, so its icon and label start checked before any page event.
		home.setBackgroundResource(R.drawable.home_checked);
		home_text.setTextColor(getResources().getColor(R.color.blue_deep));
		initViewPage();
		onPageChange();
		JPushInterface.init(this);
		JPushInterface.resumePush(this);

		// getID returns the ID that BaseActivity.onCreate read before initView, so a user without
		// a saved ID gets the alias tallarel_error.
		JPushInterface.setAlias(this, "tallarel_" + getID(),
				new TagAliasCallback() {

					@Override
					public void gotResult(int arg0, String arg1,
							Set<String> arg2) {

					}
				});
		UmengUpdateAgent.setUpdateCheckConfig(false);
		UmengUpdateAgent.update(this);
	}

	@Override
	public void initData() {

	}

	/**
	 * The list order fixes the tab positions: 0 home, 1 lease, 2 exchange, 3 appointment, 4 my
	 * page. SelectLogo and onClickListener rely on the same order.
	 */
	private void initViewPage() {
		list.add(homePageFragement);
		list.add(leasePageFragment);
		list.add(exchangeHomePage);
		list.add(circleOfFriendHome);
		list.add(mypag);
		adapter = new MyPagerAdapter(getSupportFragmentManager(), list);
		viewPager.setAdapter(adapter);
		// A limit of 5 covers the four pages beside any selected one, so all five fragments stay
		// alive and keep their state while switching tabs.
		viewPager.setOffscreenPageLimit(5);
	}

	private void onPageChange() {
		viewPager
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int arg0) {
						System.out.println("-------------------------argo------------------------>"
								+ arg0);
						// This keeps the bottom bar in step when the user swipes between pages
						// rather than tapping.
						SelectLogo(arg0);
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {

					}

					@Override
					public void onPageScrollStateChanged(int arg0) {

					}
				});
	}

	// 切换底部图标和文字的选中状态
	private void SelectLogo(int position) {
		// The array order must match the pager positions; a position outside 0-4 leaves every
		// label gray and every icon unchecked.
		TextView text[] = { home_text, rent_text, exchange_text, pact_text,
				my_text };
		for (int i = 0; i < 5; i++) {
			if (i == position)
				text[i].setTextColor(getResources().getColor(R.color.blue_deep));
			else
				text[i].setTextColor(getResources().getColor(R.color.gray));
		}
		// Every icon is reset to its plain drawable first, so only the switch below marks one as
		// checked.
		home.setBackgroundResource(R.drawable.home);
		rent.setBackgroundResource(R.drawable.rent);
		exchange.setBackgroundResource(R.drawable.exchange);
		pact.setBackgroundResource(R.drawable.pact);
		my.setBackgroundResource(R.drawable.my);
		switch (position) {
		case 0:
			home.setBackgroundResource(R.drawable.home_checked);
			break;
		case 1:
			rent.setBackgroundResource(R.drawable.rent_cheched);
			break;
		case 2:
			exchange.setBackgroundResource(R.drawable.exchange_checked);
			break;
		case 3:
			pact.setBackgroundResource(R.drawable.pact_checked);
			break;
		case 4:
			my.setBackgroundResource(R.drawable.my_checked);
			break;

		default:
			break;
		}

	}

	// 监听事件
	@Override
	public void onClickListener(View v) {
		// Each tab answers to three views: its layout, icon and label. SelectLogo runs first, and
		// when the page changes, setCurrentItem also fires onPageSelected, which applies the same
		// state again.
		switch (v.getId()) {
		case R.id.layout_1:
		case R.id.home:
		case R.id.home_text:
			SelectLogo(0);
			viewPager.setCurrentItem(0);
			break;
		case R.id.layout_2:
		case R.id.rent:
		case R.id.rent_text:
			SelectLogo(1);
			viewPager.setCurrentItem(1);
			break;
		case R.id.layout_3:
		case R.id.exchange:
		case R.id.exchange_text:
			SelectLogo(2);
			viewPager.setCurrentItem(2);
			break;
		case R.id.layout_4:
		case R.id.pact:
		case R.id.pact_text:
			SelectLogo(3);
			viewPager.setCurrentItem(3);
			break;
		case R.id.layout_5:
		case R.id.my:
		case R.id.my_text:
			SelectLogo(4);
			viewPager.setCurrentItem(4);
			break;

		}
	}

	/**
	 * Serves the fragment list by index. The two-argument constructor keeps the caller's list, so
	 * the page count follows that list.
	 */
	public class MyPagerAdapter extends FragmentPagerAdapter {

		private List<Fragment> fragments = new ArrayList<Fragment>();

		/**
		 * With only a manager, the adapter has an empty list and reports zero pages.
		 */
		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		public MyPagerAdapter(FragmentManager fragmentManager,
				List<Fragment> fragments) {
			super(fragmentManager);
			this.fragments = fragments;
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}

		public int getCount() {
			return fragments.size();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Other keys get no action, and the method returns false for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitBy2Click(); // 调用双击退出函数
		}
		return false;
	}

	/**
	 * 双击退出函数
	 */
	private void exitBy2Click() {
		Timer tExit = null;
		// On the first press, this sets the flag, shows the prompt and schedules a reset 2000 ms
		// later on a new Timer thread.
		if (isExit == false) {
			isExit = true; // 准备退出
			Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
			tExit = new Timer();
			tExit.schedule(new TimerTask() {
				@Override
				public void run() {
					isExit = false; // 取消退出
				}
			}, 2000); // 2秒后取消退出状态

		} else {
			// A second press before the reset finishes the activity and ends the process.
			finish();
			System.exit(0);
		}
	}
}

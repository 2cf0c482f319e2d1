/*
 * Exercises the main screen's home tab with Robolectric, each test starting from StartActivity
 * with a login that HomeSteps saves against a fresh backend. The city comes from a simulated GPS
 * fix fed to the tab's location client, from prefs saved before start, or from a choice made in
 * SelectLocation. The tests then check the feed request, the grids and banners, and that the lease
 * and exchange tabs ask for the same city. Other tests open the banner, topic, season and video
 * screens and check what reaches the share service. The two-back quit runs under a SecurityManager
 * that refuses System.exit.
 */
package com.tallarel.holiday.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallarel.holiday.HolidayMainActivity;
import com.tallarel.holiday.R;
import com.tallarel.holiday.TestSupport;
import com.tallarel.holiday.addhouse.House_Type;
import com.tallarel.holiday.backend.Backend;
import com.tallarel.holiday.lease.LeaseDetails;
import com.tallarel.holiday.lease.PosthasteLease;
import com.tallarel.holiday.map.SelectLocation;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMWebPage;
import com.umeng.socialize.media.UMediaObject;
import com.umeng.socialize.weixin.media.CircleShareContent;

import java.security.Permission;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The home tab's jobs, from the start with a saved login. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

	/**
	 * Fresh for each test; setUp also registers the user whose login StartActivity finds.
	 */
	private Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = TestSupport.startBackend();
		HomeSteps.logIn(backend, "13800001101");
	}

	@After
	public void tearDown() {
		backend.stop();
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/**
	 * Searches from the window's decor view, so it reads a TextView by id on any screen reached
	 * with TestSupport.next.
	 */
	private static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The main screen's home tab showing the feed of the city picked before (杭州市). */
	private HomePageFragement homeInHangzhou() {
		// Saved before start so the tab loads the feed for 330100 without waiting for a fix; the
		// feed then holds the two Hangzhou destination topics, in that order.
		HomeSteps.savedCity("杭州市", "330100");
		HomePageFragement home = HomeSteps.home(HomeSteps.start().get());
		HomeSteps.waitForFeed(home, "西湖", "千岛湖");
		return home;
	}

	@Test
	public void homeFeedForTheLocatedCity() {
		HolidayMainActivity main = HomeSteps.start().get();
		HomePageFragement home = HomeSteps.home(main);
		// HomeSteps.fix needs the client's geocoder, so the fix can only be fed once the tab has
		// set mLocationClient.
		TestSupport.waitUntil("the home tab to ask for a fix", () -> home.mLocationClient != null);
		HomeSteps.fix(home.mLocationClient, HomeSteps.address("浙江省", "杭州市", "西湖区", 30.25, 120.15));

		HomeSteps.waitForFeed(home, "西湖", "千岛湖");
		assertEquals("杭州市", text(home.getView(), R.id.home_page_location));
		assertEquals("330100", backend.lastRequest("getHomeInFo").get("city"));
		assertEquals(Arrays.asList("六月", "十月", "三月"), HomeSteps.names(home.seasonGridView));
		// Two banners for Hangzhou; the Shenzhen feed later shows three, which tells the two feeds
		// apart.
		assertEquals(2, ((ViewPager) home.getView().findViewById(R.id.banner_viewpager)).getAdapter().getCount());
	}

	@Test
	public void leaveTheAppBeforeTheFixOrTheFeedComes() {
		// the user leaves the app while the home tab waits for a fix, which comes after
		ActivityController<HolidayMainActivity> controller = HomeSteps.start();
		HomePageFragement home = HomeSteps.home(controller.get());
		TestSupport.waitUntil("the home tab to ask for a fix", () -> home.mLocationClient != null);
		// Drains queued requests before tearing the screen down, so only the fix arrives after
		// destroy.
		TestSupport.finishRequests();
		controller.pause().stop().destroy();
		// The fix is fed after destroy, so this checks that the late delivery does not throw.
		HomeSteps.fix(home.mLocationClient, HomeSteps.address("浙江省", "杭州市", "西湖区", 30.25, 120.15));
		// The fix counts as delivered once no thread named AMapLocationClient is still running.
		TestSupport.waitUntil("the fix delivered", () -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(thread -> thread.getName().equals("AMapLocationClient")));
		TestSupport.finishRequests();

		// the city known, coming back to the app asks for the home feed, and the user leaves before it comes
		HomeSteps.savedCity("杭州市", "330100");
		controller = HomeSteps.start();
		TestSupport.finishRequests();
		// Baseline count after the cold start, which has already asked for the feed.
		int feeds = backend.requests("getHomeInFo").size();
		// A full leave-and-return cycle that ends in destroy; exactly one more feed request must
		// go out across it, and any reply arriving after destroy must not throw.
		controller.pause().stop().restart().resume().pause().stop().destroy();
		TestSupport.finishRequests();
		assertEquals(feeds + 1, backend.requests("getHomeInFo").size());
	}

	@Test
	public void chooseCityByHand() {
		// no fix comes (the home tab keeps waiting for one), so the user picks the city
		ActivityController<HolidayMainActivity> controller = HomeSteps.start();
		HomePageFragement home = HomeSteps.home(controller.get());
		TestSupport.waitUntil("the home tab to ask for a fix", () -> home.mLocationClient != null);
		home.getView().findViewById(R.id.region_button).performClick();
		// Stops the main screen as it would be stopped behind the picker that region_button opens.
		controller.pause().stop();

		SelectLocation picker = TestSupport.next(SelectLocation.class);
		ListView regions = (ListView) picker.findViewById(R.id.city_list);
		TestSupport.waitUntil("the provinces", () -> regions.getAdapter().getCount() == 2);
		// Row 1 is the second province; tapping its orientation view lists its cities, four
		// entries with 深圳市 at row 2.
		HomeSteps.row(regions, 1).findViewById(R.id.orientation).performClick();
		TestSupport.waitUntil("the cities of 广东省", () -> regions.getAdapter().getCount() == 4);
		assertEquals("深圳市", text(HomeSteps.row(regions, 2), R.id.location));
		HomeSteps.row(regions, 2).performClick();
		assertTrue(picker.isFinishing());

		// Counted before returning so the wait below only accepts a request made after the pick.
		int leaseRequests = backend.requests("getRent").size();
		// Restart and resume bring the picked city into the main screen: the feed, the lease tab
		// and the exchange tab then all use 440300.
		controller.restart().resume();
		HomeSteps.waitForFeed(home, "大梅沙");
		assertEquals("深圳市", text(home.getView(), R.id.home_page_location));
		assertEquals(3, ((ViewPager) home.getView().findViewById(R.id.banner_viewpager)).getAdapter().getCount());
		TestSupport.waitUntil("the lease tab's next request", () -> backend.requests("getRent").size() > leaseRequests);
		assertEquals("440300", backend.lastRequest("getRent").get("city"));
		controller.get().findViewById(R.id.layout_3).performClick();
		TestSupport.waitUntil("the exchange tab's request", () -> backend.lastRequest("getExHouse") != null);
		assertEquals("440300", backend.lastRequest("getExHouse").get("city"));
	}

	@Test
	public void chooseCityByGps() {
		// A saved city lets the Hangzhou feed load first; the GPS result then replaces it.
		HomeSteps.savedCity("杭州市", "330100");
		ActivityController<HolidayMainActivity> controller = HomeSteps.start();
		HomePageFragement home = HomeSteps.home(controller.get());
		HomeSteps.waitForFeed(home, "西湖", "千岛湖");
		home.getView().findViewById(R.id.region_button).performClick();
		controller.pause().stop();

		SelectLocation picker = TestSupport.next(SelectLocation.class);
		// Tapping location_text makes the picker use its own mLocationClient, which the fix below
		// feeds.
		picker.findViewById(R.id.location_text).performClick();
		HomeSteps.fix(picker.mLocationClient, HomeSteps.address("广东省", "深圳市", "南山区", 22.54, 113.93));
		TestSupport.waitUntil("the located address", () -> "广东省深圳市南山区".equals(text(picker, R.id.location_text)));
		// Back leaves the picker with the located city; no row is tapped in this path.
		picker.onBackPressed();

		int leaseRequests = backend.requests("getRent").size();
		controller.restart().resume();
		HomeSteps.waitForFeed(home, "大梅沙");
		assertEquals("深圳市", text(home.getView(), R.id.home_page_location));
		TestSupport.waitUntil("the lease tab's next request", () -> backend.requests("getRent").size() > leaseRequests);
		assertEquals("440300", backend.lastRequest("getRent").get("city"));
		// The lease request also carries the fix's latitude, sent as a string.
		assertEquals("22.54", backend.lastRequest("getRent").get("lat"));
	}

	@Test
	public void readBannerAndShareIt() {
		HomePageFragement home = homeInHangzhou();
		ViewPager banners = (ViewPager) home.getView().findViewById(R.id.banner_viewpager);
		// The ViewPager adds page views only after layout, so the test waits for a child before
		// clicking the first one.
		TestSupport.waitUntil("the banners shown", () -> banners.getChildCount() > 0);
		banners.getChildAt(0).performClick();

		BannerDetailsPage banner = TestSupport.next(BannerDetailsPage.class);
		TestSupport.waitUntil("the banner", () -> "夏日海边度假季".equals(text(banner, R.id.title_text)));
		assertTrue(shadowOf((WebView) banner.findViewById(R.id.banner_text)).getLastLoadDataWithBaseURL().data
				.contains("海边度假屋，夏季入住享优惠。"));
		banner.findViewById(R.id.banner_share).performClick();
		// The service for descriptor com.umeng.share holds what the share button set: the banner
		// title as content, a QQ content with that title, and a web page with the target address.
		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		assertEquals("夏日海边度假季", share.getShareContent());
		assertEquals("夏日海边度假季", media(share, QQShareContent.class).getTitle());
		assertEquals("http://www.holiday-media.example/", media(share, UMWebPage.class).getUrl());
	}

	@Test
	public void readDestinationTopicAndOpenHouse() {
		// Only house 21 is published with rent 1 in 330100, so it alone may list under the topic;
		// house 22 has rent 0 and house 23 is in 440300.
		backend.data.table("house").add(Backend.json("rent", 1, "houseid", 21, "proid", 5, "hosename", "西湖小屋",
				"city", "330100", "bedroom", "2", "parlour", "1", "toilet", "1", "imgurl", "", "price", "100.00"));
		backend.data.table("house").add(Backend.json("rent", 0, "houseid", 22, "hosename", "未发布的房子", "city", "330100"));
		backend.data.table("house").add(Backend.json("rent", 1, "houseid", 23, "hosename", "海景房", "city", "440300"));
		HomePageFragement home = homeInHangzhou();
		HomeSteps.tap(home.goalGridview, 0);

		GoalTopic topic = TestSupport.next(GoalTopic.class);
		ListView houses = (ListView) topic.findViewById(R.id.goal_page_listview);
		TestSupport.waitUntil("the topic's houses", () -> houses.getAdapter() != null);
		assertEquals("西湖", text(topic, R.id.goal_name));
		assertTrue(shadowOf(topic.goal_details).getLastLoadDataWithBaseURL().data.contains("湖光山色"));
		assertEquals(1, houses.getAdapter().getCount());
		View row = HomeSteps.row(houses, 0);
		assertEquals("西湖小屋", text(row, R.id.goal_page_item_title));
		// The subtitle joins the bedroom, parlour and toilet counts, here 2, 1 and 1, as 2室1厅1卫.
		assertEquals("2室1厅1卫", text(row, R.id.goal_page_item_subtitle));
		// performItemClick reaches the list's item listener as a tap would; the details screen
		// then asks getRentHInFo for houseID 21.
		houses.performItemClick(row, 0, 0);

		TestSupport.next(LeaseDetails.class);
		TestSupport.waitUntil("the house's details asked for", () -> backend.lastRequest("getRentHInFo") != null);
		assertEquals("21", backend.lastRequest("getRentHInFo").get("houseID"));
	}

	@Test
	public void readSeasonTopic() {
		HomePageFragement home = homeInHangzhou();
		// Cell 2 is the third season, 三月, and the topic screen sends its seasonid 3.
		HomeSteps.tap(home.seasonGridView, 2);

		SeasonTopic season = TestSupport.next(SeasonTopic.class);
		TestSupport.waitUntil("the season topic", () -> "三月西湖赏樱".equals(text(season, R.id.season_topic_title)));
		assertTrue(shadowOf(season.content_web).getLastLoadDataWithBaseURL().data.contains("三月推荐湖边民宿。"));
		assertEquals("3", backend.lastRequest("getSeasoninFo").get("seasonid"));
	}

	@Test
	public void shareTopic() {
		HomePageFragement home = homeInHangzhou();
		HomeSteps.tap(home.goalGridview, 0);
		GoalTopic topic = TestSupport.next(GoalTopic.class);
		TestSupport.waitUntil("the topic", () -> "西湖".equals(text(topic, R.id.goal_name)));
		topic.findViewById(R.id.goal_topic_share).performClick();

		UMSocialService share = UMServiceFactory.getUMSocialService("com.umeng.share");
		String body = "<p>湖光山色，步行可达断桥。</p>";
		assertEquals(body, share.getShareContent());
		assertEquals("http://www.holiday-media.example/", media(share, UMWebPage.class).getUrl());
		// The QQ and WeChat circle contents must each carry the same title, body and target, and
		// an image with a loaded bitmap.
		for (Class<? extends BaseShareContent> platform : Arrays.asList(QQShareContent.class, CircleShareContent.class)) {
			BaseShareContent content = media(share, platform);
			assertEquals("西湖边的小院", content.getTitle());
			assertEquals(body, content.getShareContent());
			assertEquals("http://www.holiday-media.example/", content.getTargetUrl());
			assertNotNull(content.getShareImage().getBitmap());
		}
	}

	@Test
	public void watchSpecialVideo() {
		HomePageFragement home = homeInHangzhou();
		// The video opens outside the app through an ACTION_VIEW intent carrying the 3gp MIME
		// type.
		home.getView().findViewById(R.id.video_cover).performClick();

		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("http://media.example/operator/special.3gp", viewer.getDataString());
		assertEquals("video/3gp", viewer.getType());
	}

	@Test
	public void shortcutsFromHome() {
		HomePageFragement home = homeInHangzhou();
		// navigation_1 and navigation_2 start other screens, while navigation_3 only moves the
		// main ViewPager to page 3.
		home.getView().findViewById(R.id.navigation_1).performClick();
		assertEquals(House_Type.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		home.getView().findViewById(R.id.navigation_2).performClick();
		assertEquals(PosthasteLease.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		home.getView().findViewById(R.id.navigation_3).performClick();
		assertEquals(3, ((ViewPager) home.getActivity().findViewById(R.id.mian)).getCurrentItem());
	}

	@Test
	public void quitWithBackTwice() {
		HolidayMainActivity main = HomeSteps.start().get();
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());

		// the second back ends the app with System.exit, which must not end the test's JVM: refuse it here
		SecurityManager before = System.getSecurityManager();
		// checkPermission is overridden to allow everything, so only exit is refused while this
		// manager is installed.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("System.exit(" + status + ")");
			}
		});
		try {
			main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		} catch (SecurityException exit) {
			// the app asked to end here
		} finally {
			// Restored in finally so later tests run without the refusing manager.
			System.setSecurityManager(before);
		}
		// Finishing is set even though exit was refused, which shows finish ran before the
		// System.exit call.
		assertTrue(main.isFinishing());
	}

	/** The last medium of that kind that the share stand-in was given. */
	private static <T extends UMediaObject> T media(UMSocialService share, Class<T> kind) {
		// Returns the first medium of the kind in getShareMedia's order, and fails the test with
		// the kind's simple name if there is none.
		for (UMediaObject medium : share.getShareMedia()) {
			if (kind.isInstance(medium)) {
				return kind.cast(medium);
			}
		}
		throw new AssertionError("no " + kind.getSimpleName() + " shared");
	}
}

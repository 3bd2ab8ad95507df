/*
 * Robolectric tests of the app's entry: starting the launcher activity, the logged-out home screen
 * and its login guard on tabs, the two-press exit, location uploads ending when MainActivity is
 * destroyed, and PayActivity opening. Each step drains the main looper, because clicks, results
 * and timed uploads arrive as posted messages. Reading TestSupport.server() in a static field runs
 * TestSupport's static setup first, so a back end is up before any activity talks to it.
 */
package com.seldator.st_apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.ab.activity.AbActivity;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.activity.view_need.PayActivity;
import com.seldator.st_apartment.activity.view_user.TelphoneAuthActivity;
import com.seldator.st_apartment.global.MyApplication;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start: run alone (mvn test -Dtest=StartTest) it launches MainActivity from the
 * manifest's launcher entry, as a device's launcher does.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * Class initialisation touches TestSupport here, which starts or locates the back end; the
	 * value is the base URL of its HTTP API.
	 */
	static final String SERVER = TestSupport.server();

	/** Starts the manifest's launcher activity and lets it lay out. */
	static MainActivity launch() throws Exception {
		// The package manager supplies the launcher intent, so the test follows whatever the
		// manifest marks as launcher; with no launcher entry the intent is null and the next line
		// throws.
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// The component class is loaded by name and narrowed to Activity; the cast to MainActivity
		// below fails if the launcher is some other activity.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, intent).setup().get();
		// Runs posted work so layout and first callbacks are done before callers inspect views.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/**
	 * A fresh, logged-out start: the home title, four labelled tabs with icons, default profile
	 * text, each guarded tab bouncing to login, and exit needing two back presses.
	 */
	@Test
	public void launcherShowsHomeLoggedOutAndProtectsTabs() throws Exception {
		MainActivity activity = launch();
		assertTrue(activity.getApplication() instanceof MyApplication);
		assertEquals(activity.getString(R.string.tab_home), TestSupport.texts(activity.getTitleBar()).get(0).getText().toString());

		SWBottomTabView tabView = (SWBottomTabView) activity.findViewById(R.id.mBottomTabView);
		// Child 1 of the bottom tab view holds the tab labels; texts() returns them in layout
		// order, which the names array must match.
		List<TextView> tabs = TestSupport.texts(tabView.getChildAt(1));
		int[] names = { R.string.tab_home, R.string.tab_need, R.string.tab_order, R.string.tab_info };
		assertEquals(4, tabs.size());
		for (int i = 0; i < 4; i++) {
			assertEquals(activity.getString(names[i]), tabs.get(i).getText().toString());
			// Index 1 of getCompoundDrawables is the top drawable, so each tab has an icon above
			// its label.
			assertNotNull(tabs.get(i).getCompoundDrawables()[1]);
		}

		assertEquals(activity.getString(R.string.profile_default_name), ((TextView) activity.findViewById(R.id.profile_name)).getText().toString());
		assertEquals(activity.getString(R.string.profile_default_comment), ((TextView) activity.findViewById(R.id.profile_comment)).getText().toString());
		for (int id : new int[] { R.id.profile_score1, R.id.profile_score2, R.id.profile_score3 }) {
			assertTrue(((TextView) activity.findViewById(id)).getText().toString().endsWith("  0"));
		}

		ViewPager pager = tabView.getViewPager();
		// Tabs 1 to 3 need a login: each click starts the phone-auth screen, and cancelling it
		// must leave the pager on page 0.
		for (int tab = 1; tab <= 3; tab++) {
			tabs.get(tab).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// getNextStartedActivity consumes the intent, so each round sees only its own start.
			Intent login = shadowOf(activity).getNextStartedActivity();
			assertEquals(TelphoneAuthActivity.class.getName(), login.getComponent().getClassName());
			shadowOf(activity).receiveResult(login, Activity.RESULT_CANCELED, null);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(0, pager.getCurrentItem());
		}

		// The first press only shows a toast; the second, right after, finishes the activity.
		activity.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	/**
	 * With a login and a fixed location, MainActivity uploads its position repeatedly; after
	 * destroy no more uploads may come.
	 */
	@Test
	public void destroyedMainStopsLocating() throws Exception {
		TestSupport.logIn();
		// A one-element array, so the anonymous listener can change a counter from the enclosing
		// method.
		int[] uploads = { 0 };
		RadarSearchListener count = new RadarSearchListener() {
			public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error) {
			}

			public void onGetUploadState(RadarSearchError error) {
				uploads[0]++;
			}

			public void onGetClearInfoState(RadarSearchError error) {
			}
		};
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		LocationClient.setDeviceLocation(fix);
		RadarSearchManager.getInstance().addNearbyInfoListener(count);
		try {
			ActivityController<MainActivity> run = Robolectric.buildActivity(MainActivity.class).setup();
			// Two simulated seconds must give more than one upload, showing that uploads repeat.
			shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
			assertTrue(uploads[0] > 1);
			// Teardown in lifecycle order; the idle after it runs work posted during destroy
			// before the counter is reset.
			run.pause().stop().destroy();
			shadowOf(Looper.getMainLooper()).idle();
			uploads[0] = 0;
			shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
			assertEquals(0, uploads[0]);
		} finally {
			// Global location and listener state are restored even when an assertion fails, so
			// other tests start clean.
			LocationClient.setDeviceLocation(null);
			RadarSearchManager.getInstance().removeNearbyInfoListener(count);
		}
	}

	@Test
	public void payActivityOpens() {
		// Built with no intent extras; PayActivity must still set up its title bar and not finish
		// itself.
		AbActivity pay = Robolectric.buildActivity(PayActivity.class).setup().get();
		assertNotNull(pay.getTitleBar());
		assertFalse(pay.isFinishing());
	}
}

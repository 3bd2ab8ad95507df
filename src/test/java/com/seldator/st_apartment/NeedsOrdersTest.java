/*
 * Exercises MainActivity's needs and orders tabs against the test back end. The helpers post needs
 * the way the app does and find tab pages through the tags a FragmentPagerAdapter gives. They also
 * wait for a page's pull view to go idle and drag a finger over it to load more or refresh. The
 * tests check paging by 20, a failed load, empty pages, the orders tab's filters by service and
 * state, and the detail screen with its pictures, voice, contact rows and cancel flow.
 */
package com.seldator.st_apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.activity.view_order.OrderDetailViewActivity;
import com.seldator.st_apartment.activity.view_order.RecivedUserViewActivity;
import com.seldator.st_apartment.activity.view_voice.AudioFileFunc;
import com.seldator.st_apartment.alipay.Base64;
import com.seldator.st_apartment.exlib.imageview.ImagePagerActivity;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.model.OrderDetail;
import com.seldator.st_apartment.model.ReciveDetail;
import com.seldator.st_apartment.model.UserInfo;

import java.io.File;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The needs and orders tabs (lists, paging, pulls) and the order detail opened from a row. */
@RunWith(RobolectricTestRunner.class)
public class NeedsOrdersTest {
	static final String SERVER = TestSupport.server();
	/**
	 * A fixed time in seconds. DATE formats it in the default time zone, the way rows and the
	 * detail show it.
	 */
	static final long TIME = 1700000000L;
	static final String DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(TIME * 1000));

	/** Posts a need as NewOrderViewActivity does: URL-encoded OrderDetail JSON, voice as URL-encoded Base64. */
	static void need(UserInfo u, int type, String title, String voice, String... images) throws Exception {
		OrderDetail d = new OrderDetail();
		d.setUid(u.getUid());
		d.setOrder_type(type);
		d.setOrder_title(title);
		d.setOrder_address("楼" + title);
		d.setOrder_timestamp(TIME);
		// An empty images array posts a need without pictures.
		d.setOrder_image(images);
		d.setOrder_destination("终点");
		String json = URLEncoder.encode(new Gson().toJson(d), "UTF-8");
		// Any reply other than 0 fails the calling test right away.
		assertEquals("0", voice == null ? TestSupport.post("postNeeds.php", "PostEntity", json)
				: TestSupport.post("postNeeds.php", "PostEntity", json, "voice", URLEncoder.encode(voice, "UTF-8")));
	}

	static String tag(ViewPager pager, int pos) {
		// The tag a FragmentPagerAdapter gives its page at pos, which lets a test reach the
		// fragment without the adapter.
		return "android:switcher:" + pager.getId() + ":" + pos;
	}

	static SWTopTabView top(MainActivity m, int tab) {
		// Each bottom tab's fragment holds a top tab view, whose own pager holds the list pages.
		Fragment host = m.getSupportFragmentManager().findFragmentByTag(tag(((SWBottomTabView) m.findViewById(R.id.mBottomTabView)).getViewPager(), tab));
		return (SWTopTabView) host.getView().findViewById(R.id.mAbSlidingTabView);
	}

	/** The list page pos of bottom tab 1 (needs) or 2 (orders). */
	static View page(MainActivity m, int tab, int pos) {
		Fragment host = m.getSupportFragmentManager().findFragmentByTag(tag(((SWBottomTabView) m.findViewById(R.id.mBottomTabView)).getViewPager(), tab));
		// List pages sit in the host's child fragment manager. A page that has not been created
		// yet throws NullPointerException here.
		return host.getChildFragmentManager().findFragmentByTag(tag(top(m, tab).getViewPager(), pos)).getView();
	}

	static ListView list(View page) {
		return (ListView) page.findViewById(R.id.mListView);
	}

	static void click(MainActivity m, int bottomTab, int topTab) {
		TestSupport.texts(((SWBottomTabView) m.findViewById(R.id.mBottomTabView)).getChildAt(1)).get(bottomTab).performClick();
		// A topTab of -1 only switches the bottom tab, and settle then waits on that tab's first
		// page.
		if (topTab >= 0) {
			TestSupport.texts(top(m, bottomTab)).get(topTab).performClick();
		}
		settle(page(m, bottomTab, Math.max(0, topTab)));
	}

	/** Waits until the page's pull view has finished its refresh or load. */
	static void settle(View page) {
		View pull = page.findViewById(R.id.mPullRefreshView);
		// Children 0 and 2 of the pull view are read as its header and footer. When both are
		// hidden, no refresh or load is running.
		TestSupport.waitFor(() -> ((ViewGroup) pull).getChildAt(0).getVisibility() != View.VISIBLE
				&& ((ViewGroup) pull).getChildAt(2).getVisibility() != View.VISIBLE);
	}

	/** Drags a finger over the page's pull view from y0 to y1 and lets the request answer. */
	static void drag(View page, float y0, float y1) {
		shadowOf(Looper.getMainLooper()).idle();
		View pull = page.findViewById(R.id.mPullRefreshView);
		long t = SystemClock.uptimeMillis();
		// Down, two moves and up, all at x 100 with one timestamp. Dragging up at the list's end
		// loads more rows, and dragging down at the top refreshes.
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// Example for 400 to 100: y goes 400, 325, 100, 100.
		float[] ys = { y0, y0 + (y1 - y0) / 4, y1, y1 };
		for (int i = 0; i < 4; i++) {
			MotionEvent e = MotionEvent.obtain(t, t, actions[i], 100, ys[i], 0);
			pull.dispatchTouchEvent(e);
			e.recycle();
		}
		settle(page);
	}

	static List<String> titles(View page) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < list(page).getAdapter().getCount(); i++) {
			// Reads the adapter's data rather than the visible rows, so rows off screen count too.
			titles.add(((OrderDetail) list(page).getAdapter().getItem(i)).getOrder_title());
		}
		return titles;
	}

	static List<String> rowTexts(View page, int row) {
		// Draining the looper first makes the row views exist. Their texts come back in layout
		// order: title, time, address, state.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> texts = new ArrayList<String>();
		for (TextView v : TestSupport.texts(list(page).getChildAt(row))) {
			texts.add(v.getText().toString());
		}
		return texts;
	}

	static int resId(ImageView v) {
		// The resource id Robolectric records for the drawable.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	/** Taps a row and returns the detail screen MainActivity starts for it. */
	static OrderDetailViewActivity open(MainActivity m, View page, int row, int request) {
		shadowOf(Looper.getMainLooper()).idle();
		// Both the position and the id passed are the row index.
		list(page).performItemClick(list(page).getChildAt(row), row, row);
		TestSupport.waitFor(() -> shadowOf(m).peekNextStartedActivityForResult() != null);
		IntentForResult started = shadowOf(m).getNextStartedActivityForResult();
		// The request code shows which tab opened the detail: 32 from the needs tab, 64 from the
		// orders tab.
		assertEquals(request, started.requestCode);
		return Robolectric.buildActivity(OrderDetailViewActivity.class, started.intent).setup().get();
	}

	static String button(Activity a) {
		return ((Button) a.findViewById(R.id.btn_submit)).getText().toString();
	}

	@Test
	public void needsTabPagesPullsAndShowsEmptyPages() throws Exception {
		UserInfo u = TestSupport.logIn();
		// 25 needs fill one page of 20 with 5 left over. Lists show the newest first.
		for (int i = 0; i < 25; i++) {
			need(u, 1, "n" + i, null);
		}
		MainActivity m = StartTest.launch();
		click(m, 1, -1);
		View first = page(m, 1, 0);
		// The needs tab has six state pages.
		assertEquals(6, top(m, 1).getViewPager().getAdapter().getCount());
		assertEquals(20, titles(first).size());
		// Row 0 is the newest need, with its date, address and the owner's label for state 1.
		assertEquals(Arrays.asList("n24", "时间：" + DATE, "地址：楼n24", "未接单"), rowTexts(first, 0));
		assertEquals(R.drawable.icon_zhuanrang, resId((ImageView) list(first).getChildAt(0).findViewById(R.id.itemsIcon)));

		// Pull up at the list's end: the next rows from offset 20 are appended.
		list(first).setSelection(19);
		drag(first, 400, 100);
		// The load at offset 20 appends n4 down to n0.
		assertEquals("n4", titles(first).get(20));
		assertEquals("n0", titles(first).get(24));

		// A failed load keeps the rows.
		String uid = GlobalVarUtil.userInfo.getUid();
		// A uid of 0 makes the back end reject the load. The real uid is put back before anything
		// else is asked.
		GlobalVarUtil.userInfo.setUid("0");
		list(first).setSelection(24);
		drag(first, 400, 100);
		GlobalVarUtil.userInfo.setUid(uid);
		assertEquals("请求错误", ShadowToast.getTextOfLatestToast());
		assertEquals(25, titles(first).size());

		// Another tab shows its empty page; back on the first tab it reloads from offset 0.
		need(u, 1, "n25", null);
		// Page 1 has no needs in its state, so its error text shows. Returning to page 0 reloads
		// from offset 0, which puts n25 first and brings the count back to 20.
		click(m, 1, 1);
		assertEquals(View.VISIBLE, page(m, 1, 1).findViewById(R.id.text_error).getVisibility());
		click(m, 1, 0);
		assertEquals(20, titles(first).size());
		assertEquals("n25", titles(first).get(0));
		assertEquals(View.GONE, first.findViewById(R.id.text_error).getVisibility());

		// Pull down at the top reloads.
		need(u, 1, "n26", null);
		list(first).setSelection(0);
		drag(first, 100, 400);
		assertEquals(20, titles(first).size());
		assertEquals("n26", titles(first).get(0));

		// Recreated, as after a rotation, the activity restores its list pages.
		Robolectric.buildActivity(MainActivity.class).setup().recreate();
	}

	@Test
	public void ordersTabListsSuppliedOpenNeedsAndAcceptedOnes() throws Exception {
		UserInfo owner = TestSupport.newUser();
		UserInfo helper = TestSupport.logIn();
		String o = owner.getUid();
		// Config 3 picks service type 3, so the open page lists only type 3 needs.
		TestSupport.post("insertSupply.php", "uid", helper.getUid(), "config", "3");
		need(owner, 3, "A" + o, null);
		need(owner, 1, "B" + o, null);
		need(helper, 3, "C" + o, null);
		need(owner, 3, "D" + o, null);
		// The newest open need is D. The helper replies to it and accept moves it out of the open
		// list.
		String dd = new Gson().fromJson(TestSupport.post("getDemandList.php", "uid", o, "state", "1", "offset", "0", "length", "1"), JsonList.class).list[0].getDd_id();
		ReciveDetail reply = new ReciveDetail();
		reply.setDd_id(dd);
		reply.setUid(helper.getUid());
		reply.setGo_type("我上门服务");
		assertEquals("0", TestSupport.post("rushOrders.php", "PostEntity", URLEncoder.encode(new Gson().toJson(reply), "UTF-8")));
		assertEquals("0", TestSupport.post("accept.php", "uid", helper.getUid(), "dd_id", dd));

		MainActivity m = StartTest.launch();
		click(m, 2, -1);
		// The orders tab has five state pages.
		assertEquals(5, top(m, 2).getViewPager().getAdapter().getCount());
		List<String> open = titles(page(m, 2, 0));
		assertTrue(open.contains("A" + o));
		// B has the wrong type, C is the helper's own need and D is already accepted, so only A is
		// listed.
		assertFalse(open.contains("B" + o) || open.contains("C" + o) || open.contains("D" + o));
		assertEquals("可接单", rowTexts(page(m, 2, 0), 0).get(3));

		// With no service chosen, every type is listed.
		TestSupport.post("insertSupply.php", "uid", helper.getUid(), "config", "");
		click(m, 2, 0);
		assertTrue(titles(page(m, 2, 0)).contains("B" + o));

		// Page 1 lists only the accepted D, with the helper's label for state 2.
		click(m, 2, 1);
		View accepted = page(m, 2, 1);
		assertEquals(Arrays.asList("D" + o), titles(accepted));
		assertEquals("待完成", rowTexts(accepted, 0).get(3));

		// The detail from the orders tab: the type's picture and no dots when there are no images.
		OrderDetailViewActivity d = open(m, accepted, 0, 64);
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewPager);
		// With no pictures, the pager has a single page showing the type 3 icon and no dots are
		// added.
		assertEquals(1, pager.getAdapter().getCount());
		assertEquals(R.drawable.icon_shunbian, resId((ImageView) pager.getChildAt(0)));
		assertEquals(0, ((ViewGroup) d.findViewById(R.id.viewGroup)).getChildCount());
		assertEquals("接单详情", button(d));

		// A result from the detail moves the orders tab to the state it names.
		shadowOf(m).receiveResult(d.getIntent(), Activity.RESULT_OK, new Intent().putExtra("extra_order_type", 3));
		assertEquals(2, top(m, 2).getViewPager().getCurrentItem());
		assertEquals(2, ((SWBottomTabView) m.findViewById(R.id.mBottomTabView)).getViewPager().getCurrentItem());
	}

	static class JsonList {
		/**
		 * The shape of getDemandList's reply, read with Gson.
		 */
		OrderDetail[] list;
	}

	@Test
	public void needDetailShowsTheOrderAndTheOwnerCancels() throws Exception {
		UserInfo owner = TestSupport.logIn();
		byte[] voice = { 35, 33, 65, 77, 82, 10, 1, 2 };
		// A type 2 need with a voice clip and two picture URLs, as the owner who is logged in.
		need(owner, 2, "E", Base64.encode(voice), "http://127.0.0.1:1/a.jpg", "http://127.0.0.1:1/b.jpg");
		MainActivity m = StartTest.launch();
		click(m, 1, -1);
		View first = page(m, 1, 0);
		OrderDetailViewActivity d = open(m, first, 0, 32);

		ViewGroup dots = (ViewGroup) d.findViewById(R.id.viewGroup);
		ViewPager pager = (ViewPager) d.findViewById(R.id.viewPager);
		// Two pictures give two dots, and the focused dot follows the pager's current item.
		assertEquals(2, dots.getChildCount());
		assertEquals(R.drawable.page_indicator_focused, resId((ImageView) dots.getChildAt(0)));
		pager.setCurrentItem(1);
		assertEquals(R.drawable.page_indicator, resId((ImageView) dots.getChildAt(0)));
		assertEquals(R.drawable.page_indicator_focused, resId((ImageView) dots.getChildAt(1)));
		// Tapping the second picture opens the image pager at index 1 with every URL.
		pager.getChildAt(1).performClick();
		Intent browse = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(ImagePagerActivity.class.getName(), browse.getComponent().getClassName());
		assertEquals(1, browse.getIntExtra("image_index", -1));
		assertEquals("http://127.0.0.1:1/b.jpg", browse.getStringArrayExtra("image_urls")[1]);

		String path = AudioFileFunc.getAMRFilePath();
		// The detail writes the voice to the AMR path, and the file must match the posted bytes
		// exactly.
		assertTrue(Arrays.equals(voice, Files.readAllBytes(new File(path).toPath())));
		// Registering a 1000 ms clip for that path lets the shadow player prepare it. The create
		// listener captures the player the tap makes and is cleared right after, so other tests
		// are not affected.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer[] player = new ShadowMediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> player[0] = shadow);
		d.findViewById(R.id.voice_recode).performClick();
		ShadowMediaPlayer.setCreateListener(null);
		assertEquals(ShadowMediaPlayer.State.STARTED, player[0].getState());

		assertEquals("目的地：终点", ((TextView) d.findViewById(R.id.text_destination)).getText().toString());
		assertEquals("帮助时间：" + DATE, ((TextView) d.findViewById(R.id.text_time)).getText().toString());
		assertEquals("帮助地点：楼E", ((TextView) d.findViewById(R.id.text_address)).getText().toString());
		assertEquals("联系电话：" + owner.getMobphone(), ((TextView) d.findViewById(R.id.text_tel)).getText().toString());
		// The avatar opens the user page with the owner's uid.
		d.findViewById(R.id.profile_image).performClick();
		Intent user = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(RecivedUserViewActivity.class.getName(), user.getComponent().getClassName());
		assertEquals(owner.getUid(), user.getStringExtra("uid"));
		assertEquals("接单列表", button(d));

		// The owner cancels: the needs tab moves to the page of state 6, which lists the need.
		cancel(d);
		TestSupport.waitFor(() -> d.isFinishing());
		assertEquals("订单已取消", ShadowToast.getTextOfLatestToast());
		// Handing the result back moves the needs tab to page 5, which holds state 6. settle waits
		// for that page's load.
		shadowOf(m).receiveResult(d.getIntent(), Activity.RESULT_OK, shadowOf(d).getResultIntent());
		View invalid = page(m, 1, 5);
		settle(invalid);
		assertEquals(5, top(m, 1).getViewPager().getCurrentItem());
		assertEquals(Arrays.asList("E"), titles(invalid));
		assertEquals("已失效", rowTexts(invalid, 0).get(3));
		OrderDetailViewActivity gone = open(m, invalid, 0, 32);
		// An invalid order's detail shows a disabled 已失效 button, and its title bar has no cancel.
		assertEquals("已失效", button(gone));
		assertFalse(gone.findViewById(R.id.btn_submit).isEnabled());
		assertFalse(cancel(gone));

		// Cancelling it again from the stale screen is refused.
		OrderDetailViewActivity stale = Robolectric.buildActivity(OrderDetailViewActivity.class, d.getIntent()).setup().get();
		cancel(stale);
		TestSupport.waitFor(() -> "订单取消失败，请重新尝试".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(stale.isFinishing());
	}

	/** Taps the title bar's "取消", if there is one. */
	static boolean cancel(OrderDetailViewActivity d) {
		for (TextView v : TestSupport.texts(d.getTitleBar())) {
			if (v.getText().toString().equals("取消")) {
				// Returns performClick's result, which is true when a click listener ran.
				return v.performClick();
			}
		}
		return false;
	}
}

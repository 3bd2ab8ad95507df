/*
 * Drives one need through its whole life on the real screens under Robolectric: A posts it over
 * the server API, B and C reply, A accepts B, B completes and reminds, A pays, and both review.
 * Server calls go through TestSupport.post, which answers "0" for success and "1" for a refusal.
 * next() replays an intent that a parent started and records the parent and intent in links, so
 * back() can hand the child's result back. detail() reaches an order through main's bottom and top
 * tabs, while detailOf() starts its detail screen directly. as() switches the saved user between
 * steps.
 */
package com.seldator.st_apartment;

import static com.seldator.st_apartment.TestSupport.post;
import static com.seldator.st_apartment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.activity.view_order.OrderDetailViewActivity;
import com.seldator.st_apartment.activity.view_order.OrderListViewFragment;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.model.OrderDetail;
import com.seldator.st_apartment.model.UserInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.IdentityHashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Reply, choose a helper, complete, pay and review, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class OrderLifecycleTest {
	static final String SERVER = TestSupport.server();

	/**
	 * Maps each screen built by next() to {parent, intent}, keyed by instance rather than
	 * Activity.equals; back() reads it to deliver the result to the right parent.
	 */
	private final Map<Activity, Object[]> links = new IdentityHashMap<Activity, Object[]>();
	/**
	 * Set only by tests that launch the main screen; bottom(), top(), page() and detail() all read
	 * it, so tests that use only detailOf leave it null.
	 */
	private MainActivity main;

	@After
	public void unpaid() {
		// Resets the pay answers after every test, so a paid answer set in one test does not carry
		// into the next.
		PayTask.setAnswer(false);
		WXAPIFactory.setAnswer(false, false);
	}

	@Test
	public void replyChooseCompletePayAndReview() throws Exception {
		UserInfo a = TestSupport.newUser(), b = TestSupport.newUser(), c = TestSupport.newUser();
		// B gets one saved address, so the "你过来" reply later has something to pick (address wheel
		// value 0 gives "B家").
		assertEquals("0", post("insertUserAddress.php", "uid", b.getUid(), "address", "B家"));
		String dd = need(a);
		// C replies first through the API, so B's reply becomes row 1 in the reply list.
		assertEquals("0", rush(dd, c, "我上门服务"));
		File photo = new File(Environment.getExternalStorageDirectory(), "b.jpg");
		// A 40×30 picture, so the reply list can later be checked for B's photo by its width of
		// 40.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		post("editUserInfo.php", "PostEntity", "{\"uid\":\"" + b.getUid() + "\",\"img_url\":\"" + Uri.fromFile(photo) + "\"}");

		// B replies from the orders tab, free, coming over to B's address; then edits the reply.
		as(b);
		main = StartTest.launch();
		// Orders tab (2), page of state 1, then the button that opens the reply form.
		Activity form = next(click(detail(2, 1, dd), "编辑接单内容"));
		form.findViewById(R.id.type_layout).performClick();
		// Wheel value 1 is "你过来", which clears the address chosen so far, as the next two asserts
		// show.
		pick(R.id.addresswheel, 1);
		assertEquals("你过来", text(form, R.id.type_selector));
		assertEquals("", text(form, R.id.addr_selector));
		form.findViewById(R.id.address_layout).performClick();
		pick(R.id.addresswheel, 0);
		form.findViewById(R.id.time_layout).performClick();
		// The chosen time is kept so the reopened form and A's reply list can be compared with it.
		pick(R.id.datewheel, 1);
		String time = text(form, R.id.time_selector);
		submit(form, R.id.btn_submit, "发布接单信息成功");
		// Unwinds form → detail → main; main must still show the orders tab afterwards.
		back(form);
		back(links.get(form)[0]);
		assertEquals(2, bottom().getViewPager().getCurrentItem());

		form = next(click(detail(2, 1, dd), "编辑接单内容"));
		// The empty price makes the expected string end in a space.
		assertEquals("你过来 " + time + " B家 ", text(form, R.id.type_selector) + " " + text(form, R.id.time_selector)
				+ " " + text(form, R.id.addr_selector) + " " + text(form, R.id.price_selector));
		((TextView) form.findViewById(R.id.price_selector)).setText("8");
		submit(form, R.id.btn_submit, "发布接单信息成功");

		// A lists both replies, looks at B and accepts: the needs tab shows state 2.
		as(a);
		Activity replies = next(click(detail(1, 1, dd), "接单列表"));
		ListView list = (ListView) replies.findViewById(R.id.mListView);
		// Rows are C then B in reply order; C set no price, so the row shows "免费", and B's 8 is
		// shown as "￥8.0".
		assertEquals(2, list.getAdapter().getCount());
		assertRow(list, 0, c.getUsername(), "我上门服务", "免费", null);
		assertRow(list, 1, b.getUsername(), "你过来：B家", "￥8.0", "帮助时间: " + time);
		// B's row, recycled for C who has no photo, shows the default picture, not B's photo.
		View row = list.getAdapter().getView(1, null, list);
		ImageView picture = (ImageView) row.findViewById(R.id.profile_image);
		// The row is recycled only once B's 40-wide photo has loaded, so a late load cannot hide a
		// stale picture on C's row.
		waitFor(() -> picture.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth() == 40);
		list.getAdapter().getView(0, row, list);
		assertEquals(R.drawable.head, shadowOf(picture.getDrawable()).getCreatedFromResId());
		// Position 1 is B's row and opens B's profile screen.
		list.performItemClick(null, 1, 1);
		Activity user = next(replies);
		// A new user has all three scores at 0.
		assertEquals(b.getUsername() + " 0 0 0 " + b.getMobphone(), text(user, R.id.profile_name) + " " + text(user, R.id.score1)
				+ " " + text(user, R.id.score2) + " " + text(user, R.id.score3) + " " + text(user, R.id.tel_selector));
		user.findViewById(R.id.tel_call).performClick();
		// The dial intent is started only after the confirm dialog is accepted.
		confirm("确定拨打 " + b.getMobphone());
		assertEquals("tel:" + b.getMobphone(), shadowOf(user).getNextStartedActivity().getDataString());
		// Accepts B; the three back() calls then leave A on the needs tab, page of state 2.
		submit(user, R.id.btn_submit, "成功");
		back(user);
		back(replies);
		back(links.get(replies)[0]);
		assertShown(1, 2, dd);

		// B completes (orders page of state 3), then reminds A to pay.
		as(b);
		Activity carry = next(click(detail(2, 2, dd), "接单详情"));
		// For the helper at state 2 the button reads "完成"; completing moves the order to the page
		// of state 3.
		assertEquals("完成", text(carry, R.id.submit));
		submit(carry, R.id.submit, "成功完成帮助");
		back(carry);
		back(links.get(carry)[0]);
		assertShown(2, 3, dd);
		carry = next(click(detail(2, 3, dd), "接单详情"));
		submit(carry, R.id.submit, "提醒付款成功");

		// A pays cash after the confirm: the needs page of state 4.
		as(a);
		carry = next(click(detail(1, 3, dd), "接单详情"));
		// At state 3 the owner's submit button is disabled; payment goes through the pay layouts
		// instead.
		assertFalse(carry.findViewById(R.id.submit).isEnabled());
		carry.findViewById(R.id.layout_pay_none).performClick();
		confirm("确定使用现金支付？");
		// Id 0: the confirm already started the payment, so only the toast is awaited.
		submit(carry, 0, "付款成功");
		back(carry);
		back(links.get(carry)[0]);
		assertShown(1, 4, dd);

		// A picks exactly one mark, B any of three; then the order is finished.
		carry = next(click(detail(1, 4, dd), "接单详情"));
		// Submitting with no mark is refused with "请选择评价".
		submit(carry, R.id.submit, "请选择评价");
		carry.findViewById(R.id.checkbox1).performClick();
		carry.findViewById(R.id.checkbox2).performClick();
		// Checking the second box unchecked the first: A's marks exclude each other, while B's
		// below do not.
		assertFalse(((CheckBox) carry.findViewById(R.id.checkbox1)).isChecked());
		((TextView) carry.findViewById(R.id.edit_comment)).setText("谢谢");
		submit(carry, R.id.submit, "评价成功");
		as(b);
		carry = next(click(detail(2, 4, dd), "接单详情"));
		carry.findViewById(R.id.checkbox1).performClick();
		carry.findViewById(R.id.checkbox2).performClick();
		((TextView) carry.findViewById(R.id.edit_comment)).setText("好邻居");
		submit(carry, R.id.submit, "评价成功");
		back(carry);
		back(links.get(carry)[0]);
		assertShown(2, 5, dd);
		// State 5 is checked on the server as well as on the page.
		assertEquals(5, order(dd).getOrder_state());

		// Both see the two reviews; B's shan rose, A's zhen and shan.
		assertReviews(next(click(detail(2, 5, dd), "接单详情")), a, b);
		as(a);
		assertReviews(next(click(detail(1, 5, dd), "接单详情")), a, b);
		// scores() answers "zhen shan mei".
		assertEquals("0 1 0", scores(b));
		assertEquals("1 1 0", scores(a));
	}

	@Test
	public void replyFormWantsTypeFirstThenTimeAndAddress() throws Exception {
		UserInfo a = TestSupport.newUser();
		String dd = need(a);
		as(TestSupport.newUser());
		// Opened straight from the server's order data, so the main screen is never launched in
		// this test.
		Activity form = next(click(detailOf(dd, 10), "编辑接单内容"));
		form.findViewById(R.id.time_layout).performClick();
		// Time and address both need the service type first.
		assertEquals("请先选择服务方式", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		form.findViewById(R.id.address_layout).performClick();
		assertEquals("请先选择服务方式", ShadowToast.getTextOfLatestToast());
		// Time is checked before address on submit.
		submit(form, R.id.btn_submit, "请选择时间");

		form.findViewById(R.id.type_layout).performClick();
		pick(R.id.addresswheel, 1);
		form.findViewById(R.id.address_layout).performClick();
		// A new user has no saved addresses, so "你过来" has nothing to offer.
		assertEquals("请先设置常用地址", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.time_layout).performClick();
		pick(R.id.datewheel, 1);
		submit(form, R.id.btn_submit, "请填写地址");

		form.findViewById(R.id.type_layout).performClick();
		pick(R.id.addresswheel, 0);
		// Type 0 takes the need's own address, "一号楼".
		assertEquals("一号楼", text(form, R.id.addr_selector));
		((TextView) form.findViewById(R.id.price_selector)).setText(".");
		submit(form, R.id.btn_submit, "价格格式错误");
		((TextView) form.findViewById(R.id.price_selector)).setText("");
		// The need is cancelled behind the form's back, so its otherwise valid submit fails and
		// the form stays open.
		assertEquals("0", post("cancel.php", "dd_id", dd, "uid", a.getUid()));
		submit(form, R.id.btn_submit, "添加失败，请重新尝试");
		assertFalse(form.isFinishing());
	}

	@Test
	public void acceptHiddenWithoutOrderIdAndRefusedOnceTaken() throws Exception {
		UserInfo a = TestSupport.newUser(), b = TestSupport.newUser(), c = TestSupport.newUser();
		String dd = need(a);
		rush(dd, b, "我上门服务");
		rush(dd, c, "我上门服务");
		as(a);
		Activity detail = detailOf(dd, 0);
		detail.findViewById(R.id.profile_image).performClick();
		// The profile opened from the detail screen carries no order id, so its accept button is
		// hidden.
		assertEquals(View.GONE, next(detail).findViewById(R.id.btn_submit).getVisibility());

		Activity replies = next(click(detail, "接单列表"));
		((ListView) replies.findViewById(R.id.mListView)).performItemClick(null, 0, 0);
		Activity user = next(replies);
		// C is accepted through the API while B's profile is open, so accepting B is refused with
		// "请求失败".
		assertEquals("0", post("accept.php", "uid", c.getUid(), "dd_id", dd));
		submit(user, R.id.btn_submit, "请求失败");
		assertFalse(user.isFinishing());
	}

	@Test
	public void alipayAndWechatPayOnlyWhenTheTestSaysPaid() throws Exception {
		UserInfo a = TestSupport.newUser(), b = TestSupport.newUser();
		// Two orders, each completed by B and waiting for A's payment (state 3).
		String one = unpaid(a, b), two = unpaid(a, b);
		as(a);
		Activity carry = next(click(detailOf(one, 0), "接单详情"));
		carry.findViewById(R.id.layout_pay_alipay).performClick();
		// With the Alipay answer false no toast is checked; only the progress dialog must close.
		settle();
		carry.findViewById(R.id.layout_pay_wechat).performClick();
		confirm("未安装微信，点击确定下载。");
		// WeChat missing: the confirm leads to an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(carry).getNextStartedActivity().getAction());
		// WeChat present but unpaid: "支付已取消", and the order stays at state 3.
		WXAPIFactory.setAnswer(true, false);
		submit(carry, R.id.layout_pay_wechat, "支付已取消");
		assertEquals(3, order(one).getOrder_state());

		PayTask.setAnswer(true);
		submit(carry, R.id.layout_pay_alipay, "付款成功");
		assertEquals(4, order(one).getOrder_state());
		WXAPIFactory.setAnswer(true, true);
		// The second order pays by WeChat from a fresh detail screen.
		submit(next(click(detailOf(two, 0), "接单详情")), R.id.layout_pay_wechat, "付款成功");
		assertEquals(4, order(two).getOrder_state());
	}

	@Test
	public void stepsOutOfTurnAreRefused() throws Exception {
		UserInfo a = TestSupport.newUser(), b = TestSupport.newUser(), c = TestSupport.newUser();
		String dd = need(a);
		// The owner cannot reply to their own need.
		assertEquals("1", rush(dd, a, "我上门服务"));
		// An empty go_type is refused.
		assertEquals("1", rush(dd, b, ""));
		assertEquals("1", post("getAcceptInfo.php", "dd_id", dd, "uid", b.getUid()));
		// B can't be accepted before replying, and can't complete before being accepted.
		assertEquals("1", post("accept.php", "uid", b.getUid(), "dd_id", dd));
		rush(dd, b, "你过来");
		assertEquals("1", post("complete.php", "dd_id", dd, "uid", b.getUid()));
		// Once B is accepted, a new reply from C, a second accept and C completing are all
		// refused.
		assertEquals("0", post("accept.php", "uid", b.getUid(), "dd_id", dd));
		assertEquals("1", rush(dd, c, "你过来"));
		assertEquals("1", post("accept.php", "uid", b.getUid(), "dd_id", dd));
		assertEquals("1", post("complete.php", "dd_id", dd, "uid", c.getUid()));
		// Paying and reminding are refused before completion.
		assertEquals("1", pay(dd, a));
		assertEquals("1", post("remind.php", "dd_id", dd, "uid", b.getUid()));
		assertEquals("0", post("complete.php", "dd_id", dd, "uid", b.getUid()));
		// After completion only the helper may remind, and only the owner may pay or, here,
		// cancel.
		assertEquals("1", post("remind.php", "dd_id", dd, "uid", a.getUid()));
		assertEquals("1", review(dd, a, 1, 0));
		assertEquals("1", pay(dd, b));
		assertEquals("1", post("cancel.php", "dd_id", dd, "uid", a.getUid()));
		assertEquals("0", pay(dd, a));
		// After payment: rank 4 from A, and the reviews from B and C with these arguments, are
		// refused; A's rank-1 review passes and a second from A is refused.
		assertEquals("1", review(dd, a, 4, 0));
		assertEquals("1", review(dd, b, 2, 1));
		assertEquals("1", review(dd, c, 1, 1));
		assertEquals("0", review(dd, a, 1, 0));
		assertEquals("1", review(dd, a, 2, 0));

		// A screen opened before the order changed shows the refusal and stays.
		String other = need(a);
		rush(other, b, "你过来");
		post("accept.php", "uid", b.getUid(), "dd_id", other);
		as(b);
		Activity carry = next(click(detailOf(other, 10), "接单详情"));
		// Cancelling an accepted order is allowed, unlike a completed one.
		assertEquals("0", post("cancel.php", "dd_id", other, "uid", a.getUid()));
		// The carry screen was opened before the cancel, so its submit shows the failure toast and
		// the screen stays.
		submit(carry, R.id.submit, "获取失败，请重新尝试");
		assertFalse(carry.isFinishing());
	}

	private static void as(UserInfo user) {
		GlobalVarUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
	}

	private static long soon() {
		// Seconds since epoch plus 7200, two hours ahead, so every time sent is in the future.
		return System.currentTimeMillis() / 1000 + 7200;
	}

	private static String enc(String json) throws Exception {
		// postNeeds and rushOrders take their PostEntity JSON URL-encoded as UTF-8.
		return URLEncoder.encode(json, "UTF-8");
	}

	/** Posts a need as NewOrderViewActivity does; answers its dd_id. */
	private static String need(UserInfo owner) throws Exception {
		assertEquals("0", post("postNeeds.php", "PostEntity", enc("{\"uid\":\"" + owner.getUid()
				+ "\",\"order_title\":\"搬箱子\",\"order_address\":\"一号楼\",\"order_type\":3,\"order_timestamp\":" + soon() + "}")));
		// For a fresh owner, the first entry of state 1 is the need just posted.
		return new JsonParser().parse(post("getDemandList.php", "uid", owner.getUid(), "state", "1", "offset", "0", "length", "1"))
				.getAsJsonObject().getAsJsonArray("list").get(0).getAsJsonObject().get("dd_id").getAsString();
	}

	private static String rush(String dd, UserInfo helper, String type) throws Exception {
		return post("rushOrders.php", "PostEntity", enc("{\"dd_id\":\"" + dd + "\",\"uid\":\"" + helper.getUid() + "\",\"go_type\":\""
				+ type + "\",\"go_address\":\"一号楼\",\"go_time\":" + soon() + "}"));
	}

	/** A need of owner's that helper has completed, waiting for payment. */
	private static String unpaid(UserInfo owner, UserInfo helper) throws Exception {
		// Answers are not checked here; the callers check the resulting order state.
		String dd = need(owner);
		rush(dd, helper, "我上门服务");
		post("accept.php", "uid", helper.getUid(), "dd_id", dd);
		post("complete.php", "dd_id", dd, "uid", helper.getUid());
		return dd;
	}

	private static String pay(String dd, UserInfo u) {
		// A cash payment (pay_platform NONE) reported as successful.
		return post("payment.php", "dd_id", dd, "uid", u.getUid(), "trade_no", "1", "pay_platform", "NONE", "result", "success");
	}

	private static String review(String dd, UserInfo u, int rank, int person) {
		return post("sendComments.php", "dd_id", dd, "uid", u.getUid(), "rank", "" + rank, "content", "好", "person", "" + person);
	}

	private static OrderDetail order(String dd) {
		return new Gson().fromJson(post("getDemandDetail.php", "dd_id", dd), OrderDetail.class);
	}

	private static String scores(UserInfo u) {
		UserInfo now = new Gson().fromJson(post("getUserInfo.php", "uid", u.getUid()), UserInfo.class);
		return now.getZhen() + " " + now.getShan() + " " + now.getMei();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private SWBottomTabView bottom() {
		return (SWBottomTabView) main.findViewById(R.id.mBottomTabView);
	}

	/** The top tab view of bottom tab 1 (needs) or 2 (orders). */
	private SWTopTabView top(int tab) {
		// getItem(tab) gives the tab's fragment; its view must already exist, so this is only used
		// after main is launched.
		return (SWTopTabView) ((FragmentPagerAdapter) bottom().getViewPager().getAdapter()).getItem(tab).getView()
				.findViewById(R.id.mAbSlidingTabView);
	}

	private ListView page(int tab, int state) {
		// Pages count from 0, so state 1 is page 0.
		return (ListView) ((FragmentPagerAdapter) top(tab).getViewPager().getAdapter()).getItem(state - 1).getView()
				.findViewById(R.id.mListView);
	}

	private static int row(ListView list, String dd) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (dd.equals(((OrderDetail) list.getAdapter().getItem(i)).getDd_id())) {
				return i;
			}
		}
		// -1 while the page has not loaded the order.
		return -1;
	}

	/** Taps the tab and the state's page in the main screen, then order dd: its detail screen. */
	private Activity detail(int tab, int state, final String dd) throws Exception {
		// The tab labels under the bottom view, indexed like the tabs; the top tab labels are
		// indexed by state - 1.
		TestSupport.texts(bottom().getChildAt(1)).get(tab).performClick();
		TestSupport.texts(top(tab).getChildAt(0)).get(state - 1).performClick();
		final ListView list = page(tab, state);
		// Lists load asynchronously, so this waits until the order's row exists.
		waitFor(() -> row(list, dd) >= 0);
		list.performItemClick(null, row(list, dd), 0);
		// The list lives in a fragment, so the detail screen is started by main.
		return next(main);
	}

	private void assertShown(int tab, int state, final String dd) {
		assertEquals(tab, bottom().getViewPager().getCurrentItem());
		assertEquals(state - 1, top(tab).getViewPager().getCurrentItem());
		// Confirms that returning from a screen left main on this tab and page and that the order
		// is listed there.
		waitFor(() -> row(page(tab, state), dd) >= 0);
	}

	/** The detail screen as OrderListViewFragment starts it for that view type. */
	private static Activity detailOf(String dd, int viewType) {
		Bundle bundle = new Bundle();
		bundle.putInt(OrderListViewFragment.EXTRA_TYPE, viewType);
		// The order is read from the server now, so later server changes are not seen by this
		// screen.
		bundle.putSerializable("SEY_KEY", order(dd));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), OrderDetailViewActivity.class);
		return Robolectric.buildActivity(OrderDetailViewActivity.class, intent.putExtra(OrderListViewFragment.EXTRA, bundle)).setup().get();
	}

	private static Activity click(Activity detail, String label) {
		// Checks the label first, so a screen in the wrong state fails here rather than later.
		assertEquals(label, text(detail, R.id.btn_submit));
		detail.findViewById(R.id.btn_submit).performClick();
		return detail;
	}

	/** Waits until parent starts a screen and starts it as the system does. */
	private Activity next(final Activity parent) throws Exception {
		// Starts may follow a server answer, so this waits for one.
		waitFor(() -> shadowOf(parent).peekNextStartedActivity() != null);
		Intent intent = shadowOf(parent).getNextStartedActivity();
		Activity child = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
				.setup().get();
		// Remembered so back() can return the child's result to this parent with the same intent.
		links.put(child, new Object[] { parent, intent });
		settle();
		return child;
	}

	/** Hands the finished child's result to the screen that started it. */
	private void back(Object child) {
		Activity done = (Activity) child;
		// A child that has not finished has no result to hand back.
		assertTrue(done.isFinishing());
		Object[] link = links.get(done);
		shadowOf((Activity) link[0]).receiveResult((Intent) link[1], shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
		// Runs what the parent queued on receiving the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks the view (none: the answer is already on its way) and waits for the toast. */
	private static void submit(Activity activity, int id, String toast) {
		if (id != 0) {
			// Clears old toasts so an earlier identical message cannot satisfy the wait.
			ShadowToast.reset();
			activity.findViewById(id).performClick();
		}
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
		settle();
	}

	private static void settle() {
		waitFor(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			// Done when the latest dialog is not a showing ProgressDialog; any other dialog counts
			// as settled.
			return !(d instanceof ProgressDialog) || !d.isShowing();
		});
	}

	private static void pick(int wheel, int value) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) dialog.findViewById(wheel)).setValue(value);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void confirm(String message) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void assertRow(ListView list, int i, String name, String address, String price, String time) {
		// A null convertView builds a fresh row for each check.
		View row = list.getAdapter().getView(i, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.text_username)).getText().toString());
		assertEquals(address, ((TextView) row.findViewById(R.id.text_address)).getText().toString());
		assertEquals(price, ((TextView) row.findViewById(R.id.text_price)).getText().toString());
		if (time != null) {
			assertEquals(time, ((TextView) row.findViewById(R.id.text_time)).getText().toString());
		}
	}

	/** A's one mark (善) and B's marks 1 and 2 with their comments, each with its icons. */
	private static void assertReviews(Activity carry, UserInfo a, UserInfo b) {
		// The second review block appears only after both reviews have loaded.
		waitFor(() -> carry.findViewById(R.id.layout_review_2).getVisibility() == View.VISIBLE);
		assertEquals(a.getUsername() + " 谢谢 " + b.getUsername() + " 好邻居", text(carry, R.id.profile_name1) + " "
				+ text(carry, R.id.profile_comment1) + " " + text(carry, R.id.profile_name2) + " " + text(carry, R.id.profile_comment2));
		int[] views = { R.id.profile_rimg1, R.id.profile_rimg2, R.id.profile_rimg3, R.id.profile_rimg4 };
		// Expected icon resource for each of the four review image views, in the same order.
		int[] icons = { R.drawable.btn_review_121, R.drawable.btn_review_211, R.drawable.btn_review_221, R.drawable.btn_review_230 };
		for (int i = 0; i < views.length; i++) {
			assertEquals(icons[i], shadowOf(((ImageView) carry.findViewById(views[i])).getDrawable()).getCreatedFromResId());
		}
	}
}

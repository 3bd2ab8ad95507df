/*
 * Drives MainActivity under Robolectric against the shared test back end. It covers logging in by
 * SMS from a guarded tab and what the login sets up: the saved user, push alias, radar entry and
 * profile scores. It also covers starting with a saved user that is valid, unknown or unreachable,
 * the guarded home menu, and the sign-up route. The tests drain the main looper or poll with
 * TestSupport.waitFor so server replies reach the screens. reset clears the location, radar and
 * push state that tests leave in shared singletons.
 */
package com.seldator.st_apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarNearbyInfo;
import com.baidu.mapapi.radar.RadarNearbyResult;
import com.baidu.mapapi.radar.RadarNearbySearchOption;
import com.baidu.mapapi.radar.RadarSearchError;
import com.baidu.mapapi.radar.RadarSearchListener;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.activity.view_map.BaiduMapActivity;
import com.seldator.st_apartment.activity.view_user.RegisterActivity;
import com.seldator.st_apartment.activity.view_user.TelphoneAuthActivity;
import com.seldator.st_apartment.activity.view_user.UserInfoViewFragment;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.model.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import linliapi.BackEnd;

/** Logging in from a protected tab, starting with a saved user, the home menu and the sign-up screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Calls TestSupport.server() when the class loads, before any test here runs.
	 */
	static final String SERVER = TestSupport.server();
	private final List<RadarNearbyInfo> near = new ArrayList<RadarNearbyInfo>();
	/**
	 * Collects every nearby entry a radar search returns, so a test can see who is listed.
	 */
	private final RadarSearchListener radar = new RadarSearchListener() {
		public void onGetNearbyInfoList(RadarNearbyResult result, RadarSearchError error) {
			near.addAll(result.infoList);
		}

		public void onGetUploadState(RadarSearchError error) {
		}

		public void onGetClearInfoState(RadarSearchError error) {
		}
	};

	@After
	public void reset() {
		// These are singletons, so without clearing them one test's fake location, radar user,
		// listener and alias would carry into the next.
		LocationClient.setDeviceLocation(null);
		RadarSearchManager.getInstance().setUserID(null);
		RadarSearchManager.getInstance().removeNearbyInfoListener(radar);
		JPushInterface.setAlias(RuntimeEnvironment.getApplication(), null, new TagAliasCallback() {
			@Override
			public void gotResult(int code, String alias, Set<String> tags) {
			}
		});
	}

	@Test
	public void logInFromAProtectedTab() throws Exception {
		UserInfo user = TestSupport.newUser();
		// Two rated orders come first, so the profile has scores to show once the user logs in.
		raiseScores(user.getUid());
		BDLocation fix = new BDLocation();
		fix.setLatitude(31.2);
		fix.setLongitude(121.5);
		// A fixed device location lets the login place the user at 31.2, 121.5, where the radar
		// search below looks.
		LocationClient.setDeviceLocation(fix);
		MainActivity main = StartTest.launch();
		SWBottomTabView tabView = (SWBottomTabView) main.findViewById(R.id.mBottomTabView);
		// The second text of the bottom bar is a tab that needs a login. Logged out, MainActivity
		// starts the phone check with request 4 instead of switching to it.
		TestSupport.texts(tabView.getChildAt(1)).get(1).performClick();
		idle();
		IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, asked.requestCode);

		TelphoneAuthActivity auth = Robolectric.buildActivity(TelphoneAuthActivity.class, asked.intent).setup().get();
		TextView tel = (TextView) auth.findViewById(R.id.usertel), code = (TextView) auth.findViewById(R.id.usercode);
		View ask = auth.findViewById(R.id.getcode), submit = auth.findViewById(R.id.submit);
		// A 128 number fails the format check before any request is sent. 177 and 199 numbers
		// pass.
		tel.setText("12800000000");
		assertEquals("手机号格式错误，请确认输入无误", click(ask));
		assertTrue(TelphoneAuthActivity.isPhoneNumberValid("17712345678") && TelphoneAuthActivity.isPhoneNumberValid("19912345678"));
		tel.setText(user.getMobphone());
		// Submitting before any code was requested is refused.
		assertEquals("请先获取验证码", click(submit));
		ask.performClick();
		// The request is answered asynchronously, so waitFor polls until the success toast shows.
		TestSupport.waitFor(() -> "获取短信验证码成功".equals(ShadowToast.getTextOfLatestToast()));
		// A second request right away is throttled with a wait message.
		assertTrue(click(ask).startsWith("请再等待"));
		// The code the back end answered: what the user would read in the SMS.
		Field sms = TelphoneAuthActivity.class.getDeclaredField("mAuthcode");
		sms.setAccessible(true);
		// Appending a digit gives a wrong code, which must be refused.
		code.setText(sms.get(auth) + "0");
		assertEquals("短信验证码错误，请核对验证信息", click(submit));
		code.setText((String) sms.get(auth));
		submit.performClick();
		// A correct code logs in and finishes the screen with RESULT_OK. The result is then handed
		// to MainActivity as the answer to request 4.
		TestSupport.waitFor(() -> auth.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(auth).getResultCode());
		shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK, shadowOf(auth).getResultIntent());
		idle();

		// Clearing the static user and reloading from preferences shows that the login saved the
		// user and did not just set the field.
		GlobalVarUtil.userInfo = new UserInfo();
		GlobalVarUtil.initUserInfo(main);
		assertEquals(user.getUid(), GlobalVarUtil.userInfo.getUid());
		// The push alias is user_ followed by the uid.
		assertEquals("user_" + user.getUid(), JPushInterface.getAlias());
		RadarSearchManager.getInstance().addNearbyInfoListener(radar);
		// Searching as a different user, the radar lists the logged-in user, with its uid in
		// comments.
		RadarSearchManager.getInstance().setUserID("someone else");
		RadarSearchManager.getInstance().nearbyInfoRequest(new RadarNearbySearchOption().centerPt(new LatLng(31.2, 121.5)).radius(10));
		idle();
		assertEquals(user.getUid(), near.get(0).comments);

		assertEquals(user.getMobphone(), text(main, R.id.profile_name));
		// Scores 2 and 1 from raiseScores end the home header texts after two spaces, and the me
		// page shows 2 1 0. After login the pager stays on tab 1.
		assertTrue(text(main, R.id.profile_score1).endsWith("  2") && text(main, R.id.profile_score2).endsWith("  1"));
		View me = mePage(main);
		assertEquals(user.getMobphone(), text(me, R.id.profile_name));
		assertEquals("2 1 0", text(me, R.id.score1) + " " + text(me, R.id.score2) + " " + text(me, R.id.score3));
		assertEquals(1, tabView.getViewPager().getCurrentItem());
	}

	@Test
	public void startWithSavedUser() throws Exception {
		// logIn leaves a saved user, so launching refreshes it from the server. The edited name
		// then shows on both headers.
		UserInfo user = TestSupport.logIn();
		TestSupport.post("editUserInfo.php", "PostEntity", "{\"uid\":\"" + user.getUid() + "\",\"username\":\"小王\"}");
		MainActivity main = StartTest.launch();
		TestSupport.waitFor(() -> "小王".equals(text(main, R.id.profile_name)) && "小王".equals(text(mePage(main), R.id.profile_name)));

		// Saving an unknown uid as the user makes the start-up refresh fail with a prompt to log
		// in again.
		user.setUid("404" + user.getUid());
		GlobalVarUtil.saveUserInfo(main, user);
		StartTest.launch();
		TestSupport.waitFor(() -> "获取用户信息失败，请重新登录".equals(ShadowToast.getTextOfLatestToast()));

		// A back end that is down: the refresh fails; then it comes back on the same ports.
		BackEnd down = TestSupport.backEnd;
		// With the back end stopped, the refresh fails with the network message. finally restarts
		// it on the same HTTP and socket ports and stores it in TestSupport.backEnd, so later
		// tests still reach it.
		down.stop();
		try {
			StartTest.launch();
			TestSupport.waitFor(() -> "网络不给力，加载失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			TestSupport.backEnd = BackEnd.start("127.0.0.1", down.getHttpPort(), down.getSocketPort());
		}
	}

	@Test
	public void homeMenuAsksForLoginThenOpensTheMap() throws Exception {
		MainActivity main = StartTest.launch();
		int[] menus = { R.id.menu1_img, R.id.menu2_img, R.id.menu3_img, R.id.menu4_img };
		// Logged out, each of the four home menu buttons only shows a login prompt.
		// ShadowToast.reset makes sure each check reads a new toast.
		for (int id : menus) {
			ShadowToast.reset();
			assertEquals("请先登录", click(main.findViewById(id)));
		}
		TestSupport.logIn();
		// The order types the menus open the map with, in button order: menu1 gives 3, menu2 gives
		// 1, menu3 gives 4 and menu4 gives 2.
		int[] types = { 3, 1, 4, 2 };
		for (int i = 0; i < 4; i++) {
			main.findViewById(menus[i]).performClick();
			IntentForResult map = shadowOf(main).getNextStartedActivityForResult();
			assertEquals(BaiduMapActivity.class.getName(), map.intent.getComponent().getClassName());
			assertEquals(types[i], map.intent.getIntExtra("OrderType", 0));
		}
	}

	@Test
	public void signUpScreenOpens() throws Exception {
		MainActivity main = StartTest.launch();
		SWBottomTabView tabView = (SWBottomTabView) main.findViewById(R.id.mBottomTabView);
		// The fourth text opens an activity. Answering it with extra R = 2 makes MainActivity
		// start the sign-up screen with request 8.
		TestSupport.texts(tabView.getChildAt(1)).get(3).performClick();
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("R", 2));
		IntentForResult register = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(8, register.requestCode);
		RegisterActivity screen = Robolectric.buildActivity(RegisterActivity.class, register.intent).setup().get();
		assertFalse(screen.isFinishing());
		// The sign-up screen's title bar shows the login string as its first text.
		assertEquals(main.getString(R.string.login), TestSupport.texts(screen.getTitleBar()).get(0).getText().toString());
	}

	/** The user gets scores 2, 1, 0: the helpers of two of its orders rate it 110 and 100. */
	private static void raiseScores(String owner) throws Exception {
		// Each pass runs one order through post, list, reply, accept, complete and cash payment,
		// then the helper (person 1) sends the rank. Scores add up digit by digit, so 110 and 100
		// give 1+1=2, 1+0=1 and 0+0=0.
		for (String rank : new String[] { "110", "100" }) {
			String helper = TestSupport.newUser().getUid();
			TestSupport.post("postNeeds.php", "PostEntity", "{\"uid\":\"" + owner + "\",\"order_type\":1}");
			// Offset 0 with length 1 picks the need just posted, since the earlier one has already
			// left state 1.
			String dd = new JSONObject(TestSupport.post("getDemandList.php", "uid", owner, "state", "1", "offset", "0", "length", "1"))
					.getJSONArray("list").getJSONObject(0).getString("dd_id");
			TestSupport.post("rushOrders.php", "PostEntity", "{\"dd_id\":\"" + dd + "\",\"uid\":\"" + helper + "\",\"go_type\":\"1\"}");
			TestSupport.post("accept.php", "uid", helper, "dd_id", dd);
			TestSupport.post("complete.php", "dd_id", dd, "uid", helper);
			TestSupport.post("payment.php", "dd_id", dd, "uid", owner, "trade_no", "1", "pay_platform", "cash", "result", "success");
			assertEquals("0", TestSupport.post("sendComments.php", "dd_id", dd, "uid", helper, "rank", rank, "content", "好", "person", "1"));
		}
	}

	/**
	 * Finds the me page among the activity's fragments. Returns null if that fragment has not been
	 * created.
	 */
	private static View mePage(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof UserInfoViewFragment) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Looks up a TextView by id in an activity or a view. Any other kind of object throws
	 * ClassCastException.
	 */
	private static String text(Object in, int id) {
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Clicks, drains the main looper and returns the latest toast. If this click showed none, that
	 * may be an earlier click's toast.
	 */
	private static String click(View view) {
		view.performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Runs every task queued on the main looper, so posted UI work is done before asserting.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

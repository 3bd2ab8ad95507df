/*
 * Robolectric tests of MainActivity's me tab and the screens it opens: profile editing, supply
 * choices, addresses, the more menu with identity, web pages, feedback and logout, and identity
 * form checks. Each test logs in or reuses the saved user, seeds data through TestSupport.post,
 * drives the UI with clicks and fake activity results, and waits on replies with waitFor or
 * waitToast. open() turns a click into a built activity from the intent the host started, and
 * pick() answers a photo dialog with a new 40x30 JPEG, which shows40 later recognises by its
 * width. Results from child screens go back to MainActivity through receiveResult so its pages
 * refresh.
 */
package com.seldator.st_apartment.activity;

import static com.seldator.st_apartment.TestSupport.post;
import static com.seldator.st_apartment.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.google.gson.Gson;
import com.seldator.st_apartment.R;
import com.seldator.st_apartment.SWBottomTabView;
import com.seldator.st_apartment.TestSupport;
import com.seldator.st_apartment.activity.view_user.AddressListActivity;
import com.seldator.st_apartment.activity.view_user.FeedbackActivity;
import com.seldator.st_apartment.activity.view_user.ProfileAuthViewActivity;
import com.seldator.st_apartment.activity.view_user.SupplyListActivity;
import com.seldator.st_apartment.activity.view_user.UserDetailViewActivity;
import com.seldator.st_apartment.activity.view_user.UserMoreViewActivity;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.global.HttpConstants;
import com.seldator.st_apartment.model.ProfileAuth;
import com.seldator.st_apartment.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Objects;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The me tab and the screens it opens, against the back end replacement. */
@RunWith(RobolectricTestRunner.class)
public class MeTabTest {
	/**
	 * Besides holding the base URL for checking upload links, this makes TestSupport start the
	 * back end before any test runs.
	 */
	static final String SERVER = TestSupport.server();

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		// Searching from the decor view finds ids anywhere in the window.
		return text(screen.getWindow().getDecorView(), id);
	}

	static void waitToast(String text) {
		// Passes only when the latest toast has exactly this text; an earlier or different toast
		// does not count.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Logged in (the back end holds name "阿明" and a sign), MainActivity on the me tab, refreshed. */
	static MainActivity meTab() throws Exception {
		// Reuses the saved user when one has a uid, else logs in a new one; the back end then gets
		// a fixed name and sign so the screen has known text.
		UserInfo user = GlobalVarUtil.userInfo.getUid() == null ? TestSupport.logIn() : GlobalVarUtil.userInfo;
		post("editUserInfo.php", "PostEntity", new JSONObject().put("uid", user.getUid()).put("username", "阿明").put("sign", "乐于助人").toString());
		// Each refresh (at the start and on the tab) replaces the saved user: wait for both.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> GlobalVarUtil.userInfo != user);
		// The user after the first refresh; the second wait needs a newer object than this one,
		// since != compares references.
		UserInfo started = GlobalVarUtil.userInfo;
		SWBottomTabView tabs = (SWBottomTabView) main.findViewById(R.id.mBottomTabView);
		// Label 3 of the tab strip is the me tab, after home, need and order.
		TestSupport.texts(tabs.getChildAt(1)).get(3).performClick();
		waitFor(() -> GlobalVarUtil.userInfo != started);
		// The me page shows the name just set at the back end, so the refresh used fresh data.
		assertEquals("阿明", text(main.mUserFragment.getView(), R.id.profile_name));
		assertEquals(3, tabs.getViewPager().getCurrentItem());
		return main;
	}

	/** Opens the activity that the click starts from host, as the system would. */
	static <T extends Activity> T open(Activity host, View click, Class<T> cls) {
		click.performClick();
		// peek waits without consuming the intent; get then removes it, so a later open from the
		// same host sees only its own start.
		waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		// The activity gets the started intent, so extras such as the ProfileAuth bundle reach it.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Clicks the row and presses OK on its dialog with the text typed. */
	static void enter(View row, String text) {
		row.performClick();
		// The latest alert dialog, which has to be the one the row click just showed.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edtInput)).setText(text);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Picks a 40x30 picture: item 0 camera (image.jpg in external storage), 1 gallery (a file URI). */
	static void pick(Activity screen, View row, int item) throws Exception {
		row.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// The camera choice writes the fixed image.jpg; the gallery choice uses a nanoTime name,
		// so repeated picks give distinct files and URIs.
		File file = new File(Environment.getExternalStorageDirectory(), item == 0 ? "image.jpg" : "g" + System.nanoTime() + ".jpg");
		file.getParentFile().mkdirs();
		// An all-black 40x30 JPEG; its width of 40 is what shows40 checks.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", file);
		// Answers the picker the click started with RESULT_OK and the file URI, for both camera
		// and gallery.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	/**
	 * True only once a bitmap 40 pixels wide is shown, which tells a loaded pick apart from any
	 * default image.
	 */
	static boolean shows40(View image) {
		return ((ImageView) image).getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth() == 40;
	}

	/**
	 * Builds a finished, paid order that the helper rates, so the owner's me tab shows scores.
	 */
	@Test
	public void meTabShowsTheSavedUser() throws Exception {
		// Rated by a helper on a finished order: zhen and mei raised, shan not.
		UserInfo owner = TestSupport.logIn(), helper = TestSupport.newUser();
		post("postNeeds.php", "PostEntity", URLEncoder.encode("{\"uid\":\"" + owner.getUid() + "\",\"order_type\":1}", "UTF-8"));
		// With state 1 and length 1 the list holds one order, and its dd_id drives the steps
		// below.
		String dd = new JSONObject(post("getDemandList.php", "uid", owner.getUid(), "state", "1", "offset", "0", "length", "1"))
				.getJSONArray("list").getJSONObject(0).getString("dd_id");
		// The order goes through rush, accept, complete and payment before the comment is sent.
		post("rushOrders.php", "PostEntity", URLEncoder.encode("{\"dd_id\":\"" + dd + "\",\"uid\":\"" + helper.getUid() + "\",\"go_type\":\"1\"}", "UTF-8"));
		post("accept.php", "uid", helper.getUid(), "dd_id", dd);
		post("complete.php", "dd_id", dd, "uid", helper.getUid());
		post("payment.php", "dd_id", dd, "uid", owner.getUid(), "trade_no", "t", "pay_platform", "0", "result", "success");
		// Body "0" means the comment was taken; rank 101 matches the scores asserted below, 1, 0
		// and 1.
		assertEquals("0", post("sendComments.php", "dd_id", dd, "uid", helper.getUid(), "rank", "101", "content", "好", "person", "1"));

		View me = meTab().mUserFragment.getView();
		assertEquals("乐于助人", text(me, R.id.profile_comment));
		assertEquals("1 0 1", text(me, R.id.score1) + " " + text(me, R.id.score2) + " " + text(me, R.id.score3));
		// No balance or points were given to the owner, so both read 0.
		assertEquals("0元", text(me, R.id.text_rmb));
		assertEquals("0", text(me, R.id.text_score));
	}

	@Test
	public void profileEditUploadsSavesAndRefreshesHomeAndMe() throws Exception {
		MainActivity main = meTab();
		View me = main.mUserFragment.getView();
		UserDetailViewActivity detail = open(main, me.findViewById(R.id.layout_profile), UserDetailViewActivity.class);
		// The save text in the title bar stays invisible until an edit changes something.
		View save = detail.getTitleBar().findViewById(R.id.text);
		detail.findViewById(R.id.layout_telphone).performClick();
		assertEquals("手机已绑定，不可修改！", ShadowToast.getTextOfLatestToast());
		// An empty nickname is ignored: the old name stays and save stays hidden.
		enter(detail.findViewById(R.id.layout_nickname), "");
		assertEquals("阿明", text(detail, R.id.selector_nickname));
		assertEquals(View.INVISIBLE, save.getVisibility());

		enter(detail.findViewById(R.id.layout_nickname), "小明");
		assertEquals(View.VISIBLE, save.getVisibility());
		enter(detail.findViewById(R.id.layout_comment), "有求必应");
		String[] sex = { "男", "0", "女", "1" };
		// i steps through label and code pairs: item 0 shows the first label and stores code 0,
		// item 1 the second and code 1, in the saved user straight away.
		for (int i = 0; i < 4; i += 2) {
			detail.findViewById(R.id.layout_sex).performClick();
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i / 2);
			assertEquals(sex[i], text(detail, R.id.selector_sex));
			assertEquals(sex[i + 1], GlobalVarUtil.userInfo.getSex());
		}
		String[] url = new String[1];
		// Camera then gallery; each pick must give an upload URL different from the one before and
		// a 40-pixel picture on screen.
		for (int item = 0; item < 2; item++) {
			pick(detail, detail.findViewById(R.id.layout_photo), item);
			// url is a one-element array so the lambda can read the value that each round
			// replaces.
			waitFor(() -> !Objects.equals(GlobalVarUtil.userInfo.getImg_url(), url[0]));
			url[0] = GlobalVarUtil.userInfo.getImg_url();
			assertTrue(url[0].startsWith(SERVER + "upload/"));
			waitFor(() -> shows40(detail.findViewById(R.id.profile_image)));
		}

		// An unknown user is refused: the button stays and nothing is returned.
		String uid = GlobalVarUtil.userInfo.getUid();
		GlobalVarUtil.userInfo.setUid("1");
		save.performClick();
		waitToast("资料修改失败");
		assertEquals(View.VISIBLE, save.getVisibility());
		// A refused save sets no result, so the code stays RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());
		GlobalVarUtil.userInfo.setUid(uid);
		save.performClick();
		waitToast("资料修改成功");
		assertEquals(View.INVISIBLE, save.getVisibility());
		JSONObject stored = new JSONObject(post("getUserInfo.php", "uid", uid));
		// The back end holds the new name, the sign, sex code 1 from the last choice, and the last
		// upload URL.
		assertEquals("小明 有求必应 1 " + url[0], stored.get("username") + " " + stored.get("sign") + " " + stored.get("sex") + " " + stored.get("img_url"));
		// Clearing the user in memory and reloading it shows the new name was also saved on the
		// device.
		GlobalVarUtil.userInfo = new UserInfo();
		GlobalVarUtil.initUserInfo(RuntimeEnvironment.getApplication());
		assertEquals("小明", GlobalVarUtil.userInfo.getUsername());

		// Hands the detail screen's result to MainActivity as if it had returned, so the me page
		// and the home page both refresh their headers.
		shadowOf(main).receiveResult(new Intent(main, UserDetailViewActivity.class), shadowOf(detail).getResultCode(), null);
		for (View page : new View[] { me, main.mMainFragment.getView() }) {
			assertEquals("小明", text(page, R.id.profile_name));
			assertEquals("有求必应", text(page, R.id.profile_comment));
			waitFor(() -> shows40(page.findViewById(R.id.profile_image)));
		}
	}

	@Test
	public void suppliesMoveAcrossAndSaveAsPushTags() throws Exception {
		MainActivity main = meTab();
		SupplyListActivity supply = open(main, main.findViewById(R.id.layout_supply), SupplyListActivity.class);
		ListView chosen = (ListView) supply.findViewById(R.id.mListView), other = (ListView) supply.findViewById(R.id.mListView2);
		// The second list loads all four options from the back end; save is hidden until one
		// moves.
		waitFor(() -> other.getAdapter().getCount() == 4);
		View save = supply.getTitleBar().findViewById(R.id.text);
		assertEquals(View.INVISIBLE, save.getVisibility());
		// Idle lays out the list's rows, so getChildAt(2) returns a view.
		idle();
		// Clicking the third option moves it into the chosen list, leaving three, and shows save.
		other.performItemClick(other.getChildAt(2), 2, 2);
		assertEquals("顺便", ((TextView) chosen.getAdapter().getView(0, null, chosen)).getText().toString());
		assertEquals(3, other.getAdapter().getCount());
		assertEquals(View.VISIBLE, save.getVisibility());
		save.performClick();
		waitToast("添加成功");
		// The chosen option, id 3, becomes the single JPush tag supply_tags_3 and the first entry
		// of list1 at the back end.
		assertEquals(Collections.singleton("supply_tags_3"), JPushInterface.getTags());
		assertTrue(post("getSupplyList.php", "uid", GlobalVarUtil.userInfo.getUid()).startsWith("{\"list1\":[{\"id\":3,"));
		// Clears the tags so JPush state does not carry into other tests.
		JPushInterface.setTags(supply, Collections.<String>emptySet(), (c, a, t) -> { });
	}

	@Test
	public void addressesListAndAdd() throws Exception {
		MainActivity main = meTab();
		// One address is seeded before the list opens, so it loads one row.
		post("insertUserAddress.php", "uid", GlobalVarUtil.userInfo.getUid(), "address", "一号楼");
		AddressListActivity list = open(main, main.findViewById(R.id.layout_address), AddressListActivity.class);
		ListView view = (ListView) list.findViewById(R.id.mListView);
		waitFor(() -> view.getAdapter().getCount() == 1);
		// The title bar's second TextView is the add button.
		View add = TestSupport.texts(list.getTitleBar()).get(1);
		assertEquals("添加", ((TextView) add).getText().toString());
		// An empty address is refused with the failure toast and no row is added.
		enter(add, "");
		waitToast("添加地址失败，请重新尝试");
		enter(add, "二号楼 302");
		waitToast("添加成功");
		assertEquals(2, view.getAdapter().getCount());
		assertEquals("二号楼 302", ((TextView) view.getAdapter().getView(1, null, view)).getText().toString());
		// The back end keeps both addresses in the order they were added.
		assertEquals("[{\"address\":\"一号楼\"},{\"address\":\"二号楼 302\"}]", post("getUserAddressList.php", "uid", GlobalVarUtil.userInfo.getUid()));
	}

	@Test
	public void moreIdentityPagesFeedbackAndLogOut() throws Exception {
		MainActivity main = meTab();
		UserMoreViewActivity more = open(main, main.findViewById(R.id.layout_more), UserMoreViewActivity.class);

		ProfileAuthViewActivity auth = open(more, more.findViewById(R.id.layout_profile_auth), ProfileAuthViewActivity.class);
		// A user with no identity data opens the form without a ProfileAuth under SEY_KEY in
		// bundle R.
		assertNull(auth.getIntent().getBundleExtra("R").getSerializable("SEY_KEY"));
		((EditText) auth.findViewById(R.id.time_selector)).setText("张三");
		((EditText) auth.findViewById(R.id.addr_selector)).setText("11010119900307123X");
		// Front photo from the gallery, back photo from the camera; submit uploads both.
		pick(auth, auth.findViewById(R.id.photo_img_add1), 1);
		pick(auth, auth.findViewById(R.id.photo_img_add2), 0);
		auth.findViewById(R.id.btn_submit).performClick();
		waitToast("信息更新成功");
		assertTrue(auth.isFinishing());
		// Reopened from the more screen, the intent now carries the saved ProfileAuth with upload
		// URLs for both photos.
		auth = open(more, more.findViewById(R.id.layout_profile_auth), ProfileAuthViewActivity.class);
		ProfileAuth saved = (ProfileAuth) auth.getIntent().getBundleExtra("R").getSerializable("SEY_KEY");
		assertEquals("11010119900307123X", saved.getIdcard());
		assertTrue(saved.getCardno_img1().startsWith(SERVER + "upload/") && saved.getCardno_img2().startsWith(SERVER + "upload/"));
		assertEquals("张三", text(auth, R.id.time_selector));

		// Each row holds the clicked view id, the URL the web view must load and the title string.
		Object[][] pages = { { R.id.layout_user_form, HttpConstants.URL_AGREEMENT, R.string.user_form }, { R.id.layout_about_us, HttpConstants.URL_FQA, R.string.fqa } };
		for (Object[] page : pages) {
			WebViewActivity web = open(more, more.findViewById((Integer) page[0]), WebViewActivity.class);
			assertEquals(page[1], shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
			assertEquals(web.getString((Integer) page[2]), TestSupport.texts(web.getTitleBar()).get(0).getText().toString());
		}

		FeedbackActivity feedback = open(more, more.findViewById(R.id.layout_feedback), FeedbackActivity.class);
		// An empty feedback must not start a request, so no new dialog appears and the latest one
		// stays the same object.
		Dialog before = ShadowDialog.getLatestDialog();
		feedback.findViewById(R.id.submitBtn).performClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		((EditText) feedback.findViewById(R.id.feedbackText)).setText("很好用");
		feedback.findViewById(R.id.submitBtn).performClick();
		waitToast("反馈成功!");
		assertTrue(feedback.isFinishing());

		// The balance, points and photo of the user before are not kept after logging out.
		File photo = new File(Environment.getExternalStorageDirectory(), "me.jpg");
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		// A user holding balance 5, points 7 and a local 40x30 photo replaces the one in memory;
		// updateUserInfo then shows them on the me page.
		GlobalVarUtil.userInfo = new Gson().fromJson(new JSONObject().put("uid", GlobalVarUtil.userInfo.getUid()).put("username", "阿明")
				.put("rmb", 5).put("money", 7).put("img_url", Uri.fromFile(photo).toString()).toString(), UserInfo.class);
		View me = main.mUserFragment.getView();
		main.mUserFragment.updateUserInfo();
		waitFor(() -> shows40(me.findViewById(R.id.profile_image)));
		assertEquals("5元 7", text(me, R.id.text_rmb) + " " + text(me, R.id.text_score));
		// Logout finishes the more screen, and its result is then handed to MainActivity.
		more.findViewById(R.id.layout_logout).performClick();
		assertTrue(more.isFinishing());
		SWBottomTabView tabs = (SWBottomTabView) main.findViewById(R.id.mBottomTabView);
		shadowOf(main).receiveResult(new Intent(main, UserMoreViewActivity.class), shadowOf(more).getResultCode(), shadowOf(more).getResultIntent());
		idle();
		// Reloading the stored user gives no uid, so logout also cleared what was saved.
		GlobalVarUtil.initUserInfo(main);
		assertNull(GlobalVarUtil.userInfo.getUid());
		for (View page : new View[] { main.mUserFragment.getView(), main.mMainFragment.getView() }) {
			assertEquals(main.getString(R.string.profile_default_name), text(page, R.id.profile_name));
			// Both headers fall back to the head drawable, checked by the resource it was created
			// from.
			assertEquals(R.drawable.head, shadowOf(((ImageView) page.findViewById(R.id.profile_image)).getDrawable()).getCreatedFromResId());
		}
		// The balance and points of the user before no longer show after logout.
		assertEquals("0元 0", text(me, R.id.text_rmb) + " " + text(me, R.id.text_score));
		// After logout MainActivity is back on the home tab.
		assertEquals(0, tabs.getViewPager().getCurrentItem());
	}

	@Test
	public void identityRules() throws Exception {
		TestSupport.logIn();
		// An empty bundle under R opens the form with nothing saved; the same bundle later gets a
		// ProfileAuth.
		Bundle none = new Bundle();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProfileAuthViewActivity.class).putExtra("R", none);
		ProfileAuthViewActivity auth = Robolectric.buildActivity(ProfileAuthViewActivity.class, intent).setup().get();
		EditText name = (EditText) auth.findViewById(R.id.time_selector), id = (EditText) auth.findViewById(R.id.addr_selector);
		// Each case is name, ID number and expected toast: empty fields come first, then the
		// number's form; 16 digits or a final Y fail, while 15 characters ending in x or 18 digits
		// pass on to the photo check.
		String[][] cases = { { "", "", "请输入真实姓名" }, { "张三", "", "请输入身份证号码" },
				{ "张三", "1101011990030712", "请输入正确的身份证号码" }, { "张三", "11010119900307123Y", "请输入正确的身份证号码" },
				{ "张三", "11010190030712x", "请选择身份证正面照片" },
				{ "张三", "110101199003071234", "请选择身份证正面照片" } };
		for (String[] c : cases) {
			name.setText(c[0]);
			id.setText(c[1]);
			auth.findViewById(R.id.btn_submit).performClick();
			// The ID number is the assertion message, so a failure names its case.
			assertEquals(c[1], c[2], ShadowToast.getTextOfLatestToast());
		}
		pick(auth, auth.findViewById(R.id.photo_img_add1), 1);
		auth.findViewById(R.id.btn_submit).performClick();
		assertEquals("请选择身份证背面照片", ShadowToast.getTextOfLatestToast());
		assertFalse(auth.isFinishing());

		// Saved photos are not uploaded again: the form goes out as it is.
		ProfileAuth saved = new ProfileAuth();
		// Both photos are already upload URLs, so the submit sends them as they are and the back
		// end stores the second one.
		saved.setTruename("李四");
		saved.setIdcard("110101900307123");
		saved.setCardno_img1(SERVER + "upload/a.jpg");
		saved.setCardno_img2(SERVER + "upload/b.jpg");
		none.putSerializable("SEY_KEY", saved);
		// R is put again with the same bundle, which now holds the saved ProfileAuth.
		auth = Robolectric.buildActivity(ProfileAuthViewActivity.class, intent.putExtra("R", none)).setup().get();
		auth.findViewById(R.id.btn_submit).performClick();
		waitToast("信息更新成功");
		assertTrue(post("getAuthInfo.php", "uid", GlobalVarUtil.userInfo.getUid()).contains("\"cardno_img2\":\"" + SERVER + "upload/b.jpg\""));

		// The first photo has only its saved URL: the picked second one is the viewer's first.
		auth = Robolectric.buildActivity(ProfileAuthViewActivity.class, intent).setup().get();
		// Only the second photo is picked, by camera.
		pick(auth, auth.findViewById(R.id.photo_img_add2), 0);
		auth.findViewById(R.id.photo_img_add2).performClick();
		Intent viewer = shadowOf(auth).getNextStartedActivity();
		assertEquals(0, viewer.getIntExtra("image_index", -1));
		// photoMap key 1 holds the local path of the picked second photo.
		assertEquals(auth.photoMap.get(1), viewer.getStringArrayExtra("image_urls")[0]);
		// That file is the one uploadFails empties and then submits with the back end stopped.
		TestSupport.uploadFails(auth, auth.findViewById(R.id.btn_submit), new File(auth.photoMap.get(1)));
	}
}

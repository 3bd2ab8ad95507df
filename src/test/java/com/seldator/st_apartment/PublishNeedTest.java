/*
 * Publishes a need from the map and reads it back from the server. Nearby users are placed through
 * RadarSearchManager and the device location through LocationClient, then BaiduMapActivity,
 * NewOrderViewActivity and the main screen are built by Robolectric from the intents each one
 * starts. Results are handed back by receiveResult, so the test replays the navigation itself.
 * Helpers such as pickTime, photo and record fill in the form step by step, and reset() clears the
 * location after each test.
 */
package com.seldator.st_apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.radar.RadarSearchManager;
import com.baidu.mapapi.radar.RadarUploadInfo;
import com.seldator.st_apartment.activity.MainActivity;
import com.seldator.st_apartment.activity.view_map.BaiduMapActivity;
import com.seldator.st_apartment.activity.view_order.NewOrderViewActivity;
import com.seldator.st_apartment.activity.view_order.RecivedUserViewActivity;
import com.seldator.st_apartment.activity.view_voice.AudioFileFunc;
import com.seldator.st_apartment.alipay.Base64;
import com.seldator.st_apartment.exlib.imageview.LocalImagePagerActivity;
import com.seldator.st_apartment.model.UserInfo;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The map, publishing a need from it, and the need's listing. */
@RunWith(RobolectricTestRunner.class)
public class PublishNeedTest {
	static final String SERVER = TestSupport.server();
	/**
	 * The device fix; a user at LAT + 0.001 shows on the map, while one at LAT + 0.05 does not.
	 */
	static final double LAT = 30.5123, LNG = 114.3111;
	static final String ADDR = "武汉市洪山区珞瑜路1号";
	/**
	 * Written into the recording file; the published need must carry these bytes Base64-encoded.
	 */
	static final byte[] VOICE = "#!AMR\n voice".getBytes();

	@After
	public void reset() {
		LocationClient.setDeviceLocation(null);
	}

	static void idle() {
		// Runs the tasks queued on the main looper, which clicks and dialogs post to.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		idle();
	}

	static View view(Activity a, int id) {
		return a.findViewById(id);
	}

	static void upload(String uid, double lat) {
		RadarUploadInfo info = new RadarUploadInfo();
		info.comments = uid;
		info.pt = new LatLng(lat, LNG);
		// Sets the radar user id only for this one upload and clears it afterwards.
		RadarSearchManager.getInstance().setUserID(uid);
		RadarSearchManager.getInstance().uploadInfoRequest(info);
		RadarSearchManager.getInstance().setUserID(null);
	}

	static void fix() {
		BDLocation fix = new BDLocation();
		fix.setLatitude(LAT);
		fix.setLongitude(LNG);
		fix.setAddrStr(ADDR);
		// Every LocationClient created afterwards gets this fix until reset() clears it.
		LocationClient.setDeviceLocation(fix);
	}

	/** A new-order screen of the type, started as the map starts it. */
	static NewOrderViewActivity newOrder(int type) {
		Intent intent = new Intent().putExtra("OrderType", type).putExtra("LBSAddress", ADDR);
		final NewOrderViewActivity a = Robolectric.buildActivity(NewOrderViewActivity.class, intent).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Setup may show a dialog; the form is returned only once no dialog is showing.
				return ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing();
			}
		});
		return a;
	}

	/** Picks a time in the time dialog: days from today, hour and minute. */
	static void pickTime(Activity a, int day, int hour, int minute) {
		click(a, R.id.time_selector);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((NumberPicker) d.findViewById(R.id.datewheel)).setValue(day);
		((NumberPicker) d.findViewById(R.id.hourwheel)).setValue(hour);
		((NumberPicker) d.findViewById(R.id.minutewheel)).setValue(minute);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Taps a slot, takes the camera (0) or gallery (1) and answers with a real image file. */
	static void photo(NewOrderViewActivity a, int slot, int source) throws Exception {
		click(a, slot);
		// Item 0 is the camera, 1 the gallery; the intent the form started is checked against the
		// choice.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent asked = shadowOf(a).getNextStartedActivity();
		assertEquals(source == 0 ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, asked.getAction());
		File file = new File(Environment.getExternalStorageDirectory(), source == 0 ? "image.jpg" : "gallery.png");
		file.getParentFile().mkdirs();
		// A real picture file, JPEG for the camera and PNG for the gallery, is returned to the
		// form.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), source == 0 ? "jpg" : "png", file);
		shadowOf(a).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		idle();
	}

	/** Records a voice note: the bytes stand for what the microphone gave. */
	static void record(Activity a) throws Exception {
		click(a, R.id.voice_text);
		Dialog voice = ShadowDialog.getLatestDialog();
		// The file is filled before finish is tapped, so the finished recording is not empty.
		FileOutputStream out = new FileOutputStream(AudioFileFunc.getAMRFilePath());
		out.write(VOICE);
		out.close();
		voice.findViewById(R.id.voice_btn_finish).performClick();
		idle();
		assertEquals(View.VISIBLE, view(a, R.id.voice_recode).getVisibility());
		assertEquals(View.VISIBLE, view(a, R.id.voice_recode_delete).getVisibility());
	}

	@Test
	public void mapShowsNearbyUsersAndPublishesANeedThatIsListed() throws Exception {
		UserInfo me = TestSupport.logIn();
		UserInfo other = TestSupport.newUser();
		TestSupport.post("insertUserAddress.php", "uid", me.getUid(), "address", "光谷广场");
		upload(other.getUid(), LAT + 0.001);
		// Only `other` is close enough to appear; the far user tests the distance cut.
		upload(TestSupport.newUser().getUid(), LAT + 0.05);
		fix();
		MainActivity main = StartTest.launch();
		SWTopTabView needs = (SWTopTabView) main.findViewById(R.id.mAbSlidingTabView);
		needs.setCurrentItem(2);
		// From the needs page at index 2, the button starts the map with OrderType 2.
		click(main, R.id.menu4_img);

		Intent toMap = shadowOf(main).getNextStartedActivity();
		assertEquals(2, toMap.getIntExtra("OrderType", 0));
		ActivityController<BaiduMapActivity> mapRun = Robolectric.buildActivity(BaiduMapActivity.class, toMap).setup();
		BaiduMapActivity map = mapRun.get();
		idle();
		MapView mapView = (MapView) map.findViewById(R.id.bmapView);
		assertEquals(1, mapView.getChildCount());
		View marker = mapView.getChildAt(0);
		// Same longitude as the fix, so no sideways shift; a higher latitude puts the marker above
		// the centre.
		assertEquals(0, marker.getTranslationX(), 0.5f);
		assertTrue(marker.getTranslationY() < 0);
		marker.performClick();
		Intent toUser = shadowOf(map).getNextStartedActivity();
		assertEquals(other.getUid(), toUser.getStringExtra("uid"));
		final RecivedUserViewActivity user = Robolectric.buildActivity(RecivedUserViewActivity.class, toUser).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) user.findViewById(R.id.profile_name)).getText().length() > 0;
			}
		});
		assertEquals(other.getUsername(), ((TextView) user.findViewById(R.id.profile_name)).getText().toString());

		upload(other.getUid(), LAT + 0.05);
		// After a second the map has refreshed and dropped the now-distant user.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, mapView.getChildCount());

		// Stopped, the map does not follow; started again, it does.
		mapRun.pause().stop();
		upload(other.getUid(), LAT + 0.001);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(0, mapView.getChildCount());
		mapRun.restart().resume();
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		assertEquals(1, mapView.getChildCount());

		click(map, R.id.btn_submit);
		Intent toOrder = shadowOf(map).getNextStartedActivity();
		assertEquals(ADDR, toOrder.getStringExtra("LBSAddress"));
		final NewOrderViewActivity order = newOrder(toOrder.getIntExtra("OrderType", 0));
		pickTime(order, 1, 9, 30);
		Calendar when = Calendar.getInstance();
		when.add(Calendar.DAY_OF_MONTH, 1);
		String day = String.format("%tF", when);
		// Tomorrow formatted by %tF (yyyy-MM-dd) plus 09:30.
		assertEquals(day + " 09:30", ((EditText) view(order, R.id.time_selector)).getText().toString());
		click(order, R.id.addr_selector);
		// OK in the address dialog takes the first saved address, "光谷广场".
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("光谷广场", ((EditText) view(order, R.id.addr_selector)).getText().toString());
		((EditText) view(order, R.id.addr2_selector)).setText("汉口火车站");
		photo(order, R.id.photo_img_add1, 0);
		photo(order, R.id.photo_img_add2, 1);
		// A third slot appears once two photos are in.
		assertEquals(View.VISIBLE, view(order, R.id.photo_img_add3).getVisibility());
		record(order);
		click(order, R.id.btn_submit);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.isFinishing();
			}
		});
		assertTrue(ShadowToast.showedToast(order.getString(R.string.success_order_new)));
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
		assertNotNull(shadowOf(order).getResultIntent().getSerializableExtra("SEY_KEY"));

		// The map finishes on the form's result and passes it on to main.
		shadowOf(map).receiveResult(toOrder, Activity.RESULT_OK, shadowOf(order).getResultIntent());
		assertTrue(map.isFinishing());
		mapRun.pause().stop().destroy();
		shadowOf(main).receiveResult(toMap, shadowOf(map).getResultCode(), shadowOf(map).getResultIntent());
		idle();
		assertEquals(1, ((SWBottomTabView) main.findViewById(R.id.mBottomTabView)).getViewPager().getCurrentItem());
		// Main switches to bottom tab 1 and its first page.
		assertEquals(0, needs.getViewPager().getCurrentItem());

		JSONArray list = new JSONObject(TestSupport.post("getDemandList.php", "uid", me.getUid(), "state", "1", "offset", "0", "length", "20")).getJSONArray("list");
		assertEquals(1, list.length());
		JSONObject need = list.getJSONObject(0);
		assertEquals(2, need.getInt("order_type"));
		assertEquals("光谷广场", need.getString("order_address"));
		assertEquals("汉口火车站", need.getString("order_destination"));
		long at = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(day + " 09:30").getTime() / 1000;
		// Compared in whole minutes: for tomorrow 09:30 both sides divide to the same minute count
		// even if the server kept seconds.
		assertEquals(at / 60, need.getLong("order_timestamp") / 60);
		assertEquals(Base64.encode(VOICE), need.getString("order_voice"));
		JSONArray images = need.getJSONArray("order_image");
		assertEquals(2, images.length());
		for (int i = 0; i < 2; i++) {
			// Each uploaded photo URL must answer HTTP 200.
			assertEquals(200, ((HttpURLConnection) new URL(images.getString(i).trim()).openConnection()).getResponseCode());
		}
	}

	@Test
	public void submitStopsAtTheFirstMissingField() throws Exception {
		UserInfo me = TestSupport.logIn();
		final NewOrderViewActivity order = newOrder(2);
		assertEquals(View.VISIBLE, view(order, R.id.address2_layout).getVisibility());
		// Submit checks in order: time, address, destination (same message), then comment.
		int[] errors = { R.string.error_time_null, R.string.error_address_null, R.string.error_address_null, R.string.error_comment_null };
		for (int i = 0; i < errors.length; i++) {
			ShadowToast.reset();
			click(order, R.id.btn_submit);
			assertEquals(order.getString(errors[i]), ShadowToast.getTextOfLatestToast());
			if (i == 0) {
				// Today 00:00 is past once the day's first minute is over.
				Calendar now = Calendar.getInstance();
				if (now.get(Calendar.HOUR_OF_DAY) == 0 && now.get(Calendar.MINUTE) == 0) {
					// At 00:00:20 it sleeps 61000 - 20000 = 41000 ms, to 00:01:01.
					Thread.sleep(61000 - now.get(Calendar.SECOND) * 1000);
				}
				pickTime(order, 0, 0, 0);
				assertEquals(order.getString(R.string.error_time_before_now), ShadowToast.getTextOfLatestToast());
				// A time in the past is rejected and cleared.
				assertEquals("", ((EditText) view(order, R.id.time_selector)).getText().toString());
				pickTime(order, 1, 10, 0);
			} else if (i == 1) {
				click(order, R.id.addr_selector);
				assertEquals("无常用地址列表, 默认定位地址", ShadowToast.getTextOfLatestToast());
				// With no saved addresses, the located address is used.
				assertEquals(ADDR, ((EditText) view(order, R.id.addr_selector)).getText().toString());
			} else if (i == 2) {
				((EditText) view(order, R.id.addr2_selector)).setText("汉口火车站");
				record(order);
				// Deleting the recording brings back the text entry, so the next submit fails on
				// the comment.
				click(order, R.id.voice_recode_delete);
				assertEquals(View.VISIBLE, view(order, R.id.voice_text).getVisibility());
				assertEquals(View.GONE, view(order, R.id.voice_recode).getVisibility());
			}
		}
		// No need was posted by the failed submits.
		assertEquals("{\"list\":[]}", TestSupport.post("getDemandList.php", "uid", me.getUid(), "state", "1", "offset", "0", "length", "20"));
		// A photo that can't be uploaded stops the order; without it the order then goes out.
		photo(order, R.id.photo_img_add1, 0);
		// The photo's upload is made to fail through TestSupport, then the user is logged in again
		// before going on.
		TestSupport.uploadFails(order, view(order, R.id.btn_submit), new File(order.photoMap.get(0)));
		TestSupport.logIn();
		// Without the photo, and with a voice note as the comment, submit succeeds.
		click(order, R.id.photo_img_del1);
		record(order);
		click(order, R.id.voice_recode);
		click(order, R.id.btn_submit);
		TestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return order.isFinishing();
			}
		});
		assertEquals(Activity.RESULT_OK, shadowOf(order).getResultCode());
	}

	@Test
	public void filledPhotoSlotsOpenTheViewerAndClear() throws Exception {
		TestSupport.logIn();
		NewOrderViewActivity order = newOrder(1);
		// Round 0 uses the camera and clears with the delete button; round 1 uses the gallery and
		// long-presses.
		for (int clear = 0; clear < 2; clear++) {
			photo(order, R.id.photo_img_add1, clear);
			assertEquals(View.VISIBLE, view(order, R.id.photo_img_del1).getVisibility());
			// A filled slot opens the viewer with its single picture instead of the source dialog.
			click(order, R.id.photo_img_add1);
			Intent viewer = shadowOf(order).getNextStartedActivity();
			assertEquals(LocalImagePagerActivity.class.getName(), viewer.getComponent().getClassName());
			String[] urls = viewer.getStringArrayExtra("image_urls");
			assertEquals(1, urls.length);
			assertTrue(new File(urls[0]).length() > 0);
			Robolectric.buildActivity(LocalImagePagerActivity.class, viewer).setup();
			if (clear == 0) {
				click(order, R.id.photo_img_del1);
				assertEquals(View.GONE, view(order, R.id.photo_img_del1).getVisibility());
			} else {
				view(order, R.id.photo_img_add1).performLongClick();
				assertEquals("长按放开可修改图片", ShadowToast.getTextOfLatestToast());
			}
			ShadowAlertDialog.reset();
			click(order, R.id.photo_img_add1);
			// Once cleared, the slot opens the source dialog again.
			assertNull(shadowOf(order).getNextStartedActivity());
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
		}
		// With slot 1 cleared, slot 2's picture is the first one handed to the viewer.
		photo(order, R.id.photo_img_add1, 0);
		photo(order, R.id.photo_img_add2, 0);
		photo(order, R.id.photo_img_add3, 0);
		click(order, R.id.photo_img_del1);
		click(order, R.id.photo_img_add2);
		Intent viewer = shadowOf(order).getNextStartedActivity();
		assertEquals(0, viewer.getIntExtra("image_index", -1));
		// Index 0 and slot 2's file: the viewer gets only filled slots, renumbered from 0.
		assertEquals(order.photoMap.get(1), viewer.getStringArrayExtra("image_urls")[0]);
	}
}

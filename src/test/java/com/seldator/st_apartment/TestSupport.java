/*
 * Helpers shared by the Robolectric tests: a local back end, form posts to it, new and logged-in
 * users, waiting for asynchronous replies, and walking view trees. The static block runs once per
 * JVM on first use and records the back end's address in the st_apartment.server property, which
 * server() reads back. newUser chains two posts, fetching an auth code and then logging in with
 * it, and logIn saves that user through GlobalVarUtil. uploadFails stops and restarts the shared
 * back end, so the backEnd field changes while tests run.
 */
package com.seldator.st_apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.seldator.st_apartment.global.GlobalVarUtil;
import com.seldator.st_apartment.model.UserInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import linliapi.BackEnd;

/** Starts the back end replacement once per JVM (unless the setting names one) and waits for replies. */
public final class TestSupport {
	/** The back end this JVM started, or null when the setting names another one. */
	public static BackEnd backEnd;

	static {
		// A property set in advance names an outside back end; only when it is missing is one
		// started here.
		if (System.getProperty("st_apartment.server") == null) {
			try {
				backEnd = BackEnd.start("127.0.0.1", 0, 0);
				System.setProperty("st_apartment.server", "127.0.0.1:" + backEnd.getHttpPort() + ":" + backEnd.getSocketPort());
			} catch (Exception e) {
				// A failure here becomes an ExceptionInInitializerError in whichever class first
				// touches TestSupport, failing its tests.
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The counter starts from a clock value, so separate runs are unlikely to reuse numbers;
	 * newPhone advances it.
	 */
	private static int phone = (int) (System.nanoTime() % 90000000);

	private TestSupport() {
	}

	/** Base URL of the back end, e.g. http://127.0.0.1:1234/linliapi/ */
	public static String server() {
		String[] part = System.getProperty("st_apartment.server").split(":");
		return "http://" + part[0] + ":" + part[1] + "/linliapi/";
	}

	/** Idles the main looper until the condition holds, so replies from worker threads arrive. */
	public static void waitFor(Callable<Boolean> done) {
		try {
			// Up to 600 rounds of draining the main looper and sleeping 10 ms, about six seconds,
			// so callbacks posted by worker threads can run; the condition is checked once more
			// after the loop.
			for (int i = 0; i < 600 && !done.call(); i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
			assertTrue("condition not reached", done.call());
		} catch (Exception e) {
			// AssertionError is an Error, so a timeout passes through unwrapped; only checked
			// failures from the condition or the sleep are wrapped.
			throw new RuntimeException(e);
		}
	}

	/** Posts a form to the back end, as the app does, and returns the body. */
	public static String post(String name, String... keyValues) {
		try {
			StringBuilder body = new StringBuilder();
			// keyValues alternates names and values; only values are URL-encoded, so ("a", "x y")
			// gives a=x+y. An odd count throws ArrayIndexOutOfBoundsException.
			for (int i = 0; i < keyValues.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL(server() + name).openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = c.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
			// A status of 400 or more is read from the error stream instead of throwing, so
			// callers still get the back end's body.
			InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int b; (b = in.read()) >= 0;) {
				bytes.write(b);
			}
			// Trimmed, so callers can compare short bodies such as "0" exactly.
			return bytes.toString("UTF-8").trim();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A phone number no other test has used. */
	public static String newPhone() {
		// 138 followed by the counter padded to eight digits: counter 42 gives 13800000042.
		return "138" + String.format("%08d", phone++ % 100000000);
	}

	/** Signs a new user in at the back end and returns it. */
	public static UserInfo newUser() {
		try {
			String tel = newPhone();
			// GetAuthCode.php returns the code in msgCode, which is passed straight to login.php;
			// Gson then maps the login body onto UserInfo.
			String code = new JSONObject(post("GetAuthCode.php", "UID", "0", "telephone", tel)).getString("msgCode");
			return new Gson().fromJson(post("login.php", "telephone", tel, "code", code), UserInfo.class);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** A new user, saved as the app's logged-in user. */
	public static UserInfo logIn() {
		UserInfo user = newUser();
		GlobalVarUtil.saveUserInfo(RuntimeEnvironment.getApplication(), user);
		return user;
	}

	/**
	 * Submits with a photo that can't be uploaded, once empty (the back end answers 1) and once with
	 * the back end down (restarted empty after): each time the screen shows the failure, closes its
	 * progress dialog and stays, sending nothing.
	 */
	public static void uploadFails(Activity screen, View submit, File photo) throws Exception {
		// The bytes are kept so the file can be emptied for the first try and restored for the
		// second.
		byte[] data = Files.readAllBytes(photo.toPath());
		new FileOutputStream(photo).close();
		submitFails(screen, submit);
		Files.write(photo.toPath(), data);
		// The second try runs with the back end stopped; finally starts a new, empty one on the
		// same ports, so server() stays valid for later tests.
		BackEnd down = backEnd;
		down.stop();
		try {
			submitFails(screen, submit);
		} finally {
			backEnd = BackEnd.start("127.0.0.1", down.getHttpPort(), down.getSocketPort());
		}
	}

	/**
	 * Clears the last toast, clicks, and waits until the progress dialog from the click closes;
	 * only then is the failure toast checked and the screen expected to be still open.
	 */
	private static void submitFails(Activity screen, View submit) {
		ShadowToast.reset();
		submit.performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		waitFor(() -> !progress.isShowing());
		assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
		assertFalse(screen.isFinishing());
	}

	/** Every TextView under the view, depth first. */
	public static List<TextView> texts(View view) {
		List<TextView> found = new ArrayList<TextView>();
		// A TextView, including subclasses such as Button or EditText, is collected as it is;
		// children of a ViewGroup are searched in index order, depth first.
		if (view instanceof TextView) {
			found.add((TextView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}

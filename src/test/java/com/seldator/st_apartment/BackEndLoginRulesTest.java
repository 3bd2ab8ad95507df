/*
 * Checks the login back end's rules over real HTTP. One in-process server is started for the whole
 * class on port 0 and reached through the port getHttpPort reports. post sends form fields and
 * returns the trimmed body, and code requests an SMS code and returns it. The tests cover the
 * code-request and login reply codes, the record a new user gets, editing a profile, and the codes
 * for missing or unknown input.
 */
package com.seldator.st_apartment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.google.gson.Gson;
import com.seldator.st_apartment.model.UserInfo;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import linliapi.BackEnd;

/** The back end's rules that logging in and the user pages rest on, through HTTP. */
public class BackEndLoginRulesTest {
	private static BackEnd server;

	@BeforeClass
	public static void start() throws Exception {
		// Stopped in stop after the last test, so every test shares this one server.
		server = BackEnd.start("127.0.0.1", 0, 0);
	}

	@AfterClass
	public static void stop() {
		server.stop();
	}

	@Test
	public void authCodeAndLoginCodes() throws Exception {
		String tel = "13912345678";
		// A number starting with 129 is refused with 1.
		assertEquals("1", post("GetAuthCode.php", "UID", "0", "telephone", "12912345678"));
		// A number starting with 177 is accepted and gets a six-digit code.
		assertEquals(6, code("17712345678").length());
		// A code without a telephone gives 3, and a telephone without a code gives 4.
		assertEquals("3", post("login.php", "code", code(tel)));
		assertEquals("4", post("login.php", "telephone", tel));
		// Two requests in a row may return the same code. Only when they differ does the test
		// check that the older one is refused with 5.
		String old = code(tel), code = code(tel);
		if (!old.equals(code)) {
			assertEquals("5", post("login.php", "telephone", tel, "code", old));
		}
		UserInfo user = new Gson().fromJson(post("login.php", "telephone", tel, "code", code), UserInfo.class);
		assertNotNull(user.getUid());
		// A new user gets the phone as its name and 0 for sex, the three scores, rmb and money.
		assertEquals(tel + " " + tel + " 0 0 0 0 0 0", user.getUsername() + " " + user.getMobphone() + " " + user.getSex() + " "
				+ user.getZhen() + " " + user.getShan() + " " + user.getMei() + " " + user.getRmb() + " " + user.getMoney());
		// Logging in again with a fresh code returns the same uid, not a new user.
		assertEquals(user.getUid(), new Gson().fromJson(post("login.php", "telephone", tel, "code", code(tel)), UserInfo.class).getUid());
	}

	@Test
	public void userInfoAndEdit() throws Exception {
		String tel = "15800001111", uid = new JSONObject(post("login.php", "telephone", tel, "code", code(tel))).getString("uid");
		// The edit answers 0. The posted zhen is not stored, since the read-back still shows 0.
		assertEquals("0", post("editUserInfo.php", "PostEntity",
				"{\"uid\":\"" + uid + "\",\"username\":\"阿明\",\"sex\":\"1\",\"sign\":\"你好\",\"img_url\":\"http://h/1.jpg\",\"zhen\":\"9\"}"));
		UserInfo user = new Gson().fromJson(post("getUserInfo.php", "uid", uid), UserInfo.class);
		assertEquals(uid + " 阿明 1 你好 http://h/1.jpg " + tel + " 0", user.getUid() + " " + user.getUsername() + " " + user.getSex() + " "
				+ user.getSign() + " " + user.getImg_url() + " " + user.getMobphone() + " " + user.getZhen());
	}

	@Test
	public void refusals() throws Exception {
		// No uid gives 0 and an unknown uid gives 1. Broken JSON or an unknown uid in an edit
		// gives 1111, and a code that was never requested gives 5.
		assertEquals("0", post("getUserInfo.php"));
		assertEquals("1", post("getUserInfo.php", "uid", "nobody"));
		assertEquals("1111", post("editUserInfo.php", "PostEntity", "{\"uid\":"));
		assertEquals("1111", post("editUserInfo.php", "PostEntity", "{\"uid\":\"nobody\",\"username\":\"x\"}"));
		assertEquals("5", post("login.php", "telephone", "13900000000", "code", "123456"));
	}

	private static String code(String tel) throws Exception {
		return new JSONObject(post("GetAuthCode.php", "UID", "0", "telephone", tel)).getString("msgCode");
	}

	private static String post(String name, String... keyValues) throws Exception {
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < keyValues.length; i += 2) {
			// Only the values are URL-encoded as UTF-8, not the keys. An odd number of arguments
			// throws ArrayIndexOutOfBoundsException on the last key.
			body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.getHttpPort() + "/linliapi/" + name).openConnection();
		// Writing a body makes HttpURLConnection send a POST.
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(body.toString().getBytes("UTF-8"));
		out.close();
		assertEquals(200, c.getResponseCode());
		InputStream in = c.getInputStream();
		// The \A delimiter reads the whole body as one token. An empty body returns "".
		Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A");
		return s.hasNext() ? s.next().trim() : "";
	}
}

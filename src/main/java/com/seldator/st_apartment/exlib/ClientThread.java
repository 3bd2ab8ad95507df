/*
 * Keeps one line-based UTF-8 socket to HttpConstants.SOCKET_ADDRESS. run prepares a Looper on its
 * own thread, connects, and only then creates revHandler and sets isConnect. Messages with what
 * 837 sent to revHandler are written out as text plus a newline. A second thread reads lines and
 * passes each one to the given handler as what 291. When the server closes the stream or reading
 * fails, isConnect goes back to false.
 */
package com.seldator.st_apartment.exlib;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;

import com.seldator.st_apartment.global.HttpConstants;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

/**
 * The push socket: lines sent to revHandler (what 837) go to the server, and each line the
 * server sends comes back to the given handler as what 291.
 */
public class ClientThread implements Runnable {

	private static final String TAG = "ClientThread";
	/**
	 * Set true once connected and false when the reader stops; callers should check it before
	 * sending through revHandler.
	 */
	public volatile boolean isConnect = false;
	/**
	 * Stays null until the connection succeeds, because it is created only after the socket opens.
	 */
	public volatile Handler revHandler;
	private Handler handler;
	private Socket socket;

	public ClientThread(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void run() {
		if (HttpConstants.SOCKET_ADDRESS == null) {
			return;
		}
		// The Looper must be prepared before revHandler is created so the handler is bound to this
		// thread; Looper.loop at the end keeps the thread serving it.
		Looper.prepare();
		final OutputStream out;
		final BufferedReader in;
		try {
			socket = new Socket(HttpConstants.SOCKET_ADDRESS, HttpConstants.SOCKET_PORT);
			out = socket.getOutputStream();
			in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "utf-8"));
		} catch (IOException e) {
			Log.e(TAG, "connect failed", e);
			// After a failed connect the thread ends with isConnect still false and revHandler
			// null.
			return;
		}
		revHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 837) {
					try {
						// msg.obj is turned into text with a newline added, so the server gets one
						// line per message.
						out.write((msg.obj + "\n").getBytes("utf-8"));
						out.flush();
					} catch (IOException e) {
						Log.e(TAG, "send failed", e);
					}
				}
			}
		};
		isConnect = true;
		new Thread() {
			@Override
			public void run() {
				try {
					String line;
					// readLine returns null when the server closes the stream, which ends the
					// loop.
					while ((line = in.readLine()) != null) {
						Message msg = new Message();
						msg.what = 291;
						msg.obj = line;
						handler.sendMessage(msg);
					}
				} catch (IOException e) {
					Log.e(TAG, "read failed", e);
				}
				isConnect = false;
			}
		}.start();
		Looper.loop();
	}
}

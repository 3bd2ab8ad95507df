// Stand-in for KJFrame's KJHttp, written from this app's calls.
package org.kymjs.kjframe;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

import android.os.Handler;
import android.os.Looper;

/** HTTP POST on a shared worker pool; the callbacks run on the main thread. */
public class KJHttp {
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "KJHttp");
			t.setDaemon(true);
			return t;
		}
	});

	public void post(final String url, final HttpParams params, final HttpCallBack callBack) {
		final Handler main = new Handler(Looper.getMainLooper());
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				IOException error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", params.getContentType());
					OutputStream out = conn.getOutputStream();
					params.writeTo(out);
					out.close();
					code = conn.getResponseCode();
					InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
					body = in == null ? conn.getResponseMessage() : read(in);
					conn.disconnect();
				} catch (IOException e) {
					error = e;
				}
				final int errorNo = error == null ? code : -1;
				final String text = error == null ? body : error.toString();
				final Throwable failure = error != null ? error
						: (code / 100 == 2 ? null : new IOException("HTTP " + code));
				main.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(text);
						} else {
							callBack.onFailure(failure, errorNo, text);
						}
						callBack.onFinish();
					}
				});
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				bytes.write(buf, 0, n);
			}
			return bytes.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}

// Stand-in for KJFrame's HttpParams, written from this app's calls.
package org.kymjs.kjframe.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** Form fields and files of a POST; null values are left out. */
public class HttpParams {
	private static final String BOUNDARY = "----KJHttpFormBoundary7MA4YWxkTrZu0gW";
	private final Map<String, String> mParams = new LinkedHashMap<String, String>();
	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		if (value != null) {
			mParams.put(key, value);
		}
	}

	public void put(String key, File file) throws FileNotFoundException {
		if (!file.exists()) {
			throw new FileNotFoundException(file.getPath());
		}
		mFiles.put(key, file);
	}

	public String getContentType() {
		return mFiles.isEmpty() ? "application/x-www-form-urlencoded; charset=UTF-8"
				: "multipart/form-data; boundary=" + BOUNDARY;
	}

	/** Writes the request body: a url-encoded form, or multipart when a file was put. */
	public void writeTo(OutputStream out) throws IOException {
		if (mFiles.isEmpty()) {
			out.write(toString().getBytes("UTF-8"));
			return;
		}
		for (Map.Entry<String, String> e : mParams.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		byte[] buf = new byte[8192];
		for (Map.Entry<String, File> e : mFiles.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"; filename=\"" + e.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(e.getValue());
			try {
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
	}

	/** The fields as a url-encoded form, files named after them. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		try {
			for (Map.Entry<String, String> e : mParams.entrySet()) {
				sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		for (Map.Entry<String, File> e : mFiles.entrySet()) {
			sb.append(sb.length() > 0 ? "&" : "").append(e.getKey()).append("=@").append(e.getValue().getName());
		}
		return sb.toString();
	}
}

// Replacement for the app's PHP back end (linliapi), which can't be had: HTTP forms on one port, the socket push relay on another.
package linliapi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Serves POST (or GET) http://host:port/linliapi/&lt;name&gt;.php, form-urlencoded or multipart,
 * and the uploaded files under /linliapi/upload/; every line a socket client sends goes to every
 * other connected client.
 */
public class BackEnd {

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final String ROOT = "/linliapi/";

	private final HttpServer http;
	private final ServerSocket relay;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final Api api;

	private BackEnd(String host, int httpPort, int socketPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
		relay = new ServerSocket(socketPort, 50, InetAddress.getByName(host));
		api = new Api("http://" + host + ":" + getHttpPort() + ROOT + "upload/");
		http.createContext(ROOT, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					answer(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	/** Starts the server; a port of 0 picks a free one. */
	public static BackEnd start(String host, int httpPort, int socketPort) throws IOException {
		final BackEnd backEnd = new BackEnd(host, httpPort, socketPort);
		backEnd.http.start();
		daemon(new Runnable() {
			@Override
			public void run() {
				backEnd.acceptClients();
			}
		});
		return backEnd;
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	public int getSocketPort() {
		return relay.getLocalPort();
	}

	public void stop() {
		http.stop(0);
		close(relay);
		for (Socket s : clients) close(s);
	}

	public static void main(String[] args) throws IOException {
		int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		int socketPort = args.length > 1 ? Integer.parseInt(args[1]) : 8081;
		BackEnd backEnd = start("127.0.0.1", httpPort, socketPort);
		System.out.println("-Dst_apartment.server=127.0.0.1:" + backEnd.getHttpPort() + ":" + backEnd.getSocketPort());
	}

	private void answer(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath().substring(ROOT.length());
		if (path.startsWith("upload/")) {
			send(exchange, api.file(path.substring("upload/".length())), contentType(path));
			return;
		}
		if (!path.endsWith(".php")) {
			send(exchange, null, null);
			return;
		}
		Map<String, String> fields = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		byte[] body = read(exchange.getRequestBody());
		String type = exchange.getRequestHeaders().getFirst("Content-Type");
		try {
			parseForm(exchange.getRequestURI().getRawQuery(), fields);
			if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
				parseMultipart(body, param(type, "boundary"), fields, files);
			} else {
				parseForm(new String(body, UTF8), fields);
			}
		} catch (IllegalArgumentException e) {
			// A body that can't be read is a request with no fields: the endpoint's failure code.
			fields.clear();
			files.clear();
		}
		String result = api.call(path.substring(0, path.length() - ".php".length()), fields, files);
		send(exchange, result == null ? null : result.getBytes(UTF8), "text/plain; charset=utf-8");
	}

	/** Sends data with 200, or 404 when it is null. */
	private static void send(HttpExchange exchange, byte[] data, String type) throws IOException {
		if (data == null) {
			exchange.sendResponseHeaders(404, -1);
			return;
		}
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		exchange.getResponseBody().write(data);
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".gif")) return "image/gif";
		return "application/octet-stream";
	}

	private static void parseForm(String form, Map<String, String> fields) {
		if (form == null || form.isEmpty()) return;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
			if (!key.isEmpty()) fields.put(urlDecode(key), urlDecode(value));
		}
	}

	/** Text parts go to fields; a file part puts its bytes in files and its file name in fields. */
	private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields, Map<String, byte[]> files) {
		if (boundary == null) throw new IllegalArgumentException("no boundary");
		byte[] delimiter = ("--" + boundary).getBytes(UTF8);
		byte[] blank = "\r\n\r\n".getBytes(UTF8);
		int at = indexOf(body, delimiter, 0);
		while (at >= 0) {
			int start = at + delimiter.length + 2;
			int next = indexOf(body, delimiter, start);
			int head = indexOf(body, blank, start);
			if (next < 0 || head < 0 || head + blank.length > next - 2) break;
			String headers = new String(body, start, head - start, UTF8);
			byte[] data = Arrays.copyOfRange(body, head + blank.length, next - 2);
			String name = param(headers, "name"), fileName = param(headers, "filename");
			if (name != null && fileName != null) {
				fields.put(name, fileName);
				files.put(name, data);
			} else if (name != null) {
				fields.put(name, new String(data, UTF8));
			}
			at = next;
		}
	}

	/** The value of key=value or key="value" after a ';' in a header. */
	private static String param(String header, String key) {
		Matcher m = Pattern.compile(";\\s*" + key + "=(\"([^\"]*)\"|[^;\\s]+)", Pattern.CASE_INSENSITIVE).matcher(header);
		if (!m.find()) return null;
		return m.group(2) != null ? m.group(2) : m.group(1);
	}

	private static int indexOf(byte[] data, byte[] part, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= data.length - part.length; i++) {
			for (int j = 0; j < part.length; j++) {
				if (data[i + j] != part[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	private static String urlDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) > 0;) out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private void acceptClients() {
		while (!relay.isClosed()) {
			final Socket client;
			try {
				client = relay.accept();
			} catch (IOException e) {
				return;
			}
			clients.add(client);
			daemon(new Runnable() {
				@Override
				public void run() {
					relayLines(client);
				}
			});
		}
	}

	private void relayLines(Socket from) {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(from.getInputStream(), UTF8));
			for (String line; (line = in.readLine()) != null;) {
				byte[] out = (line + "\n").getBytes(UTF8);
				for (Socket to : clients) {
					if (to != from) write(to, out);
				}
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(from);
			close(from);
		}
	}

	private static void write(Socket to, byte[] data) {
		synchronized (to) {
			try {
				OutputStream out = to.getOutputStream();
				out.write(data);
				out.flush();
			} catch (IOException e) {
				close(to);
			}
		}
	}

	private static void close(java.io.Closeable c) {
		try {
			c.close();
		} catch (IOException e) {
			// already closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "linliapi");
		t.setDaemon(true);
		t.start();
	}
}

package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the app's own backend server, which can't be had here: a small
 * HTTP server on this machine's loopback, started with the latest version name
 * and its APK file.
 * <ul>
 * <li>POST /api, form do=version&amp;type=1&amp;no=NAME: info.url is a download
 * address on this server when the latest version is newer than NAME, else info
 * has no url.</li>
 * <li>POST /api, form do=wxpay&amp;orderid=ID: info holds a WeChat prepay made
 * for that order (this stand-in has no merchant key: sign is an MD5 of the
 * fields alone).</li>
 * <li>GET /apk/NAME: the APK's bytes.</li>
 * </ul>
 * Answers are JSON: "status" 1 on success, else 0 with "msg".
 */
public class Backend implements HttpHandler {
	private static final String APP_ID = "wx_standin_app";
	private static final String PARTNER_ID = "standin_partner";

	private final String latest;
	private final File apk;

	private Backend(String latest, File apk) {
		this.latest = latest;
		this.apk = apk;
	}

	public static HttpServer start(int port, String latest, File apk)
			throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(
				InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new Backend(latest, apk));
		server.start();
		return server;
	}

	/** Arguments: port, latest version name, APK file. */
	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]), args[1], new File(args[2]));
		System.out.println("backend on 127.0.0.1:" + args[0] + ", latest "
				+ args[1] + ", " + args[2]);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().equals("/apk/" + apk.getName())) {
			send(exchange, "application/vnd.android.package-archive",
					Files.readAllBytes(apk.toPath()));
			return;
		}
		Map<String, String> param = new HashMap<String, String>();
		String body = new String(exchange.getRequestBody().readAllBytes(),
				StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				param.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		String answer;
		try {
			answer = answer(param, exchange.getRequestHeaders().getFirst("Host"));
		} catch (Exception e) {
			answer = failure(e.getMessage());
		}
		send(exchange, "application/json; charset=utf-8",
				answer.getBytes(StandardCharsets.UTF_8));
	}

	private String answer(Map<String, String> param, String host)
			throws Exception {
		String action = param.get("do");
		if ("version".equals(action)) {
			String no = required(param, "no");
			Map<String, String> info = new TreeMap<String, String>();
			info.put("version", latest);
			if (compareVersions(latest, no) > 0) {
				info.put("url", "http://" + host + "/apk/" + apk.getName());
			}
			return success(info);
		}
		if ("wxpay".equals(action)) {
			String orderId = required(param, "orderid");
			Map<String, String> info = new TreeMap<String, String>();
			long now = System.currentTimeMillis() / 1000;
			info.put("appid", APP_ID);
			info.put("partnerid", PARTNER_ID);
			info.put("prepayid", "wx" + now + orderId);
			info.put("package", "Sign=WXPay");
			info.put("noncestr", Long.toHexString(new SecureRandom().nextLong()));
			info.put("timestamp", String.valueOf(now));
			// Fields are joined as key=value pairs in key order, as in WeChat's pay signature;
			// WeChat then appends &key= and the merchant key before taking the uppercase MD5, and
			// this server leaves that step out.
			StringBuilder signed = new StringBuilder();
			for (Map.Entry<String, String> e : info.entrySet()) {
				signed.append(signed.length() > 0 ? "&" : "").append(e.getKey())
						.append('=').append(e.getValue());
			}
			StringBuilder sign = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(
					signed.toString().getBytes(StandardCharsets.UTF_8))) {
				sign.append(String.format("%02X", b));
			}
			info.put("sign", sign.toString());
			return success(info);
		}
		return failure(action == null ? "缺少参数 do" : "未知操作 " + action);
	}

	private static String required(Map<String, String> param, String name) {
		String value = param.get(name);
		if (value == null || value.isEmpty()) {
			throw new IllegalArgumentException("缺少参数 " + name);
		}
		return value;
	}

	/** Compares dotted version names number by number; a missing part is 0. */
	static int compareVersions(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static String success(Map<String, String> info) {
		StringBuilder json = new StringBuilder("{\"status\":1,\"msg\":\"ok\",\"info\":{");
		for (Map.Entry<String, String> e : info.entrySet()) {
			json.append(json.charAt(json.length() - 1) == '{' ? "" : ",")
					.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		}
		return json.append("}}").toString();
	}

	private static String failure(String msg) {
		return "{\"status\":0,\"msg\":" + quote(msg) + "}";
	}

	private static String quote(String s) {
		return "\"" + String.valueOf(s).replace("\\", "\\\\").replace("\"", "\\\"")
				+ "\"";
	}

	private static void send(HttpExchange exchange, String type, byte[] bytes)
			throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}
}

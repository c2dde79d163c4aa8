// Replacement for the app's backend and Qiniu's upload host (neither can be had here): one small
// HTTP server that keeps its data in memory and answers the paths of Constance and the clients
// as {"code":10000,"error":"","data":...}. Each area of the API registers its routes from its own
// class (AccountApi, ...); the chat websocket is ChatSocket on a port of its own.
// Run by itself: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=stubserver.StubServer
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class StubServer {
	public static final int SUCCESS = 10000, FAIL1 = 10001, FAIL2 = 10002, FAIL3 = 10003, FAIL4 = 10004;

	public interface Route {
		Object handle(Request r) throws Exception;
	}

	/** An answer with a refusal code and an error text. */
	public static class ApiError extends Exception {
		public final int code;

		public ApiError(int code, String error) {
			super(error);
			this.code = code;
		}
	}

	public static class Account {
		public int userid;
		public String phone, passwd, token, name, avatar = "";
		public int role;
	}

	public class Request {
		public final String method, path;
		public final Map<String, String> query = new HashMap<>();
		public final Map<String, byte[]> form = new HashMap<>();
		public JSONObject body = new JSONObject();
		public Matcher match;
		/** Set by a route that answers in its own form (Qiniu's upload) rather than code/error/data. */
		public boolean raw;
		public int status = 200;

		Request(String method, String path) {
			this.method = method;
			this.path = path;
		}

		/** A parameter from the query string or the JSON body. */
		public String param(String name) {
			String v = query.get(name);
			return v != null ? v : body.has(name) ? body.opt(name).toString() : null;
		}

		public int intParam(String name, int dflt) {
			String v = param(name);
			return v == null || v.isEmpty() ? dflt : Integer.parseInt(v);
		}

		/** The account whose token the request carries. */
		public Account user() throws ApiError {
			Account a = byToken.get(String.valueOf(param("token")));
			if (a == null) {
				throw new ApiError(FAIL2, "token invalid");
			}
			return a;
		}
	}

	public final Map<String, Account> accounts = new ConcurrentHashMap<>();
	public final Map<String, Account> byToken = new ConcurrentHashMap<>();
	/** Stored uploads by key, served under /images/. */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	public final Set<String> upTokens = Collections.synchronizedSet(new HashSet<>());
	/** Every chat message the server has relayed (chattype, sender, recver, ...), oldest first. */
	public final List<JSONObject> messages = Collections.synchronizedList(new ArrayList<>());
	private final List<Object[]> routes = new CopyOnWriteArrayList<>();
	private final HttpServer http;
	public final String base;
	public final ChatSocket chat;
	public final AccountApi account;
	private int nextId = 1;

	private static StubServer shared;

	/** One server per JVM for the tests, on free loopback ports, with the app's setting pointing at it. */
	public static synchronized StubServer shared() throws IOException {
		if (shared == null) {
			shared = new StubServer(0, 0);
			System.setProperty("frontiermedic.server", shared.base);
			System.setProperty("frontiermedic.im", shared.chat.url());
		}
		return shared;
	}

	public StubServer(int port, int wsPort) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::serve);
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		chat = new ChatSocket(this, wsPort);
		account = new AccountApi(this);
		new FollowRecordsApi(this);
		new AppointmentApi(this);
		new ResideMenuApi(this);
		new FollowApi(this);
		new EcgApi(this);
		new GroupApi(this);
	}

	public synchronized int nextId() {
		return nextId++;
	}

	public void route(String method, String regex, Route route) {
		routes.add(new Object[] { method, Pattern.compile(regex), route });
	}

	public Account addAccount(String phone, String passwd, int role) {
		Account a = new Account();
		a.userid = nextId();
		a.phone = a.name = phone;
		a.passwd = passwd;
		a.role = role;
		accounts.put(phone, a);
		return a;
	}

	public static JSONObject json(Object... kv) {
		JSONObject o = new JSONObject();
		try {
			for (int i = 0; i < kv.length; i += 2) {
				o.put((String) kv[i], kv[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return o;
	}

	private void serve(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		byte[] in = readAll(ex.getRequestBody());
		int status = 200;
		byte[] out;
		String type = "application/json; charset=utf-8";
		try {
			if (path.startsWith("/images/")) {
				out = files.get(path.substring("/images/".length()));
				type = "application/octet-stream";
				if (out == null) {
					status = 404;
					out = new byte[0];
				}
			} else {
				Request r = new Request(ex.getRequestMethod(), path);
				parseQuery(ex.getRequestURI().getRawQuery(), r.query);
				String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
				if (ct.startsWith("multipart/form-data")) {
					parseMultipart(in, ct.substring(ct.indexOf("boundary=") + 9), r.form);
				} else if (ct.contains("x-www-form-urlencoded")) {
					parseQuery(new String(in, StandardCharsets.UTF_8), r.query);
				} else if (in.length > 0) {
					r.body = new JSONObject(new String(in, StandardCharsets.UTF_8));
				}
				out = answer(r).toString().getBytes(StandardCharsets.UTF_8);
				status = r.status;
			}
		} catch (Exception e) {
			status = 400;
			out = json("code", FAIL4, "error", String.valueOf(e), "data", "").toString().getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private JSONObject answer(Request r) throws Exception {
		for (Object[] route : routes) {
			Matcher m = ((Pattern) route[1]).matcher(r.path);
			if (route[0].equals(r.method) && m.matches()) {
				r.match = m;
				try {
					Object data = ((Route) route[2]).handle(r);
					if (r.raw) {
						return (JSONObject) data;
					}
					return json("code", SUCCESS, "error", "", "data", data == null ? "" : data);
				} catch (ApiError e) {
					return json("code", e.code, "error", e.getMessage(), "data", "");
				}
			}
		}
		return json("code", FAIL4, "error", "no such path: " + r.method + " " + r.path, "data", "");
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		in.transferTo(bo);
		return bo.toByteArray();
	}

	private static void parseQuery(String q, Map<String, String> into) {
		if (q == null) {
			return;
		}
		for (String pair : q.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				into.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private static void parseMultipart(byte[] body, String boundary, Map<String, byte[]> into) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split("--" + Pattern.quote(boundary.replace("\"", "")))) {
			int head = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
			if (head < 0 || !name.find() || name.start() > head) {
				continue;
			}
			String value = part.substring(head + 4, part.length() - 2);
			into.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8000;
		StubServer s = new StubServer(port, args.length > 1 ? Integer.parseInt(args[1]) : 8080);
		s.account.addHospital("乌鲁木齐市第一人民医院", 650000, 650100, 650102);
		s.account.addHospital("喀什地区第一人民医院", 650000, 653100, 653101);
		System.out.println("stub server at " + s.base + ", chat at " + s.chat.url()
				+ "; start the app with -Dfrontiermedic.server=" + s.base + " -Dfrontiermedic.im=" + s.chat.url());
	}
}

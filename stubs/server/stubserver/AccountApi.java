// Part of the stub server (see StubServer): verify codes, sign up, sign in, password reset, hospitals
// per area code, upload tokens, Qiniu-style uploads and the doctors' authentication applications.
package stubserver;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;

public class AccountApi {
	public static class Hospital {
		public int id;
		public String name;
		/** province, city and district (the area code the hospital is listed by) */
		public int[] citycode;
	}

	public static class Application {
		public int hospital;
		public String idfrontkey, idbackkey, idhandkey, licensekey;
		/** the state the doctor sees */
		public String msg = "审核中，请耐心等待";
	}

	/** The last verify code sent to each phone (also printed to the log). */
	public final Map<String, String> codes = new ConcurrentHashMap<>();
	public final List<Hospital> hospitals = new CopyOnWriteArrayList<>();
	/** Applications by userid. */
	public final Map<Integer, Application> applications = new ConcurrentHashMap<>();
	private final StubServer s;
	private final Random random = new Random();

	AccountApi(StubServer s) {
		this.s = s;
		// code 1: for signing up (phone not yet registered); 2: for a reset and 0: for the progress query (registered)
		s.route("POST", "/api/v1/user/verify", r -> {
			String phone = r.param("phone");
			if (phone == null || phone.isEmpty()) {
				throw new ApiError(StubServer.FAIL1, "请填写手机号");
			}
			if (r.intParam("code", 0) == 1 ? s.accounts.containsKey(phone) : !s.accounts.containsKey(phone)) {
				throw new ApiError(StubServer.FAIL1, s.accounts.containsKey(phone) ? "该手机号已注册" : "该手机号未注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(phone, code);
			System.out.println("verify code for " + phone + ": " + code);
			return "验证码已发送";
		});
		s.route("POST", "/api/v1/user/signup", r -> {
			String phone = checkCode(r.param("phone"), r.param("vfcode"));
			if (s.accounts.containsKey(phone)) {
				throw new ApiError(StubServer.FAIL1, "该手机号已注册");
			}
			codes.remove(phone);
			return signedIn(s.addAccount(phone, r.param("passwd"), r.intParam("role", 1)));
		});
		s.route("POST", "/api/v1/user/signin", r -> {
			Account a = s.accounts.get(String.valueOf(r.param("phone")));
			// the password is kept as sent: typed (sign-up, reset) or in its MD5 form (MyChangeAccountPasswordActivity)
			String passwd = String.valueOf(r.param("passwd"));
			if (a == null || !a.passwd.equals(passwd) && !a.passwd.equals(md5(passwd))) {
				throw new ApiError(StubServer.FAIL1, "手机号或密码错误");
			}
			return signedIn(a);
		});
		s.route("POST", "/api/v1/user/reset", r -> {
			Account a = s.accounts.get(checkCode(r.param("phone"), r.param("vfcode")));
			if (a == null) {
				throw new ApiError(StubServer.FAIL1, "该手机号未注册");
			}
			codes.remove(a.phone);
			a.passwd = r.param("passwd");
			return signedIn(a);
		});
		s.route("GET", "/api/v1/doctor/hospital", r -> {
			JSONArray list = new JSONArray();
			for (Hospital h : hospitals) {
				if (String.valueOf(h.citycode[2]).equals(r.param("areacode"))) {
					list.put(StubServer.json("id", h.id, "name", h.name));
				}
			}
			if (list.length() == 0) {
				throw new ApiError(StubServer.FAIL1, "该地区暂无医院数据！");
			}
			return list;
		});
		s.route("GET", "/api/v1/services/uptoken", r -> {
			r.user();
			String policy = StubServer.json("scope", "frontiermedic", "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
			// The middle part is a random UUID, whereas a Qiniu upload token carries an HMAC-SHA1
			// signature made with an access key. Uploads here accept only tokens this server
			// issued itself, which it keeps in upTokens.
			String token = "stub:" + UUID.randomUUID() + ":"
					+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
			s.upTokens.add(token);
			return StubServer.json("uptoken", token);
		});
		// Qiniu's form upload: token, key and file; answers {"hash","key"} or 401 {"error"}
		s.route("POST", "/", r -> {
			r.raw = true;
			String token = r.form.containsKey("token") ? new String(r.form.get("token"), StandardCharsets.UTF_8) : "";
			// The policy's deadline is never read, so a token issued here stays valid, whereas
			// Qiniu refuses an upload after the deadline.
			if (!s.upTokens.contains(token) || r.form.get("file") == null) {
				r.status = 401;
				return StubServer.json("error", "bad token");
			}
			String key = new String(r.form.get("key"), StandardCharsets.UTF_8);
			s.files.put(key, r.form.get("file"));
			// Qiniu answers with its content etag of the file, and this hex of Arrays.hashCode
			// will not equal it for the same bytes.
			return StubServer.json("hash", Integer.toHexString(java.util.Arrays.hashCode(r.form.get("file"))), "key", key);
		});
		// code 0: the first application; 1: sent again from the progress screen. Either replaces the last one.
		s.route("POST", "/api/v1/user/authentication/apply", r -> {
			Account a = r.user();
			Application app = new Application();
			app.hospital = r.intParam("hospital", 0);
			app.idfrontkey = r.param("idfrontkey");
			app.idbackkey = r.param("idbackkey");
			app.idhandkey = r.param("idhandkey");
			app.licensekey = r.param("licensekey");
			if (hospital(app.hospital) == null) {
				throw new ApiError(StubServer.FAIL1, "医院不存在");
			}
			for (String key : new String[] { app.idfrontkey, app.idbackkey, app.idhandkey, app.licensekey }) {
				if (key == null || !s.files.containsKey(key)) {
					throw new ApiError(StubServer.FAIL1, "证件照片未上传");
				}
			}
			applications.put(a.userid, app);
			return "认证信息已提交，请等待审核";
		});
		s.route("GET", "/api/v1/user/authentication/query", r -> {
			Account a = s.accounts.get(checkCode(r.param("phone"), r.param("vfcode")));
			Application app = a == null ? null : applications.get(a.userid);
			if (app == null) {
				throw new ApiError(StubServer.FAIL3, "尚未提交认证资料");
			}
			int[] citycode = hospital(app.hospital).citycode;
			return StubServer.json("idfronturl", app.idfrontkey, "idbackurl", app.idbackkey, "idhandurl", app.idhandkey,
					"idlicenseurl", app.licensekey, "msg", app.msg, "hospital", app.hospital,
					"citycode", new JSONArray().put(citycode[0]).put(citycode[1]).put(citycode[2]));
		});
	}

	/** A hospital the server lists under its district's area code. */
	public Hospital addHospital(String name, int province, int city, int district) {
		Hospital h = new Hospital();
		h.id = s.nextId();
		h.name = name;
		h.citycode = new int[] { province, city, district };
		hospitals.add(h);
		return h;
	}

	private Hospital hospital(int id) {
		for (Hospital h : hospitals) {
			if (h.id == id) {
				return h;
			}
		}
		return null;
	}

	/** The phone, when the code is the last one sent to it. */
	private String checkCode(String phone, String vfcode) throws ApiError {
		if (phone == null || vfcode == null || !vfcode.equals(codes.get(phone))) {
			throw new ApiError(StubServer.FAIL1, "验证码错误");
		}
		return phone;
	}

	/** The MD5 hex form of a typed password, as utils.PasswordEncryptor gives it. */
	private static String md5(String typed) throws Exception {
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(typed.getBytes(StandardCharsets.UTF_8))));
	}

	/** The answer's name is the login phone: LoginActivity keeps it as the user's phone. */
	private JSONObject signedIn(Account a) {
		a.token = UUID.randomUUID().toString();
		s.byToken.put(a.token, a);
		return StubServer.json("name", a.phone, "token", a.token, "userid", a.userid, "avatar", a.avatar);
	}
}

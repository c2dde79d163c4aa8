// Part of the stub server (see StubServer): accounts, sign in, upload tokens and Qiniu-style uploads.
package stubserver;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.UUID;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;

class AccountApi {
	AccountApi(StubServer s) {
		s.route("POST", "/api/v1/user/signin", r -> {
			Account a = s.accounts.get(String.valueOf(r.param("phone")));
			if (a == null || !a.passwd.equals(r.param("passwd"))) {
				throw new ApiError(StubServer.FAIL1, "手机号或密码错误");
			}
			a.token = UUID.randomUUID().toString();
			s.byToken.put(a.token, a);
			return StubServer.json("name", a.name, "token", a.token, "userid", a.userid, "avatar", a.avatar);
		});
		s.route("GET", "/api/v1/services/uptoken", r -> {
			r.user();
			String policy = StubServer.json("scope", "frontiermedic", "deadline", System.currentTimeMillis() / 1000 + 3600).toString();
			String token = "stub:" + UUID.randomUUID() + ":"
					+ Base64.getUrlEncoder().encodeToString(policy.getBytes(StandardCharsets.UTF_8));
			s.upTokens.add(token);
			return StubServer.json("uptoken", token);
		});
		// Qiniu's form upload: token, key and file; answers {"hash","key"} or 401 {"error"}
		s.route("POST", "/", r -> {
			r.raw = true;
			String token = r.form.containsKey("token") ? new String(r.form.get("token"), StandardCharsets.UTF_8) : "";
			if (!s.upTokens.contains(token) || r.form.get("file") == null) {
				r.status = 401;
				return StubServer.json("error", "bad token");
			}
			String key = new String(r.form.get("key"), StandardCharsets.UTF_8);
			s.files.put(key, r.form.get("file"));
			return StubServer.json("hash", Integer.toHexString(java.util.Arrays.hashCode(r.form.get("file"))), "key", key);
		});
	}
}

// Part of the stub server (see StubServer): the doctor's own data of the reside menu: feedback, hospital, orders, notices, bank cards, wallet.
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

public class ResideMenuApi {
	/** Feedback texts by userid, oldest first. */
	public final Map<Integer, List<String>> feedback = new ConcurrentHashMap<>();
	/** The hospital each doctor saved: areacode, hospital id and name. */
	public final Map<Integer, JSONObject> hospitals = new ConcurrentHashMap<>();
	/** Orders by userid, newest first. */
	public final Map<Integer, List<JSONObject>> orders = new ConcurrentHashMap<>();
	/** The banks a card can be of. */
	public final JSONArray banks = new JSONArray();
	/** Pay (withdraw) passwords as sent, by userid. */
	public final Map<Integer, String> payPasswords = new ConcurrentHashMap<>();
	/** The newest Android version offered, and where to get it. */
	public String version = "1.0", versionUrl = "";
	/** Doctor verification material by userid: areacode, hospital, hospitalname, the picture keys and the review state (msg, authstatus 2 in review, 3 refused, 4 approved). */
	public final Map<Integer, JSONObject> authentications = new ConcurrentHashMap<>();
	/** Notices by userid, newest first: msgtype, code, keyid, description, time, isnew. */
	public final Map<Integer, List<JSONObject>> notices = new ConcurrentHashMap<>();
	/** Profiles by userid: name, gender, signature, avatar. */
	public final Map<Integer, JSONObject> profiles = new ConcurrentHashMap<>();
	/** Withdrawals by userid: cardid, amount. */
	public final Map<Integer, List<JSONObject>> withdrawals = new ConcurrentHashMap<>();
	/** Bank cards by userid: cardid, bankid, bankname, cardnum. */
	public final Map<Integer, List<JSONObject>> cards = new ConcurrentHashMap<>();
	private static final Map<StubServer, ResideMenuApi> byServer = new ConcurrentHashMap<>();
	private final StubServer s;

	/** The reside menu part of a server. */
	public static ResideMenuApi of(StubServer s) {
		return byServer.get(s);
	}

	ResideMenuApi(StubServer s) {
		this.s = s;
		byServer.put(s, this);
		s.route("POST", "/api/v1/myself/feedback", r -> {
			String content = r.param("content");
			if (content == null || content.isEmpty()) {
				throw new ApiError(StubServer.FAIL1, "反馈内容不能为空");
			}
			list(feedback, r.user()).add(content);
			return "";
		});
		s.route("POST", "/api/v1/myself/hospital", r -> {
			hospitals.put(r.user().userid, StubServer.json("areacode", r.intParam("areacode", 0), "hospital", r.param("hospital"),
					"hospitalname", r.param("hospitalname")));
			return "";
		});
		for (String name : new String[] { "中国工商银行", "中国农业银行", "中国建设银行", "中国银行" }) {
			banks.put(StubServer.json("bankid", s.nextId(), "name", name));
		}
		s.route("GET", "/api/v1/services/bank/listing", r -> banks);
		s.route("GET", "/api/v1/myself/bank/listing", r -> new JSONArray(list(cards, r.user())));
		// a new card; "change" makes the doctor's card the given one
		s.route("POST", "/api/v1/myself/bank/card(/change)?", r -> {
			List<JSONObject> mine = list(cards, r.user());
			// ChangeBankCardActivity sends the card's id as bankid until another bank is picked
			JSONObject bank = null;
			for (JSONObject c : mine) {
				if (c.optInt("cardid") == r.intParam("bankid", 0)) {
					bank = StubServer.json("bankid", c.optInt("bankid"), "name", c.optString("bankname"));
				}
			}
			bank = bank != null ? bank : bank(r.intParam("bankid", 0));
			String cardnum = r.param("cardnum");
			if (cardnum == null || !cardnum.matches("\\d{16,19}")) {
				throw new ApiError(StubServer.FAIL1, "银行卡号不合法");
			}
			if (r.match.group(1) != null) {
				mine.clear();
			}
			addCard(r.user(), bank, cardnum);
			return "";
		});
		// the doctor's pay password, after the SMS code sent to the doctor's phone (verify code 2)
		s.route("POST", "/api/v1/myself/paypasswd", r -> {
			Account a = r.user();
			String code = s.account.codes.get(a.phone);
			if (!a.phone.equals(r.param("phone")) || code == null || !code.equals(r.param("vfcode"))) {
				throw new ApiError(StubServer.FAIL1, "验证码错误");
			}
			s.account.codes.remove(a.phone);
			payPasswords.put(a.userid, r.param("passwd"));
			return "";
		});
		s.route("GET", "/api/v1/myself/account", r -> {
			Account a = r.user();
			double[] byType = new double[3];
			for (JSONObject o : list(orders, a).toArray(new JSONObject[0])) {
				byType[o.optInt("type")] += Double.parseDouble(o.optString("paymoney"));
			}
			double total = byType[0] + byType[1] + byType[2];
			return StubServer.json("totalmoney", money(total), "currentmoney", money(total - withdrawn(a)), "totalecg", money(byType[0]),
					"totalfastvisit", money(byType[1]), "totalprivatedoctor", money(byType[2]));
		});
		s.route("POST", "/api/v1/myself/withdraw", r -> {
			Account a = r.user();
			String paypasswd = payPasswords.get(a.userid);
			if (paypasswd == null || !paypasswd.equals(r.param("paypasswd"))) {
				throw new ApiError(StubServer.FAIL1, "提现密码错误");
			}
			boolean mine = false;
			for (JSONObject c : list(cards, a).toArray(new JSONObject[0])) {
				mine |= c.optInt("cardid") == r.intParam("cardid", 0);
			}
			if (!mine) {
				throw new ApiError(StubServer.FAIL1, "请选择银行卡");
			}
			double amount = Double.parseDouble(r.param("amount")), total = 0;
			for (JSONObject o : list(orders, a).toArray(new JSONObject[0])) {
				total += Double.parseDouble(o.optString("paymoney"));
			}
			if (amount <= 0 || amount > total - withdrawn(a)) {
				throw new ApiError(StubServer.FAIL1, "取现金额不能大于当前剩余金额");
			}
			list(withdrawals, a).add(StubServer.json("cardid", r.intParam("cardid", 0), "amount", amount));
			return "";
		});
		s.route("GET", "/api/v1/services/version", r -> StubServer.json("version", version, "url", versionUrl,
				"update", !version.equals(r.param("version"))));
		s.route("POST", "/api/v1/myself/authentication", r -> {
			Account a = r.user();
			for (String key : new String[] { "idfrontkey", "idbackkey", "licensekey", "licensebackkey" }) {
				if (r.param(key) == null || !s.files.containsKey(r.param(key))) {
					throw new ApiError(StubServer.FAIL1, "证件照片未上传");
				}
			}
			if (r.param("hospitalname") == null || r.param("hospitalname").isEmpty()) {
				throw new ApiError(StubServer.FAIL1, "未选择医院");
			}
			JSONObject auth = new JSONObject(r.body.toString());
			auth.remove("token");
			auth.put("msg", "审核中，请耐心等待");
			auth.put("authstatus", 2);
			authentications.put(a.userid, auth);
			return "认证信息已提交，请等待审核";
		});
		s.route("GET", "/api/v1/myself/authentication", r -> {
			JSONObject auth = authentications.get(r.user().userid);
			if (auth == null) {
				throw new ApiError(StubServer.FAIL3, "尚未提交认证资料");
			}
			return auth;
		});
		// the newest notice of each kind
		s.route("GET", "/api/v1/myself/notice/msgtype", r -> {
			JSONArray out = new JSONArray();
			java.util.Set<Integer> seen = new java.util.HashSet<>();
			for (JSONObject n : list(notices, r.user()).toArray(new JSONObject[0])) {
				if (seen.add(n.optInt("msgtype"))) {
					out.put(n);
				}
			}
			return out;
		});
		// a page of one kind's notices, which are read from then on
		s.route("GET", "/api/v1/myself/notice/listing", r -> {
			List<JSONObject> kind = new ArrayList<>();
			for (JSONObject n : list(notices, r.user()).toArray(new JSONObject[0])) {
				if (n.optInt("msgtype") == r.intParam("msgtype", 0)) {
					kind.add(n);
				}
			}
			JSONArray page = page(r, kind);
			for (int i = 0; i < page.length(); i++) {
				page.optJSONObject(i).put("isnew", 0);
			}
			return page;
		});
		s.route("POST", "/api/v1/myself/profile", r -> {
			Account a = r.user();
			String name = r.param("name");
			if (name == null || name.isEmpty()) {
				throw new ApiError(StubServer.FAIL1, "姓名不能为空");
			}
			String avatar = r.param("avatar");
			if (avatar != null && !s.files.containsKey(avatar)) {
				throw new ApiError(StubServer.FAIL1, "头像未上传");
			}
			a.name = name;
			a.avatar = avatar != null ? s.base + "/images/" + avatar : a.avatar;
			JSONObject p = StubServer.json("userid", a.userid, "name", name, "gender", r.intParam("gender", 0),
					"signature", r.param("signature"), "avatar", a.avatar);
			profiles.put(a.userid, p);
			return p;
		});
		s.route("GET", "/api/v1/myself/order/listing", r -> page(r, list(orders, r.user())));
	}

	/** The reviewer's verdict on the doctor's submitted material: approved (4) or refused (3). */
	public void review(Account a, boolean approved) throws org.json.JSONException {
		JSONObject auth = authentications.get(a.userid);
		auth.put("authstatus", approved ? 4 : 3);
		auth.put("msg", approved ? "恭喜您，您的资料已经审核通过" : "您提交的资料未审核通过，请重新提交");
	}

	/** A card of the doctor at the bank (one of banks). */
	public JSONObject addCard(Account a, JSONObject bank, String cardnum) {
		JSONObject c = StubServer.json("cardid", s.nextId(), "bankid", bank.optInt("bankid"), "bankname", bank.optString("name"), "cardnum", cardnum);
		list(cards, a).add(c);
		return c;
	}

	/** A notice to the doctor, as the event it tells of makes it (e.g. msgtype 1, code 103 and the ECG's id). */
	public JSONObject addNotice(Account a, int msgtype, int code, int keyid, String description) {
		JSONObject n = StubServer.json("msgtype", msgtype, "code", code, "keyid", keyid, "description", description,
				"time", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "isnew", 1);
		list(notices, a).add(0, n);
		return n;
	}

	/** An order of the doctor, as a payment makes it (type 0 ECG, 1 Uber, 2 service). */
	public JSONObject addOrder(Account a, String name, int count, String paymoney, String totalmoney, int type) {
		JSONObject o = StubServer.json("name", name, "count", count, "paymoney", paymoney, "totalmoney", totalmoney,
				"createtime", new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm").format(new java.util.Date()), "status", 1, "type", type);
		list(orders, a).add(0, o);
		return o;
	}

	private JSONObject bank(int bankid) throws ApiError {
		for (int i = 0; i < banks.length(); i++) {
			if (banks.optJSONObject(i).optInt("bankid") == bankid) {
				return banks.optJSONObject(i);
			}
		}
		throw new ApiError(StubServer.FAIL1, "请选择开户行");
	}

	private static String money(double yuan) {
		return String.format("%.2f", yuan);
	}

	private double withdrawn(Account a) {
		double sum = 0;
		for (JSONObject w : list(withdrawals, a).toArray(new JSONObject[0])) {
			sum += w.optDouble("amount");
		}
		return sum;
	}

	private static <T> List<T> list(Map<Integer, List<T>> map, Account a) {
		return map.computeIfAbsent(a.userid, k -> Collections.synchronizedList(new ArrayList<>()));
	}

	/** Page "page" (from 1) of "pagesize" items. */
	private static JSONArray page(Request r, List<JSONObject> all) {
		int size = r.intParam("pagesize", 10), from = (r.intParam("page", 1) - 1) * size;
		JSONArray out = new JSONArray();
		synchronized (all) {
			for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
				out.put(all.get(i));
			}
		}
		return out;
	}
}

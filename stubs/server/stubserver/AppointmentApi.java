// Part of the stub server (see StubServer): the doctor's bookable time slots, the patients' bookings
// of them (confirm at an address, reject, change time, finish, appraise) and the doctor's addresses.
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;

public class AppointmentApi {
	private static final Map<StubServer, AppointmentApi> byServer = new ConcurrentHashMap<>();
	private final StubServer s;
	/** userid -> the doctor's slots {id, starttime, endtime} ("yyyy-MM-dd HH:mm:ss"). */
	private final Map<Integer, List<JSONObject>> slots = new ConcurrentHashMap<>();
	/** userid -> the bookings of the doctor {subsid, state, starttime, endtime, patient, condition, ...}. */
	private final Map<Integer, List<JSONObject>> bookings = new ConcurrentHashMap<>();
	/** userid -> the doctor's addresses {id, content, isdefault (once one is made the default)}. */
	private final Map<Integer, List<JSONObject>> addresses = new ConcurrentHashMap<>();

	/** The appointment part of a server. */
	public static AppointmentApi of(StubServer s) {
		return byServer.get(s);
	}

	AppointmentApi(StubServer s) {
		this.s = s;
		byServer.put(s, this);
		// the days of date's month that have bookings
		s.route("GET", "/api/v1/subscription/listing", r -> {
			String month = r.param("date").substring(0, 7);
			TreeSet<String> days = new TreeSet<>();
			for (JSONObject b : list(bookings, r.user().userid)) {
				String start = b.getString("starttime");
				if (start.startsWith(month) && b.getInt("state") > 1) {
					days.add(Integer.parseInt(start.substring(0, 4)) + "-" + Integer.parseInt(start.substring(5, 7)) + "-"
							+ Integer.parseInt(start.substring(8, 10)));
				}
			}
			return new JSONArray(days);
		});
		// without type: the day's open slot count and its bookings by state; with type: that state's list
		s.route("GET", "/api/v1/subscription/perday/listing", r -> {
			Account a = r.user();
			String date = r.param("date");
			int type = r.intParam("type", 0);
			if (type != 0) {
				return men(a, date, type);
			}
			int open = 0;
			for (JSONObject slot : list(slots, a.userid)) {
				open += slot.getString("starttime").startsWith(date) ? 1 : 0;
			}
			return StubServer.json("canconfirm", StubServer.json("total", open), "noconfirm", group(a, date, 2),
					"yesconfirm", group(a, date, 3), "onconfirm", group(a, date, 4), "overconfirm", group(a, date, 5));
		});
		s.route("GET", "/api/v1/subscription", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject slot : list(slots, r.user().userid)) {
				if (slot.getString("starttime").startsWith(r.param("date"))) {
					out.put(slot);
				}
			}
			return out;
		});
		s.route("POST", "/api/v1/subscription/create", r -> {
			String start = r.param("starttime"), end = r.param("endtime");
			if (start == null || end == null || start.compareTo(end) >= 0) {
				throw new ApiError(StubServer.FAIL1, "预约时间不正确");
			}
			List<JSONObject> own = list(slots, r.user().userid);
			for (JSONObject slot : own) {
				if (start.compareTo(slot.getString("endtime")) < 0 && end.compareTo(slot.getString("starttime")) > 0) {
					throw new ApiError(StubServer.FAIL1, "预约时间重复");
				}
			}
			JSONObject slot = StubServer.json("id", s.nextId(), "starttime", start, "endtime", end);
			own.add(slot);
			return slot;
		});
		s.route("POST", "/api/v1/subscription/close", r -> {
			if (!list(slots, r.user().userid).removeIf(slot -> slot.optInt("id") == r.intParam("id", 0))) {
				throw new ApiError(StubServer.FAIL1, "预约时间不存在");
			}
			return "";
		});
		s.route("GET", "/api/v1/subscription/(\\d+)", r -> {
			JSONObject b = booking(r.user(), Integer.parseInt(r.match.group(1)));
			return StubServer.json("state", b.getInt("state"), "evaluation", b.optString("evaluation"),
					"lastdiagnosetime", b.optString("lastdiagnosetime"), "patient", b.getJSONObject("patient"),
					"time", StubServer.json("starttime", b.getString("starttime"), "endtime", b.getString("endtime")),
					"condition", b.getJSONObject("condition"));
		});
		// a new time for a confirmed booking
		s.route("POST", "/api/v1/subscription/(\\d+)", r -> {
			JSONObject b = booking(r.user(), Integer.parseInt(r.match.group(1)));
			String start = r.param("starttime"), end = r.param("endtime");
			if (b.getInt("state") != 3 || start == null || end == null || start.compareTo(end) >= 0) {
				throw new ApiError(StubServer.FAIL1, "不能修改预约时间");
			}
			b.put("starttime", start).put("endtime", end);
			return "";
		});
		// state 1 rejects bookings waiting or confirmed; state 5 finishes a diagnosis under way
		s.route("POST", "/api/v1/subscription/action", r -> {
			Account a = r.user();
			int state = r.intParam("state", 0);
			List<JSONObject> chosen = chosen(a, r.body.getJSONArray("subsids"));
			for (JSONObject b : chosen) {
				int now = b.getInt("state");
				if (!(state == 1 && (now == 2 || now == 3) || state == 5 && now == 4)) {
					throw new ApiError(StubServer.FAIL1, "预约状态已改变");
				}
			}
			for (JSONObject b : chosen) {
				b.put("state", state);
			}
			return "";
		});
		// confirms waiting bookings at one of the doctor's addresses
		s.route("POST", "/api/v1/subscription/accept", r -> {
			Account a = r.user();
			int addressid = r.intParam("addressid", 0);
			JSONObject address = null;
			for (JSONObject ad : list(addresses, a.userid)) {
				address = ad.getInt("id") == addressid ? ad : address;
			}
			if (address == null) {
				throw new ApiError(StubServer.FAIL1, "请选择诊断地址");
			}
			List<JSONObject> chosen = chosen(a, r.body.getJSONArray("subsids"));
			for (JSONObject b : chosen) {
				if (b.getInt("state") != 2) {
					throw new ApiError(StubServer.FAIL1, "预约状态已改变");
				}
			}
			for (JSONObject b : chosen) {
				b.put("state", 3).put("address", address.getString("content"));
			}
			return "";
		});
		s.route("POST", "/api/v1/subscription/appraise", r -> {
			JSONObject b = booking(r.user(), r.intParam("subsid", 0));
			if (b.getInt("state") < 5 || !b.optString("evaluation").isEmpty()) {
				throw new ApiError(StubServer.FAIL1, "不能评价");
			}
			b.put("evaluation", r.param("content")).put("rating", r.intParam("rating", 0))
					.put("diagnosenow", r.intParam("diagnosenow", 0));
			return "";
		});
		s.route("GET", "/api/v1/myself/address/listing", r -> new JSONArray(list(addresses, r.user().userid)));
		s.route("POST", "/api/v1/myself/address", r -> {
			Account a = r.user();
			String content = r.param("content");
			if (content == null || content.trim().isEmpty()) {
				throw new ApiError(StubServer.FAIL1, "地址不能为空");
			}
			JSONObject address = StubServer.json("id", s.nextId(), "content", content.trim());
			list(addresses, a.userid).add(address);
			return address;
		});
		// changes one of the doctor's addresses (its content), deletes it or makes it the default
		s.route("POST", "/api/v1/myself/address/(\\d+)(/delete|/default)?", r -> {
			List<JSONObject> mine = list(addresses, r.user().userid);
			JSONObject address = null;
			for (JSONObject ad : mine) {
				address = ad.getInt("id") == Integer.parseInt(r.match.group(1)) ? ad : address;
			}
			if (address == null) {
				throw new ApiError(StubServer.FAIL1, "地址不存在");
			}
			String content = r.param("content");
			if ("/delete".equals(r.match.group(2))) {
				mine.remove(address);
			} else if ("/default".equals(r.match.group(2))) {
				for (JSONObject ad : mine) {
					ad.put("isdefault", ad == address ? 1 : 0);
				}
			} else if (content == null || content.trim().isEmpty()) {
				throw new ApiError(StubServer.FAIL1, "地址不能为空");
			} else {
				address.put("content", content.trim());
			}
			return "";
		});
	}

	/** A patient books the doctor (what the patients' app does): a booking waiting for confirmation. */
	public JSONObject book(Account doctor, String patient, String start, String end) {
		JSONObject b = StubServer.json("subsid", s.nextId(), "state", 2, "starttime", start, "endtime", end,
				"acceptstate", 1, "patient", StubServer.json("name", patient, "sex", 1, "age", 40, "city", "", "avatar", ""),
				"condition", StubServer.json("illness", "", "description", "", "images", new JSONArray(), "tags", new JSONArray()));
		list(bookings, doctor.userid).add(b);
		return b;
	}

	public JSONObject booking(Account a, int subsid) throws ApiError {
		for (JSONObject b : list(bookings, a.userid)) {
			if (b.optInt("subsid") == subsid) {
				return b;
			}
		}
		throw new ApiError(StubServer.FAIL1, "预约不存在");
	}

	public List<JSONObject> slots(Account a) {
		return list(slots, a.userid);
	}

	private List<JSONObject> chosen(Account a, JSONArray ids) throws Exception {
		List<JSONObject> out = new ArrayList<>();
		for (int i = 0; i < ids.length(); i++) {
			out.add(booking(a, ids.getInt(i)));
		}
		if (out.isEmpty()) {
			throw new ApiError(StubServer.FAIL1, "请选择预约");
		}
		return out;
	}

	private JSONArray men(Account a, String date, int type) throws Exception {
		JSONArray out = new JSONArray();
		for (JSONObject b : list(bookings, a.userid)) {
			int state = b.getInt("state");
			if (b.getString("starttime").startsWith(date) && (state == type || type == 5 && state == 6)) {
				out.put(StubServer.json("subsid", b.getInt("subsid"), "name", b.getJSONObject("patient").getString("name"),
						"starttime", b.getString("starttime"), "endtime", b.getString("endtime"),
						"acceptstate", b.getInt("acceptstate")));
			}
		}
		return out;
	}

	private JSONObject group(Account a, String date, int type) throws Exception {
		JSONArray list = men(a, date, type);
		return StubServer.json("count", list.length(), "list", list);
	}

	private static List<JSONObject> list(Map<Integer, List<JSONObject>> map, int userid) {
		return map.computeIfAbsent(userid, k -> java.util.Collections.synchronizedList(new ArrayList<>()));
	}
}

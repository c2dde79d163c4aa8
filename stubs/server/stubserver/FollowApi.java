// Part of the stub server (see StubServer): follow-up courses between patients and doctors, the
// doctor's conversations, patients, courses and records, and the chat history of ChatSocket's messages.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class FollowApi {
	/** One illness course a patient opened with a doctor; a conversation of the follow-up tab. */
	static class Course {
		int conid;
		/** 1: an instant-ECG course, 2: an inquiry. */
		int type;
		Account patient, doctor;
		String content;
		long createtime, completetime;
		JSONArray imgs;
	}

	private final StubServer s;
	private final List<Course> courses = Collections.synchronizedList(new ArrayList<>());

	FollowApi(StubServer s) {
		this.s = s;
		// the patient's side: opens a course with a doctor (type 1: instant ECG, 2: inquiry), with a description and pictures
		s.route("POST", "/api/v1/followup/course/create", r -> {
			Course c = new Course();
			c.patient = r.user();
			c.doctor = byId(r.intParam("doctorid", 0));
			if (c.doctor == null) {
				throw new ApiError(StubServer.FAIL1, "医生不存在");
			}
			c.conid = s.nextId();
			c.type = r.intParam("type", 2);
			c.content = String.valueOf(r.param("content"));
			c.imgs = r.body.optJSONArray("imgs") != null ? r.body.optJSONArray("imgs") : new JSONArray();
			c.createtime = System.currentTimeMillis() / 1000;
			courses.add(c);
			return StubServer.json("conid", c.conid);
		});
		// either side ends a course
		s.route("POST", "/api/v1/followup/(\\d+)/complete", r -> {
			Course c = course(r);
			c.completetime = System.currentTimeMillis() / 1000;
			return "";
		});
		s.route("GET", "/api/v1/followup/listing", r -> {
			Account me = r.user();
			JSONArray out = new JSONArray();
			List<Course> mine = new ArrayList<>();
			for (Course c : snapshot()) {
				if (c.doctor == me) {
					mine.add(0, c);
				}
			}
			for (Course c : page(mine, r)) {
				out.put(StubServer.json("conid", c.conid, "createtime", time(c.createtime), "content", c.content,
						"patient", StubServer.json("userid", c.patient.userid, "name", c.patient.name, "avatar", c.patient.avatar)));
			}
			return out;
		});
		// code 0: all the doctor's patients, 1: those with a course going on, 2: the others
		s.route("GET", "/api/v1/followup/patient/listing", r -> {
			Account me = r.user();
			Map<Account, Boolean> patients = new LinkedHashMap<>();
			for (Course c : snapshot()) {
				if (c.doctor == me) {
					patients.merge(c.patient, c.completetime == 0, Boolean::logicalOr);
				}
			}
			int code = r.intParam("code", 0);
			JSONArray out = new JSONArray();
			for (Map.Entry<Account, Boolean> p : patients.entrySet()) {
				if (code == 0 || (code == 1) == p.getValue()) {
					out.put(StubServer.json("userid", p.getKey().userid, "name", p.getKey().name, "avatar", p.getKey().avatar));
				}
			}
			return out;
		});
		// the patient's courses with this doctor; code 0: all, 1: going on, 2: ended
		s.route("GET", "/api/v1/followup/course/listing", r -> {
			Account me = r.user();
			int patientid = r.intParam("patientid", 0), code = r.intParam("code", 0);
			List<Course> found = new ArrayList<>();
			for (Course c : snapshot()) {
				if (c.doctor == me && c.patient.userid == patientid && (code == 0 || (code == 1) == (c.completetime == 0))) {
					found.add(c);
				}
			}
			JSONArray out = new JSONArray();
			for (Course c : page(found, r)) {
				out.put(StubServer.json("conid", c.conid, "createtime", time(c.createtime), "replytime", time(replied(c)),
						"completetime", time(c.completetime), "content", c.content, "imgs", c.imgs, "type", c.type,
						"doctorid", c.doctor.userid, "status", c.completetime == 0 ? 0 : 1, "chatenable", c.completetime == 0 ? 1 : 0));
			}
			return out;
		});
		s.route("GET", "/api/v1/followup/message/(\\d+)/info", r -> {
			Course c = course(r);
			return StubServer.json("createTime", time(c.createtime), "createtime", time(c.createtime), "content", c.content, "status", c.completetime == 0 ? 0 : 1,
					"completetime", time(c.completetime), "imgs", c.imgs,
					"patient", StubServer.json("userid", c.patient.userid, "nick", c.patient.name, "avatar", c.patient.avatar));
		});
		// chatid "own id:other id"; code 1: the messages to me not yet read (then read), 0: all
		s.route("GET", "/api/v1/group/msg/listing", r -> {
			Account me = r.user();
			String[] ids = String.valueOf(r.param("chatid")).split(":");
			if (ids.length != 2 || !ids[0].equals(String.valueOf(me.userid))) {
				throw new ApiError(StubServer.FAIL1, "聊天不存在");
			}
			int other = Integer.parseInt(ids[1]);
			boolean unread = r.intParam("code", 0) == 1;
			List<JSONObject> found = new ArrayList<>();
			synchronized (s.messages) {
				for (JSONObject m : s.messages) {
					int from = m.optInt("senderid"), to = m.optInt("recverid");
					if (((from == me.userid && to == other) || (from == other && to == me.userid))
							&& (!unread || (to == me.userid && m.optInt("readed") == 0))) {
						found.add(0, m);
					}
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject m : page(found, r)) {
				if (unread) {
					m.put("readed", 1);
				}
				Account from = byId(m.optInt("senderid"));
				out.put(StubServer.json("msg", StubServer.json("content", m.optString("msgtext"), "url", m.optString("url"),
						"msgtype", m.optInt("msgtype"), "createtime", m.optString("msgtime"), "readed", m.optInt("readed"),
						"msgno", m.optString("msgpktno")),
						"sender", StubServer.json("userid", from.userid, "name", from.name, "avatar", from.avatar)));
			}
			return out;
		});
	}

	/** The course in the path, for its doctor or patient. */
	private Course course(Request r) throws ApiError {
		Account me = r.user();
		int conid = Integer.parseInt(r.match.group(1));
		for (Course c : snapshot()) {
			if (c.conid == conid && (c.doctor == me || c.patient == me)) {
				return c;
			}
		}
		throw new ApiError(StubServer.FAIL1, "病程不存在");
	}

	/** When the doctor last wrote to the patient since the course began, or 0. */
	private long replied(Course c) {
		long last = 0;
		synchronized (s.messages) {
			for (JSONObject m : s.messages) {
				long t = m.optLong("msgtime");
				if (m.optInt("senderid") == c.doctor.userid && m.optInt("recverid") == c.patient.userid && t >= c.createtime) {
					last = t;
				}
			}
		}
		return last;
	}

	private List<Course> snapshot() {
		synchronized (courses) {
			return new ArrayList<>(courses);
		}
	}

	private Account byId(int userid) {
		for (Account a : s.accounts.values()) {
			if (a.userid == userid) {
				return a;
			}
		}
		return null;
	}

	private static String time(long seconds) {
		return seconds == 0 ? "" : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
	}

	private static <T> List<T> page(List<T> all, Request r) {
		int size = r.intParam("pagesize", 20), from = (Math.max(r.intParam("page", 1), 1) - 1) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}
}

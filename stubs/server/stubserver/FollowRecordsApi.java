// Part of the stub server (see StubServer): a follow-up patient's details as their doctor keeps them
// (tags and note), and the messages of a consultation (ChatSocket's chattype 1, sent to the course's conid).
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;

class FollowRecordsApi {
	/** The tags a doctor can put on a patient, by tag id. */
	private final Map<Integer, String> tags = new java.util.LinkedHashMap<>();
	/** By "doctor id:patient id": the used tag ids and the note. */
	private final Map<String, Set<Integer>> used = new HashMap<>();
	private final Map<String, String> remarks = new HashMap<>();

	FollowRecordsApi(StubServer s) {
		for (String name : new String[] { "高血压", "冠心病", "心律失常", "糖尿病" }) {
			tags.put(s.nextId(), name);
		}
		s.route("GET", "/api/v1/followup/patient/(\\d+)/info", r -> {
			Account me = r.user();
			Account patient = patient(s, r.match.group(1));
			String key = me.userid + ":" + patient.userid;
			JSONArray out = new JSONArray();
			synchronized (this) {
				for (Map.Entry<Integer, String> t : tags.entrySet()) {
					boolean on = used.containsKey(key) && used.get(key).contains(t.getKey());
					out.put(StubServer.json("tagid", t.getKey(), "name", t.getValue(), "used", on ? 1 : 0));
				}
				return StubServer.json("userid", patient.userid, "name", patient.name, "avatar", patient.avatar,
						"remark", remarks.getOrDefault(key, ""), "tags", out);
			}
		});
		s.route("POST", "/api/v1/followup/patient/(\\d+)/info", r -> {
			Account me = r.user();
			Account patient = patient(s, r.match.group(1));
			Set<Integer> chosen = new HashSet<>();
			JSONArray ids = r.body.optJSONArray("tags");
			for (int i = 0; ids != null && i < ids.length(); i++) {
				if (!tags.containsKey(ids.getInt(i))) {
					throw new ApiError(StubServer.FAIL1, "标签不存在");
				}
				chosen.add(ids.getInt(i));
			}
			synchronized (this) {
				used.put(me.userid + ":" + patient.userid, chosen);
				remarks.put(me.userid + ":" + patient.userid, r.body.optString("remark", ""));
			}
			return "";
		});
		// code 1: only the messages to me not yet read (then read), 0: all
		s.route("GET", "/api/v1/followup/(\\d+)/msg/listing", r -> {
			Account me = r.user();
			int conid = Integer.parseInt(r.match.group(1));
			boolean unread = r.intParam("code", 0) == 1;
			List<JSONObject> found = new ArrayList<>();
			synchronized (s.messages) {
				for (JSONObject m : s.messages) {
					if (m.optInt("chattype") == 1 && m.optInt("recverid") == conid
							&& (!unread || (m.optInt("senderid") != me.userid && m.optInt("readed") == 0))) {
						found.add(m);
					}
				}
			}
			JSONArray out = new JSONArray();
			for (JSONObject m : found) {
				if (unread) {
					m.put("readed", 1);
				}
				Account from = byId(s, m.optInt("senderid"));
				out.put(StubServer.json("msg", StubServer.json("content", m.optString("msgtext"), "url", m.optString("url"),
						"msgtype", m.optInt("msgtype"), "createtime", m.optString("msgtime"), "readed", m.optInt("readed"),
						"msgno", m.optString("msgpktno")),
						"sender", StubServer.json("userid", from.userid, "name", from.name, "avatar", from.avatar)));
			}
			return out;
		});
	}

	private static Account patient(StubServer s, String id) throws ApiError {
		Account a = byId(s, Integer.parseInt(id));
		if (a == null) {
			throw new ApiError(StubServer.FAIL1, "患者不存在");
		}
		return a;
	}

	private static Account byId(StubServer s, int userid) {
		for (Account a : s.accounts.values()) {
			if (a.userid == userid) {
				return a;
			}
		}
		return null;
	}
}

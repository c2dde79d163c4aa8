// Part of the stub server (see StubServer): ECGs uploaded for reading, their locks, diagnoses, tags and re-uploads.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class EcgApi {
	static final int WAITING = 1, READ = 2;

	static class Ecg {
		int ecgid, doctorid, code, status = WAITING;
		Account owner, reader, locker;
		String content, uploadtime, accepttime, result;
		List<String> pictures = new ArrayList<>();
		List<Integer> tags = new ArrayList<>();
	}

	private final StubServer s;
	/** Newest first. */
	private final List<Ecg> ecgs = Collections.synchronizedList(new ArrayList<>());
	/** The tag catalogue: tags for an ECG that can't be read (nook) and findings of a read one (ok). */
	private final JSONArray nook = new JSONArray(), ok = new JSONArray();

	EcgApi(StubServer s) {
		this.s = s;
		PaymentApi payment = new PaymentApi(s);
		for (String name : new String[] { "图像模糊", "导联脱落", "基线漂移" }) {
			nook.put(StubServer.json("tagid", s.nextId(), "name", name));
		}
		for (String name : new String[] { "窦性心律", "房颤", "早搏", "ST段改变" }) {
			ok.put(StubServer.json("tagid", s.nextId(), "name", name));
		}
		// an ECG for reading: pictures are upload keys; doctorid names the doctor it is sent to (0: none, open to every other doctor until one takes it)
		s.route("POST", "/api/v1/ecg/upload", r -> {
			payment.charge(r);
			Ecg e = new Ecg();
			e.owner = r.user();
			e.content = String.valueOf(r.param("content"));
			JSONArray pictures = r.body.optJSONArray("pictures");
			for (int i = 0; pictures != null && i < pictures.length(); i++) {
				e.pictures.add(pictures.getString(i));
			}
			e.doctorid = r.intParam("doctorid", 0);
			e.uploadtime = now();
			e.ecgid = s.nextId();
			ecgs.add(0, e);
			return StubServer.json("ecgid", e.ecgid);
		});
		// the ECGs sent to this doctor (or to none, by another) that wait for reading
		s.route("GET", "/api/v1/ecg/listing", r -> {
			Account me = r.user();
			List<Ecg> list = new ArrayList<>();
			for (Ecg e : snapshot()) {
				if ((e.doctorid == me.userid || e.doctorid == 0 && e.owner != me) && e.status == WAITING) {
					list.add(e);
				}
			}
			return page(r, list);
		});
		// the ECGs this doctor uploaded
		s.route("GET", "/api/v1/ecg/doctor/listing", r -> {
			Account me = r.user();
			List<Ecg> list = new ArrayList<>();
			for (Ecg e : snapshot()) {
				if (e.owner == me) {
					list.add(e);
				}
			}
			return page(r, list);
		});
		// the price of one ECG reading (its catalogue entry 1)
		s.route("GET", "/api/v1/ecg/price", r -> {
			r.user();
			return StubServer.json("priceid", 1, "price", "19.90", "oldprice", "29.90");
		});
		s.route("GET", "/api/v1/ecg/tag/listing", r -> {
			r.user();
			return StubServer.json("result_nook", nook, "result_ok", ok);
		});
		s.route("GET", "/api/v1/ecg/(\\d+)/info", r -> {
			Ecg e = forReader(r);
			JSONObject user = StubServer.json("userid", e.owner.userid, "name", e.owner.name, "avatar", e.owner.avatar);
			JSONObject data = StubServer.json("ecgid", e.ecgid, "content", e.content, "uploadtime", e.uploadtime, "status", e.status,
					"imgs", imgs(e), "user", user);
			user.put("role", e.owner.role);
			if (e.status == READ) {
				data.put("result", e.result).put("accepttime", e.accepttime).put("code", e.code);
			}
			return data;
		});
		// the reading doctor takes the ECG as his order (as a lock does); one sent to no doctor is his from then on
		s.route("POST", "/api/v1/ecg/(\\d+)/accept", r -> {
			Account me = r.user();
			Ecg e = forReader(r);
			if (e.status != WAITING || e.locker != null && e.locker != me) {
				throw new ApiError(StubServer.FAIL1, "该心电图已被解读或锁定");
			}
			e.locker = me;
			e.doctorid = e.doctorid == 0 ? me.userid : e.doctorid;
			return "";
		});
		// this doctor's orders: the ECGs he took (status 3) or read (status 4)
		s.route("GET", "/api/v1/ecg/history/listing", r -> {
			Account me = r.user();
			List<Ecg> list = new ArrayList<>();
			for (Ecg e : snapshot()) {
				if (e.reader == me || e.locker == me) {
					list.add(e);
				}
			}
			JSONArray out = page(r, list);
			for (int i = 0; i < out.length(); i++) {
				Ecg e = list.get(i + (r.intParam("page", 1) - 1) * r.intParam("pagesize", 20));
				out.getJSONObject(i).put("status", e.status == READ ? 4 : 3).put("imgs", imgs(e));
			}
			return out;
		});
		// code 1 locks the ECG for reading, 2 lets it go; one sent to no doctor stays open to the others
		s.route("POST", "/api/v1/ecg/(\\d+)/lock", r -> {
			Account me = r.user();
			Ecg e = forReader(r);
			if (r.intParam("code", 0) == 1) {
				if (e.status != WAITING || e.locker != null && e.locker != me) {
					throw new ApiError(StubServer.FAIL1, "该心电图已被解读或锁定");
				}
				e.locker = me;
			} else if (e.locker == me) {
				e.locker = null;
			}
			return "";
		});
		s.route("POST", "/api/v1/ecg/(\\d+)/diagnose", r -> {
			Account me = r.user();
			Ecg e = forReader(r);
			if (e.status != WAITING || e.locker != null && e.locker != me) {
				throw new ApiError(StubServer.FAIL1, "该心电图已被解读或锁定");
			}
			e.code = r.intParam("code", 0);
			e.result = String.valueOf(r.param("content"));
			JSONArray tags = new JSONArray(r.param("tags") == null ? "[]" : r.param("tags"));
			e.tags.clear();
			for (int i = 0; i < tags.length(); i++) {
				e.tags.add(tags.getInt(i));
			}
			e.reader = me;
			e.locker = null;
			e.doctorid = e.doctorid == 0 ? me.userid : e.doctorid;
			e.accepttime = now();
			e.status = READ;
			return "";
		});
		s.route("GET", "/api/v1/ecg/doctor/(\\d+)/info", r -> {
			Ecg e = forOwner(r, Integer.parseInt(r.match.group(1)));
			JSONObject data = StubServer.json("ecgid", e.ecgid, "content", e.content, "uploadtime", e.uploadtime,
					"price", 0.0, "imgs", imgs(e));
			if (e.status == READ) {
				int readnum = 0;
				for (Ecg other : snapshot()) {
					readnum += other.reader == e.reader ? 1 : 0;
				}
				data.put("info", StubServer.json("result", e.result, "doctor", StubServer.json("accepttime", e.accepttime,
						"level", "", "avatar", e.reader.avatar, "name", e.reader.name, "hospital", "", "readnum", readnum,
						"userid", e.reader.userid)));
			}
			return data;
		});
		// back to waiting for a reading, without the last one's result
		s.route("POST", "/api/v1/ecg/reupload", r -> {
			Ecg e = forOwner(r, r.intParam("ecgid", 0));
			e.status = WAITING;
			e.reader = e.locker = null;
			e.result = null;
			e.tags.clear();
			e.uploadtime = now();
			return "";
		});
	}

	private Ecg find(int ecgid) throws ApiError {
		for (Ecg e : snapshot()) {
			if (e.ecgid == ecgid) {
				return e;
			}
		}
		throw new ApiError(StubServer.FAIL1, "没有这份心电图");
	}

	/** The ECG of the path for the doctor it is sent to (or anyone when sent to none), its reader or its owner. */
	private Ecg forReader(Request r) throws ApiError {
		Account me = r.user();
		Ecg e = find(Integer.parseInt(r.match.group(1)));
		if (e.doctorid != 0 && e.doctorid != me.userid && e.reader != me && e.owner != me) {
			throw new ApiError(StubServer.FAIL1, "没有这份心电图");
		}
		return e;
	}

	private Ecg forOwner(Request r, int ecgid) throws ApiError {
		Account me = r.user();
		Ecg e = find(ecgid);
		if (e.owner != me) {
			throw new ApiError(StubServer.FAIL1, "没有这份心电图");
		}
		return e;
	}

	private List<Ecg> snapshot() {
		synchronized (ecgs) {
			return new ArrayList<>(ecgs);
		}
	}

	private JSONArray page(Request r, List<Ecg> list) throws Exception {
		int page = r.intParam("page", 1), pagesize = r.intParam("pagesize", 20);
		JSONArray out = new JSONArray();
		for (int i = (page - 1) * pagesize; i < list.size() && i < page * pagesize; i++) {
			Ecg e = list.get(i);
			JSONObject user = StubServer.json("userid", e.owner.userid, "name", e.owner.name, "avatar", e.owner.avatar,
					"role", e.owner.role, "city", "");
			out.put(StubServer.json("ecgid", e.ecgid, "uploadtime", e.uploadtime, "content", e.content,
					"imgcount", e.pictures.size(), "status", e.status, "user", user));
		}
		return out;
	}

	private JSONArray imgs(Ecg e) {
		JSONArray imgs = new JSONArray();
		for (String key : e.pictures) {
			imgs.put(s.base + "/images/" + key);
		}
		return imgs;
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}

// Part of the stub server (see StubServer): doctor friendships, the friend list, and the group chats
// (the doctor-to-doctor messages ChatSocket relayed) with their deletion.
package stubserver;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import org.json.JSONArray;
import org.json.JSONObject;

import stubserver.StubServer.Account;
import stubserver.StubServer.ApiError;
import stubserver.StubServer.Request;

class GroupApi {
	private final StubServer s;
	/** userid -> the doctors that user asked to be friends with. */
	private final Map<Integer, Set<Integer>> asked = new ConcurrentHashMap<>();
	/** userid -> the user's friends, in the order they became friends. */
	private final Map<Integer, Set<Integer>> friends = new ConcurrentHashMap<>();
	/** chatid ("own id:other id") -> how many messages there were when that user deleted the chat. */
	private final Map<String, Integer> deleted = new ConcurrentHashMap<>();

	GroupApi(StubServer s) {
		this.s = s;
		// code 1 asks the doctor userid to be friends; code 2 agrees to that doctor's request
		s.route("POST", "/api/v1/group/friend", r -> {
			Account a = r.user();
			Account b = byId(r.intParam("userid", 0));
			if (b == null || b == a) {
				throw new ApiError(StubServer.FAIL1, "医生不存在");
			}
			int code = r.intParam("code", 0);
			if (code == 1) {
				set(asked, a.userid).add(b.userid);
				return "请求已发送";
			}
			if (code == 2 && set(asked, b.userid).remove(a.userid)) {
				set(friends, a.userid).add(b.userid);
				set(friends, b.userid).add(a.userid);
				return "已添加医友";
			}
			throw new ApiError(StubServer.FAIL1, "没有该医友请求");
		});
		// a doctor's profile, friendstate 1 once the two are friends
		s.route("GET", "/api/v1/group/friend", r -> {
			Account b = byId(r.intParam("userid", 0));
			if (b == null) {
				throw new ApiError(StubServer.FAIL1, "医生不存在");
			}
			return StubServer.json("userid", b.userid, "name", b.name, "avatar", b.avatar,
					"friendstate", set(friends, r.user().userid).contains(b.userid) ? 1 : 0);
		});
		// the other doctors whose name or phone holds the keyword
		s.route("GET", "/api/v1/group/friend/search", r -> {
			Account a = r.user();
			String keyword = String.valueOf(r.param("keyword"));
			JSONArray out = new JSONArray();
			for (Account b : s.accounts.values()) {
				if (b != a && !keyword.isEmpty() && (b.phone.contains(keyword) || b.name.contains(keyword))) {
					out.put(StubServer.json("userid", b.userid, "name", b.name, "avatar", b.avatar));
				}
			}
			return out;
		});
		// the user's own QR code (its text is the userid) as a stored picture
		s.route("GET", "/api/v1/group/friend/qrcode", r -> {
			Account a = r.user();
			String key = "qrcode_" + a.userid + ".png";
			BitMatrix m = new QRCodeWriter().encode(String.valueOf(a.userid), BarcodeFormat.QR_CODE, 240, 240);
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image(m), "png", png);
			s.files.put(key, png.toByteArray());
			return StubServer.json("qrcode", s.base + "/images/" + key, "name", a.name, "avatar", a.avatar);
		});
		s.route("GET", "/api/v1/group/friend/listing", r -> {
			JSONArray out = new JSONArray();
			for (int id : page(new ArrayList<>(set(friends, r.user().userid)), r)) {
				Account f = byId(id);
				out.put(StubServer.json("userid", f.userid, "name", f.name, "avatar", f.avatar));
			}
			return out;
		});
		s.route("GET", "/api/v1/group/chat/listing", r -> {
			JSONArray out = new JSONArray();
			for (JSONObject chat : page(new ArrayList<>(chats(r.user().userid).values()), r)) {
				out.put(chat);
			}
			return out;
		});
		s.route("POST", "/api/v1/group/chat/delete", r -> {
			int me = r.user().userid;
			String chatid = String.valueOf(r.param("chatid"));
			String[] ids = chatid.split(":");
			if (ids.length != 2 || !ids[0].equals(String.valueOf(me)) || !chats(me).containsKey(ids[1])) {
				throw new ApiError(StubServer.FAIL1, "聊天不存在");
			}
			deleted.put(chatid, s.messages.size());
			return "删除成功";
		});
	}

	/** The user's group chats by the other doctor's id, latest first, each from its last message. */
	private Map<String, JSONObject> chats(int me) {
		Map<String, JSONObject> chats = new LinkedHashMap<>();
		synchronized (s.messages) {
			for (int i = s.messages.size() - 1; i >= 0; i--) {
				JSONObject m = s.messages.get(i);
				int sender = m.optInt("senderid"), recver = m.optInt("recverid");
				String other = String.valueOf(sender == me ? recver : sender);
				String chatid = me + ":" + other;
				if (m.optInt("chattype") != 2 || (sender != me && recver != me) || chats.containsKey(other)
						|| i < deleted.getOrDefault(chatid, 0)) {
					continue;
				}
				Account a = byId(Integer.parseInt(other));
				String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(m.optLong("msgtime") * 1000));
				chats.put(other, StubServer.json("userid", Integer.parseInt(other), "chatid", chatid,
						"name", a == null ? other : a.name, "avatar", a == null ? "" : a.avatar,
						"lastmsg", m.optString("msgtext"), "lasttime", time));
			}
		}
		return chats;
	}

	private Account byId(int userid) {
		for (Account a : s.accounts.values()) {
			if (a.userid == userid) {
				return a;
			}
		}
		return null;
	}

	private static Set<Integer> set(Map<Integer, Set<Integer>> map, int userid) {
		return map.computeIfAbsent(userid, k -> java.util.Collections.synchronizedSet(new LinkedHashSet<>()));
	}

	private static <T> List<T> page(List<T> all, Request r) {
		int size = r.intParam("pagesize", 20), from = (r.intParam("page", 1) - 1) * size;
		return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
	}

	/** A QR code's modules as a black-on-white picture. */
	private static BufferedImage image(BitMatrix m) {
		BufferedImage image = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < m.getWidth(); x++) {
			for (int y = 0; y < m.getHeight(); y++) {
				image.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xFFFFFF);
			}
		}
		return image;
	}
}

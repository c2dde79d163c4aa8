// Part of the stub server (see StubServer): the chat websocket under /wschat/{chattype},{sender},{receiver}.
package stubserver;

import java.net.InetSocketAddress;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatSocket extends WebSocketServer {
	private final StubServer server;
	/** Open connections by "chattype,sender,recver". */
	private final Map<String, WebSocket> open = new ConcurrentHashMap<>();
	/** The packets of messages not yet complete, by msgpktno. */
	private final Map<String, String[]> parts = new ConcurrentHashMap<>();

	ChatSocket(StubServer server, int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		this.server = server;
		setReuseAddr(true);
		start();
		try {
			while (getPort() == 0) {
				Thread.sleep(10);
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public String url() {
		return "ws://127.0.0.1:" + getPort() + "/wschat/";
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		String[] ids = handshake.getResourceDescriptor().replaceFirst("^/wschat/", "").split(",");
		try {
			if (ids.length != 3 || !known(Integer.parseInt(ids[1]))) {
				conn.close(1008, "unknown user");
				return;
			}
			String key = Integer.parseInt(ids[0]) + "," + Integer.parseInt(ids[1]) + "," + Integer.parseInt(ids[2]);
			conn.setAttachment(key);
			open.put(key, conn);
		} catch (NumberFormatException e) {
			conn.close(1008, "bad chat");
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		if (conn.getAttachment() != null) {
			open.remove(conn.<String>getAttachment(), conn);
		}
	}

	private boolean known(int userid) {
		for (StubServer.Account a : server.accounts.values()) {
			if (a.userid == userid) {
				return true;
			}
		}
		return false;
	}

	/** Relays each packet to the other party of the chat (of a consultation, its course) and keeps each whole message. */
	@Override
	public void onMessage(WebSocket conn, String message) {
		try {
			keep(conn, message);
		} catch (JSONException e) {
			conn.close(1003, "bad message");
		}
	}

	private void keep(WebSocket conn, String message) throws JSONException {
		String[] ids = conn.<String>getAttachment().split(",");
		WebSocket other = open.get(ids[0] + "," + ids[2] + "," + ids[1]);
		if (ids[0].equals("1")) {
			// a consultation: to the other open connections of its course (the third part)
			for (WebSocket o : open.values()) {
				if (o != conn && o.<String>getAttachment().matches("1,\\d+," + ids[2])) {
					o.send(message);
				}
			}
		} else if (other != null) {
			other.send(message);
		}
		JSONObject m = new JSONObject(message);
		String no = m.getString("msgpktno");
		int count = m.getInt("msgpktcount");
		String[] packets = parts.computeIfAbsent(no, k -> new String[count]);
		packets[m.getInt("msgpktidx")] = m.getString("msgtext");
		for (String p : packets) {
			if (p == null) {
				return;
			}
		}
		parts.remove(no);
		m.remove("msgpktidx");
		m.remove("msgpktcount");
		m.put("senderid", Integer.parseInt(ids[1])).put("recverid", Integer.parseInt(ids[2])).put("readed", 0).put("url", "");
		m.put("msgtext", String.join("", packets));
		if (m.getInt("msgtype") != 1) {
			server.files.put(no, Base64.getMimeDecoder().decode(m.getString("msgtext")));
			m.put("url", server.base + "/images/" + no).put("msgtext", m.getString("msgtitle"));
		}
		server.messages.add(m);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	@Override
	public void onStart() {
	}
}

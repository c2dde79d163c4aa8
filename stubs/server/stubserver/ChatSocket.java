// Part of the stub server (see StubServer): the chat websocket under /wschat/{chattype},{sender},{receiver}.
package stubserver;

import java.net.InetSocketAddress;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class ChatSocket extends WebSocketServer {
	private final StubServer server;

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
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
	}

	@Override
	public void onStart() {
	}
}

// Stands in for autobahn-android's de.tavendo.autobahn.WebSocketConnection (not served), handing on to okhttp's WebSocket.
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/** A websocket client whose handler is called on the main thread, as autobahn does. */
public class WebSocketConnection {
	private static final OkHttpClient client = new OkHttpClient();
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile WebSocket socket;
	private volatile boolean connected;

	public void connect(String wsUri, final WebSocketHandler handler) throws WebSocketException {
		if (socket != null) {
			throw new WebSocketException("already connected");
		}
		Request request;
		try {
			// This stub accepts any URI that OkHttp accepts, http and https included. Autobahn
			// accepts only the ws and wss schemes and throws WebSocketException for any other
			// scheme.
			request = new Request.Builder().url(wsUri).build();
		} catch (IllegalArgumentException e) {
			throw new WebSocketException("invalid WebSockets URI: " + wsUri);
		}
		socket = client.newWebSocket(request, new WebSocketListener() {
			@Override
			public void onOpen(WebSocket webSocket, Response response) {
				connected = true;
				main.post(new Runnable() {
					public void run() {
						handler.onOpen();
					}
				});
			}

			@Override
			public void onMessage(WebSocket webSocket, final String text) {
				main.post(new Runnable() {
					public void run() {
						handler.onTextMessage(text);
					}
				});
			}

			@Override
			public void onClosing(WebSocket webSocket, int code, String reason) {
				webSocket.close(1000, null);
			}

			@Override
			public void onClosed(WebSocket webSocket, int code, String reason) {
				closed(handler, code == 1000 ? WebSocketHandler.CLOSE_NORMAL : WebSocketHandler.CLOSE_CONNECTION_LOST, reason);
			}

			@Override
			public void onFailure(WebSocket webSocket, Throwable t, Response response) {
				closed(handler, connected ? WebSocketHandler.CLOSE_CONNECTION_LOST : WebSocketHandler.CLOSE_CANNOT_CONNECT, String.valueOf(t.getMessage()));
			}
		});
	}

	private void closed(final WebSocketHandler handler, final int code, final String reason) {
		connected = false;
		socket = null;
		main.post(new Runnable() {
			public void run() {
				handler.onClose(code, reason);
			}
		});
	}

	public boolean isConnected() {
		return connected;
	}

	public void sendTextMessage(String payload) {
		WebSocket s = socket;
		if (s != null) {
			s.send(payload);
		}
	}

	public void disconnect() {
		WebSocket s = socket;
		if (s != null) {
			s.close(1000, null);
		}
	}
}

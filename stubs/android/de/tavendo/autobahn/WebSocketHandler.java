// Stands in for autobahn-android's de.tavendo.autobahn.WebSocketHandler (not served): the connection's callbacks, on the main thread.
package de.tavendo.autobahn;

public class WebSocketHandler {
	/** Close codes as autobahn passes them to onClose. */
	public static final int CLOSE_NORMAL = 1, CLOSE_CANNOT_CONNECT = 2, CLOSE_CONNECTION_LOST = 3;

	public void onOpen() {
	}

	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}
}

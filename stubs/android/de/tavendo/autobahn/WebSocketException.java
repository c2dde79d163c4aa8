// Stands in for autobahn-android's de.tavendo.autobahn.WebSocketException (not served): a refused connect.
package de.tavendo.autobahn;

public class WebSocketException extends Exception {
	public WebSocketException(String message) {
		super(message);
	}
}

/*
 * One shared instance keeps the last connection result. Each refresh method asks ToolJPush once
 * and stores the answer. isConnected and isAvailable then read that stored value until the next
 * refresh, so a refresh must come first for a current answer.
 */
package com.talverio.frontiermedic.common;

import android.content.Context;

import com.talverio.frontiermedic.tools.ToolJPush;

/** Tells whether the device has a connected network. */
public class NetworkChecker {
	private static final NetworkChecker instance = new NetworkChecker();
	/**
	 * Starts false, so a read before any refresh reports no network.
	 */
	private boolean connected;

	public static NetworkChecker getInstance() {
		return instance;
	}

	/**
	 * Returns this so a refresh and a read can be chained, as in with(context).isConnected().
	 */
	public NetworkChecker getStatus(Context context) {
		connected = ToolJPush.isConnected(context);
		return this;
	}

	public NetworkChecker init(Context context) {
		return getStatus(context);
	}

	public NetworkChecker with(Context context) {
		return getStatus(context);
	}

	public boolean isConnected() {
		return connected;
	}

	public NetworkChecker check(Context context) {
		return getStatus(context);
	}

	public NetworkChecker getNetworkState(Context context) {
		return getStatus(context);
	}

	public boolean isAvailable() {
		return connected;
	}
}

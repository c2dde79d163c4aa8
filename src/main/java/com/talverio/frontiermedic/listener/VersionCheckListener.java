/*
 * A single callback. Implementations must handle newVersion being null, with url passed alongside
 * it.
 */
package com.talverio.frontiermedic.listener;

/** Told the newest version the server offers, or null when the app is up to date. */
public interface VersionCheckListener {
	void onVersionChecked(String newVersion, String url);
}

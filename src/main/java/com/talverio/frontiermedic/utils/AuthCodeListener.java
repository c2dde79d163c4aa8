/*
 * Called by AuthCodeBroadcastReceiver at most once per SMS broadcast, always with exactly six
 * digits.
 */
package com.talverio.frontiermedic.utils;

/** Told the verify code found in an incoming SMS. */
public interface AuthCodeListener {
	void onAuthCodeReceived(String code);
}

package com.talverio.frontiermedic.helper;

/** Tells a click that follows the previous one within half a second, so a double tap acts once. */
public class RapidClickChecker {
	/**
	 * One static timestamp is shared by every caller, so a tap on one button within 500 ms of a
	 * tap on another also counts as rapid.
	 */
	private static long lastClickTime;

	public static boolean isRapidClick() {
		long time = System.currentTimeMillis();
		if (time - lastClickTime < 500) {
			return true;
		}
		// Only an accepted click moves the timestamp. With taps every 300 ms starting at 0, the
		// taps at 0, 600 and 1200 pass and those at 300 and 900 are rejected.
		lastClickTime = time;
		return false;
	}
}

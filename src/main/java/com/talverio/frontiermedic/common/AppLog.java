/*
 * Static logging helper: log and debug make the same ToolLog.d call and info calls ToolLog.i. It
 * adds nothing of its own.
 */
package com.talverio.frontiermedic.common;

import com.talverio.frontiermedic.tools.ToolLog;

/** Debug and info logging, handed on to ToolLog. */
public class AppLog {
	public static void log(String tag, Object msg) {
		ToolLog.d(tag, msg);
	}

	public static void debug(String tag, Object msg) {
		ToolLog.d(tag, msg);
	}

	public static void info(String tag, Object msg) {
		ToolLog.i(tag, msg);
	}
}

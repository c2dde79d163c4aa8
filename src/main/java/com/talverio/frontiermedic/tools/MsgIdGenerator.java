/*
 * Delegates to ToolString.gainUUID for each new message's id.
 */
package com.talverio.frontiermedic.tools;

/** A new chat message's packet number, unique among all messages. */
public class MsgIdGenerator {
	public static String generate() {
		return ToolString.gainUUID();
	}
}

/*
 * A random UUID as 32 hex characters, with its four dashes removed.
 */
package com.talverio.frontiermedic.tools;

import java.util.UUID;

public class ToolString {
	public static String gainUUID() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}

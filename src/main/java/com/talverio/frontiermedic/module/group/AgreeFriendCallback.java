/*
 * Reuses AddFriendCallback's handling unchanged, so accepting a request shows the same success,
 * error or network toasts.
 */
package com.talverio.frontiermedic.module.group;

import android.app.Activity;
import android.content.Context;

/** Answer to accepting a friend request: shows the server's message, or its refusal. */
public class AgreeFriendCallback extends AddFriendCallback {
	public AgreeFriendCallback(Context context, Activity activity) {
		super(context, activity);
	}
}

/*
 * Adds nothing to AddFriendCallback; the constructor passes both arguments straight on to it.
 */
package com.talverio.frontiermedic.module.group;

import android.app.Activity;
import android.content.Context;

/** Answer to a friend request sent from a search result's add button. */
public class AddDoctorCallback extends AddFriendCallback {
	public AddDoctorCallback(Context context, Activity activity) {
		super(context, activity);
	}
}

/*
 * Opens CourseDiseaseListActivity for the tapped contact in FollowContactsActivity's shared list,
 * passing the contact's user id and the activity's fromActivity value. When that value equals
 * "IMActivity", the screen is started for a result with request code 2000; otherwise it is started
 * plainly.
 */
package com.talverio.frontiermedic.module.follow;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.talverio.frontiermedic.entities.group.LinkMan;

/** A tapped patient opens their records; from the chat it waits for the patient chosen to forward. */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private final FollowContactsActivity activity;

    ContactItemClickListener(FollowContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes contacts directly, so the list view must have no header rows, or every
        // tap would be off by one.
        LinkMan linkMan = (LinkMan) activity.contacts.get(position);
        Intent intent = new Intent(activity, CourseDiseaseListActivity.class);
        intent.putExtra("course_userid", linkMan.getUserId());
        intent.putExtra("fromActivity", activity.fromActivity);
        // TextUtils.equals takes a null fromActivity without throwing; null never matches, so the
        // screen is started plainly.
        if (TextUtils.equals(activity.fromActivity, "IMActivity")) {
            activity.startActivityForResult(intent, 2000);
        } else {
            activity.startActivity(intent);
        }
    }
}

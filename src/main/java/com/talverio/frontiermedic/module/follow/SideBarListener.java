/*
 * Scrolls FollowContactsActivity's contact list to the first contact under the letter touched on
 * the side bar.
 */
package com.talverio.frontiermedic.module.follow;

import com.talverio.frontiermedic.views.SideBar;

/** Touching a letter of the side bar scrolls the list to that letter's first patient. */
class SideBarListener implements SideBar.OnTouchingLetterChangedListener {
    private final FollowContactsActivity activity;

    SideBarListener(FollowContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // Only the first character is used. A result of -1 means no position was found, and the
        // list then stays where it is.
        int position = activity.getPositionForSection(letter.charAt(0));
        if (position != -1) {
            activity.contactsListView.setSelection(position);
        }
    }
}

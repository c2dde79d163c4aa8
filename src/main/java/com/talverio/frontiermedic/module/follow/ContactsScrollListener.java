/*
 * Keeps the catalog title above FollowContactsActivity's contact list showing the sort letter of
 * the first visible contact. It remembers the last first position in the activity's lastPosition
 * field, so the text is reset only when that position changes.
 */
package com.talverio.frontiermedic.module.follow;

import android.widget.AbsListView;

/** Keeps the letter of the first visible patient in the title bar above the list. */
class ContactsScrollListener implements AbsListView.OnScrollListener {
    private final FollowContactsActivity activity;

    ContactsScrollListener(FollowContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An empty list, or a first visible index past the contacts such as a footer row, would
        // make get fail, so nothing is done.
        if (activity.contacts.size() == 0 || firstVisibleItem >= activity.contacts.size()) {
            return;
        }
        if (firstVisibleItem != activity.lastPosition) {
            activity.catalogText.setText(((com.talverio.frontiermedic.entities.group.LinkMan) activity.contacts.get(firstVisibleItem)).getSortLetters());
        }
        // Stored after the comparison, so the next scroll event compares against this event's
        // position.
        activity.lastPosition = firstVisibleItem;
    }
}

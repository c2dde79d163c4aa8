/*
 * Tracks the first visible row of the contacts list and writes its section letter into
 * activity.catalogText. The row is remembered in activity.selectedIndex so the text is set only
 * when that row changes.
 */
package com.talverio.frontiermedic.module.group;

import android.widget.AbsListView;

/** Keeps the letter of the first visible doctor in the title bar above the list. */
class ContactsScrollListener implements AbsListView.OnScrollListener {
    private final DocsContactsActivity activity;

    ContactsScrollListener(DocsContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Skips an empty list and rows past the end of linkMen, so getSectionForPosition is never
        // asked about a missing contact.
        if (activity.linkMen.size() == 0 || firstVisibleItem >= activity.linkMen.size()) {
            return;
        }
        if (firstVisibleItem != activity.selectedIndex) {
            // The section value is a character code cast back to char; for example, 65 becomes
            // "A".
            activity.catalogText.setText(String.valueOf((char) activity.getSectionForPosition(firstVisibleItem)));
        }
        activity.selectedIndex = firstVisibleItem;
    }
}

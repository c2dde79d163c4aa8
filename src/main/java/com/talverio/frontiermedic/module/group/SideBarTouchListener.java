/*
 * Maps the touched side-bar letter to the first list row of that section through
 * getPositionForSection, then jumps the list there.
 */
package com.talverio.frontiermedic.module.group;

import com.talverio.frontiermedic.views.SideBar;

/** Touching a letter of the side bar scrolls the list to that letter's first doctor. */
class SideBarTouchListener implements SideBar.OnTouchingLetterChangedListener {
    private final DocsContactsActivity activity;

    SideBarTouchListener(DocsContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchingLetterChanged(String letter) {
        // Only the first char of the letter is used. -1 means no contact has that letter, and the
        // list is left where it is.
        int position = activity.getPositionForSection(letter.charAt(0));
        if (position != -1) {
            activity.listView.setSelection(position);
        }
    }
}

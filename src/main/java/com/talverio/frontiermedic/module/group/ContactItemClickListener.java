/*
 * Opens DocInfoActivity for the tapped row, passing the contact's user id under the "userId"
 * extra.
 */
package com.talverio.frontiermedic.module.group;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.talverio.frontiermedic.entities.group.LinkMan;

/** A tapped doctor opens their profile. */
class ContactItemClickListener implements AdapterView.OnItemClickListener {
    private final DocsContactsActivity activity;

    ContactItemClickListener(DocsContactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes activity.linkMen directly, so the adapter must show linkMen in
        // the same order with no rows before it.
        LinkMan man = (LinkMan) activity.linkMen.get(position);
        Intent intent = new Intent(activity, DocInfoActivity.class);
        intent.putExtra("userId", man.getUserId());
        activity.startActivity(intent);
    }
}

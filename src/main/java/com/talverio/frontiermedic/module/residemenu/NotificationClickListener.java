/*
 * Reads the tapped notice from the screen's list and passes its id, code and time to
 * handleNotification, which decides what to open.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.adapter.NotificationItemListener;

/** A tapped notice opens what it is about. */
class NotificationClickListener implements NotificationItemListener {
    private final MyNotificationListActivity activity;

    NotificationClickListener(MyNotificationListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(int position) {
        NotificationItem item = (NotificationItem) activity.notifications.get(position);
        // The type and text are not passed; the code and id alone steer what the screen does.
        activity.handleNotification(item.getKeyId(), item.getCode(), item.getTime());
    }
}

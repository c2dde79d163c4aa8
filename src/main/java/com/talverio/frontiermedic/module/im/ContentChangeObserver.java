/*
 * Refreshes the chat list when the observed content changes. It requeries activity.chatCursor,
 * redraws the adapter, and selects the last row so the newest message is in view.
 */
package com.talverio.frontiermedic.module.im;

import android.database.ContentObserver;
import android.os.Handler;

/** A new or changed chat message in the local store: shows it and scrolls to the newest. */
class ContentChangeObserver extends ContentObserver {
  private final IM2Activity activity;

  ContentChangeObserver(IM2Activity activity, Handler handler) {
    super(handler);
    this.activity = activity;
  }

  @Override
  public void onChange(boolean selfChange) {
    // A null or closed cursor is skipped, since requery needs an open cursor.
    if (activity.chatCursor != null && !activity.chatCursor.isClosed()) {
      activity.chatCursor.requery();
      activity.adapter.notifyDataSetChanged();
      activity.messageList.setSelection(activity.messageList.getCount() - 1);
    }
  }
}

/*
 * A pull-down reloads the chat history through ChatHistoryApi into activity.responseHandler.
 * Consult chats (chatType 1) are fetched by conId, and other chats by the "selfId:recverId" pair,
 * for example "12:34". Load-more sends no request and ends the list's loading state at once.
 */
package com.talverio.frontiermedic.module.im;

import com.talverio.frontiermedic.api.ChatHistoryApi;
import com.talverio.frontiermedic.views.RefreshListView;

/** Pulling the list down fetches the whole history of the chat again. */
class RefreshListener implements RefreshListView.OnRefreshListener {
  private final IM2Activity activity;

  RefreshListener(IM2Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onRefresh() {
    if (activity.chatType == 1) {
      ChatHistoryApi.getConsultRecords(activity.responseHandler, activity, null, 0, activity.conId, 0, 0, 100000);
    } else {
      ChatHistoryApi.getChatRecords(activity.responseHandler, activity, null, 0,
          IM2Activity.selfId + ":" + activity.recverId, 0, 0, 100000);
    }
  }

  @Override
  public void onLoadMoreData() {
    activity.messageList.onLoadFinish(false, false);
  }
}

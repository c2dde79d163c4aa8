/*
 * Shows the share result's message on ShareActivity through showToast; success and refusal take
 * the same path.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.talverio.frontiermedic.module.share.ShareManager;

/** Tells on ShareActivity how the share went. */
class ShareCallback implements ShareManager.ShareListener {
    private final ShareActivity activity;

    ShareCallback(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onShareResult(boolean shared, String message) {
        activity.showToast(activity, message);
    }
}

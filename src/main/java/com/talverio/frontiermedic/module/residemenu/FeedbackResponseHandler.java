/*
 * Passes only the handler to ResponseCallback, with no message code, unlike the address and
 * hospital callbacks that pass 202 or 200.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands the feedback answer to FeedbackActivity's handler. */
class FeedbackResponseHandler extends ResponseCallback {
    FeedbackResponseHandler(FeedbackActivity activity, Context context) {
        super(activity.handler);
    }
}

/*
 * Sets up SubmitHandler with the feedback screen, the start code 102 and the thank-you text shown
 * on success.
 */
package com.talverio.frontiermedic.module.residemenu;

/** FeedbackActivity's side of sending: 102 starts it, and a thank-you closes the screen. */
class FeedbackHandler extends SubmitHandler {
    FeedbackHandler(FeedbackActivity activity) {
        super(activity, 102, "感谢您的反馈");
    }
}

/*
 * Uses SubmitHandler with start code -1, which no request sends, so there is no progress step; 200
 * shows the submitted text and closes the screen.
 */
package com.talverio.frontiermedic.module.residemenu;

/** WithdrawActivity's side: the screen closes once the withdrawal is accepted; a rejected amount (101) needs nothing more. */
class WithdrawMessageHandler extends SubmitHandler {
    WithdrawMessageHandler(WithdrawActivity activity) {
        super(activity, -1, "提现申请已提交");
    }
}

/*
 * All behaviour comes from SubmitHandler; only the start message 101 and the success text are
 * chosen here.
 */
package com.talverio.frontiermedic.module.residemenu;

/** AddBankCardActivity's side of sending the card: 101 starts it, and the screen closes once it is saved. */
class AddBankCardHandler extends SubmitHandler {
    AddBankCardHandler(AddBankCardActivity activity) {
        super(activity, 101, "添加成功");
    }
}

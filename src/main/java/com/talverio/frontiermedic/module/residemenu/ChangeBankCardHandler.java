/*
 * Same as the add-card handler except for the success text: 101 starts it and SubmitHandler does
 * the rest.
 */
package com.talverio.frontiermedic.module.residemenu;

/** ChangeBankCardActivity's side of sending the card: 101 starts it, and the screen closes once it is saved. */
class ChangeBankCardHandler extends SubmitHandler {
    ChangeBankCardHandler(ChangeBankCardActivity activity) {
        super(activity, 101, "修改成功");
    }
}

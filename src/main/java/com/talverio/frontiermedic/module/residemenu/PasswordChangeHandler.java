/*
 * Sets up AuthCodeFormHandler with this screen and the success message shown once the change goes
 * through.
 */
package com.talverio.frontiermedic.module.residemenu;

/** MyChangeAccountPasswordActivity's side: the screen closes once the password is changed. */
class PasswordChangeHandler extends AuthCodeFormHandler {
    PasswordChangeHandler(MyChangeAccountPasswordActivity activity) {
        super(activity, "密码修改成功");
    }
}

package com.talverio.frontiermedic.module.residemenu;

/** UserInfoActivity's dialog listener. */
interface DialogListener {
}

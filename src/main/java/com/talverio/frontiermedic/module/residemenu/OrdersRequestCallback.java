/*
 * Sends each page of orders to the screen's handler, passing no fixed code to ResponseCallback.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

/** Hands a page of orders to MyOrdersActivity's handler. */
class OrdersRequestCallback extends ResponseCallback {
    OrdersRequestCallback(MyOrdersActivity activity, Context context) {
        super(activity.handler);
    }
}

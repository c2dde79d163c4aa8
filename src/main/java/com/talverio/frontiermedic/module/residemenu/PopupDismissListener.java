/*
 * Shared by UploadIDCardActivity and UserInfoActivity. Each constructor reads that screen's
 * popupMasker once, so the masker must exist before the listener is built.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;

/** Fades the screen's masker out when its picture popup closes. */
class PopupDismissListener implements PopupWindow.OnDismissListener {
    private final View masker;
    private final Animation fadeOut;

    PopupDismissListener(UploadIDCardActivity activity, Animation fadeOut) {
        this.masker = activity.popupMasker;
        this.fadeOut = fadeOut;
    }

    PopupDismissListener(UserInfoActivity activity, Animation fadeOut) {
        this.masker = activity.popupMasker;
        this.fadeOut = fadeOut;
    }

    @Override
    public void onDismiss() {
        // Only starts the fade; this listener does not change the masker's visibility.
        masker.startAnimation(fadeOut);
    }
}

/*
 * Ends the popup masker's fade-out by removing it from view: once the animation finishes, the
 * activity's popupMasker is set to GONE, so it leaves the layout and takes no more touches.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;
import android.view.animation.Animation;

/** Hides UploadIDCardActivity's masker once it has faded out. */
class PopupMaskerAnimationListener implements Animation.AnimationListener {
    private final UploadIDCardActivity activity;

    PopupMaskerAnimationListener(UploadIDCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        activity.popupMasker.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Finishes the dismiss sequence. After the dismiss listener starts the fade, this sets the masker
 * GONE, so it no longer covers the screen or catches touches.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;
import android.view.animation.Animation;

/** Hides UploadMedicalLicenseActivity's masker once it has faded out. */
class LicensePopupMaskerAnimationListener implements Animation.AnimationListener {
    private final UploadMedicalLicenseActivity activity;

    LicensePopupMaskerAnimationListener(UploadMedicalLicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Setting GONE at the end rather than the start lets the fade be seen before the view
        // disappears.
        activity.popupMasker.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}

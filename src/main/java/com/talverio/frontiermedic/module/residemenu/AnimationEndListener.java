/*
 * The listener acts only at the end. Setting popupMasker to GONE takes it out of layout and touch
 * handling, which a finished view animation alone does not do.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;
import android.view.animation.Animation;

/** Hides UserInfoActivity's masker once it has faded out. */
class AnimationEndListener implements Animation.AnimationListener {
    private final UserInfoActivity activity;

    AnimationEndListener(UserInfoActivity activity) {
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

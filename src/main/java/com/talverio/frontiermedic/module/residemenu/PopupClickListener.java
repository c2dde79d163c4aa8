/*
 * Closes the avatar popup on any button, then calls UserInfoActivity's camera or gallery method
 * directly rather than through a source listener.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;

import com.talverio.frontiermedic.R;

/** The buttons of UserInfoActivity's avatar popup: camera, gallery or cancel; each closes the popup. */
class PopupClickListener implements View.OnClickListener {
    private final UserInfoActivity activity;

    PopupClickListener(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.popupWindow.dismiss();
        // Any other id, such as cancel, only closes the popup.
        if (v.getId() == R.id.popwin_camera) {
            activity.takePhotoWithCamera();
        } else if (v.getId() == R.id.popwin_Photo) {
            activity.pickPhotoFromGallery();
        }
    }
}

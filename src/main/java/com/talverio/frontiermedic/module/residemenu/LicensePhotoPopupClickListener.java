/*
 * Closes the popup first on any button, then passes a camera or gallery choice to the screen's
 * photoSourceListener.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.view.View;

import com.talverio.frontiermedic.R;

/** The buttons of UploadMedicalLicenseActivity's picture popup: camera, gallery or cancel; each closes the popup. */
class LicensePhotoPopupClickListener implements View.OnClickListener {
    private final UploadMedicalLicenseActivity activity;

    LicensePhotoPopupClickListener(UploadMedicalLicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.photoPopup.dismiss();
        // Any other id, such as the cancel button, matches neither branch and only closes the
        // popup.
        if (v.getId() == R.id.popwin_camera) {
            activity.photoSourceListener.onTakePhoto();
        } else if (v.getId() == R.id.popwin_Photo) {
            activity.photoSourceListener.onPickPhoto();
        }
    }
}

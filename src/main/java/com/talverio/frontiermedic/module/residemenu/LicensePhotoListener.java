/*
 * Passes both picture choices on to UploadMedicalLicenseActivity, so the popup's click listener
 * reaches the camera and gallery only through LicensePhotoSourceListener.
 */
package com.talverio.frontiermedic.module.residemenu;

/** UploadMedicalLicenseActivity's picture from the camera or the gallery. */
class LicensePhotoListener implements LicensePhotoSourceListener {
    private final UploadMedicalLicenseActivity activity;

    LicensePhotoListener(UploadMedicalLicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTakePhoto() {
        activity.takePhoto();
    }

    @Override
    public void onPickPhoto() {
        activity.pickFromGallery();
    }
}

/*
 * Passes both picture choices on to UploadIDCardActivity, so the popup's click listener needs only
 * this interface and not the activity's camera and gallery methods.
 */
package com.talverio.frontiermedic.module.residemenu;

/** UploadIDCardActivity's picture from the camera or the gallery. */
class IdCardPhotoListener implements PhotoSourceListener {
    private final UploadIDCardActivity activity;

    IdCardPhotoListener(UploadIDCardActivity activity) {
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

/*
 * Implemented by LicensePhotoListener; the popup calls one method for each chosen button.
 */
package com.talverio.frontiermedic.module.residemenu;

/** Where UploadMedicalLicenseActivity's picture comes from. */
interface LicensePhotoSourceListener {
    void onTakePhoto();

    void onPickPhoto();
}

/*
 * Implemented by IdCardPhotoListener; the popup buttons call one method per choice.
 */
package com.talverio.frontiermedic.module.residemenu;

/** Where the picture of an upload screen comes from. */
interface PhotoSourceListener {
    void onTakePhoto();

    void onPickPhoto();
}

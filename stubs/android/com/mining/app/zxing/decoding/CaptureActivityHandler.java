// Stands in for the zxing scanner's CaptureActivityHandler (com.mining.app.zxing, not served): starts the camera preview under the viewfinder; decoding the preview is the device's part.
package com.mining.app.zxing.decoding;

import android.os.Handler;

import com.mining.app.zxing.camera.CameraManager;
import com.talverio.frontiermedic.module.group.DocsAddQRActivity;

import java.util.Vector;

public final class CaptureActivityHandler extends Handler {
	/**
	 * Ignores decodeFormats and characterSet, which zxing's handler gives to its decode thread.
	 */
	public CaptureActivityHandler(DocsAddQRActivity activity, Vector decodeFormats, String characterSet) {
		CameraManager.get().getCamera().startPreview();
		activity.drawViewfinder();
	}

	public void quit() {
		if (CameraManager.get().getCamera() != null) {
			CameraManager.get().getCamera().stopPreview();
		}
		removeCallbacksAndMessages(null);
	}
}

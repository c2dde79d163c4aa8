/*
 * Tests the ID-card upload screen. A saved photo is uploaded, and the screen finishes with the
 * server's file key and the idcard extra it was opened with. A second test feeds a gallery result
 * that cannot be resolved to the ID-card screen and to the medical-license screen, and checks that
 * the picture each one shows is still the same object.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.utils.AppPaths;
import com.talverio.frontiermedic.utils.FileUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.StubServer;

public class UploadIDCardActivityTest extends AppTest {
	@Test
	public void uploadsThePictureAndReturnsItsKey() {
		StubServer.Account a = signIn("13900000115");
		// the photo the camera left for this user's ID card front
		FileUtils.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), AppPaths.PHOTO_DIR, "idcard_front_vendor_" + a.userid + ".jpg");
		UploadIDCardActivity activity = Robolectric.buildActivity(UploadIDCardActivity.class, new Intent().putExtra("idcard", 1)).setup().get();
		activity.findViewById(R.id.upload_btn).performClick();
		idleUntil(activity::isFinishing);
		Intent result = shadowOf(activity).getResultIntent();
		// The result echoes the idcard value the screen was opened with, so the caller can tell
		// which side was uploaded.
		assertEquals(1, result.getIntExtra("idcard", 0));
		String key = result.getStringExtra("upload_idcard");
		// The returned key starts with the user id followed by "/avatar/", and the server holds a
		// file under that exact key.
		assertTrue(key, key.startsWith(a.userid + "/avatar/"));
		assertTrue(server.files.containsKey(key));
	}

	/** A gallery whose provider answers no row for the picked picture leaves the screen as it was. */
	@Test
	public void aPickTheGalleryCannotResolveChangesNothing() {
		signIn("13900090001");
		// The provider holds no row for this URI.
		Uri picked = Uri.parse("content://media/external/images/media/7");
		UploadIDCardActivity idCard = Robolectric.buildActivity(UploadIDCardActivity.class, new Intent().putExtra("idcard", 2)).setup().get();
		// Kept to compare identity later; assertSame shows the field was never replaced, not just
		// that it looks the same.
		Bitmap shown = idCard.uploadBitmap;
		idCard.findViewById(R.id.camera_pic).performClick();
		idCard.photoPopup.getContentView().findViewById(R.id.popwin_Photo).performClick();
		// The result is answered to the very request the activity started, so it arrives with the
		// right request code.
		shadowOf(idCard).receiveResult(shadowOf(idCard).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertSame(shown, idCard.uploadBitmap);

		// The license screen handles an unresolved pick the same way for its front picture.
		UploadMedicalLicenseActivity license = Robolectric.buildActivity(UploadMedicalLicenseActivity.class).setup().get();
		shown = license.frontBitmap;
		license.findViewById(R.id.medical_license_camera_pic).performClick();
		license.photoPopup.getContentView().findViewById(R.id.popwin_Photo).performClick();
		shadowOf(license).receiveResult(shadowOf(license).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
		assertSame(shown, license.frontBitmap);
	}
}

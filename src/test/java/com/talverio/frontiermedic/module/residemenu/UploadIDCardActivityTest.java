package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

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
		assertEquals(1, result.getIntExtra("idcard", 0));
		String key = result.getStringExtra("upload_idcard");
		assertTrue(key, key.startsWith(a.userid + "/avatar/"));
		assertTrue(server.files.containsKey(key));
	}
}

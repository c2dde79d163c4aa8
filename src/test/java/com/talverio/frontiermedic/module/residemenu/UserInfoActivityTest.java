/*
 * Tests the profile editor. It saves name, gender, introduction and a cropped avatar to the stub
 * server and the local userinfo provider, and a new editor then shows the saved name. The second
 * test walks the camera-then-crop path using request codes 2 and 3. The third shows that name and
 * introduction are checked, in that order, before anything is sent, and that a profile saves with
 * no picture.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.utils.AppPaths;
import com.talverio.frontiermedic.utils.AppointmentDatabase;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

public class UserInfoActivityTest extends AppTest {
	@Test
	public void savesTheProfileWithANewAvatar() {
		StubServer.Account a = signIn("13900000118");
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.user_info_name)).setText("李医生");
		// Gender is sent as the enum ordinal, checked below.
		activity.findViewById(R.id.user_info_gender_female).performClick();
		((EditText) activity.findViewById(R.id.user_desp_detail)).setText("心内科主治医师");
		// the cropped picture the crop screen hands back
		activity.onActivityResult(3, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888)));
		activity.findViewById(R.id.user_info_finish).performClick();
		idleUntil(activity::isFinishing);

		// The server keeps the saved profile per user id.
		JSONObject saved = ResideMenuApi.of(server).profiles.get(a.userid);
		assertEquals("李医生", saved.optString("name"));
		assertEquals(UserInfoItem.GENDER.FEMALE.ordinal(), saved.optInt("gender"));
		assertEquals("心内科主治医师", saved.optString("signature"));
		// answered as the address the upload is served at
		String avatar = saved.optString("avatar");
		// The avatar comes back as base + "/images/" + key. "/images/" is 8 characters, so
		// substring(base.length() + 8) recovers the key the server's files map uses.
		assertTrue(avatar, avatar.startsWith(server.base + "/images/") && server.files.containsKey(avatar.substring(server.base.length() + 8)));
		// The account record carries the same avatar address.
		assertEquals(avatar, a.avatar);
		// The profile is also written to the local userinfo provider row for this user.
		try (Cursor row = activity.getContentResolver().query(AppointmentDatabase.USERINFO_CONTENT_URI, new String[] { "user_name", "user_resume" },
				"userid = ?", new String[] { String.valueOf(a.userid) }, null)) {
			assertTrue(row.moveToFirst());
			assertEquals("李医生", row.getString(0));
			assertEquals("心内科主治医师", row.getString(1));
		}
		// the next visit shows what was saved
		UserInfoActivity again = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals("李医生", ((EditText) again.findViewById(R.id.user_info_name)).getText().toString());
	}

	/** The camera answers without a URI, having written to the file it was given; the crop answers without a picture. */
	@Test
	public void aCameraShotGoesOnToTheCropAndAnEmptyCropLeavesTheAvatar() {
		signIn("13900090002");
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// the file takePhotoWithCamera names for the camera (the camera itself is a device)
		activity.getSharedPreferences("marrysocial_default", Context.MODE_PRIVATE).edit().putString("head_pic_name", "head_pic_acme.jpg").commit();
		// Request code 2 with an empty intent is a camera result carrying no URI; the editor falls
		// back to the named file.
		activity.onActivityResult(2, Activity.RESULT_OK, new Intent());
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop is asked to work on that file in IMAGE_DIR.
		assertEquals(Uri.fromFile(new File(AppPaths.IMAGE_DIR, "head_pic_acme.jpg")), crop.getData());
		Bitmap shown = activity.headBitmap;
		// The crop answers with an "output" URI but no "data" bitmap.
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("output", crop.getData()));
		// With no bitmap, the avatar field keeps its old object.
		assertSame(shown, activity.headBitmap);
	}

	@Test
	public void needsANameAndAnIntroduction() {
		StubServer.Account a = signIn("13900000119");
		UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		// With both fields empty, the name check fails first.
		activity.findViewById(R.id.user_info_finish).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) activity.findViewById(R.id.user_info_name)).setText("王医生");
		activity.findViewById(R.id.user_info_finish).performClick();
		assertEquals("自我简介不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		// Failed checks send nothing, so the server holds no profile.
		assertEquals(null, ResideMenuApi.of(server).profiles.get(a.userid));
		// saved with no picture picked
		((EditText) activity.findViewById(R.id.user_desp_detail)).setText("全科医师");
		// With both fields filled and no avatar picked, the save still goes through.
		activity.findViewById(R.id.user_info_finish).performClick();
		idleUntil(activity::isFinishing);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertEquals("王医生", ResideMenuApi.of(server).profiles.get(a.userid).optString("name"));
	}
}

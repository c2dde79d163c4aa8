/*
 * Tests the doctor verification screen from nothing submitted through review to approval. Photos
 * for both ID card sides and both licence sides are saved first. runStep opens each upload screen
 * from its row, lets it finish and hands its result back, while the submit button reports the
 * first missing item until everything is there. The stub server then records the region, hospital
 * and file keys. The test reopens the screen in review, approves it through ResideMenuApi, and
 * checks the locked hospital row and personal fields. restartProcess clears AccountManager's
 * static instance by reflection so state must be loaded again.
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.utils.AppPaths;
import com.talverio.frontiermedic.utils.FileUtils;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.ResideMenuApi;
import stubserver.StubServer;

/** Verification material: region and hospital, both ID card sides and the licence, uploaded, submitted and reviewed. */
public class MyAuthActivityTest extends AppTest {
	private static void photo(String name) {
		// Only the file matters here: a blank 40×30 ARGB_8888 bitmap is saved in
		// AppPaths.PHOTO_DIR under the given name.
		FileUtils.saveBitmap(Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888), AppPaths.PHOTO_DIR, name);
	}

	/** Taps the row, runs the screen it opens (which finishes by itself) and hands its answer back. */
	private static void runStep(MyAuthActivity auth, int row, Class<? extends Activity> screen, int button) {
		auth.findViewById(row).performClick();
		Intent intent = shadowOf(auth).getNextStartedActivityForResult().intent;
		Activity step = Robolectric.buildActivity(screen, intent).setup().get();
		step.findViewById(button).performClick();
		idleUntil(step::isFinishing);
		// The step's own result code and intent are passed on, so whatever the step set is exactly
		// what the auth screen receives.
		shadowOf(auth).receiveResult(intent, shadowOf(step).getResultCode(), shadowOf(step).getResultIntent());
	}

	/** What a new process starts from: no AccountManager in memory yet. */
	private static void restartProcess() throws Exception {
		Field instance = AccountManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A null target sets the static field, leaving no AccountManager in memory.
		instance.set(null, null);
	}

	@Test
	public void submitsTheUploadedMaterial() throws Exception {
		// Cleared before signIn so the AccountManager state comes from this test's account alone.
		restartProcess();
		StubServer.Account a = signIn("13900000116");
		for (String side : new String[] { "idcard_front", "idcard_behind", "medical_license_front", "medical_license_behind" }) {
			// Names are the side, "_vendor_", the user id and ".jpg"; the upload steps below only
			// press their upload button, so no photo is taken during the test.
			photo(side + "_vendor_" + a.userid + ".jpg");
		}
		MyAuthActivity auth = Robolectric.buildActivity(MyAuthActivity.class).setup().get();
		// The first load's answer is the toast that no material has been submitted yet.
		idleUntil(() -> "尚未提交认证资料".equals(ShadowToast.getTextOfLatestToast()));
		auth.findViewById(R.id.auth_btn).performClick();
		// With nothing chosen, the first missing item reported is the city.
		assertEquals("未选择所在城市", ShadowToast.getTextOfLatestToast());

		auth.findViewById(R.id.auth_address_group).performClick();
		Intent picker = shadowOf(auth).getNextStartedActivityForResult().intent;
		// The picker chain is skipped; its answer extras are handed back directly.
		shadowOf(auth).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("city_code", "650102")
				.putExtra("city_name", "乌鲁木齐市").putExtra("hospital_name", "边疆第一医院").putExtra("hospital_id", ""));
		runStep(auth, R.id.IDCard_front_group, UploadIDCardActivity.class, R.id.upload_btn);
		auth.findViewById(R.id.auth_btn).performClick();
		// After the region and the ID front, the next missing item is the ID back.
		assertEquals("未上传身份证反面", ShadowToast.getTextOfLatestToast());
		runStep(auth, R.id.IDCard_behind_group, UploadIDCardActivity.class, R.id.upload_btn);
		runStep(auth, R.id.medical_license_group, UploadMedicalLicenseActivity.class, R.id.medical_license_btn);
		auth.findViewById(R.id.auth_btn).performClick();
		idleUntil(auth::isFinishing);

		JSONObject sent = ResideMenuApi.of(server).authentications.get(a.userid);
		assertEquals("边疆第一医院", sent.optString("hospitalname"));
		// The city_code string "650102" arrives at the server as the numeric areacode 650102.
		assertEquals(650102, sent.optInt("areacode"));
		for (String key : new String[] { "idfrontkey", "idbackkey", "licensekey", "licensebackkey" }) {
			// Each sent key must name a file the stub server received.
			assertEquals(true, server.files.containsKey(sent.optString(key)));
		}

		// reopened: in review, the rows locked and the button hidden
		ActivityController<MyAuthActivity> review = Robolectric.buildActivity(MyAuthActivity.class).setup();
		// The tips text and the locked row are read through the screen's own fields tipsText,
		// hospitalGroup and authButton.
		idleUntil(() -> "审核中，请耐心等待".equals(review.get().tipsText.getText().toString()));
		assertFalse(review.get().hospitalGroup.isEnabled());
		assertEquals(View.INVISIBLE, review.get().authButton.getVisibility());
		// approved by the reviewer: the hospital can no longer be changed here, and MyHospitalActivity saves it on the server
		ResideMenuApi.of(server).review(a, true);
		// (drawn first as in review, then anew, so the hospital row takes a finger's tap)
		ActivityController<MyAuthActivity> approved = Robolectric.buildActivity(MyAuthActivity.class).setup();
		idleUntil(() -> "恭喜您，您的资料已经审核通过".equals(approved.get().tipsText.getText().toString()));
		// checkedPerformClick fails unless the view is shown and enabled, so this also proves the
		// approved row takes taps.
		shadowOf(approved.get().hospitalGroup).checkedPerformClick();
		assertEquals("认证后医院不能修改\n如若修改请联系客服", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// after a restart the approved state still locks the personal fields
		restartProcess();
		// AccountManager is cleared again, so the locked name field must come from approved state
		// loaded anew.
		assertFalse(Robolectric.buildActivity(UserInfoActivity.class).setup().get().findViewById(R.id.user_info_name).isEnabled());
		// Opened with only a city code; the hospital name is typed into the input instead of being
		// picked.
		MyHospitalActivity hospital = Robolectric.buildActivity(MyHospitalActivity.class, new Intent().putExtra("city_code", "650102")).setup().get();
		((EditText) hospital.findViewById(R.id.my_hospital_item_input)).setText("边疆第二医院");
		hospital.findViewById(R.id.hospital_btn).performClick();
		idleUntil(hospital::isFinishing);
		// The stub's saved hospital for the user must now be the typed name.
		assertEquals("边疆第二医院", ResideMenuApi.of(server).hospitals.get(a.userid).optString("hospitalname"));
	}
}

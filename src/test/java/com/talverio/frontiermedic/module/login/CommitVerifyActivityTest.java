/*
 * Walks the doctor verification flow through several screens: the progress screen links to
 * CommitVerifyActivity, whose region and hospital spinners are filled from stub server data and
 * whose pictures are picked through a dialog and a gallery result. On submit the pictures are
 * uploaded with a server-issued upload token and the application is recorded. The progress lookup
 * then opens VerifyProgressActivity, which shows the stored application and can submit again.
 * Hospitals must be added on the server before open, since open waits for the given hospital to be
 * selected.
 */
package com.talverio.frontiermedic.module.login;

import static com.talverio.frontiermedic.module.login.SignupActivityTest.askCode;
import static com.talverio.frontiermedic.module.login.SignupActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.AccountApi;
import stubserver.StubServer;

public class CommitVerifyActivityTest extends AppTest {
	/** From the progress screen's "not yet applied" link, with the area's hospital listed. */
	private CommitVerifyActivity open(String hospital) {
		// The commit screen is reached the way a user reaches it, from the progress screen's link.
		SearchProgressActivity progress = Robolectric.buildActivity(SearchProgressActivity.class).setup().get();
		progress.findViewById(R.id.progress_not_commit).performClick();
		CommitVerifyActivity commit = Robolectric.buildActivity(CommitVerifyActivity.class, shadowOf(progress).getNextStartedActivity()).setup().get();
		// The spinners fill from the server, so open waits until the given hospital is selected.
		idleUntil(() -> hospital.equals(String.valueOf(selected(commit, R.id.verify_hospital))));
		return commit;
	}

	private static Object selected(Activity a, int spinner) {
		return ((Spinner) a.findViewById(spinner)).getSelectedItem();
	}

	private static boolean lists(Activity a, String hospital) {
		Spinner spinner = (Spinner) a.findViewById(R.id.verify_hospital);
		for (int i = 0; i < spinner.getCount(); i++) {
			// String.valueOf keeps a null spinner item from throwing.
			if (hospital.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
				return true;
			}
		}
		return false;
	}

	/** Taps the picture, picks "选择本地图片" and hands back a picture file. */
	private static void pick(Activity a, int picture, int width) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "card" + picture + ".png");
		// The picture is width × width/2 pixels, so the two cards in a test get different files
		// and sizes.
		ImageIO.write(new BufferedImage(width, width / 2, BufferedImage.TYPE_INT_RGB), "png", file);
		a.findViewById(picture).performClick();
		ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		// The first dialog item is the local-picture choice.
		items.performItemClick(items.getChildAt(0), 0, 0);
		Intent gallery = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// The file's Uri is returned as the gallery result.
		shadowOf(a).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
	}

	@Test
	public void appliesWithPicturesThenSeesTheStateAndAppliesAgain() throws Exception {
		// a doctor who has just signed up applies
		SignupActivity signup = Robolectric.buildActivity(SignupActivity.class).setup().get();
		// The signup screen requests a code for the phone and types it back, then submits the
		// form.
		type(signup, R.id.signup_vfcode, askCode(signup, R.id.signup_phone, R.id.signup_btn_verify, "13900000021"));
		type(signup, R.id.signup_edit_passswd, "pass123");
		type(signup, R.id.signup_edit_repassswd, "pass123");
		signup.findViewById(R.id.signup_btn_signup).performClick();
		idleUntil(signup::isFinishing);
		StubServer.Account doctor = server.accounts.get("13900000021");
		// The hospital is listed under province 650000, city 650100 and district 650102.
		server.account.addHospital("天山区人民医院", 650000, 650100, 650102);
		CommitVerifyActivity commit = open("天山区人民医院");
		pick(commit, R.id.verify_card_positive, 800);
		pick(commit, R.id.verify_card_license, 600);
		commit.findViewById(R.id.commit_verify_btn_commit).performClick();
		idleUntil(() -> server.account.applications.containsKey(doctor.userid));
		idleUntil(() -> "认证信息已提交，请等待审核".equals(ShadowToast.getTextOfLatestToast()));
		AccountApi.Application applied = server.account.applications.get(doctor.userid);
		// The uploaded keys start with the doctor's id followed by "/user/".
		assertTrue(applied.idfrontkey.startsWith(doctor.userid + "/user/"));
		// All four picture keys have stored files, although the test picked only two.
		for (String key : new String[] { applied.idfrontkey, applied.idbackkey, applied.idhandkey, applied.licensekey }) {
			assertTrue(server.files.get(key).length > 0);
		}

		SearchProgressActivity progress = Robolectric.buildActivity(SearchProgressActivity.class).setup().get();
		String code = askCode(progress, R.id.progress_phone, R.id.progress_btn_verify, "13900000021");
		type(progress, R.id.progress_vfcode, code);
		progress.findViewById(R.id.progress_btn_search).performClick();
		VerifyProgressActivity state = Robolectric.buildActivity(VerifyProgressActivity.class, shadowOf(progress).getNextStartedActivity()).setup().get();
		// The progress screen shows the pending-review state.
		idleUntil(() -> "审核中，请耐心等待".equals(((TextView) state.findViewById(R.id.verify_progress_msg)).getText().toString()));
		idleUntil(() -> "天山区人民医院".equals(String.valueOf(selected(state, R.id.verify_hospital))));
		// The spinners are set from the stored application's hospital region.
		assertEquals("新疆维吾尔自治区", selected(state, R.id.verify_province).toString());
		assertEquals("天山区", selected(state, R.id.verify_district).toString());
		ImageView licence = state.findViewById(R.id.verify_card_license);
		idleUntil(() -> licence.getDrawable() instanceof BitmapDrawable);

		state.findViewById(R.id.verify_progress_btn_recommit).performClick();
		// Submitting again replaces the stored application object and gives it a new front picture
		// key.
		idleUntil(() -> server.account.applications.get(doctor.userid) != applied);
		assertNotEquals(applied.idfrontkey, server.account.applications.get(doctor.userid).idfrontkey);
	}

	@Test
	public void anotherCityOrProvinceShowsItsOwnDistrictsAndHospitals() throws Exception {
		signIn("13900090003");
		server.account.addHospital("天山区人民医院", 650000, 650100, 650102);
		server.account.addHospital("喀什市人民医院", 650000, 653100, 653101);
		server.account.addHospital("拉萨市城关区医院", 540000, 540100, 540102);
		CommitVerifyActivity commit = open("天山区人民医院");
		((Spinner) commit.findViewById(R.id.verify_city)).setSelection(1);
		idleUntil(() -> "喀什市人民医院".equals(String.valueOf(selected(commit, R.id.verify_hospital))));
		assertEquals("喀什市", selected(commit, R.id.verify_district).toString());
		// a selection may be answered more than once: the late answers land before the next change
		for (int i = 0; i < 50; i++) {
			// Fifty rounds of idling with 10 ms sleeps let late answers to the city change land
			// before the province changes.
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		((Spinner) commit.findViewById(R.id.verify_province)).setSelection(1);
		idleUntil(() -> lists(commit, "拉萨市城关区医院"));
		assertEquals("拉萨市", selected(commit, R.id.verify_city).toString());
		assertEquals("城关区", selected(commit, R.id.verify_district).toString());
	}

	@Test
	public void anUploadWithATokenTheServerDidNotIssueIsRefused() throws Exception {
		StubServer.Account doctor = signIn("13900000022");
		server.account.addHospital("天山区人民医院", 650000, 650100, 650102);
		CommitVerifyActivity commit = open("天山区人民医院");
		int files = server.files.size();
		// Clearing the upload tokens first lets the loop below see only the token issued for this
		// submit.
		server.upTokens.clear();
		commit.findViewById(R.id.commit_verify_btn_commit).performClick();
		// the token is issued, then forgotten before the app uploads with it
		for (int i = 0; i < 500 && server.upTokens.isEmpty(); i++) {
			Thread.sleep(10);
		}
		server.upTokens.clear();
		// each of the four pictures is refused
		idleUntil(() -> ShadowToast.shownToastCount() >= 4);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("上传图片失败"));
		// No file was stored and no application was recorded.
		assertEquals(files, server.files.size());
		assertFalse(server.account.applications.containsKey(doctor.userid));
	}
}

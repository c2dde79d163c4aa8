/*
 * Checks that a saved QR code leads to its owner's profile. One doctor opens their own QR screen,
 * which stores the code's PNG on the stub server; a second doctor then picks that picture through
 * the album in the QR scanner screen. Decoding it must start the first doctor's profile with the
 * request flag set.
 */
package com.talverio.frontiermedic.module.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.widget.TextView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer.Account;

public class DocsAddQRActivityTest extends AppTest {

	@Test
	public void aScannedQrPictureOpensThatDoctorsProfile() throws Exception {
		Account me = signIn("13900040021");
		MineQRActivity mine = Robolectric.buildActivity(MineQRActivity.class).setup().get();
		TextView name = (TextView) mine.findViewById(R.id.mine_qr_name_text);
		idleUntil(() -> "13900040021".equals(name.getText().toString()));
		// The QR screen stores its image on the stub server under the owner's userid, and the
		// bytes are taken from there.
		byte[] png = server.files.get("qrcode_" + me.userid + ".png");
		assertNotNull(png);

		// a second doctor picks the saved code from the album
		signIn("13900040022");
		// The album returns file paths, so the PNG is written to a temporary file whose path can
		// be handed back.
		File picture = File.createTempFile("qrcode", ".png");
		Files.write(picture.toPath(), png);
		// a phone on silent: the scanner only vibrates
		((AudioManager) mine.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		DocsAddQRActivity scan = Robolectric.buildActivity(DocsAddQRActivity.class).setup().get();
		scan.findViewById(R.id.group_add_qr_album_btn).performClick();
		ShadowActivity shadow = shadowOf(scan);
		Intent pick = shadow.getNextStartedActivity();
		assertEquals(ImageBucketActivity.class.getName(), pick.getComponent().getClassName());
		ArrayList<String> chosen = new ArrayList<>();
		chosen.add(picture.getPath());
		// The album result is fed in by hand: a RESULT_OK intent whose photo list holds the one
		// temporary path.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("multi_choose_photo_urls", chosen));

		// Decoding finishes asynchronously; peek waits without using up the started intent, which
		// is then taken on the next line.
		idleUntil(() -> shadow.peekNextStartedActivity() != null);
		Intent profile = shadow.getNextStartedActivity();
		assertEquals(DocInfoActivity.class.getName(), profile.getComponent().getClassName());
		assertEquals(me.userid, profile.getIntExtra("userId", 0));
		// The profile is opened with request set to 1, so it offers to send a friend request.
		assertEquals(1, profile.getIntExtra("request", 0));
	}
}

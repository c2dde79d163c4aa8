/*
 * Checks that the about-us, product and share pages load a signed URL, and that sharing refuses
 * without WeChat installed. assertSigned reads the last URL the page's WebView loaded and splits
 * its query into the signed part and a 32-hex-digit signature. It then recomputes the signature
 * with PasswordEncryptor over the signed part joined to the key with "&".
 */
package com.talverio.frontiermedic.module.residemenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.utils.PasswordEncryptor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The signed pages of the reside menu: about us, product, share. */
public class AboutUsActivityTest extends AppTest {
	/** The page's query is appid and tm, signed with the secret. */
	private static void assertSigned(Activity activity, int webView, String secret) {
		String url = shadowOf((WebView) activity.findViewById(webView)).getLastLoadedUrl();
		// The $ pins sign to the end of the URL, so any parameter after it makes the match fail.
		Matcher m = Pattern.compile("\\?(appid=YOUR_APP_ID&tm=\\d+)&sign=([0-9a-f]{32})$").matcher(url);
		// Passing the URL as the message shows what was loaded when the pattern fails.
		assertTrue(url, m.find());
		assertEquals(PasswordEncryptor.encrypt(m.group(1) + "&" + secret), m.group(2));
	}

	@Test
	public void loadsSignedPages() {
		// The about-us page is signed with a different key from the product and share pages.
		assertSigned(Robolectric.buildActivity(AboutUsActivity.class).setup().get(), R.id.about_us_url, "YOUR_SIGN_KEY");
		assertSigned(Robolectric.buildActivity(ProductIntroduceActivity.class).setup().get(), R.id.product_intro_url, "YOUR_APP_SECRET");
		assertSigned(Robolectric.buildActivity(ShareActivity.class).setup().get(), R.id.share_url, "YOUR_APP_SECRET");
	}

	@Test
	public void sharingNeedsWeChat() {
		ShareActivity activity = Robolectric.buildActivity(ShareActivity.class).setup().get();
		activity.findViewById(R.id.share_to_wechat_friend).performClick();
		assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());
	}
}

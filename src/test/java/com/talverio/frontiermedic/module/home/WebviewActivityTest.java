/*
 * Opens WebviewActivity with a "url" extra that points at the stub server. It checks two cases:
 * with a network the WebView loads that URL and the connection-error view stays hidden, and with
 * no active network that error view is shown.
 */
package com.talverio.frontiermedic.module.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.talverio.frontiermedic.AppTest;
import com.talverio.frontiermedic.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class WebviewActivityTest extends AppTest {
	private WebviewActivity open() {
		// The page URL is passed in the "url" extra, which is the key the activity reads.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class).putExtra("url", server.base + "/page");
		return Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
	}

	@Test
	public void loadsItsUrl() {
		WebviewActivity activity = open();
		assertEquals(View.GONE, activity.findViewById(R.id.banner_layout_connection_error_bg).getVisibility());
		// The Robolectric WebView shadow records the last URL passed to it, so this proves the
		// extra reached the WebView.
		assertEquals(server.base + "/page", shadowOf((WebView) activity.findViewById(R.id.banner_webview)).getLastLoadedUrl());
	}

	@Test
	public void showsTheErrorViewWithoutNetwork() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Setting the active network to null makes the device look offline before the activity is
		// built.
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(View.VISIBLE, open().findViewById(R.id.banner_layout_connection_error_bg).getVisibility());
	}
}

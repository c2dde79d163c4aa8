/*
 * Loads every clicked link into the same WebView and toggles activity.progressBar: visible when a
 * page starts, gone when it finishes.
 */
package com.talverio.frontiermedic.module.home;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps links inside the web view and shows the progress bar while a page loads. */
class BannerWebViewClient extends WebViewClient {
	private final WebviewActivity activity;

	BannerWebViewClient(WebviewActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true after loadUrl tells the WebView this navigation was handled here, so it
		// doesn't also load the URL itself.
		view.loadUrl(url);
		return true;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		activity.progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		activity.progressBar.setVisibility(View.GONE);
	}
}

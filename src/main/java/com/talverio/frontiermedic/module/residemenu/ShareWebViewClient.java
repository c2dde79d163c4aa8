/*
 * Keeps links on the share page inside ShareActivity's WebView: each url is loaded in place, and
 * true is returned so that no other app handles it.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links of ShareActivity's page inside its web view. */
class ShareWebViewClient extends WebViewClient {
    private final ShareActivity activity;

    ShareWebViewClient(ShareActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

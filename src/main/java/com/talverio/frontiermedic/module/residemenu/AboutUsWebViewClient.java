/*
 * Loads every URL the page navigates to back into the same view. Returning true tells WebView the
 * navigation is handled, so the URL is not handed to another app.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links of AboutUsActivity's page inside its web view. */
class AboutUsWebViewClient extends WebViewClient {
    private final AboutUsActivity activity;

    AboutUsWebViewClient(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

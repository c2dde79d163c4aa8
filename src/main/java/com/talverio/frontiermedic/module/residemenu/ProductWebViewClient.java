/*
 * Keeps navigation inside the product page's WebView, because every clicked link is loaded into
 * the same view.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links of ProductIntroduceActivity's page inside its web view. */
class ProductWebViewClient extends WebViewClient {
    private final ProductIntroduceActivity activity;

    ProductWebViewClient(ProductIntroduceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        // Returning true after loadUrl tells the WebView that the load is already handled, so no
        // outside browser opens.
        return true;
    }
}

package com.talverio.frontiermedic.module.residemenu;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/** Keeps the links of AboutUsActivity's page inside its web view. */
class ChatAdapter extends WebViewClient {
    private final AboutUsActivity activity;

    ChatAdapter(AboutUsActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}

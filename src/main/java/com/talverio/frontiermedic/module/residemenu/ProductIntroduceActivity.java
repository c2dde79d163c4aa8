/*
 * Loads the product introduction page in a WebView with JavaScript and file access enabled, and
 * pinch zoom without on-screen controls. The query carries the app id, the current time in whole
 * seconds and a signature computed by ActivityHelper.sign.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.view.Window;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.ActivityHelper;

public class ProductIntroduceActivity extends BaseActivity {
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.product_introduce_layout);
        this.webView = (WebView) findViewById(R.id.product_intro_url);
        WebSettings settings = this.webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Integer division drops the milliseconds, so 12345678 ms gives tm=12345.
        String str = "appid=YOUR_APP_ID&tm=" + (System.currentTimeMillis() / 1000);
        // the query is signed together with the app secret
        String url = "https://api.medapp.example/api/v1/box/product?" + str + "&sign="
                + ActivityHelper.sign(str + "&YOUR_APP_SECRET");
        this.webView.loadUrl(url);
        // Page handling after this load goes to ProductWebViewClient.
        this.webView.setWebViewClient(new ProductWebViewClient(this));
    }
}

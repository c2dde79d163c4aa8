/*
 * Shows an about page in a WebView, loading it from a remote endpoint with a signed query string.
 * The query carries an app id and the current time in seconds, and a signature over that query
 * plus a key is appended before the page loads. An AboutUsWebViewClient bound to this activity is
 * installed after the load call.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Bundle;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.ActivityHelper;

public class AboutUsActivity extends BaseActivity {
    private WebView webView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about_us_layout);

        webView = (WebView)findViewById(R.id.about_us_url);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);

        // Integer division drops the milliseconds, so 12345 ms becomes 12 seconds.
        long timestamp = System.currentTimeMillis()/1000;
        String q = "appid=YOUR_APP_ID&tm="+timestamp;
        // the query is signed together with the shared key
        q += "&sign="+ ActivityHelper.sign(q+"&"+"YOUR_SIGN_KEY");

        webView.loadUrl("https://api.example/api/v1/box/about?"+q);
        webView.setWebViewClient(new AboutUsWebViewClient(this));
    }
}

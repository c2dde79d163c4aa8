/*
 * Displays the page whose address arrives in the "url" intent extra, or the connection-error
 * layout when there is no network at creation time. loadPage sets zoom, layout, JavaScript, cache
 * and storage options, attaches BannerWebViewClient and then loads the page. The back key steps
 * through the web view's history before closing the screen.
 */
package com.talverio.frontiermedic.module.home;

import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.common.NetworkChecker;

public class WebviewActivity extends BaseActivity {
    ProgressBar progressBar;
    private WebView webView;
    private String url;
    View connectionErrorLayout;
    private void loadPage(String pageUrl){
        WebSettings settings=webView.getSettings();
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        int version = Build.VERSION.SDK_INT;
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);

        // zoom controls are only supported for Android API level 11+.
        if (version > 10) {
            // setDisplayZoomControls exists only from API 11, so older devices skip it; pinch zoom
            // stays on while the on-screen zoom buttons are hidden.
            settings.setDisplayZoomControls(false);
        }
        // TEXT_AUTOSIZING is available from KitKat on, and earlier versions fall back to NORMAL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLayoutAlgorithm(
                    WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        } else {
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        }
        settings.setJavaScriptEnabled(true);
        // With LOAD_NO_CACHE every load comes from the network rather than a cached copy.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);

        String userAgentString = settings.getUserAgentString();
        webView.setWebViewClient(new BannerWebViewClient(this));
        webView.loadUrl(pageUrl);

    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        progressBar=(ProgressBar)findViewById(R.id.banner_progressBar);
        webView=(WebView)findViewById(R.id.banner_webview);
        connectionErrorLayout=findViewById(R.id.banner_layout_connection_error_bg);
        url = getIntent().getStringExtra("url");
        // The network is checked only once, so the page is not loaded later if the connection
        // returns.
        if(NetworkChecker.getInstance().getStatus(this).isConnected()) {
            connectionErrorLayout.setVisibility(View.GONE);
            loadPage(url);
        }else{
            connectionErrorLayout.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With no history left the activity finishes, and the key event still goes on to the
            // superclass.
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }


}

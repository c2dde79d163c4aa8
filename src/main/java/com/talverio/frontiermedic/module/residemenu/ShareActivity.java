/*
 * Shows a signed share page in a WebView and lets the user send a link to that same page from two
 * buttons through ShareManager. onCreate builds shareUrl from a base address plus appid, a seconds
 * timestamp and a sign from ActivityHelper.sign, loads it, and only then attaches the click
 * listeners. onClick maps each button id to a platform code, and shareToPlatform packs string
 * resources and shareUrl into a ShareMsg. Sharing therefore reuses the signed URL built in
 * onCreate.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.module.share.ShareManager;
import com.talverio.frontiermedic.module.share.ShareMsg;
import com.talverio.frontiermedic.views.ToastUtils;

public class ShareActivity extends BaseActivity implements View.OnClickListener {

    private WebView shareWebView;
    private LinearLayout shareToFriendLayout;
    private LinearLayout shareToGroupLayout;
    private String shareUrl;

    public void showToast(final Context context, final String msg) {
        ToastUtils.show(context, msg, Toast.LENGTH_LONG);
    }

    private void shareToPlatform(int platform) {
        ShareMsg shareMsg = new ShareMsg();
        shareMsg.appName = getString(R.string.app_name);
        shareMsg.platform = platform;
        shareMsg.title = getString(R.string.share_title);
        shareMsg.summary = getString(R.string.share_summary);
        shareMsg.targetUrl = shareUrl;
        // Only codes 2 and 4 get an image URL. Every other code, including the 8 and 16 sent by
        // onClick, leaves imageUrl at the ShareMsg default.
        switch (platform) {
            case 2:
            case 4:
                shareMsg.imageUrl = "http://static.sample-cdn.example/1x1/avatar/1.png";
                break;
            default:
                break;
        }
        // The activity is passed both as the share context and to ShareCallback, so the result
        // reaches this screen.
        ShareManager.getInstance().share(this, shareMsg, new ShareCallback(this));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.share_to_wechat_friend:
                shareToPlatform(8);
                break;
            case R.id.share_to_wechat_group:
                shareToPlatform(16);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_layout);
        shareToFriendLayout = (LinearLayout) findViewById(R.id.share_to_wechat_friend);
        shareToGroupLayout = (LinearLayout) findViewById(R.id.share_to_wechat_group);
        shareWebView = (WebView) findViewById(R.id.share_url);
        // JavaScript is on for the loaded page, while file access and both kinds of zoom controls
        // are off.
        WebSettings settings = shareWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(false);
        shareUrl = "https://api.sample-host.example/api/v1/box/share";

        String appId = "YOUR_APP_ID";
        String secret = "YOUR_APP_SECRET";
        // The timestamp is whole seconds, so a clock of 12345678 ms gives tm "12345". The same tm
        // string is used in the sign and in the query.
        final String tm = String.valueOf(System.currentTimeMillis() / 1000L);
        // the query is signed together with the app secret
        String sign = "appid=" + appId + "&tm=" + tm;
        sign = ActivityHelper.sign(sign + "&" + secret);
        // The query repeats appid and tm in the same order as the signed string, so the receiver
        // can rebuild and check the sign. The secret appears only in the signed input, not in the
        // URL.
        shareUrl = shareUrl + "?appid=" + appId + "&tm=" + tm + "&sign=" + sign;
        shareWebView.loadUrl(shareUrl);
        shareWebView.setWebViewClient(new ShareWebViewClient(this));
        shareToFriendLayout.setOnClickListener(this);
        shareToGroupLayout.setOnClickListener(this);
    }

}

/*
 * Acts on a finished version check. A null version means there is no update and a toast says so;
 * otherwise the new version is announced and its url is opened with ACTION_VIEW.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.talverio.frontiermedic.listener.VersionCheckListener;
import com.talverio.frontiermedic.views.ToastUtils;

/** Opens the download of a newer version, or tells that the app is up to date. */
class SettingsVersionListener implements VersionCheckListener {
    private final MySettingsActivity activity;

    SettingsVersionListener(MySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onVersionChecked(String newVersion, String url) {
        // VersionCheckCallback passes null both when there is no update and when the check fails,
        // so both cases end here.
        if (newVersion == null) {
            ToastUtils.show(activity, "已是最新版本", Toast.LENGTH_SHORT);
            return;
        }
        ToastUtils.show(activity, "发现新版本 " + newVersion, Toast.LENGTH_SHORT);
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}

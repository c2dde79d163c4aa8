/*
 * Reads the reply to the update check and calls MySettingsActivity's versionCheckListener exactly
 * once. The listener gets version and url when the code is success, data exists and data.update is
 * true, and gets nulls in every other case.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** Hands the newest version ("version", "url") to MySettingsActivity's listener: null when it is the running one. */
class VersionCheckCallback extends AsyncHttpResponseHandler {
    private final MySettingsActivity activity;

    VersionCheckCallback(MySettingsActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
            JSONObject data = json.optJSONObject("data");
            // All three must hold, and a missing update key reads as false through optBoolean; for
            // example, a success reply whose data is {"update":false} ends with nulls.
            if (json.optInt("code") == Constance.SUCCESS && data != null && data.optBoolean("update")) {
                activity.versionCheckListener.onVersionChecked(data.optString("version"), data.optString("url"));
            } else {
                activity.versionCheckListener.onVersionChecked(null, null);
            }
        } catch (Exception e) {
            // To the listener, a parse error or a failed request looks the same as having no
            // update.
            activity.versionCheckListener.onVersionChecked(null, null);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.versionCheckListener.onVersionChecked(null, null);
    }
}

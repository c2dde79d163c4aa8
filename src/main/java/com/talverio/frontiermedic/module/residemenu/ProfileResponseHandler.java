/*
 * Turns the reply to a profile save into messages for UserInfoActivity's messageHandler. The body
 * is read as UTF-8 JSON; a success code sends 200 with the data object, any other code sends 201
 * with the error text, and every failure sends 101.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** Hands the saved profile (200) or the refusal (201) to UserInfoActivity's handler; 101 when the request fails. */
class ProfileResponseHandler extends AsyncHttpResponseHandler {
    private final UserInfoActivity activity;

    ProfileResponseHandler(UserInfoActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
            if (json.optInt("code") == Constance.SUCCESS) {
                // getJSONObject throws when data is missing or is not an object, which lands in
                // the catch and becomes 101.
                activity.messageHandler.obtainMessage(200, json.getJSONObject("data")).sendToTarget();
            } else {
                activity.messageHandler.obtainMessage(201, json.optString("error")).sendToTarget();
            }
        } catch (Exception e) {
            // Any exception, including an unparsable body, is reported exactly like a failed
            // request.
            activity.messageHandler.sendEmptyMessage(101);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.messageHandler.sendEmptyMessage(101);
    }
}

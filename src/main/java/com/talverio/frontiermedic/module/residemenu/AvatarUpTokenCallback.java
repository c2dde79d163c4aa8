/*
 * Asks for nothing itself; it only reacts to the token answer. A success code hands headBitmap's
 * bytes and the token to uploadAvatar. Anything else goes to messageHandler: 201 with the server's
 * error text, or 101 for a failed request or any exception while decoding or parsing.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.utils.ImageSizes;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** With the upload token ("uptoken") the server hands out, UserInfoActivity uploads its avatar. */
class AvatarUpTokenCallback extends AsyncHttpResponseHandler {
    private final UserInfoActivity activity;

    AvatarUpTokenCallback(UserInfoActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // Decoded as UTF-8 explicitly. Catching Exception also covers the checked
            // UnsupportedEncodingException that this String constructor declares.
            JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
            if (json.optInt("code") == Constance.SUCCESS) {
                activity.uploadAvatar(ImageSizes.toBytes(activity.headBitmap), json.getJSONObject("data").getString("uptoken"), 0);
                // Returning here keeps the 201 error below for non-success codes only.
                return;
            }
            activity.messageHandler.obtainMessage(201, json.optString("error")).sendToTarget();
        } catch (Exception e) {
            activity.messageHandler.sendEmptyMessage(101);
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.messageHandler.sendEmptyMessage(101);
    }
}

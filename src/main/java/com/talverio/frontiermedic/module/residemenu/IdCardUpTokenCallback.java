/*
 * Handles the reply to the token request. On a success code it compresses the chosen bitmap and
 * starts the upload with the token; otherwise it posts 201 to the upload handler. A transport
 * failure posts 100 instead.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.utils.ImageSizes;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** With the upload token ("uptoken") the server hands out, UploadIDCardActivity uploads its picture. */
class IdCardUpTokenCallback extends AsyncHttpResponseHandler {
    private final UploadIDCardActivity activity;

    IdCardUpTokenCallback(UploadIDCardActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            // A parse error, a missing "data" or "uptoken", or a code other than success all fall
            // through to the 201 below, where the handler hides the progress.
            JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
            if (json.optInt("code") == Constance.SUCCESS) {
                activity.uploadImage(ImageSizes.toBytes(activity.uploadBitmap), json.getJSONObject("data").getString("uptoken"), 0);
                // Returning here skips the failure message; from now on the upload's own callback
                // reports the outcome.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        activity.uploadHandler.sendEmptyMessage(201);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        // The status and body are not read; every transport failure gets the same toast through
        // 100.
        activity.uploadHandler.sendEmptyMessage(100);
    }
}

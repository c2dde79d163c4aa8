/*
 * Handles the token reply for the licence screen. With a success code it compresses both bitmaps
 * and starts two uploads that share one token, the front flagged false and the back true. A parse
 * error or any other code posts 201 to the submit handler, and a transport failure posts 100.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.utils.ImageSizes;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/** With the upload token ("uptoken") the server hands out, both sides of the licence are uploaded. */
class LicenseUpTokenCallback extends AsyncHttpResponseHandler {
    private final UploadMedicalLicenseActivity activity;

    LicenseUpTokenCallback(UploadMedicalLicenseActivity activity, Context context) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        try {
            JSONObject json = new JSONObject(new String(responseBody, "utf-8"));
            if (json.optInt("code") == Constance.SUCCESS) {
                String upToken = json.getJSONObject("data").getString("uptoken");
                activity.uploadImage(ImageSizes.toBytes(activity.frontBitmap), upToken, false);
                // Both uploads run at once; the handler waits for 202 and 203, in either order,
                // before it returns the result.
                activity.uploadImage(ImageSizes.toBytes(activity.behindBitmap), upToken, true);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a code other than success or any thrown exception; the handler then hides
        // the progress and shows the retry toast.
        activity.submitHandler.sendEmptyMessage(201);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.submitHandler.sendEmptyMessage(100);
    }
}

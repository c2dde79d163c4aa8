/*
 * Handles the reply to saving PatientsDetailsActivity. Progress is hidden first. A success code
 * sets RESULT_OK and finishes the screen; any other code shows the server's error through the
 * activity's detailPresenter. A network failure shows a fixed retry message, and a body that is
 * not JSON is only printed.
 */
package com.talverio.frontiermedic.module.follow;

import android.app.Activity;
import android.content.Context;

import com.talverio.frontiermedic.Constance;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

import cz.msebera.android.httpclient.Header;

/** The answer to saving a patient's tags and note: closes the screen once saved, else shows the server's message. */
class DetailResponseHandler extends AsyncHttpResponseHandler {
    private final PatientsDetailsActivity activity;

    DetailResponseHandler(Context context, PatientsDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
        activity.hideProgress();
        try {
            JSONObject jsonObject = new JSONObject(new String(responseBody));
            if (jsonObject.getInt("code") == Constance.SUCCESS) {
                // setResult comes before finish so that RESULT_OK reaches the calling screen.
                activity.setResult(Activity.RESULT_OK);
                activity.finish();
            } else {
                // optString gives empty text when error is missing, so an empty message can be
                // shown.
                activity.detailPresenter.showMessage(jsonObject.optString("error"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
        activity.hideProgress();
        activity.detailPresenter.showMessage("网络错误，请稍后重试");
    }
}

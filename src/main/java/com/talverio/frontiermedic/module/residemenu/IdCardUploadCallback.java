/*
 * Receives the storage upload's result. On success it hides the progress and returns the result;
 * otherwise it posts 201 so the handler shows the failure toast.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/** Once the picture is stored, UploadIDCardActivity returns its key. */
class IdCardUploadCallback implements UpCompletionHandler {
    private final UploadIDCardActivity activity;

    IdCardUploadCallback(UploadIDCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // Progress is hidden here on success, because on failure the handler hides it when it
        // handles 201.
        if (info.isOK()) {
            activity.hideProgress();
            activity.returnResult();
        } else {
            activity.uploadHandler.sendEmptyMessage(201);
        }
    }
}

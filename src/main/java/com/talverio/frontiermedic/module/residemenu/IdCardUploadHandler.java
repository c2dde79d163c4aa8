/*
 * Drives the ID card upload on the main thread. 200 shows the progress and asks for a token, and
 * the callbacks report back here as 201 or 100 on failure.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.views.ToastUtils;

/** UploadIDCardActivity's side: 200 starts the upload (an upload token first), 201 and 100 tell it failed. */
class IdCardUploadHandler extends Handler {
    private final UploadIDCardActivity activity;

    IdCardUploadHandler(UploadIDCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                activity.showProgress();
                activity.requestUploadToken();
                break;
            case 201:
            // A refused token or upload (201) and a transport failure (100) both hide the progress
            // and show the same retry toast.
            case 100:
                activity.hideProgress();
                ToastUtils.show(activity, "上传失败，请重试", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}

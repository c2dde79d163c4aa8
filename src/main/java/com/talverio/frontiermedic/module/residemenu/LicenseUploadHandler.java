/*
 * Tracks the two licence uploads on the main thread. 200 resets both flags and asks for a token,
 * and each side's success sets its own flag. The result is returned only when both flags are set.
 * Failures hide the progress and show a retry toast.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.views.ToastUtils;

/**
 * UploadMedicalLicenseActivity's side: 200 starts the upload (an upload token first), 202 and 203
 * tell the front and the back are stored (with both the screen returns their keys), 201 and 100
 * tell it failed.
 */
class LicenseUploadHandler extends Handler {
    private final UploadMedicalLicenseActivity activity;
    /**
     * Reset only by 200, so each new attempt starts with neither side counted.
     */
    private boolean frontDone, behindDone;

    LicenseUploadHandler(UploadMedicalLicenseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 200:
                frontDone = behindDone = false;
                activity.showProgress();
                activity.requestUploadToken();
                break;
            case 202:
            case 203:
                // OR-ing keeps a flag that is already set, so 203 then 202 works as well as 202
                // then 203, and a repeated 202 changes nothing.
                frontDone |= msg.what == 202;
                behindDone |= msg.what == 203;
                if (frontDone && behindDone) {
                    activity.hideProgress();
                    activity.returnResult();
                }
                break;
            case 201:
            case 100:
                // A failed side leaves its flag false, so a later success from the other side
                // alone does not return a result.
                activity.hideProgress();
                ToastUtils.show(activity, "上传失败，请重试", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}

/*
 * One instance per side reports to the submit handler, turning the storage result into a code that
 * says which side finished.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/** Tells UploadMedicalLicenseActivity's handler that one side is stored (202 front, 203 back) or failed (201). */
class LicenseUploadCallback implements UpCompletionHandler {
    private final UploadMedicalLicenseActivity activity;
    private final boolean behind;

    LicenseUploadCallback(UploadMedicalLicenseActivity activity, boolean behind) {
        this.activity = activity;
        this.behind = behind;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        // Failure is checked first, so a failed back upload still sends 201, not 203; e.g. behind
        // true and OK gives 203, behind false and OK gives 202.
        activity.submitHandler.sendEmptyMessage(!info.isOK() ? 201 : behind ? 203 : 202);
    }
}

/*
 * Completion handler for the avatar upload to storage. Success calls submitProfile with the
 * activity's profileResponseHandler and avatarKey; failure posts 201 with an upload-failed text to
 * messageHandler.
 */
package com.talverio.frontiermedic.module.residemenu;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/** Once the avatar is stored, UserInfoActivity saves the profile with its key. */
class AvatarUploadCallback implements UpCompletionHandler {
    private final UserInfoActivity activity;

    AvatarUploadCallback(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void complete(String key, ResponseInfo info, JSONObject response) {
        if (info.isOK()) {
            // avatarKey is read from the activity, not taken from the key passed to this method.
            activity.submitProfile(activity.profileResponseHandler, activity, null, 0, activity.avatarKey);
        } else {
            activity.messageHandler.obtainMessage(201, "头像上传失败").sendToTarget();
        }
    }
}

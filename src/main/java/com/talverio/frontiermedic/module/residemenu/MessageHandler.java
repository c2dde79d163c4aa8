/*
 * Drives the profile save on the main thread. 100 shows the progress and either asks for an avatar
 * upload token or submits the profile directly. The reply comes back as 200 with the saved profile
 * JSON, as 201 with a message, or as 101 on a network failure.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.views.ToastUtils;

import org.json.JSONObject;

/**
 * UserInfoActivity's side of saving: 100 saves (the avatar uploaded first when there is one), 200
 * keeps the saved profile in the local user row and closes the screen, 201 and 101 show what went
 * wrong.
 */
class MessageHandler extends Handler {
    private final UserInfoActivity activity;

    MessageHandler(UserInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 100:
                activity.showProgress();
                // With no new avatar, the profile is submitted with no image argument and the
                // token and upload step is skipped.
                if (activity.headBitmap != null) {
                    activity.requestAvatarUploadToken();
                } else {
                    activity.submitProfile(activity.profileResponseHandler, activity, null, 0, null);
                }
                break;
            case 200:
                activity.hideProgress();
                ProfileData profile = new ProfileData((JSONObject) msg.obj);
                // The returned user id decides between update and insert, so an existing local row
                // is updated rather than added again.
                if (activity.hasUserInfo(profile.userId)) {
                    activity.updateUserInfo(profile);
                } else {
                    activity.insertUserInfo(profile);
                }
                ToastUtils.show(activity, "保存成功", Toast.LENGTH_SHORT);
                // The screen closes only on this success path; the error codes leave it open for
                // another try.
                activity.finish();
                break;
            case 201:
                activity.hideProgress();
                ToastUtils.show(activity, (String) msg.obj, Toast.LENGTH_SHORT);
                break;
            case 101:
                activity.hideProgress();
                ToastUtils.show(activity, "网络连接失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}

/*
 * Common message handler for form screens. The screen sends startWhat to show progress;
 * ResponseCallback's 200, 201 or 100 then hide both progress indicators and show a toast. Only 200
 * finishes the activity.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.views.ToastUtils;

/**
 * A form screen's side of its request: the start message shows the progress, 200 tells it is done
 * and closes the screen, 201 shows the server's refusal, 100 a network failure.
 */
class SubmitHandler extends Handler {
    final BaseActivity activity;
    /**
     * Checked before the switch, so it wins even when it equals 200, 201 or 100; a value such as
     * -1 that nothing sends turns the progress step off.
     */
    private final int startWhat;
    private final String doneText;

    SubmitHandler(BaseActivity activity, int startWhat, String doneText) {
        this.activity = activity;
        this.startWhat = startWhat;
        this.doneText = doneText;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == startWhat) {
            activity.showProgress();
            return;
        }
        switch (msg.what) {
            case 200:
                activity.hideProgress();
                activity.hideLoading();
                ToastUtils.show(activity, doneText, Toast.LENGTH_SHORT);
                // Closing only on 200 leaves the form filled in after a refusal or a network
                // error, so the user can try again.
                activity.finish();
                break;
            case 201:
                activity.hideProgress();
                activity.hideLoading();
                ToastUtils.show(activity, (String) msg.obj, Toast.LENGTH_SHORT);
                break;
            case 100:
                activity.hideProgress();
                activity.hideLoading();
                ToastUtils.show(activity, "网络连接失败", Toast.LENGTH_SHORT);
                break;
            default:
                break;
        }
    }
}

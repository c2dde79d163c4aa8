/*
 * Keeps the GuideViewActivity it was built with and uses it both to start the login activity and
 * to close itself.
 */
package com.talverio.frontiermedic;

import android.content.Intent;
import android.view.View;

import com.talverio.frontiermedic.module.login.LoginActivity;

/**
 * The start button on the last guide page: goes on to the login screen and closes the guide.
 */
public class GuideButtonListener implements View.OnClickListener {
    private GuideViewActivity activity;

    public GuideButtonListener(GuideViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
        // Finishing the guide takes it off the back stack, so Back from login does not reopen it.
        activity.finish();
    }
}

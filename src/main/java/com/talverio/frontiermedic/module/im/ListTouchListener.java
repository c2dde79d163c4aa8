/*
 * Every touch on the message list hides the keyboard and the more panel before the list handles
 * it.
 */
package com.talverio.frontiermedic.module.im;

import android.view.MotionEvent;
import android.view.View;

/** Touching the messages hides the keyboard and the more panel. */
class ListTouchListener implements View.OnTouchListener {
  private final IM2Activity activity;

  ListTouchListener(IM2Activity activity) {
    this.activity = activity;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    activity.hideKeyboard();
    activity.moreContainer.setVisibility(View.GONE);
    // Returning false leaves the event to the list, so scrolling and taps still work.
    return false;
  }
}

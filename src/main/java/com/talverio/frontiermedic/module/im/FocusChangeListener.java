/*
 * Swaps editTextLayout's background with the focus state: input_bar_bg_active while focused,
 * input_bar_bg_normal once focus leaves. EditClickListener also sets the active background.
 */
package com.talverio.frontiermedic.module.im;

import android.view.View;

import com.talverio.frontiermedic.R;

/** The input bar looks active while the input has the focus. */
class FocusChangeListener implements View.OnFocusChangeListener {
  private final IM2Activity activity;

  FocusChangeListener(IM2Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    activity.editTextLayout.setBackgroundResource(hasFocus ? R.drawable.input_bar_bg_active : R.drawable.input_bar_bg_normal);
  }
}

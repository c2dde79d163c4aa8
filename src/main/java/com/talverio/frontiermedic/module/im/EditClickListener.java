/*
 * On a tap of the input, sets editTextLayout to its active background and hides moreContainer. The
 * background otherwise follows focus through FocusChangeListener.
 */
package com.talverio.frontiermedic.module.im;

import android.view.View;

import com.talverio.frontiermedic.R;

/** Tapping the input closes the more panel for the keyboard. */
class EditClickListener implements View.OnClickListener {
  private final IM2Activity activity;

  EditClickListener(IM2Activity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.editTextLayout.setBackgroundResource(R.drawable.input_bar_bg_active);
    activity.moreContainer.setVisibility(View.GONE);
  }
}

/*
 * Switches the two buttons at the end of the input bar as the text changes. Empty text shows
 * moreButton and hides sendButton, and any character swaps them, so the send button is only
 * visible with text typed.
 */
package com.talverio.frontiermedic.module.im;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;

/** With text typed the send button shows, else the more button. */
class InputTextWatcher implements TextWatcher {
  private final IM2Activity activity;

  InputTextWatcher(IM2Activity activity) {
    this.activity = activity;
  }

  @Override
  public void beforeTextChanged(CharSequence s, int start, int count, int after) {
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // Checks the whole new text, not just the change, so deleting the last character brings the
    // more button back; whitespace alone counts as text.
    if (TextUtils.isEmpty(s)) {
      activity.moreButton.setVisibility(View.VISIBLE);
      activity.sendButton.setVisibility(View.GONE);
    } else {
      activity.moreButton.setVisibility(View.GONE);
      activity.sendButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  public void afterTextChanged(Editable s) {
  }
}

/*
 * Wraps a single child, makes it fill this group, and can hold back touches meant for it. setChild
 * swaps out any earlier child. With setTouchDisabled(true), onInterceptTouchEvent claims every
 * touch so the child gets none. onMeasure and onLayout use child without a null check, so setChild
 * must run before the first measure pass.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

class TouchDisableView extends ViewGroup {
  private boolean touchDisabled = false;
  private View child;

  public TouchDisableView(Context context) {
    this(context, null);
  }

  public TouchDisableView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setChild(View child) {
    if (this.child != null) {
      removeView(this.child);
    }

    this.child = child;
    addView(this.child);
  }

  void setTouchDisabled(boolean disable) {
    touchDisabled = disable;
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent ev) {
    // Returning true intercepts the gesture, so it goes to this view's own onTouchEvent and never
    // reaches the child.
    return touchDisabled;
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    // The child is placed at the origin with this group's own size. Bounds 100..500 across give it
    // a width of 400.
    child.layout(0, 0, r - l, b - t);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // With an EXACTLY or AT_MOST spec the spec size is used. An UNSPECIFIED spec gives 0.
    int width = getDefaultSize(0, widthMeasureSpec);
    int height = getDefaultSize(0, heightMeasureSpec);
    setMeasuredDimension(width, height);

    // A non-negative child size makes getChildMeasureSpec return EXACTLY that size, so the child
    // is forced to the measured width and height.
    int childWidthSpec = getChildMeasureSpec(widthMeasureSpec, 0, width);
    int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, height);
    child.measure(childWidthSpec, childHeightSpec);
  }
}

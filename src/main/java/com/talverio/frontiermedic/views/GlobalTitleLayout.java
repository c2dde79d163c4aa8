/*
 * A RelativeLayout with the main_blue background that builds its own centred, white, 18sp title
 * TextView in the constructor. setTitle and the click listener both act on that one view, so the
 * title itself is the middle button.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.R;

/**
 * The screens' title bar: a title in the middle (android:text in the layout, or setTitle) that
 * can be clicked as the middle button.
 */
public class GlobalTitleLayout extends RelativeLayout {

    private TextView titleView;

    public GlobalTitleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundResource(R.color.main_blue);
        titleView = new TextView(context);
        titleView.setId(R.id.global_title_layout);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setGravity(Gravity.CENTER);
        // Asks only for android:text, so index 0 is that attribute. It is null when the layout
        // gives none, which leaves the title blank.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        titleView.setText(ta.getText(0));
        ta.recycle();
        // MATCH_PARENT height with CENTER_IN_PARENT keeps the title centred over the bar's full
        // height, so the clickable area spans it top to bottom.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        addView(titleView, params);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setMiddleButtonOnClickListener(View.OnClickListener listener) {
        titleView.setOnClickListener(listener);
    }
}

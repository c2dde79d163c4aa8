/*
 * A plain ViewPager subclass that adds no behaviour; it only gives layouts a type of their own to
 * name.
 */
package com.talverio.frontiermedic.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager of the picture viewer, whose pages are zoomable PhotoViews.
 */
public class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

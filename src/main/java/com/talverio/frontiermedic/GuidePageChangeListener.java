/*
 * Reads the indicator views straight from GuideViewActivity's indicators array and restyles every
 * one on each page change; the scroll callbacks are left empty.
 */
package com.talverio.frontiermedic;

import android.support.v4.view.ViewPager;

/**
 * Moves the focused indicator dot to the page shown.
 */
public class GuidePageChangeListener implements ViewPager.OnPageChangeListener {
    private GuideViewActivity activity;

    public GuidePageChangeListener(GuideViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        // Every dot is reset each time so only one stays focused; e.g. with three dots and
        // position 1, dots 0 and 2 get page_indicator and dot 1 the focused image.
        for (int i = 0; i < activity.indicators.length; i++) {
            activity.indicators[i].setBackgroundResource(i == position ? R.mipmap.page_indicator_focused : R.mipmap.page_indicator);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}

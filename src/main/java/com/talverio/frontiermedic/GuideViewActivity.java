/*
 * Shows a four-page swipeable introduction. It inflates four page layouts and builds one dot
 * indicator per page in the group from activity_guide_view. It then hands everything to the
 * ViewPager through GuidePagerAdapter and GuidePageChangeListener, which both receive the activity
 * itself. The button on the last page gets GuideButtonListener. pageViews and indicators are
 * package-visible and hold their final contents before the adapter and listener are attached.
 */
package com.talverio.frontiermedic;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talverio.frontiermedic.base.BaseActivity;

import java.util.ArrayList;

public class GuideViewActivity extends BaseActivity{

    ArrayList pageViews;
    ImageView[] indicators;
    private ViewPager viewPager;
    private Button startButton;
    private ImageView indicator;

    private LinearLayout indicatorGroup;
    private View guideView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, which is called later in this method; Android rejects
        // window features requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        LayoutInflater inflater = getLayoutInflater();
        // The last page is kept in its own variable so its start button can be looked up after it
        // is added to the list.
        View lastPage = inflater.inflate(R.layout.guide_item4, null);

        pageViews = new ArrayList();
        pageViews.add(inflater.inflate(R.layout.guide_item1, null));
        pageViews.add(inflater.inflate(R.layout.guide_item2, null));
        pageViews.add(inflater.inflate(R.layout.guide_item3, null));
        pageViews.add(lastPage);

        startButton = (Button) lastPage.findViewById(R.id.guide_button);
        startButton.setOnClickListener(new GuideButtonListener(this));

        //指示器
        indicators = new ImageView[pageViews.size()];
        //初始化页面
        guideView = inflater.inflate(R.layout.activity_guide_view, null);
        indicatorGroup = (LinearLayout) guideView.findViewById(R.id.guide_view_group);

        viewPager = (ViewPager) guideView.findViewById(R.id.guide_pages);
        for (int i = 0; i < pageViews.size(); i++) {
            indicator = new ImageView(this);
            // LinearLayout.LayoutParams takes raw pixels, so each dot is 12 x 12 px with 8 px on
            // each side, whatever the screen density.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(12, 12);
            lp.leftMargin = 8;
            lp.rightMargin = 8;
            indicator.setLayoutParams(lp);
            indicators[i] = indicator;
            // The pager opens on page 0, so only the first dot starts in the focused image.
            if (i == 0) {
                indicators[i].setBackgroundResource(R.mipmap.page_indicator_focused);
            } else {
                indicators[i].setBackgroundResource(R.mipmap.page_indicator);
            }
            indicatorGroup.addView(indicators[i]);

        }
        setContentView(guideView);
        viewPager.setAdapter(new GuidePagerAdapter(this));
        viewPager.setOnPageChangeListener(new GuidePageChangeListener(this));
    }
}

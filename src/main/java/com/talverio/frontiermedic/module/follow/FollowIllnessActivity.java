/*
 * Holds a two-page ViewPager for one follow-up case: the case details first and the chat second.
 * Both fragments get their arguments from the extras of the launching intent. The conversation id
 * goes to the details fragment, and the patient's id, name and avatar go to the chat fragment.
 */
package com.talverio.frontiermedic.module.follow;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.CommonFragmentAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.module.im.IMFragment;

import java.util.ArrayList;

/**
 * 随访病情活动界面
 */
public class FollowIllnessActivity extends BaseActivity {
    private IMFragment imFragment;
    private FollowIllnessInforFragment followIllnessInforFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_illness);
        Intent intent = getIntent();
        ViewPager viewPager = (ViewPager) findViewById(R.id.follow_illness_viewPager);
        ArrayList<BaseFragment> fragmentList = new ArrayList<>();
        if (followIllnessInforFragment == null) {
            followIllnessInforFragment = new FollowIllnessInforFragment();
            Bundle bundle = new Bundle();
            // Falls back to 0 if the caller gave no conid. The details fragment reads it back
            // under the same key.
            bundle.putInt("conid", intent.getIntExtra("conid", 0));
            followIllnessInforFragment.setArguments(bundle);
        }
        fragmentList.add(followIllnessInforFragment);
        if (imFragment == null) {
            imFragment = new IMFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("recver_id",intent.getIntExtra("r_id",0));
            // The chat fragment receives a fixed chat type of 2 along with the receiver fields.
            bundle.putInt("chattype", 2);
            bundle.putString("revcer_name",intent.getStringExtra("r_name"));
            bundle.putString("recver_avatar",intent.getStringExtra("r_avatar"));
            imFragment.setArguments(bundle);
        }
        fragmentList.add(imFragment);
        // The order of fragmentList decides the page order, so details are shown before chat.
        viewPager.setAdapter(new CommonFragmentAdapter(getSupportFragmentManager(), fragmentList));

    }
}

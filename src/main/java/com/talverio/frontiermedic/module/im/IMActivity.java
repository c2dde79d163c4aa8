/*
 * Places an IMFragment in im_container and puts the contact name in the title bar. When the intent
 * carries extras, they become the fragment's arguments and the name is read from "revcer_name".
 * Without extras, a default bundle supplies a fixed receiver id, chat type, name and an empty
 * avatar.
 */
package com.talverio.frontiermedic.module.im;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.views.GlobalTitleLayout;

/**
 * Hosts the chat fragment and shows the contact name in the title.
 * Without intent extras a default contact is used.
 */
public class IMActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String name = "";
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im);
        Bundle bun = this.getIntent().getExtras();
        if (bun != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            IMFragment imfragment = new IMFragment();
            imfragment.setArguments(bun);
            transaction.replace(R.id.im_container, imfragment);
            // The key is spelled "revcer_name", while the id key is "recver_id"; callers must use
            // the same spellings.
            name = bun.getString("revcer_name");
            // On recreation the framework restores the existing fragment, so the transaction is
            // committed only on a first launch.
            if (savedInstanceState == null)
                transaction.commit();
        } else {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            IMFragment imfragment = new IMFragment();
            Bundle defaultBundle = new Bundle();
            name = "演示用户";
            defaultBundle.putInt("recver_id", 16);
            defaultBundle.putInt("chattype", 2);
            defaultBundle.putString("revcer_name", "演示用户");
            defaultBundle.putString("recver_avatar", "");
            imfragment.setArguments(defaultBundle);
            transaction.replace(R.id.im_container, imfragment);
            if (savedInstanceState == null)
                transaction.commit();
        }
        GlobalTitleLayout titleLayout = (GlobalTitleLayout) findViewById(R.id.im_global_title);
        titleLayout.setTitle(name);
    }
}

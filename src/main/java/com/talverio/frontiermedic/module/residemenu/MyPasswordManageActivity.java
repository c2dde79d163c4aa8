/*
 * Offers two rows, one leading to the account password change screen and one to the pay password
 * screen. onCreate registers the activity as the click listener on both rows. onClick chooses the
 * screen by the clicked view's id; any other id does nothing.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;

public class MyPasswordManageActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout accountPasswordGroup;
    private RelativeLayout payPasswordGroup;

    private void openAccountPassword(){
        Intent intent = new Intent(this,MyChangeAccountPasswordActivity.class);
        startActivity(intent);
    }

    private void openPayPassword(){
        Intent intent = new Intent(this,MyChangePayPasswordActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        // These ids must match the views registered in onCreate, because only those views call
        // this method.
        switch (view.getId()) {
            case R.id.pay_password_manage_group:
                openPayPassword();
                return;
            case R.id.account_password_manage_group:
                openAccountPassword();
                return;
            default:
                return;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_password_manage_layout);
        this.accountPasswordGroup = (RelativeLayout) findViewById(R.id.account_password_manage_group);
        this.payPasswordGroup = (RelativeLayout) findViewById(R.id.pay_password_manage_group);
        this.accountPasswordGroup.setOnClickListener(this);
        this.payPasswordGroup.setOnClickListener(this);
    }
}

/*
 * Settings menu whose rows open sub-screens, dial customer service, run a version check, or log
 * out after confirmation. onCreate wires every row to onClick, shows the installed version name,
 * and prepares the version-check callback once. checkUpdate uses that callback and the stored
 * version name. The exit button opens a ConfirmDialog, and its confirm button goes through
 * LogoutConfirmListener.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.listener.VersionCheckListener;
import com.talverio.frontiermedic.api.VersionApi;
import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.module.appointment.ConfirmDialog;
import com.talverio.frontiermedic.module.login.LoginActivity;

public class MySettingsActivity extends BaseActivity implements View.OnClickListener {
    private RelativeLayout addressGroup;
    private RelativeLayout aboutUsGroup;
    private RelativeLayout productGroup;
    private RelativeLayout feedbackGroup;
    private RelativeLayout customerServiceGroup;
    private RelativeLayout checkUpdateGroup;
    private TextView versionNumText;
    private Button exitButton;
    Context context;
    private String currentVersion;
    private com.loopj.android.http.AsyncHttpResponseHandler requestHandle;
    private RelativeLayout passwordGroup;
    VersionCheckListener versionCheckListener = new SettingsVersionListener(this);

    /**
     * The cancel button gets no listener. The confirm button receives a LogoutConfirmListener that
     * holds both this activity and the dialog.
     */
    private void showLogoutDialog(Context context){
        final ConfirmDialog dialog = new ConfirmDialog(context);
        dialog.setMessage("退出登录？");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new LogoutConfirmListener(this, dialog));
    }

    private void openPasswordManage(){
        Intent intent = new Intent(this,MyPasswordManageActivity.class);
        startActivity(intent);
    }

    private void openAddressManage(){
        Intent intent = new Intent(this, MyAddressManageActivity.class);
        startActivity(intent);
    }

    private void openAboutUs(){
        Intent intent = new Intent(this, AboutUsActivity.class);
        startActivity(intent);
    }

    private void openProductIntro(){
        Intent intent = new Intent(this, ProductIntroduceActivity.class);
        startActivity(intent);
    }

    private void openFeedback(){
        Intent intent = new Intent(this,FeedbackActivity.class);
        startActivity(intent);
    }

    private void callCustomerService(){
        // ACTION_CALL places the call without a dialer step and needs the CALL_PHONE permission;
        // without it, startActivity throws SecurityException.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
        startActivity(intent);
    }

    private void checkUpdate(){
        // Sends the installed version name, which is null if the package lookup failed, through
        // the callback prepared in onCreate.
        VersionApi.checkVersion(requestHandle, this, null, 0, 1, currentVersion);
    }

    /**
     * Steps run in this order: reset the push alias and the stored user phone, start login in a
     * fresh task that clears every activity of the old one, then finish this screen.
     */
    final void logout(){
        JPushInterface.setAliasAndTags(getApplicationContext(), "", null, null);
        MySharedPreferences.saveUserPhone(getApplicationContext(), "");
        Intent intent = new Intent(this, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Returns null instead of throwing when the app's own package cannot be found.
     */
    private String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private void initVersionCheck(){
        // Builds the callback only once; later calls keep the existing instance.
        if (requestHandle==null){
            requestHandle = new VersionCheckCallback(this,this);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_password_group:
                openPasswordManage();
                return;
            case R.id.setting_address_group:
                openAddressManage();
                return;
            case R.id.setting_about_us_group:
                openAboutUs();
                return;
            case R.id.setting_product_group:
                openProductIntro();
                return;
            case R.id.setting_feedback_group:
                openFeedback();
                return;
            case R.id.setting_customer_service_group:
                callCustomerService();
                return;
            case R.id.setting_check_update_group:
                checkUpdate();
                return;
            case R.id.exit_app_btn:
                // context holds this activity, assigned in onCreate.
                showLogoutDialog(context);
                return;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_settings_layout);
        context = this;
        this.passwordGroup = (RelativeLayout) findViewById(R.id.setting_password_group);
        this.addressGroup = (RelativeLayout) findViewById(R.id.setting_address_group);
        this.aboutUsGroup = (RelativeLayout) findViewById(R.id.setting_about_us_group);
        this.productGroup = (RelativeLayout) findViewById(R.id.setting_product_group);
        this.feedbackGroup = (RelativeLayout) findViewById(R.id.setting_feedback_group);
        this.customerServiceGroup = (RelativeLayout) findViewById(R.id.setting_customer_service_group);
        this.checkUpdateGroup = (RelativeLayout) findViewById(R.id.setting_check_update_group);
        this.versionNumText = (TextView) findViewById(R.id.setting_check_update_version_num);
        this.exitButton = (Button) findViewById(R.id.exit_app_btn);
        this.passwordGroup.setOnClickListener(this);
        this.addressGroup.setOnClickListener(this);
        this.aboutUsGroup.setOnClickListener(this);
        this.productGroup.setOnClickListener(this);
        this.feedbackGroup.setOnClickListener(this);
        this.customerServiceGroup.setOnClickListener(this);
        this.checkUpdateGroup.setOnClickListener(this);
        this.exitButton.setOnClickListener(this);
        // Runs after context is assigned, because getVersionName reads from it.
        currentVersion = getVersionName(context);
        // For a null or empty name, the version text keeps its layout default.
        if (!TextUtils.isEmpty(currentVersion)){
            versionNumText.setText(currentVersion);
        }
        initVersionCheck();
    }
}

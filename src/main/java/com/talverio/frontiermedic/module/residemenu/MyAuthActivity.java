/*
 * Shows a doctor-verification form. The user picks a city and hospital, uploads ID card sides and
 * a medical licence through child activities, then submits everything in one request. Each child
 * screen is launched with startActivityForResult. Its reply in onActivityResult stores the
 * returned values and sets a has-flag, and submitAuth checks those flags in a fixed order before
 * sending. refreshAuthStatus reads the cached status from AccountManager and locks or relabels
 * rows to match it; onCreate runs it once before it may fetch fresh status from the server.
 * AuthHandler and both request callbacks are built with this activity, and refreshAuthStatus is
 * package-visible so other classes here can call it.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.YuntuMainActivity;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.HttpRequests;
import com.talverio.frontiermedic.views.ToastUtils;

public class MyAuthActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Each flag starts false and turns true only when the matching child screen returns RESULT_OK;
     * submitAuth reads them to decide which toast to show or whether to send.
     */
    private boolean hasCity = false;
    private boolean hasHospital = false;
    private boolean hasIdCardFront= false;
    private boolean hasIdCardBack = false;
    private boolean hasIdCardInHand = false;
    private boolean hasMedicalLicense = false;

    /**
     * Filled by the location picker reply. cityCode must hold a decimal integer because submitAuth
     * parses it with Integer.valueOf.
     */
    private String hospitalName, hospitalId, cityCode, cityName;
    /**
     * Identifiers returned by the upload screens under the extras upload_idcard,
     * upload_medical_front and upload_medical_behind, and passed as-is to HttpRequests.submitAuth.
     */
    private String idCardFrontNumber, idCardBackNumber, medicalLicenseFront;
    private String medicalLicenseBack;
    /**
     * Last status read from AccountManager in refreshAuthStatus. Only 2, 3 and 4 change the
     * screen; any other value leaves the layout as inflated.
     */
    private int authStatus;
    /**
     * Set from the fromActivity extra. getStringExtra gives null when the extra is absent, and
     * TextUtils.equals treats that as not equal to LoginActivity.
     */
    private String fromActivity = "";

    Context context;

    RelativeLayout addressGroup;
    RelativeLayout hospitalGroup;
    RelativeLayout idCardFrontGroup;
    RelativeLayout idCardBackGroup;
    private RelativeLayout idCardInHandGroup;
    RelativeLayout medicalLicenseGroup;

    TextView addressNameText;
    TextView hospitalNameText;
    private TextView idCardFrontNameText;
    private TextView idCardBackNameText;
    private TextView idCardInHandNameText;
    private TextView medicalLicenseNameText;

    private ImageView addressArrow;
    private ImageView hospitalArrow;
    private ImageView idCardFrontArrow;
    private ImageView idCardBackArrow;
    private ImageView medicalLicenseArrow;
    private ImageView idCardFrontBadge;
    private ImageView idCardBackBadge;
    private ImageView medicalLicenseBadge;

    TextView tipsText;

    private ImageView backButton;
    Button authButton;

    /**
     * Built with this activity at construction. submitAuth posts message 1000 to it and
     * loadAuthInfo posts 1003, each before its request.
     */
    Handler handler = new AuthHandler(this);

    /**
     * Uses request code 101 and passes the side in the idcard extra: 1 front, 2 back, 3 in hand,
     * as onClick uses them. onActivityResult reads the same extra back to tell which side
     * finished.
     */
    private void openIdCardUpload(int idCardType) {
        Intent intent = new Intent(this, UploadIDCardActivity.class);
        intent.putExtra("idcard", idCardType);
        startActivityForResult(intent, 101);
    }

    /**
     * Request code 102 routes the chosen city and hospital back through onActivityResult, where
     * code 100 takes the same branch.
     */
    private void openLocationPicker() {
        startActivityForResult(new Intent(this, LocProvinceActivity.class), 102);
    }

    /**
     * Request code 103; the reply carries both licence sides in one result.
     */
    private void openMedicalLicenseUpload() {
        startActivityForResult(new Intent(this, UploadMedicalLicenseActivity.class), 103);
    }

    /**
     * Checks city, hospital, ID front, ID back and licence in that order, and shows a toast only
     * for the first missing item. So a user missing both city and licence sees only the city
     * message. When all pass, it posts message 1000, then sends the request with an
     * AuthRequestCallback.
     */
    private void submitAuth() {
        if(!hasCity) {
            ToastUtils.show(context, "未选择所在城市", Toast.LENGTH_SHORT);
        } else if(!hasHospital) {
            ToastUtils.show(context, "未选择医院", Toast.LENGTH_SHORT);
        } else if(!hasIdCardFront) {
            ToastUtils.show(context, "未上传身份证正面", Toast.LENGTH_SHORT);
        } else if(!hasIdCardBack) {
            ToastUtils.show(context, "未上传身份证反面", Toast.LENGTH_SHORT);
        } else if(!hasMedicalLicense) {
            ToastUtils.show(context, "未上传行医执照", Toast.LENGTH_SHORT);
        } else {
            handler.sendEmptyMessage(1000);
            // cityCode was set in the same onActivityResult branch that set hasCity.
            // Integer.valueOf still throws NumberFormatException on null or non-digits, and drops
            // leading zeros, so "0123" is sent as 123.
            HttpRequests.submitAuth(new AuthRequestCallback(this, this), context, null, 0, idCardFrontNumber, idCardBackNumber, medicalLicenseFront, medicalLicenseBack, Integer.valueOf(cityCode).intValue(), hospitalName, hospitalId);
        }
    }

    /**
     * Posts message 1003, then asks the server for verification info with an AuthStatusCallback.
     * onCreate calls this only when the cached status is not 1.
     */
    private void loadAuthInfo() {
        handler.sendEmptyMessage(1003);
        HttpRequests.getAuthInfo(new AuthStatusCallback(this, this), this, null, 0, null, null);
    }

    /**
     * Status 2 (under review) disables every row, marks documents uploaded, hides the arrows and
     * the submit button. Status 3 (rejected) only relabels the documents and the tip, leaving rows
     * clickable for resubmission. Status 4 (verified) shows blue "verified" labels and badges and
     * hides the button. Nothing is undone for other values, so views keep whatever an earlier call
     * set.
     */
    void refreshAuthStatus() {
        authStatus = AccountManager.getInstance(context).getAuthStatus();
        switch (authStatus) {
            case 2:
                addressGroup.setEnabled(false);
                hospitalGroup.setEnabled(false);
                idCardFrontNameText.setText("已上传");
                idCardFrontGroup.setEnabled(false);
                idCardBackNameText.setText("已上传");
                idCardBackGroup.setEnabled(false);
                idCardInHandNameText.setText("已上传");
                idCardInHandGroup.setEnabled(false);
                medicalLicenseNameText.setText("已上传");
                medicalLicenseGroup.setEnabled(false);
                addressArrow.setVisibility(View.GONE);
                hospitalArrow.setVisibility(View.GONE);
                idCardFrontArrow.setVisibility(View.GONE);
                idCardBackArrow.setVisibility(View.GONE);
                medicalLicenseArrow.setVisibility(View.GONE);
                tipsText.setText("您提交的资料正在审核中，请耐心等待");
                tipsText.setTextColor(context.getResources().getColor(R.color.blue_text_button_color));
                authButton.setEnabled(false);
                // INVISIBLE rather than GONE keeps the button's space in the layout.
                authButton.setVisibility(View.INVISIBLE);
                break;
            case 3:
                idCardFrontNameText.setText("未通过");
                idCardBackNameText.setText("未通过");
                idCardInHandNameText.setText("未通过");
                medicalLicenseNameText.setText("未通过");
                tipsText.setText("您提交的资料未审核通过，请重新提交");
                break;
            // The address and hospital rows stay enabled here; onClick answers taps on them at
            // status 4 with a dialog instead of the picker.
            case 4:
                idCardFrontNameText.setText("已认证");
                idCardFrontNameText.setTextColor(context.getResources().getColor(R.color.blue_text_button_color));
                idCardFrontGroup.setEnabled(false);
                idCardBackNameText.setText("已认证");
                idCardBackNameText.setTextColor(context.getResources().getColor(R.color.blue_text_button_color));
                idCardBackGroup.setEnabled(false);
                idCardInHandNameText.setText("已认证");
                idCardInHandNameText.setTextColor(context.getResources().getColor(R.color.blue_text_button_color));
                idCardInHandGroup.setEnabled(false);
                medicalLicenseNameText.setText("已认证");
                medicalLicenseNameText.setTextColor(context.getResources().getColor(R.color.blue_text_button_color));
                medicalLicenseGroup.setEnabled(false);
                idCardFrontBadge.setVisibility(View.VISIBLE);
                idCardBackBadge.setVisibility(View.VISIBLE);
                medicalLicenseBadge.setVisibility(View.VISIBLE);
                addressArrow.setVisibility(View.GONE);
                hospitalArrow.setVisibility(View.GONE);
                idCardFrontArrow.setVisibility(View.GONE);
                idCardBackArrow.setVisibility(View.GONE);
                medicalLicenseArrow.setVisibility(View.GONE);
                tipsText.setText("恭喜您，您的资料已经审核通过");
                tipsText.setTextColor(context.getResources().getColor(R.color.blue_text_button_color));
                authButton.setEnabled(false);
                authButton.setVisibility(View.INVISIBLE);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled or failed child screen leaves every field unchanged; intent is read only
        // after RESULT_OK.
        if(resultCode == Activity.RESULT_OK) {
            switch(requestCode) {
                case 100:
                // One picker result fills both city and hospital, so both flags become true
                // together.
                case 102:
                    hasCity = true;
                    hasHospital = true;
                    cityCode = intent.getStringExtra("city_code");
                    cityName = intent.getStringExtra("city_name");
                    hospitalName = intent.getStringExtra("hospital_name");
                    hospitalId = intent.getStringExtra("hospital_id");
                    addressNameText.setText(cityName);
                    hospitalNameText.setText(hospitalName);
                    break;
                case 101:
                    // Defaults to 0 when the extra is missing. Values 0 and 3 (in-hand photo) fall
                    // to default, so they update nothing here.
                    switch (intent.getIntExtra("idcard", 0)) {
                        case 1:
                            hasIdCardFront = true;
                            idCardFrontNameText.setText("已上传");
                            idCardFrontNumber = intent.getStringExtra("upload_idcard");
                            break;
                        case 2:
                            hasIdCardBack = true;
                            idCardBackNameText.setText("已上传");
                            idCardBackNumber = intent.getStringExtra("upload_idcard");
                            break;
                        default:break;
                    }
                    break;
                case 103:
                    hasMedicalLicense = true;
                    medicalLicenseNameText.setText("已上传");
                    // Both licence sides arrive in one result, and one flag covers them.
                    medicalLicenseFront = intent.getStringExtra("upload_medical_front");
                    medicalLicenseBack = intent.getStringExtra("upload_medical_behind");
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_auth_back:
                // When opened from LoginActivity, starts YuntuMainActivity before finishing;
                // otherwise it just finishes.
                if(TextUtils.equals(fromActivity, "LoginActivity")) {
                    startActivity(new Intent(this, YuntuMainActivity.class));
                    finish();
                } else {
                    finish();
                }
                break;
            case R.id.IDCard_front_group:
                openIdCardUpload(1);
                break;
            case R.id.IDCard_behind_group:
                openIdCardUpload(2);
                break;
            case R.id.IDCard_inhand_group:
                openIdCardUpload(3);
                break;
            case R.id.medical_license_group:
                openMedicalLicenseUpload();
                break;
            case R.id.auth_address_group:
            case R.id.auth_hospital_group:
                // Reads AccountManager directly rather than the authStatus field, so the check
                // uses the current stored value. At status 4 a non-cancelable dialog says the
                // hospital cannot be changed after verification.
                if(AccountManager.getInstance(context).getAuthStatus() == 4) {
                    AppRequestManager dialog = new AppRequestManager(this);
                    dialog.setMessage("认证后医院不能修改\n如若修改请联系客服");
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    openLocationPicker();
                }
                break;
            case R.id.auth_btn:
                submitAuth();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.my_auth_layout);
        fromActivity = getIntent().getStringExtra("fromActivity");
        context = this;
        addressGroup = (RelativeLayout)findViewById(R.id.auth_address_group);
        hospitalGroup = (RelativeLayout)findViewById(R.id.auth_hospital_group);
        idCardFrontGroup = (RelativeLayout)findViewById(R.id.IDCard_front_group);
        idCardBackGroup = (RelativeLayout)findViewById(R.id.IDCard_behind_group);
        idCardInHandGroup = (RelativeLayout)findViewById(R.id.IDCard_inhand_group);
        medicalLicenseGroup = (RelativeLayout)findViewById(R.id.medical_license_group);
        addressNameText = (TextView)findViewById(R.id.auth_address_name);
        hospitalNameText = (TextView)findViewById(R.id.auth_hospital_name);
        idCardFrontNameText = (TextView)findViewById(R.id.IDCard_front_name);
        idCardBackNameText = (TextView)findViewById(R.id.IDCard_behind_name);
        idCardInHandNameText = (TextView)findViewById(R.id.IDCard_inhand_name);
        medicalLicenseNameText = (TextView)findViewById(R.id.medical_license_name);
        addressArrow = (ImageView)findViewById(R.id.auth_address_right_arrow);
        hospitalArrow = (ImageView)findViewById(R.id.auth_hospital_right_arrow);
        idCardFrontArrow = (ImageView)findViewById(R.id.IDCard_front_right_arrow);
        idCardBackArrow = (ImageView)findViewById(R.id.IDCard_behind_right_arrow);
        medicalLicenseArrow = (ImageView)findViewById(R.id.medical_license_right_arrow);
        idCardFrontBadge = (ImageView)findViewById(R.id.IDCard_front_verify_badge);
        idCardBackBadge = (ImageView)findViewById(R.id.IDCard_behind_verify_badge);
        medicalLicenseBadge = (ImageView)findViewById(R.id.medical_license_verify_badge);
        tipsText = (TextView)findViewById(R.id.auth_tips);
        backButton = (ImageView)findViewById(R.id.my_auth_back);
        backButton.setOnClickListener(this);
        authButton = (Button)findViewById(R.id.auth_btn);
        addressGroup.setOnClickListener(this);
        hospitalGroup.setOnClickListener(this);
        idCardFrontGroup.setOnClickListener(this);
        idCardBackGroup.setOnClickListener(this);
        idCardInHandGroup.setOnClickListener(this);
        medicalLicenseGroup.setOnClickListener(this);
        authButton.setOnClickListener(this);
        // Applies the cached status right away, so the form reflects it before any network reply
        // arrives.
        refreshAuthStatus();
        // Status 1 skips the server query and keeps the cached layout.
        if(AccountManager.getInstance(context).getAuthStatus() != 1)
            loadAuthInfo();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Gives the hardware back key the same routing as the back button; super.onKeyDown still
        // runs afterwards.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            if(TextUtils.equals(fromActivity, "LoginActivity")) {
                startActivity(new Intent(this, YuntuMainActivity.class));
                finish();
            } else {
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}

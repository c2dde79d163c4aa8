/*
 * Loads one doctor's profile by the int "userId" extra, which is 0 when absent, and shows it with
 * chat, add-friend or accept actions. onCreate creates an empty DoctorInfo and calls
 * HttpApi.getDoctorInfo. On a success code DoctorInfoCallback fills that same object from the
 * reply's "data" field and calls bindDoctor, which fills the views and dismisses the progress
 * dialog. Pending requests are cancelled in onStop and onDestroy, and onRestart repeats the fetch
 * with the same handler. Adding and accepting both call changeFriendStatus, with status 1 and 2
 * respectively and their own callbacks.
 */
package com.talverio.frontiermedic.module.group;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.api.HttpApi;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.group.DoctorInfo;
import com.talverio.frontiermedic.module.im.IM2Activity;
import com.talverio.frontiermedic.views.ToastUtils;
import com.talverio.frontiermedic.common.ImageDisplayer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class DocInfoActivity extends BaseActivity implements View.OnClickListener{
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    /**
     * Id of the doctor shown, used for the profile fetch, the chat launch and both friend-status
     * calls.
     */
    private int userId;

    /**
     * Filled in place by the callback; chat reads its name and avatar, so before a reply arrives
     * they are whatever a new DoctorInfo holds.
     */
    DoctorInfo doctor;
    private AsyncHttpResponseHandler responseHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_man_infor);

        Intent intent = getIntent();
        userId = intent.getIntExtra("userId", 0);

        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.yisheng)
                .showImageForEmptyUri(R.mipmap.yisheng)
                .showImageOnFail(R.mipmap.yisheng)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new ImageDisplayer())
                .build();
        imageLoader = ImageLoader.getInstance();

        doctor = new DoctorInfo();

        // A new instance has no handler yet, so it is created here and onRestart reuses it.
        if (responseHandler == null) {
            responseHandler = new DoctorInfoCallback(this, this);
        }
        HttpApi.getDoctorInfo(responseHandler, this, null, 0, userId);
    }

    /**
     * Runs on every successful fetch, so after onRestart the views are filled and the listeners
     * set again.
     */
    private void bindDoctor(DoctorInfo doctor) {
        LinearLayout chatLayout = (LinearLayout)findViewById(R.id.linkman_infor_chat_layout);
        chatLayout.setOnClickListener(this);

        // Only friend state 0 changes the bottom actions. With "request" 1 the add layout replaces
        // chat, and with "agree" 1 the agree button does; with both set, chat is hidden and both
        // are shown. DocsAddActivity opens this screen with request 1, so a non-friend shows the
        // add action.
        if (doctor.getFriendState() == 0){
            LinearLayout addLayout = (LinearLayout)findViewById(R.id.linkman_infor_add_layout);
            chatLayout.setOnClickListener(this);

            Intent intent = getIntent();
            if (intent.getIntExtra("request", 0) == 1){
                addLayout.setVisibility(View.VISIBLE);
                addLayout.setOnClickListener(this);
                chatLayout.setVisibility(View.GONE);
            }

            if (intent.getIntExtra("agree", 0) == 1){
                Button agreeButton = (Button)findViewById(R.id.linkman_infor_agree_btn);
                agreeButton.setVisibility(View.VISIBLE);
                chatLayout.setVisibility(View.GONE);
                agreeButton.setOnClickListener(this);
            }
        }
        ImageView headImage = (ImageView)findViewById(R.id.ecg_detail_doctor_avatar_image);
        TextView nameText = (TextView)findViewById(R.id.ecg_detail_doctor_name_text);
        TextView agreetext = (TextView)findViewById(R.id.ecg_detail_doctor_status_text);
        agreetext.setVisibility(View.GONE);
        ImageView sexImage = (ImageView)findViewById(R.id.ecg_detail_doc_sex_img);

        // Gender 1 picks the man icon, and every other value picks the woman icon.
        if (doctor.getGender() == 1) {
            sexImage.setImageResource(R.mipmap.icon_ecg_man);
        } else {
            sexImage.setImageResource(R.mipmap.icon_ecg_woman);
        }

        TextView levelText = (TextView)findViewById(R.id.ecg_detail_doctor_level_text);
        levelText.setText(doctor.getLevel());

        TextView locationText = (TextView)findViewById(R.id.ecg_detail_doctor_location_text);
        TextView hospitalText = (TextView)findViewById(R.id.ecg_detail_doctor_hospital_text);
        hospitalText.setText(doctor.getHospital());

        TextView inforText = (TextView)findViewById(R.id.linkman_infor_infor_tv);

        // The loader is initialised here, right before this activity's first image load.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        imageLoader.displayImage(doctor.getAvatar(), headImage, imageOptions);

        nameText.setText(doctor.getName());
        locationText.setText(doctor.getLocation());
        inforText.setText(doctor.getInfo());

        // progressDialog comes from BaseActivity and is closed once the profile has been drawn.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.linkman_infor_chat_layout:
                // Opens chat with this doctor as chat type 2 and closes this screen, so Back does
                // not return here.
                intent = new Intent(this, IM2Activity.class);
                intent.putExtra("recver_id", userId);
                intent.putExtra("chattype", 2);
                intent.putExtra("revcer_name", doctor.getName());
                intent.putExtra("recver_avatar", doctor.getAvatar());
                startActivity(intent);
                finish();
                break;

            case R.id.linkman_infor_add_layout:
                // Status 1 sends a friend request to this doctor, and AddFriendCallback gets the
                // reply.
                HttpApi.changeFriendStatus(new AddFriendCallback(this, this), this, null, 0, userId, 1);
                break;

            case R.id.linkman_infor_agree_btn:
                // Status 2 accepts this doctor's pending request, and AgreeFriendCallback gets the
                // reply.
                HttpApi.changeFriendStatus(new AgreeFriendCallback(this, this), this, null, 0, userId, 2);
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending requests are also cancelled in onStop; onRestart fetches the profile again.
        ActivityHelper.cancelRequests(this, true);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cancels this activity's pending requests whenever it leaves the foreground.
        ActivityHelper.cancelRequests(this, true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Fetches again after a stop, because onStop cancelled any request still running; the
        // reply fills the views again.
        HttpApi.getDoctorInfo(responseHandler, this, null, 0, userId);
    }

    /** Parses the fetched profile into doctor and shows it; a refusal shows its message. */
    static class DoctorInfoCallback extends AsyncHttpResponseHandler {
        /**
         * Used for toasts and string lookup; in this file it is the same activity object as the
         * field below.
         */
        private final Context context;
        private final DocInfoActivity activity;

        DoctorInfoCallback(Context context, DocInfoActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        /**
         * The body is parsed as JSON. A "code" equal to Constance.SUCCESS fills the activity's
         * doctor from "data" and binds it. Any other code toasts the "error" string, or an empty
         * string when that key is absent. A body that is not valid JSON, or that lacks "code" or
         * "data", only prints the stack trace and leaves the screen unbound.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject obj = new JSONObject(new String(responseBody));
                if (obj.getInt("code") == Constance.SUCCESS) {
                    activity.doctor.parserData(obj.getJSONObject("data"));
                    activity.bindDoctor(activity.doctor);
                } else {
                    ToastUtils.show(context, obj.optString("error"), Toast.LENGTH_SHORT);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Any transport or HTTP failure, whatever the status, shows the same network-error string.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            ToastUtils.show(context, context.getString(R.string.doctors_network_error), Toast.LENGTH_SHORT);
        }
    }
}

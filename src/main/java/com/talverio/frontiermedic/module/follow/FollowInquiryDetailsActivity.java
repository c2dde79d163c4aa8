/*
 * Shows one inquiry case: its text, its creation time and an image grid that opens the image
 * viewer. A non-zero con_id extra makes the activity fetch the case through InquiryDetailHandler.
 * Otherwise the case comes as a Serializable "PatientIllness" extra, or from the saved bundle
 * after recreation. Either way the case ends up in the illness field and is drawn by showIllness.
 */
package com.talverio.frontiermedic.module.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.adapter.ImageGridAdapter;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.follow.PatientIllness;
import com.talverio.frontiermedic.api.ApiClient;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.views.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 心电图对话详细信息界面
 * </p>
 */
public class FollowInquiryDetailsActivity extends BaseActivity implements AdapterView
        .OnItemClickListener {
    PatientIllness illness;

    private AppRequestManager helper;

    int conId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_follow_inquiry_details);

        Intent intent = getIntent();
        // con_id is read from the intent even after recreation, so a fetched case is requested
        // again rather than restored from the bundle.
        conId = intent.getIntExtra("con_id", 0);
        AppLog.debug(TAG, "conid " + conId);
        if (conId != 0) {
            // 请求病历
            requestIllness();
        } else {
            if (savedInstanceState == null)
                illness = (PatientIllness) intent.getSerializableExtra("PatientIllness");
            else
                illness = (PatientIllness) savedInstanceState.getSerializable("PatientIllness");

            // helper is created only on this path; the fetch path's handler builds its own
            // AppRequestManager for messages.
            helper = new AppRequestManager(this);
            showIllness(illness);
        }
    }

    /**
     * Looks up the views on each call; the image count label and the grid are set only when the
     * case has images, reading "心电图(2)" for two.
     */
    private void showIllness(PatientIllness illness) {
        MyGridView imageGrid = (MyGridView) findViewById(R.id.ecg_edit_imgs_grideview);
        TextView imgsCountText = (TextView) findViewById(R.id.ecg_detail_imgs_count);
        TextView timeText = (TextView) findViewById(R.id.inquiry_detail_time_tv);
        TextView describeText = (TextView) findViewById(R.id.inquiry_detail_describe_tv);

        describeText.setText(illness.getContent());
        timeText.setText(illness.getCreateTime());

        List listPaths = illness.getImgs();
        if (listPaths.size() > 0) {
            imgsCountText.setText("心电图(" + illness.getImgs().size() + ")");
            ImageGridAdapter imageAdapter = new ImageGridAdapter
                    (this, listPaths, null);
            imageGrid.setOnItemClickListener(this);
            imageGrid.setAdapter(imageAdapter);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whatever case is held, which is null if a fetch has not finished; only the con_id
        // 0 path reads it back.
        outState.putSerializable("PatientIllness", illness);
    }

    private void requestIllness() {
        AsyncHttpResponseHandler mHandler = new InquiryDetailHandler(this, this);
        ApiClient.getIllnessDetail(mHandler, this, conId);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        Intent intent = new Intent(this, TouchImageActivity.class);
        // illness must be set before a tap, and getImgs() must really be an ArrayList for this
        // cast.
        intent.putStringArrayListExtra("images", (ArrayList) illness.getImgs());
        intent.putExtra("position", position);
        intent.putExtra("contentShow", false);
        intent.putExtra("timeShow", -1);
        startActivity(intent);
    }

    /**
     * Keeps the context so it can build a message helper for each error, since the activity's
     * helper is null on the fetch path.
     */
    static class InquiryDetailHandler extends AsyncHttpResponseHandler {
        private final Context context;
        private final FollowInquiryDetailsActivity activity;

        InquiryDetailHandler(Context context, FollowInquiryDetailsActivity activity) {
            this.context = context;
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                // On success the parsed case replaces illness before showIllness runs, so later
                // taps and state saves use it.
                if (jsonObject.getInt("code") == Constance.SUCCESS) {
                    activity.illness = new PatientIllness();
                    activity.illness.parserData(jsonObject.getJSONObject("data"));
                    activity.showIllness(activity.illness);
                } else {
                    new AppRequestManager(context).showMessage(jsonObject.optString("error"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            new AppRequestManager(context).showMessage("网络错误，请稍后重试");
        }
    }
}

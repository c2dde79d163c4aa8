/*
 * Shows one instant-ECG record fetched by conId: the report time and content once it is completed,
 * the symptom description, a grid of ECG images and up to two tags. onCreate reads conId from the
 * intent or the saved state and sends the request. EcgDetailHandler parses the reply into
 * ecgDetail and calls showEcgDetail, and the grid's click handler opens the image viewer on
 * ecgDetail's image list.
 */
package com.talverio.frontiermedic.module.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.adapter.ImageGridAdapter;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.follow.EcgDetail;
import com.talverio.frontiermedic.api.ApiClient;
import com.talverio.frontiermedic.views.MyGridView;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 即时心电详细信息界面
 * </p>
 */
public class FollowECGDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private TextView imgsCountText;
    private MyGridView imageGrid;
    private TextView timeText;
    private TextView contentText;
    // 第1个病症
    private TextView tag1Text;
    // 第2个病症
    private TextView tag2Text;
    // 症状描述
    private TextView describeText;

    private ImageGridAdapter imageAdapter;

    private AsyncHttpResponseHandler detailHandler;
    AppRequestManager helper;

    EcgDetail ecgDetail;
    private int conId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_ecg_details);

        // A recreated activity takes conId from the bundle and fetches again; a missing extra
        // gives 0, which is still sent.
        Intent intent = getIntent();
        if (savedInstanceState == null)
            conId = intent.getIntExtra("conId", 0);
        else
            conId = savedInstanceState.getInt("conId", 0);

        imageGrid = (MyGridView) findViewById(R.id.ecg_edit_imgs_grideview);
        imgsCountText = (TextView) findViewById(R.id.ecg_detail_imgs_count);
        timeText = (TextView) findViewById(R.id.ecg_detail_time_tv);
        contentText = (TextView) findViewById(R.id.ecg_detail_content_tv);
        tag1Text = (TextView) findViewById(R.id.ecg_details_tag1);
        tag2Text = (TextView) findViewById(R.id.ecg_details_tag2);
        describeText = (TextView) findViewById(R.id.ecg_detail_describe_tv);

        helper = new AppRequestManager(this);
        initDetailHandler();
        ApiClient.getEcgDetail(detailHandler, this, null, 0, conId);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("conId", conId);
    }

    private void initDetailHandler() {
        if (detailHandler == null) {
            detailHandler = new EcgDetailHandler(this, this);
        }
    }

    private void showEcgDetail(EcgDetail detail) {

        // The report block is filled only when completeTime is non-empty; for a record not yet
        // completed, the time and content views keep their layout text.
        if (!TextUtils.isEmpty(detail.getCompleteTime())) {
            timeText.setText(detail.getResult().getReport().getTime() + "已完成");
            contentText.setText(detail.getResult().getReport().getContent());
        }

        describeText.setText(detail.getDescribe());

        List listPaths = detail.getImages();
        // The grid gets its adapter and click listener only when images exist; for three images
        // the count label reads "心电图(3)".
        if (listPaths.size() > 0) {
            imgsCountText.setText("心电图(" + detail.getImages().size() + ")");
            imageAdapter = new ImageGridAdapter
                    (this, listPaths, null);
            imageGrid.setOnItemClickListener(this);
            imageGrid.setAdapter(imageAdapter);
        }

        List tagsTag = detail.getTags();
        // At most two tags are shown and any beyond the second are ignored; with none, both tag
        // views stay as laid out.
        if (tagsTag == null || tagsTag.size() == 0) {
            return;
        } else if (tagsTag.size() == 1) {
            tag1Text.setVisibility(View.VISIBLE);
            tag1Text.setText((CharSequence) tagsTag.get(0));
        } else if (tagsTag.size() >= 2) {
            tag1Text.setVisibility(View.VISIBLE);
            tag2Text.setVisibility(View.VISIBLE);
            tag1Text.setText((CharSequence) tagsTag.get(0));
            tag2Text.setText((CharSequence) tagsTag.get(1));
        }
    }

    @Override
    public void onItemClick(AdapterView adapter, View v, int position, long id) {
        Intent intent = new Intent(this, TouchImageActivity.class);
        // The list goes out as a string array-list extra, so getImages() must return an ArrayList
        // of strings for this cast; the tapped position is passed with it.
        intent.putStringArrayListExtra("images", (ArrayList) ecgDetail.getImages());
        intent.putExtra("position", position);
        intent.putExtra("contentShow", false);
        intent.putExtra("timeShow", -1);
        startActivity(intent);
    }

    /**
     * The grid listener is set only inside showEcgDetail, so ecgDetail is already parsed before
     * any tap. Error codes and network failures show a message through helper.
     */
    static class EcgDetailHandler extends AsyncHttpResponseHandler {
        private final FollowECGDetailsActivity activity;

        EcgDetailHandler(Context context, FollowECGDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                if (jsonObject.getInt("code") == Constance.SUCCESS) {
                    activity.ecgDetail = new EcgDetail();
                    activity.ecgDetail.parserData(jsonObject.getJSONObject("data"));
                    activity.showEcgDetail(activity.ecgDetail);
                } else {
                    activity.helper.showMessage(jsonObject.optString("error"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.helper.showMessage("网络错误，请稍后重试");
        }
    }
}

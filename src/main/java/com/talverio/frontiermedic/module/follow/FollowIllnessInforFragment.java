/*
 * Fetches and displays one follow-up case, found by the conid in the fragment's arguments.
 * onCreateView looks up the views, creates the response handler once, sends the request and shows
 * a progress dialog. A successful response is parsed into PatientInforData. Its PatientInfor is
 * kept in a field and passed to setContent. setContent fills the avatar, name, optional start and
 * end times, description and a horizontal strip of images. Each response or failure closes the
 * dialog, and error cases only show a toast.
 */
package com.talverio.frontiermedic.module.follow;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.entities.follow.PatientInfor;
import com.talverio.frontiermedic.entities.follow.PatientInforData;
import com.talverio.frontiermedic.network.FollowClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.views.HorizontalListView;
import com.talverio.frontiermedic.views.roundedImageView.RoundedImageView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.ImageLoader;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 随访病人信息
 */
public class FollowIllnessInforFragment extends BaseFragment {
    private RoundedImageView imageH;
    private TextView nameTv;
    private TextView creatTimeTv;
    private TextView stopTimeTv;
    private TextView contentTv;
    private HorizontalListView imageListView;
    private AsyncHttpResponseHandler asyncHttpResponseHandler;
    private ProgressDialog progressDialog;
    /**
     * Last successfully loaded case. It is kept only after a success code.
     */
    private PatientInfor patientInfor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_follow_illness_infor, container, false);

        progressDialog = initProgressDialog(getActivity());
        // Arguments must have been set, as FollowIllnessActivity does. A missing conid key yields
        // 0.
        int conid = getArguments().getInt("conid");
        imageH = (RoundedImageView) view.findViewById(R.id.illness_imageView);
        nameTv = (TextView) view.findViewById(R.id.illness_name_tv);
        creatTimeTv = (TextView) view.findViewById(R.id.illness_creat_time_tv);
        stopTimeTv = (TextView) view.findViewById(R.id.illness_stop_time_tv);
        contentTv = (TextView) view.findViewById(R.id.illness_content_tv);
        imageListView = (HorizontalListView) view.findViewById(R.id.illness_pics_listview);
        if (asyncHttpResponseHandler == null) {
            asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        if (jsonObject != null) {
                            PatientInforData patientInforData = new PatientInforData();
                            patientInforData.parserData(jsonObject);
                            // On any other code the views keep their layout defaults and
                            // patientInfor is left unchanged.
                            if (patientInforData.getCode() == Constance.SUCCESS) {
                                patientInfor = patientInforData.getPatientInfor();
                                setContent(patientInfor);
                            } else {
                                String msg = patientInforData.getError();
                                Toast.makeText(getActivity(), msg + "", Toast.LENGTH_SHORT).show();
                            }
                            // Closed for both success and error codes, after the content or the
                            // toast.
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        Toast.makeText(getActivity(), "数据获取失败！", Toast.LENGTH_SHORT).show();
                    }

                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    Toast.makeText(getActivity(), "数据获取失败2！", Toast.LENGTH_SHORT).show();
                }
            };
        }
        // Sent every time the view is created, so recreating the view fetches the case again.
        FollowClient.getPatientInfor(asyncHttpResponseHandler, getActivity(), null, 0, conid);
        if (progressDialog != null) {
            progressDialog.show();
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The handler's callbacks use this fragment's views and activity, so pending requests end
        // with it.
        YuntuClient.cancelRequests(getActivity(), true);
    }

    private void setContent(PatientInfor patientInfor) {
        // The avatar string is parsed as a Uri and handed to the image view directly.
        imageH.setImageURI(Uri.parse(patientInfor.getPatient().getAvatar()));
        nameTv.setText(patientInfor.getPatient().getNick());
        String creatTime = patientInfor.getCreateTime();
        // A null or empty start time hides the line completely. GONE also frees its space, so the
        // end time moves up.
        if (TextUtils.isEmpty(creatTime)) {
            creatTimeTv.setVisibility(View.GONE);
        } else {
            creatTimeTv.setVisibility(View.VISIBLE);
            creatTimeTv.setText("创建时间" + creatTime);
        }
        String stopTime = patientInfor.getCompletetime();
        // Same rule for the end time, so an unfinished case shows only its start time.
        if (TextUtils.isEmpty(stopTime)) {
            stopTimeTv.setVisibility(View.GONE);
        } else {
            stopTimeTv.setVisibility(View.VISIBLE);
            stopTimeTv.setText("结束时间" + stopTime);
        }
        contentTv.setText(patientInfor.getContent());
        // Resource 0 is passed because getView below does its own inflation. The adapter's items
        // are the image URL strings from getImgs.
        imageListView.setAdapter(new ArrayAdapter<String>(getActivity(), 0, patientInfor.getImgs()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a new cell on every call instead of reusing convertView. The cast
                // requires follow_illness_pic_item's root view to be an ImageView.
                ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.follow_illness_pic_item, parent, false);
                // The universal image loader fetches the URL at this position into the cell.
                ImageLoader.getInstance().displayImage(getItem(position), imageView);
                return imageView;
            }
        });
    }
}

/*
 * Lists one contact's follow-up cases, where the contact arrives as the serializable "linkMan"
 * extra. Three filter buttons re-request the list with a kind of 0, 1 or 2. Two order buttons only
 * switch the adapter between the received list and a reversed copy, without a request. A single
 * handler serves every request. On success it replaces the list, resets the order flag, rebuilds
 * the reversed copy, and writes the count onto the button for the current kind. Tapping a row
 * opens FollowIllnessActivity with the case's conid and the contact's id, name and avatar.
 */
package com.talverio.frontiermedic.module.follow;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapters.FollowIllnessAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.follow.PatientIllness;
import com.talverio.frontiermedic.entities.follow.PatientIllnessData;
import com.talverio.frontiermedic.entities.group.LinkMan;
import com.talverio.frontiermedic.network.FollowClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 患者随访病情列表
 */
public class FollowIllnessListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Button timeNewBtn;
    private Button timeOldBtn;
    private Button allBtn;
    private Button onBtn;
    private Button stopBtn;
    private ListView illnessListView;
    private FollowIllnessAdapter followIllnessAdapter;
    /**
     * Cases in the order the server sent them. Each successful response replaces this list.
     */
    private List<PatientIllness> patientIllnesses;
    /**
     * Reverse-order copy. The same list object is cleared and refilled by timeLinkManList.
     */
    private List<PatientIllness> patientIllnessesTime;
    private ProgressDialog progressDialog;
    private LinkMan linkMan;
    private AsyncHttpResponseHandler asyncHttpResponseHandler;
    private int page = 1;
    /**
     * Every request asks for page 1 with up to 1000 items, and no further pages are requested.
     */
    private int paseSize = 1000;
    /**
     * Kind of the last filter request: 0 for all, 1 for ongoing, 2 for ended. setBtnText uses it
     * to choose which button shows the count.
     */
    private int manKind = 0;
    /**
     * True after the old-first button was pressed, until a load shows the received order again.
     * onItemClick uses it to pick which list the row id indexes.
     */
    private Boolean timeOld = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_follow_illness_list);
        initialize();
        // Must be present, because its user id is read without a check when the first request is
        // built below.
        linkMan = (LinkMan) getIntent().getSerializableExtra("linkMan");
        patientIllnesses = new ArrayList<PatientIllness>();
        patientIllnessesTime = new ArrayList<PatientIllness>();
        if (followIllnessAdapter == null) {
            followIllnessAdapter = new FollowIllnessAdapter(this, patientIllnesses);
        }
        illnessListView.setAdapter(followIllnessAdapter);
        illnessListView.setOnItemClickListener(this);
        if (asyncHttpResponseHandler == null) {
            asyncHttpResponseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObject = new JSONObject(new String(responseBody));
                        if (jsonObject != null) {
                            PatientIllnessData patientIllnessData = new PatientIllnessData();
                            patientIllnessData.parserData(jsonObject);
                            if (patientIllnessData.getCode() == Constance.SUCCESS) {
                                // Empties the old list object, then the field is pointed at the
                                // newly parsed list.
                                patientIllnesses.clear();
                                patientIllnesses = patientIllnessData.getPatientIllnesses();
                                followIllnessAdapter.updateListView(patientIllnesses);
                                // A fresh load is always shown in received order, so the flag must
                                // agree with what the adapter now holds.
                                timeOld = false;
                                // Has to follow the reassignment above, because timeLinkManList
                                // reads elements from the patientIllnesses field.
                                timeLinkManList(patientIllnesses);
                                // Example: pressing the ended filter sets manKind to 2. If 5 cases
                                // come back, only the stop button's label gets "(5)", and the
                                // other buttons keep their earlier counts.
                                setBtnText(patientIllnesses);
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            } else {
                                String msg = patientIllnessData.getError();
                                Toast.makeText(FollowIllnessListActivity.this, msg + "", Toast.LENGTH_SHORT).show();
                                if (progressDialog != null) {
                                    progressDialog.dismiss();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        Toast.makeText(FollowIllnessListActivity.this, "数据获取失败！", Toast.LENGTH_SHORT).show();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(FollowIllnessListActivity.this, "数据获取失败2！", Toast.LENGTH_SHORT).show();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            };
        }
        // The initial load passes kind 0 literally, which matches manKind's starting value.
        FollowClient.getFollowIllnessList(asyncHttpResponseHandler, this, null, 0, linkMan.getUserId(), 0, 0, 0, page, paseSize);
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    private void initialize() {
        progressDialog = initProgressDialog(this);
        allBtn = (Button) findViewById(R.id.follow_illness_all);
        onBtn = (Button) findViewById(R.id.follow_illness_on);
        stopBtn = (Button) findViewById(R.id.follow_illness_stop);
        timeNewBtn = (Button) findViewById(R.id.follow_illness_time_new);
        timeOldBtn = (Button) findViewById(R.id.follow_illness_time_old);
        illnessListView = (ListView) findViewById(R.id.follow_illness_listview);
        allBtn.setOnClickListener(this);
        onBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        timeNewBtn.setOnClickListener(this);
        timeOldBtn.setOnClickListener(this);
    }

    /**
     * Any manKind other than 0 or 1 updates the stop button.
     */
    private void setBtnText(List<PatientIllness> illnessManList) {
        if (manKind == 0) {
            allBtn.setText("全部" + "(" + illnessManList.size() + ")");
        } else if (manKind == 1) {
            onBtn.setText("诊断中" + "(" + illnessManList.size() + ")");
        } else {
            stopBtn.setText("结束诊断" + "(" + illnessManList.size() + ")");
        }
    }

    /**
     * Walks from the last index down to 0, reading from the patientIllnesses field. Callers pass
     * that same list, so [A, B, C] becomes [C, B, A].
     */
    private void timeLinkManList(List<PatientIllness> linkManList) {
        patientIllnessesTime.clear();
        for (int i = linkManList.size() - 1; i >= 0; i--) {
            patientIllnessesTime.add(patientIllnesses.get(i));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends pending requests so their callbacks do not run against a destroyed activity.
        YuntuClient.cancelRequests(this,true);
        if(progressDialog!=null){
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PatientIllness patientIllness;
        // The row id is an index into whichever list the adapter currently shows, and timeOld
        // records which one that is.
        if (timeOld) {
            patientIllness = patientIllnessesTime.get((int) id);
        } else {
            patientIllness = patientIllnesses.get((int) id);
        }
        Toast.makeText(this, patientIllness.getContent(), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(this, FollowIllnessActivity.class);
        intent.putExtra("conid", patientIllness.getConId());
        // The receiver fields come from the contact passed into this screen, not from the case.
        intent.putExtra("r_id",linkMan.getUserId());
        intent.putExtra("r_name",linkMan.getName());
        intent.putExtra("r_avatar",linkMan.getAvatar());
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.follow_illness_all:
                manKind = 0;
                // Each filter button records its kind and repeats the request. The handler then
                // replaces the list and updates that button's count.
                FollowClient.getFollowIllnessList(asyncHttpResponseHandler, this, null, 0, linkMan.getUserId(), manKind, 0, 0, page, paseSize);
                if (progressDialog != null) {
                    progressDialog.show();
                }
                break;
            case R.id.follow_illness_on:
                manKind = 1;
                FollowClient.getFollowIllnessList(asyncHttpResponseHandler, this, null, 0, linkMan.getUserId(), manKind, 0, 0, page, paseSize);
                if (progressDialog != null) {
                    progressDialog.show();
                }
                break;
            case R.id.follow_illness_stop:
                manKind = 2;
                FollowClient.getFollowIllnessList(asyncHttpResponseHandler, this, null, 0, linkMan.getUserId(), manKind, 0, 0, page, paseSize);
                if (progressDialog != null) {
                    progressDialog.show();
                }
                break;
            case R.id.follow_illness_time_new:
                // Switches back to received order locally, with no request.
                timeOld = false;
                followIllnessAdapter.updateListView(patientIllnesses);
                break;
            case R.id.follow_illness_time_old:
                // Shows the reversed copy. onItemClick will now index into patientIllnessesTime.
                timeOld = true;
                followIllnessAdapter.updateListView(patientIllnessesTime);
                break;
            default:
                break;
        }
    }
}

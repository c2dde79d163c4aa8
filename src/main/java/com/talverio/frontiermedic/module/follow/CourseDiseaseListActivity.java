/*
 * Shows one patient's case list under a header with that patient's profile, and routes taps to ECG
 * detail, inquiry detail, chat or patient detail screens depending on the entry screen. onCreate
 * builds the list and sends the case-list request. CourseListHandler fills illnessList and sets
 * the buttons, then on first load or after needRefresh sends the patient-detail request.
 * CourseDetailHandler then sets patientsData and currentPatient and fills the header. The handlers
 * and the refresh listener are static nested classes that reach back into the activity's
 * package-private fields, and userId, fromActivity and isRepeatOver are carried across recreation
 * in the saved state.
 */
package com.talverio.frontiermedic.module.follow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.adapter.IllnessListAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.follow.PatientIllness;
import com.talverio.frontiermedic.entities.follow.PatientsDetailsData;
import com.talverio.frontiermedic.entities.follow.PatientsDetailsData.Patient;
import com.talverio.frontiermedic.entities.follow.PatientsDetailsData.Patient.Tag;
import com.talverio.frontiermedic.common.ImageDisplayer;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.api.ApiClient;
import com.talverio.frontiermedic.module.im.IM2Activity;
import com.talverio.frontiermedic.views.RefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourseDiseaseListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    RefreshListView listView;
    private View headerView;
    IllnessListAdapter adapter;
    RelativeLayout hintLayout;

    /**
     * Patient whose cases and profile are requested; read from the "course_userid" extra and 0
     * when that extra is absent.
     */
    private int userId;
    private ImageView headImageView;
    private ImageView sexImageView;
    private TextView addressView;
    private TextView nameView;
    private TextView ageView;
    private TextView remarkView;
    private TextView tag1View;
    private TextView tag2View;

    /**
     * Set by CourseDetailHandler; while it is null, each successful list load also requests the
     * patient detail.
     */
    PatientsDetailsData patientsData;

    private Button forwardButton;
    private Button imButton;
    /**
     * Null until the detail request succeeds, and that request is only sent after a successful
     * list load; it supplies the recipient extras for the chat screen and the forwarded user.
     */
    Patient currentPatient;

    int pageNum = 1;
    int pageSize = 20;
    /**
     * Raw list shared with the adapter; CourseListHandler clears and refills this same instance so
     * the adapter keeps seeing it, and both imButton's tag and onItemClick's id are indexes into
     * it.
     */
    List illnessList;

    AppRequestManager helper;

    private AsyncHttpResponseHandler listHandler;
    AsyncHttpResponseHandler detailHandler;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;

    // 来源入口：FollowFragment 或 IMActivity
    private String fromActivity;

    /**
     * When true, the forward button is hidden for the IMActivity entry; otherwise it is shown once
     * the list loads.
     */
    private boolean isRepeatOver = false;

    boolean isLoaded;

    /**
     * 从用户详情返回后，是否重新请求一次病例列表
     */
    boolean needRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_course_disease_list);

        Intent intent = getIntent();

        //显示图片的配置
        displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.huanzhe)
                .showImageForEmptyUri(R.mipmap.huanzhe)
                .showImageOnFail(R.mipmap.huanzhe)
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .displayer(new ImageDisplayer())
                .build();
        imageLoader = ImageLoader.getInstance();
        // The image loader is a process-wide singleton and must be initialised before showPatient
        // calls displayImage; the default configuration is used.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        // A recreated activity reads the three values back from the bundle written in
        // onSaveInstanceState rather than from the intent.
        if (savedInstanceState == null) {
            userId = intent.getIntExtra("course_userid", 0);
            fromActivity = intent.getStringExtra("fromActivity");
            isRepeatOver = intent.getBooleanExtra("isRepeatOver", false);
        } else {
            userId = savedInstanceState.getInt("course_userid");
            fromActivity = savedInstanceState.getString("fromActivity");
            isRepeatOver = savedInstanceState.getBoolean("isRepeatOver");
        }

        helper = new AppRequestManager(this);

        illnessList = new ArrayList();
        adapter = new IllnessListAdapter(this, illnessList);
        listView = (RefreshListView) findViewById(R.id.course_disease_list);
        hintLayout = (RelativeLayout) findViewById(R.id.courser_disease_hint);
        imButton = (Button) findViewById(R.id.course_disease_im);
        imButton.setOnClickListener(this);
        forwardButton = (Button) findViewById(R.id.course_disease_forward);
        forwardButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        headerView = LayoutInflater.from(this).inflate(R.layout.course_disease_user_infor, null);
        bindHeaderViews();
        // The profile header is added before setAdapter; onItemClick treats position 1 as this
        // header row.
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);

        listView.setOnRefreshListener(new CourseRefreshListener(this));

        initListHandler();

        // With no network nothing is requested here and the list stays empty until a
        // pull-to-refresh.
        if (NetworkChecker.getInstance().init(this).isAvailable()) {
            ApiClient.getCourseList(listHandler, this, null, 0, userId);
            showLoading();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("course_userid", userId);
        outState.putString("fromActivity", fromActivity);
        outState.putBoolean("isRepeatOver", isRepeatOver);
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void initListHandler() {
        if (listHandler == null)
            listHandler = new CourseListHandler(this, this);
    }

    final void initDetailHandler() {
        if (detailHandler == null)
            detailHandler = new CourseDetailHandler(this, this);
    }

    /**
     * 列表头部
     */
    private void bindHeaderViews() {
        headImageView = (ImageView) headerView.findViewById(R.id.course_disease_head_image);
        sexImageView = (ImageView) headerView.findViewById(R.id.course_disease_sex_image);
        addressView = (TextView) headerView.findViewById(R.id.course_disease_address_tv);
        nameView = (TextView) headerView.findViewById(R.id.course_disease_name_tv);
        ageView = (TextView) headerView.findViewById(R.id.course_disease_age_tv);
        remarkView = (TextView) headerView.findViewById(R.id.course_disease_remark_tv);
        tag1View = (TextView) headerView.findViewById(R.id.course_disease_tag1);
        tag2View = (TextView) headerView.findViewById(R.id.course_disease_tag2);
    }

    private void showPatient(Patient patient) {
        if (patient != null) {
            imageLoader.displayImage(patient.getAvatar(), headImageView, displayOptions);
            addressView.setText(patient.getCity());
            nameView.setText(patient.getName());

            String age = "";
            // Gender 1 selects the male icon and the "男 " prefix; any other value shows the female
            // icon and "女 ", so for age 35 ageView reads "男 35".
            if (patient.getGender() == 1) {
                sexImageView.setImageResource(R.mipmap.icon_app_man);
                age = "男 ";
            } else {
                sexImageView.setImageResource(R.mipmap.icon_app_woman);
                age = "女 ";
            }

            ageView.setText(age + patient.getAge());

            remarkView.setText(patient.getRemark());

            List<Tag> tagList = patient.getTags();
            if (tagList != null) {
                // count tracks which slot to fill next: the first tag with used == 1 goes to
                // tag1View, the second to tag2View, and then the loop stops. With used flags [0,
                // 1, 1, 1], the second tag fills tag1 and the third fills tag2. Slots that get no
                // tag are not changed here.
                int count = 1;
                for (int i = 0; i < tagList.size(); i++) {
                    if (tagList.get(i).getUsed() == 1 && count == 1) {
                        tag1View.setVisibility(View.VISIBLE);
                        tag1View.setText(tagList.get(i).getName());
                        count = 2;
                    } else if (tagList.get(i).getUsed() == 1 && count == 2) {
                        tag2View.setVisibility(View.VISIBLE);
                        tag2View.setText(tagList.get(i).getName());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sets the bottom buttons from the freshly loaded list. For the FollowFragment entry, it shows
     * imButton for the first case of type 2 whose doctor is the logged-in user and stores that
     * case's index in the button tag, which onClick reads back. For the IMActivity entry, only the
     * forward button is toggled.
     */
    private void updateButtons(List list) {
        if (TextUtils.equals(fromActivity, "FollowFragment")) {
            for (int i = 0; i < list.size(); i++) {
                if (((PatientIllness) list.get(i)).getType() == 2 &&
                        ((PatientIllness) list.get(i)).getDoctorId() == AccountManager.getInstance(this).getUserId()) {
                    imButton.setVisibility(View.VISIBLE);
                    imButton.setTag(i);
                    break;
                }
            }
        } else if (TextUtils.equals(fromActivity, "IMActivity")) {
            if (isRepeatOver)
                forwardButton.setVisibility(View.GONE);
            else
                forwardButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2000 is the patient-detail screen opened from the header row; whatever its
        // result code, the list is reloaded and needRefresh makes the list handler fetch the
        // profile again.
        if (requestCode == 2000) {
            needRefresh = true;
            initListHandler();
            ApiClient.getCourseList(listHandler, this, null, 0, userId);
            showLoading();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        if (TextUtils.equals(fromActivity, "FollowFragment")) {
            // Only the FollowFragment entry handles the header row; for the other rows the item
            // id, not the position, is the index into illnessList.
            if (position == 1) {
                //用户信息
                intent.setClass(this, PatientsDetailsActivity.class);
                intent.putExtra("patient", currentPatient);
                startActivityForResult(intent, 2000);
            } else {
                // Type 1 cases open the ECG detail by conId. Other cases open chat when the case's
                // doctor is the logged-in user, and otherwise open the inquiry detail with the
                // whole case passed as a Serializable extra.
                if (((PatientIllness) illnessList.get((int) id)).getType() == 1) {//即时心电
                    intent.setClass(this, FollowECGDetailsActivity.class);
                    intent.putExtra("conId", ((PatientIllness) illnessList.get((int) id)).getConId());
                    startActivity(intent);
                } else {
                    if (((PatientIllness) illnessList.get((int) id)).getDoctorId() == AccountManager.getInstance(this)
                            .getUserId()) {
                        //进入聊天界面
                        intent.setClass(this, IM2Activity.class);
                        intent.putExtra("status", ((PatientIllness) illnessList.get((int) id)).
                                getStatus());
                        intent.putExtra("chatenable", ((PatientIllness) illnessList
                                .get((int) id)).getChatEnable());
                        intent.putExtra("complete_time", ((PatientIllness) illnessList.get((int)
                                id)).getEndTime());
                        intent.putExtra("only_read", false);//只读权限
                        intent.putExtra("recver_id", currentPatient.getUserId());
                        intent.putExtra("chattype", 1);//单聊
                        intent.putExtra("revcer_name", currentPatient.getName());
                        intent.putExtra("recver_avatar", currentPatient.getAvatar());
                        intent.putExtra("con_id", ((PatientIllness) illnessList.get((int)
                                id)).getConId());
                    } else {
                        //图文咨询
                        intent.setClass(this, FollowInquiryDetailsActivity.class);
                        intent.putExtra("PatientIllness", (Serializable) illnessList.get((int) id));
                    }
                    startActivity(intent);
                }
            }
        } else if (TextUtils.equals(fromActivity, "IMActivity") && position != 1) {
            if (((PatientIllness) illnessList.get((int) id)).getType() == 1) {
                // 即时心电详情
                intent.setClass(this, FollowECGDetailsActivity.class);
                intent.putExtra("conId", ((PatientIllness) illnessList.get((int) id)).getConId());
                startActivity(intent);
            } else {
                // 图文咨询详情
                intent.setClass(this, FollowInquiryDetailsActivity.class);
                intent.putExtra("PatientIllness", (Serializable) illnessList.get((int) id));
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.course_disease_im:
                //进入IM详情界面
                int position = (Integer) imButton.getTag();
                intent.setClass(this, IM2Activity.class);
                intent.putExtra("status", ((PatientIllness) illnessList.get(position)).getStatus());
                intent.putExtra("complete_time", "");
                intent.putExtra("recver_id", currentPatient.getUserId());
                intent.putExtra("chattype", 1);
                intent.putExtra("revcer_name", currentPatient.getName());
                intent.putExtra("recver_avatar", currentPatient.getAvatar());
                intent.putExtra("con_id", ((PatientIllness) illnessList.get(position)).getConId());
                startActivity(intent);
                break;
            case R.id.course_disease_forward:
                // 转发当前用户
                if (currentPatient != null) {
                    intent.putExtra("im_user_id", currentPatient.getUserId());
                    intent.putExtra("im_user_name", currentPatient.getName());
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }
                break;
        }
    }

    /**
     * Pull-to-refresh reloads the case list through the shared list handler; the profile is
     * refetched only if patientsData is still null.
     */
    static class CourseRefreshListener implements RefreshListView.OnRefreshListener {
        private final CourseDiseaseListActivity activity;

        CourseRefreshListener(CourseDiseaseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRefresh() {
            activity.initListHandler();
            ApiClient.getCourseList(activity.listHandler, activity, null, 0, activity.userId);
        }

        @Override
        public void onLoadMoreData() {
            // No paging request is made: load-more ends at once, passing false to the list view.
            activity.listView.onLoadFinish(false);
        }
    }

    /**
     * Handles the case-list response for the first load, for pull-to-refresh and for the reload
     * after request 2000.
     */
    static class CourseListHandler extends AsyncHttpResponseHandler {
        private final CourseDiseaseListActivity activity;

        CourseListHandler(Context context, CourseDiseaseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // The loading and refresh indicators are cleared before parsing, so they end even when
            // the body is not valid JSON.
            activity.hideLoading();
            activity.listView.onRefreshFinish();
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                if (jsonObject.getInt("code") == Constance.SUCCESS) {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // The list is cleared only after a success code, so an error reply keeps the
                    // old cases on screen and shows the server's message.
                    activity.illnessList.clear();
                    for (int i = 0; i < data.length(); i++) {
                        PatientIllness illness = new PatientIllness();
                        illness.parserData(data.getJSONObject(i));
                        activity.illnessList.add(illness);
                    }
                    activity.adapter.notifyDataSetChanged();
                    // The hint layout appears only when the server returned zero cases.
                    activity.hintLayout.setVisibility(activity.illnessList.size() == 0 ? View.VISIBLE : View.GONE);
                    activity.updateButtons(activity.illnessList);
                    activity.isLoaded = true;
                    // The profile is fetched after the list, once per activity unless needRefresh
                    // asks again. needRefresh is cleared before the call, so one return from the
                    // detail screen triggers one profile reload.
                    if (activity.patientsData == null || activity.needRefresh) {
                        activity.needRefresh = false;
                        activity.initDetailHandler();
                        ApiClient.getPatientDetail(activity.detailHandler, activity, null, 0, activity.userId);
                    }
                } else {
                    activity.helper.showMessage(jsonObject.optString("error"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.hideLoading();
            activity.listView.onRefreshFinish();
            activity.helper.showMessage("网络错误，请稍后重试");
        }
    }

    /**
     * Parses the patient detail into patientsData and currentPatient and fills the header through
     * showPatient; an error code or failure only shows a message.
     */
    static class CourseDetailHandler extends AsyncHttpResponseHandler {
        private final CourseDiseaseListActivity activity;

        CourseDetailHandler(Context context, CourseDiseaseListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                JSONObject jsonObject = new JSONObject(new String(responseBody));
                if (jsonObject.getInt("code") == Constance.SUCCESS) {
                    activity.patientsData = new PatientsDetailsData();
                    activity.patientsData.parserData(jsonObject.getJSONObject("data"));
                    activity.currentPatient = activity.patientsData.getPatient();
                    activity.showPatient(activity.currentPatient);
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

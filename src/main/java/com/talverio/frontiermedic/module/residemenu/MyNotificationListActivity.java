/*
 * Shows a paged list of notifications of one message type and opens a matching screen for a
 * notification code. onResume and pull-to-refresh request page 1, and load-more requests the next
 * page. The request callback is built on the activity's handler, and NotificationHandler acts on
 * each message's what code: 101 shows progress, 200 adds a page, and 100 or 201 show an error
 * toast. The notifications list is bound to the adapter once in onCreate and is only changed in
 * place after that. The loading flag links a refresh to its reply, so that reply replaces the rows
 * instead of appending.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;
import android.util.Log;
import android.widget.LinearLayout;
import android.view.Window;

import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.YuntuMainActivity;
import com.talverio.frontiermedic.adapter.NotificationAdapter;
import com.talverio.frontiermedic.adapter.NotificationItemListener;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.HospitalApi;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.module.appointment.BookingDetailsActivity;
import com.talverio.frontiermedic.module.ecg.ECGUploadDetailActivity;
import com.talverio.frontiermedic.module.follow.CourseDiseaseListActivity;
import com.talverio.frontiermedic.module.follow.FollowInquiryDetailsActivity;
import com.talverio.frontiermedic.module.group.DocInfoActivity;
import com.talverio.frontiermedic.views.GlobalTitleLayout;
import com.talverio.frontiermedic.views.RefreshListView;
import com.talverio.frontiermedic.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONArray;

public class MyNotificationListActivity extends BaseActivity implements RefreshListView.OnRefreshListener {
    RefreshListView refreshListView;
    NotificationAdapter adapter;
    private com.loopj.android.http.AsyncHttpResponseHandler requestHandle;
    Context context;
    private int messageType;
    private GlobalTitleLayout titleLayout;
    private LinearLayout emptyView;
    /**
     * One-based page number: onResume and onRefresh reset it to 1, and onLoadMoreData increments
     * it.
     */
    private int pageIndex = 1;
    /**
     * Used both as the request size and as the full-page test in the handler.
     */
    int pageSize = 20;
    /**
     * The same list object the adapter reads; onResume clears it and the handler fills it on the
     * UI thread.
     */
    ArrayList notifications = new ArrayList();
    /**
     * Set only by onRefresh; the next 200 message clears the list once and resets this to false.
     */
    boolean loading = false;
    /**
     * Created as a field initializer, so it already exists when onCreate builds the request
     * callback that takes it.
     */
    Handler handler = new NotificationHandler(this);
    private NotificationItemListener itemListener = new NotificationClickListener(this);

    /**
     * Picks a target screen by notification code and passes keyId under the extra name that screen
     * reads. For example, code 104 with keyId 7 starts ECGUploadDetailActivity with ecgid 7. Codes
     * not listed, such as 105, fall to default and do nothing.
     */
    void handleNotification(int keyId, int code, String timeStr) {
        Log.e("jdoe","jdoe code = "+code+"; keyid = "+keyId+"; timeStr = "+timeStr);
        // timeStr must not be null, because split runs before the switch for every code. Text without
        // a space passes through whole as split[0].
        String[] split = timeStr.split(" ");
        switch(code){
            case 103:
            case 104:
            case 107:
                // ecg notification
                Log.e("jdoe","jdoe ecg ");
                Intent ecgIntent = new Intent(this.context, ECGUploadDetailActivity.class);
                ecgIntent.putExtra("ecgid", keyId);
                startActivity(ecgIntent);
                break;
            // Code 201 and the 202 to 207 group build the same BookingDetailsActivity intent:
            // subsid is keyId and time is the text before the first space.
            case 201:
                Intent receiveIntent = new Intent(this.context, BookingDetailsActivity.class);
                receiveIntent.putExtra("subsid", keyId);
                receiveIntent.putExtra("time", split[0]);
                startActivity(receiveIntent);
                break;
            case 202:
            case 203:
            case 207:
            case 204:
                Intent bookingIntent = new Intent(this.context, BookingDetailsActivity.class);
                bookingIntent.putExtra("subsid", keyId);
                bookingIntent.putExtra("time", split[0]);
                startActivity(bookingIntent);
                break;
            case 301:
                // new service
                Log.e("jdoe","jdoe new service ");
                Intent followintent = new Intent(this.context, CourseDiseaseListActivity.class);
                followintent.putExtra("course_userid",keyId);
                followintent.putExtra("fromActivity","FollowFragment");
                startActivity(followintent);
                break;
            // NEW_TASK together with CLEAR_TASK starts the main activity in a fresh task with the
            // old stack removed, so Back cannot return here. fragmentId 2 is handed to the main
            // activity.
            case 303:
                Intent followMainintent = new Intent(this.context, YuntuMainActivity.class);
                followMainintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                        Intent.FLAG_ACTIVITY_CLEAR_TASK);
                followMainintent.putExtra("fragmentId",2);
                startActivity(followMainintent);
                break;
            case 306:
                Intent intent=new Intent(this.context, FollowInquiryDetailsActivity.class);
                intent.putExtra("con_id", keyId);
                intent.putExtra("fromActivity","IMActivity");
                intent.putExtra("isRepeatOver",true);
                startActivity(intent);
                break;
            case 401:
            case 402:
                // 好友申请
                Log.e("jdoe","jdoe friends ");
                Intent doctorIntent = new Intent(this.context, DocInfoActivity.class);
                doctorIntent.putExtra("agree", 1);
                doctorIntent.putExtra("userId", keyId);
                startActivity(doctorIntent);
                break;
            // Same fresh-task restart as 303, but with fragmentId 3.
            case 403:
            case 404:
                Intent mainIntent = new Intent(this.context, YuntuMainActivity.class);
                mainIntent.putExtra("fragmentId", 3);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(mainIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkChecker.getInstance().with(this).isConnected()) {
            this.loading = true;
            this.pageIndex = 1;
            HospitalApi.requestNotificationList(this.requestHandle, this.context, null, 0, this.messageType, this.pageIndex, this.pageSize);
            return;
        }
        this.refreshListView.onRefreshFinish();
        this.handler.sendEmptyMessage(100);
    }

    @Override
    public void onLoadMoreData() {
        if (NetworkChecker.getInstance().with(this).isConnected()) {
            this.pageIndex++;
            HospitalApi.requestNotificationList(this.requestHandle, this.context, null, 0, this.messageType, this.pageIndex, this.pageSize);
            return;
        }
        this.refreshListView.onRefreshFinish();
        this.handler.sendEmptyMessage(100);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.context = this;
        this.messageType = getIntent().getIntExtra("message_type", 0);
        setContentView(R.layout.my_notification_list_layout);
        this.emptyView = (LinearLayout) findViewById(R.id.notification_empty_view);
        this.titleLayout = (GlobalTitleLayout) findViewById(R.id.notification_toolbar);
        this.refreshListView = (RefreshListView) findViewById(R.id.notification_listview);
        this.refreshListView.setOnRefreshListener(this);
        this.refreshListView.setEmptyView(this.emptyView);
        this.adapter = new NotificationAdapter(this, this.messageType);
        this.adapter.setData(this.notifications);
        this.adapter.setOnItemClickListener(this.itemListener);
        this.refreshListView.setAdapter(this.adapter);
        // The callback is built last. No request is made until onResume, which runs after
        // onCreate, so it is set by then.
        this.requestHandle = new NotificationRequestCallback(this, this);
        switch (this.messageType) {
            case 1:
                this.titleLayout.setTitle("\u524d\u6cbf\u89e3\u56fe");
                return;
            case 2:
                this.titleLayout.setTitle("\u95ea\u7535\u51fa\u8bca");
                return;
            case 3:
                this.titleLayout.setTitle("\u79c1\u4eba\u533b\u751f");
                return;
            case 4:
                this.titleLayout.setTitle("\u533b\u7597\u5708");
                return;
            case 5:
                this.titleLayout.setTitle("\u7cfb\u7edf\u6d88\u606f");
                return;
            default:
                return;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (NetworkChecker.getInstance().with(this).isConnected()) {
            this.handler.sendEmptyMessage(101);
            this.notifications.clear();
            this.pageIndex = 1;
            HospitalApi.requestNotificationList(this.requestHandle, this.context, null, 0, this.messageType, this.pageIndex, this.pageSize);
            return;
        }
        this.refreshListView.onRefreshFinish();
        this.handler.sendEmptyMessage(100);
    }

    /** 101 shows the loading, 200 adds a page of notices (a full page means there may be more), 201 and 100 show what went wrong. */
    static class NotificationHandler extends Handler {
        private final MyNotificationListActivity activity;

        NotificationHandler(MyNotificationListActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 101:
                    activity.showProgress();
                    break;
                case 200:
                    activity.hideProgress();
                    // The clear happens when the refreshed page arrives, not when it is requested,
                    // so the old rows stay visible while the request runs.
                    if (activity.loading) {
                        activity.notifications.clear();
                        activity.loading = false;
                    }
                    JSONArray list = (JSONArray) msg.obj;
                    for (int i = 0; i < list.length(); i++) {
                        // Each entry is wrapped as it comes; optJSONObject gives null for an entry
                        // that is not a JSON object.
                        activity.notifications.add(new NotificationItem(list.optJSONObject(i)));
                    }
                    activity.adapter.notifyDataSetChanged();
                    activity.refreshListView.onRefreshFinish();
                    activity.refreshListView.onLoadFinish(list.length() >= activity.pageSize);
                    break;
                case 201:
                case 100:
                    activity.hideProgress();
                    activity.refreshListView.onRefreshFinish();
                    ToastUtils.show(activity, msg.what == 100 ? "网络连接失败" : (String) msg.obj, Toast.LENGTH_SHORT);
                    break;
                default:
                    break;
            }
        }
    }

    /** Hands a page of notices to the handler. */
    static class NotificationRequestCallback extends ResponseCallback {
        /**
         * Reads activity.handler, so the activity's field initializers must already have run; this
         * holds when it is constructed from onCreate.
         */
        NotificationRequestCallback(MyNotificationListActivity activity, Context context) {
            super(activity.handler);
        }
    }
}

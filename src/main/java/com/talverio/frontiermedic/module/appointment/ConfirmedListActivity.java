/*
 * Shows one day's appointments of one type and, for type 2, lets the user confirm or reject the
 * entries whose confirm flag is 1. When opened from HomeNewFragment, the list is fetched through
 * ConfirmedListHandler. Otherwise it comes from the intent, or from the saved state after a
 * restart. assignPeriods cuts each entry's start and end to "HH:mm" and labels it by period;
 * isWithinOperationTime later relies on that form when it splits the start time. Rejecting passes
 * through a confirm dialog, CancelConfirmListener and ConfirmedUpdateHandler, which reloads the
 * list; confirming opens AppointAddressActivity. The static nested handlers keep the activity and
 * write its fields directly.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.ConfirmedManAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.AppointmentApi;
import com.talverio.frontiermedic.entities.appointment.ConfirmedMan;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.views.GlobalTitleLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class ConfirmedListActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private TextView timeText;
    private TextView hintText;
    private ImageView hintImage;
    private GlobalTitleLayout titleLayout;
    private ListView listView;
    LinearLayout contentLayout;
    LinearLayout bottomLayout;
    private RelativeLayout emptyLayout;
    private Button rightButton;
    private Button leftButton;
    
    /**
     * titleDateFormat renders the header as month, day and weekday. dateFormat is the "yyyy-MM-dd"
     * form the day extra must have. dateTimeFormat reads the full start and end stamps, which
     * assignPeriods turns into timeFormat's "HH:mm".
     */
    private SimpleDateFormat titleDateFormat = new SimpleDateFormat("M月d日 E");
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat hourFormat = new SimpleDateFormat("H");
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("m");
    
    AsyncHttpResponseHandler listRequest;
    AsyncHttpResponseHandler dialogRequest;
    /**
     * Holds the ConfirmedMan entries that the adapter shows and that selectedIds, selectedIndexes
     * and isWithinOperationTime scan. A reload replaces the whole list rather than changing it in
     * place.
     */
    ArrayList confirmedMans;
    String date;
    ConfirmedManAdapter adapter;
    private AppRequestManager alertDialog;
    AppRequestManager loadingDialog;
    /**
     * afternoonCount and hasMorning carry over between assignPeriods calls. Once a morning entry
     * has been seen and one afternoon entry marked, no later entry gets state 0, until
     * ConfirmedListHandler resets both before it labels a fresh list.
     */
    int afternoonCount;
    boolean hasMorning;
    /**
     * Passed to the server request and to the adapter. Only 2 shows the confirm and reject bar,
     * and a result code 1000 on request 2000 switches it to 3.
     */
    int type;
    private String typeName;
    private String fromActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirmed_list);
        timeText = (TextView) findViewById(R.id.confirmed_time_tv);
        hintText = (TextView) findViewById(R.id.confirmed_hint_tv);
        hintImage = (ImageView) findViewById(R.id.confirmed_hint_image);
        titleLayout = (GlobalTitleLayout) findViewById(R.id.confirmed_globaltitle);
        listView = (ListView) findViewById(R.id.confirmed_item_listview);
        contentLayout = (LinearLayout) findViewById(R.id.confirmed_layout);
        bottomLayout = (LinearLayout)findViewById(R.id.book_patient_list_no_layout);
        rightButton = (Button)findViewById(R.id.book_patient_list_no_right);
        leftButton = (Button)findViewById(R.id.book_patient_list_no_left);
        emptyLayout = (RelativeLayout)findViewById(R.id.confirmed_layout_hint);
        rightButton.setOnClickListener(this);
        leftButton.setOnClickListener(this);
        
        Intent intent = getIntent();
        // A restart restores the same four values that onSaveInstanceState wrote, so the screen
        // reopens on the same type, title, day and origin.
        if (savedInstanceState == null) {
            type = intent.getIntExtra("type", 0);
            typeName = intent.getStringExtra("typeStr");
            date = intent.getStringExtra("time");
            fromActivity = intent.getStringExtra("fromActivity");
        } else {
            type = savedInstanceState.getInt("type");
            typeName = savedInstanceState.getString("typeStr");
            date = savedInstanceState.getString("time");
            fromActivity = savedInstanceState.getString("fromActivity");
        }

        titleLayout.setTitle(typeName);
        
        // Coming from HomeNewFragment, the list is always fetched, also after a restart, so a
        // saved list is ignored on that path. Until the reply arrives, confirmedMans is an empty
        // list, which updateEmptyState below shows as empty.
        if (TextUtils.equals(fromActivity, "HomeNewFragment")) {
            confirmedMans = new ArrayList();
            ensureListRequest();
            AppointmentApi.getConfirmedList(listRequest, this, null, 0, type, date);
            showLoading();
        } else {
            // Saved entries already carry the "HH:mm" times and the labels assignPeriods gave them.
            if (savedInstanceState == null) {
                confirmedMans = intent.getParcelableArrayListExtra("confirmedMans");
                assignPeriods(confirmedMans);
            } else {
                confirmedMans = savedInstanceState.getParcelableArrayList("confirmedMans");
            }
        }
        updateEmptyState();
        
        refreshList();
        listView.setOnItemClickListener(this);
        
        // If date does not parse as "yyyy-MM-dd", the stack trace is printed and the header keeps
        // the text the layout gave it.
        Date dateTime;
        try {
            dateTime = dateFormat.parse(date);
            
            String dateText = titleDateFormat.format(dateTime);
            timeText.setText(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Rewrites each entry in place: start and end go from "yyyy-MM-dd HH:mm:ss" to "HH:mm", the
     * remark becomes a label chosen by the start hour, and the confirm state is set. Example:
     * entries starting 08:00, 14:00 and 15:30 get states 1, 0 and 1, with the morning label on the
     * first only. Order matters: an afternoon entry placed before the first morning one gets 1,
     * and a list with no morning entry gets 1 everywhere.
     */
    private void assignPeriods(ArrayList list) {
        for (int i = 0; i < list.size(); i++) {
            ConfirmedMan man = (ConfirmedMan) list.get(i);
            String hourStr = "";
            Date startDate;
            Date endDate;
            try {
                startDate = dateTimeFormat.parse(man.getStartTime());
                endDate = dateTimeFormat.parse(man.getEndTime());
                
                String startTimeStr = timeFormat.format(startDate);
                String endTimeStr = timeFormat.format(endDate);
                hourStr = hourFormat.format(startDate);
                
                man.setStartTime(startTimeStr);
                man.setEndTime(endTimeStr);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // hourFormat "H" gives the hour without a leading zero, so 12:00 yields 12, which is
            // not below 12 and counts as afternoon.
            if (Integer.parseInt(hourStr) < 12) {
                hasMorning = true;
                
                man.setRemark("上午");
                man.setConfirmState(1);
            } else {
                // the first afternoon entry after a morning one is marked with 0
                if (hasMorning && afternoonCount == 0) {
                    man.setConfirmState(0);
                    afternoonCount++;
                } else {
                    man.setConfirmState(1);
                }
                man.setRemark("下午");
            }
        }
    }
    
    /**
     * Toggles between the list and the empty hint, whose text joins a fixed prefix with typeName.
     * It reads the size of confirmedMans, so that list must already be set.
     */
    final void updateEmptyState() {
        if (confirmedMans.size() == 0) {
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
            hintText.setText("您没有" + typeName);
        } else {
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }
    }
    
    /**
     * Creates the list handler once, and onCreate, onActivityResult and ConfirmedUpdateHandler
     * reuse it for every list request.
     */
    final void ensureListRequest() {
        if (this.listRequest == null) {
            listRequest = new ConfirmedListHandler(this, this);
        }
    }
    
    /**
     * Opens BookingDetailsActivity for the tapped entry with its getSubsId value, its accept state
     * and the day. Request code 2000 lets onActivityResult catch a result code 1000 from it.
     * Without a network, only a toast is shown.
     */
    @Override
    public void onItemClick(AdapterView parent, View view, int pos, long id) {
        if (NetworkChecker.getInstance().check(this).isAvailable()) {
            Intent intent = new Intent(this, BookingDetailsActivity.class);
            intent.putExtra("subsid", adapter.getConfirmedMan(pos).getSubsId());
            intent.putExtra("acceptState", adapter.getConfirmedMan(pos).getAcceptState());
            intent.putExtra("time", date);
            startActivityForResult(intent, 2000);
        } else {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Both today and the given day are cut to midnight by formatting and parsing with dateFormat,
     * so only whole days are compared. A day after today, up to three days later, passes; the sum
     * 3 × 86,400,000 = 259,200,000 ms fits in an int. Today passes only if the first marked entry
     * starts after the current hour and minute; past days and days further ahead fail. The local
     * date hides the field of that name, and the day checked is dateTime.
     */
    private boolean isWithinOperationTime(String dateTime, ArrayList indexList) {
        boolean isWithin = false;
        try {
            // 当前时间
            Date date = new Date(System.currentTimeMillis());
            String currentDay = dateFormat.format(date);
            String currentTimeStr = timeFormat.format(date);
            
            Date currentDate = dateFormat.parse(currentDay);
            Date operationDate = dateFormat.parse(dateTime);
            long currentTime = currentDate.getTime();
            long operationTime = operationDate.getTime();
            if (currentTime < operationTime && operationTime <= (currentTime + 24*60*60*1000*3)) {
                isWithin = true;
            } else if (currentTime == operationTime) {
                // indexList.get(0) is the first marked entry in list order. The split gives hour
                // and minute only for the "HH:mm" form that assignPeriods leaves. Example: at
                // 09:30, a start of 09:45 passes, while 09:30 or 08:50 does not, because an equal
                // minute counts as past.
                if (0 < indexList.size()) {
                    String[] timeStr = ((ConfirmedMan) confirmedMans.get(((Integer)indexList.get(0)).intValue())).getStartTime().split(":");
                    
                    int confirmedHour = Integer.parseInt(timeStr[0]);
                    int confirmedMinute = Integer.parseInt(timeStr[1]);
                    
                    String[] timeStrNow = currentTimeStr.split(":");
                    int currentHour = Integer.parseInt(timeStrNow[0]);
                    int currentMinute = Integer.parseInt(timeStrNow[1]);
                    
                    if (currentHour < confirmedHour) {
                        isWithin = true;
                    } else if (currentHour == confirmedHour) {
                        if (currentMinute < confirmedMinute) {
                            isWithin = true;
                        } else {
                            isWithin = false;
                        }
                    } else {
                        isWithin = false;
                    }
                } else {
                    isWithin = false;
                }
            } else {
                isWithin = false;
            }
        } catch (ParseException e) {
            // an unparsable date counts as outside the operation time
        }

        return isWithin;
    }
    
    /**
     * Returns the positions of entries with confirm flag 1, in list order. It is empty when none
     * is marked, which onClick treats as nothing chosen.
     */
    private ArrayList selectedIndexes(ArrayList list) {
        ArrayList indexList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (((ConfirmedMan) list.get(i)).getConfirmFlag() == 1) {
                indexList.add(i);
            }
        }
        return indexList;
    }
    
    /**
     * Uses the same filter as selectedIndexes but collects getSubsId values, so the two lists line
     * up entry for entry. These ids go to the reject request and to AppointAddressActivity.
     */
    private ArrayList selectedIds(ArrayList list) {
        ArrayList idList = new ArrayList();
        for (int i = 0; i < list.size(); i++) {
            if (((ConfirmedMan) list.get(i)).getConfirmFlag() == 1) {
                idList.add(((ConfirmedMan) list.get(i)).getSubsId());
            }
        }
        return idList;
    }
    
    /**
     * Request 2000 serves both the detail screen and the address screen. Result 1000 from either
     * switches the screen to type 3, retitles it and fetches that list. refreshList here runs on
     * the list still held; the reply later replaces it through ConfirmedListHandler.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == 1000) {
            type = 3;
            typeName = "已确认预约";
            if (titleLayout != null) {
                titleLayout.setTitle(typeName);
                ensureListRequest();
                AppointmentApi.getConfirmedList(listRequest, this, null, 0, type, date);
                showLoading();
                refreshList();
            }
        }
    }
    
    /**
     * Builds a fresh adapter on every call instead of updating the old one. The bottom bar appears
     * only for type 2 with a non-empty list.
     */
    private void refreshList() {
        adapter = new ConfirmedManAdapter(this, confirmedMans, type);
        if (type == 2 && confirmedMans.size() != 0) {
            bottomLayout.setVisibility(View.VISIBLE);
        } else {
            bottomLayout.setVisibility(View.GONE);
        }
        listView.setAdapter(adapter);
    }
    
    @Override
    public void onClick(View v) {
        alertDialog = new AppRequestManager(this);
        if(!NetworkChecker.getInstance().check(this).isAvailable()) {
            Toast.makeText(this, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        } else {
            switch (v.getId()) {
            // The left button rejects. It needs at least one marked entry and an open operation
            // window, and it asks for confirmation before any request is sent.
            case R.id.book_patient_list_no_left:
                ArrayList cancelIdlist = selectedIds(confirmedMans);
                ArrayList indexList = selectedIndexes(confirmedMans);
                
                if (indexList.size() == 0) {
                    alertDialog.setMessage("请选择要拒绝的预约！");
                    alertDialog.show();
                } else {
                    if (!isWithinOperationTime(date, indexList)) {
                        alertDialog.setMessage("已超过操作时间");
                        alertDialog.show();
                    } else {
                        showCancelDialog();
                        
                    }
                }
                break;
            // The right button confirms. It makes the same two checks, then passes the marked ids
            // to AppointAddressActivity; no request is sent from here.
            case R.id.book_patient_list_no_right:
                ArrayList confirmidlist = selectedIds(confirmedMans);
                indexList = selectedIndexes(confirmedMans);
                
                if (indexList.size() == 0) {
                    alertDialog.setMessage("请选择要确认的预约！");
                    alertDialog.show();
                } else {
                    if (!isWithinOperationTime(date, indexList)) {
                        alertDialog.setMessage("已超过操作时间");
                        alertDialog.show();
                    } else {
                        Intent appointAddress = new Intent(ConfirmedListActivity.this,AppointAddressActivity.class);
                        appointAddress.putIntegerArrayListExtra("subsidlist", confirmidlist);
                        
                        startActivityForResult(appointAddress, 2000);
                    }
                }
                
                break;
            default:
                break;
            }
        }
    }

    /**
     * The negative button gets no listener. The positive one receives the dialog itself, so
     * CancelConfirmListener can dismiss it.
     */
    private void showCancelDialog() {
        ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setMessage("您是否确认拒绝预约？");
        confirmDialog.setNegativeButton("取消", null);
        confirmDialog.setPositiveButton("确定", new CancelConfirmListener(this, confirmDialog));
    }
    
    /**
     * Makes a new loadingDialog on each call but creates the update handler only once.
     * ConfirmedUpdateHandler shows server errors through this loadingDialog, so this must run
     * before the reject request.
     */
    final void initRequests() {
        loadingDialog = new AppRequestManager(this);
        if(dialogRequest == null){
            dialogRequest = new ConfirmedUpdateHandler(this, this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
        outState.putParcelableArrayList("confirmedMans", confirmedMans);
        outState.putString("typeStr", typeName);
        outState.putString("time", date);
        outState.putString("fromActivity", fromActivity);
    }

    /** The day's list of one type: replaces the list shown. */
    static class ConfirmedListHandler extends AsyncHttpResponseHandler {
        private ConfirmedListActivity activity;

        ConfirmedListHandler(ConfirmedListActivity activity, android.content.Context context) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            activity.hideLoading();
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                // On success the parsed list replaces confirmedMans. hasMorning and afternoonCount
                // are reset first, so the afternoon marker is placed afresh, and then the empty
                // state and adapter follow. Any other code shows the server's error text in a new
                // alertDialog. A body that is not JSON is only logged.
                if (json.getInt("code") == Constance.SUCCESS) {
                    JSONArray data = json.getJSONArray("data");
                    ArrayList list = new ArrayList();
                    for (int i = 0; i < data.length(); i++) {
                        list.add(new ConfirmedMan(data.getJSONObject(i)));
                    }
                    activity.confirmedMans = list;
                    activity.hasMorning = false;
                    activity.afternoonCount = 0;
                    activity.assignPeriods(list);
                    activity.updateEmptyState();
                    activity.refreshList();
                } else {
                    activity.alertDialog = new AppRequestManager(activity);
                    activity.alertDialog.showMessage(json.optString("error"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.hideLoading();
            Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    /** Rejects the selected bookings once the doctor agrees. */
    static class CancelConfirmListener implements View.OnClickListener {
        private ConfirmedListActivity activity;
        private ConfirmDialog dialog;

        CancelConfirmListener(ConfirmedListActivity activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Dismisses first, then sets up the handler and dialog. The marked ids are read at
            // this moment, so the marks as they stand when the user agrees are the ones sent.
            dialog.dismiss();
            activity.initRequests();
            AppointmentApi.rejectAppointments(activity.dialogRequest, activity, null, 0, activity.selectedIds(activity.confirmedMans));
            activity.showLoading();
        }
    }

    /** The answer to a rejection: reloads the day's list of this type, or shows the refusal. */
    static class ConfirmedUpdateHandler extends AsyncHttpResponseHandler {
        private ConfirmedListActivity activity;

        ConfirmedUpdateHandler(ConfirmedListActivity activity, android.content.Context context) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            activity.hideLoading();
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                // Success fetches the list of the current type and day again, which
                // ConfirmedListHandler then labels and shows. Another code shows the error text
                // and leaves the list as it was.
                if (json.getInt("code") == Constance.SUCCESS) {
                    activity.ensureListRequest();
                    AppointmentApi.getConfirmedList(activity.listRequest, activity, null, 0, activity.type, activity.date);
                    activity.showLoading();
                } else {
                    activity.loadingDialog.showMessage(json.optString("error"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.hideLoading();
            Toast.makeText(activity, R.string.network_not_available, Toast.LENGTH_SHORT).show();
        }
    }
}

/*
 * Lets the user publish bookable time ranges for one day, which arrives as "timeNow" in
 * "yyyy-MM-dd" form. The start and end pickers offer half-hour times, beginning after the current
 * time when the day is today. AddClickListener sends the chosen range and SwipeListener deletes
 * one; the reply handlers for both query the day again on success, and handleAppointmentResponse
 * then shows the query result. A successful reply for today is also stored in a local table and
 * read back on the next opening, before the network answers. The static nested listeners and
 * handlers write the activity's fields directly.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.adapter.SwipeAppointmentAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.api.AppointmentApi;
import com.talverio.frontiermedic.entities.appointment.AppointmentResponse;
import com.talverio.frontiermedic.tools.DensityUtils;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.swipelistview.SwipeListView;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.views.ScrollerNumberPicker;
import com.talverio.frontiermedic.swipelistview.SwipeListViewListener;
import com.talverio.frontiermedic.entities.appointment.AppointmentResponse.TimeSlot;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约时间主界面
 */
public class SubscribeTimeActivity extends BaseActivity {
    SwipeListView swipeListView;
    private SwipeAppointmentAdapter adapter;
    private ArrayList timeSlots;
    private ScrollerNumberPicker startPicker;
    private ScrollerNumberPicker endPicker;
    private ScrollerNumberPicker periodPicker;
    private String[] hourArray;
    private RelativeLayout pickerLayout;
    private RelativeLayout addLayout;
    /**
     * Holds the day being edited, not a clock time. It is compared as a string with today and
     * joined with picker times to form the stamps sent on add.
     */
    String currentTime;
    String today;
    /**
     * startTime and endTime hold the text the pickers last settled on. They start as the first two
     * slots, or as the single late slot, and AddClickListener sends them.
     */
    String startTime;
    String endTime;
    AsyncHttpResponseHandler queryRequest;
    AsyncHttpResponseHandler submitRequest;
    AsyncHttpResponseHandler deleteRequest;
    /**
     * Holds TimeSlot items. SwipeListener indexes this list by row position, so it must be the
     * list the adapter shows, which handleAppointmentResponse keeps true through setData.
     */
    List appointments;
    private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat hourFormat = new SimpleDateFormat("H");
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("m");
    private LinearLayout hintLayout;
    private AppointmentDatabase database;
    AppRequestManager tipDialog;
    /**
     * Hour of the clock when onCreate ran, 0 to 23, parsed from hourFormat's text.
     */
    int currentHour;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscribe_time);
        Intent intent = getIntent();
        if(intent != null){
            currentTime = intent.getStringExtra("timeNow");
        }
        
        ArrayList periodSlots = new ArrayList();
        periodSlots.add("上午");
        periodSlots.add("下午");
        
        appointments = new ArrayList();
        
        tipDialog = new AppRequestManager(this);
        hintLayout = (LinearLayout) findViewById(R.id.sub_layout_hint);
        swipeListView = (SwipeListView) findViewById(R.id.lv_list);
        // The left swipe offset depends on the device: screen width in pixels less 75 dp converted
        // to pixels.
        swipeListView.setOffsetLeft(getResources().getDisplayMetrics().widthPixels - DensityUtils.dpToPx(SubscribeTimeActivity.this, 75.0F));
        addLayout = (RelativeLayout) findViewById(R.id.sub_layout_add);
        pickerLayout = (RelativeLayout) findViewById(R.id.picker_layout);
        hourArray = getResources().getStringArray(R.array.clockadd_hour_array);
        
        // 上午，下午
        periodPicker = (ScrollerNumberPicker) findViewById(R.id.time_scroller);
        periodPicker.setData(periodSlots);
        periodPicker.setDefault(0);
        
        startPicker = (ScrollerNumberPicker) findViewById(R.id.start_time_scroller);
        endPicker = (ScrollerNumberPicker) findViewById(R.id.end_time_scroller);
        
        Date now = new Date(System.currentTimeMillis());
        String fullTime = hourFormat.format(now);
        currentHour = Integer.parseInt(fullTime);
        today = dayFormat.format(now);
        // From 23:00 on, when the day is today, both pickers hold only "23:30". Start then equals
        // end, so AddClickListener refuses any add. Any other day, or an earlier hour, builds the
        // normal list.
        if (currentHour >= 23 && TextUtils.equals(today, currentTime)) {
            pickerLayout.setVisibility(View.VISIBLE);
            timeSlots = new ArrayList();
            timeSlots.add("23:30");
            startPicker.setData(timeSlots);
            endPicker.setData(timeSlots);
            startPicker.setDefault(0);
            endPicker.setDefault(0);
            if (timeSlots != null && timeSlots.size() != 0) {
                startTime = (String) timeSlots.get(0);
                endTime = (String) timeSlots.get(0);
            }
        } else {
            pickerLayout.setVisibility(View.VISIBLE);
            buildTimeSlots(currentTime);
            startPicker.setDefault(0);
            // The defaults pick the first two slots, so a fresh screen offers a one-half-hour
            // range.
            endPicker.setDefault(1);
            if (timeSlots != null && timeSlots.size() != 0) {
                startTime = (String) timeSlots.get(0);
                endTime = (String) timeSlots.get(1);
            }
        }
        
        // The cache is read only when the day is today, matching QueryHandler, which stores only
        // today's reply.
        database = AppointmentDatabase.getInstance(this);
        if (TextUtils.equals(today, currentTime)) {
            loadLocalAppointment("SubscribeTime", today);
        }
        
        initQueryRequest();
        // Without a network no query is made, and only the cached reply, if any, is shown.
        if (NetworkChecker.getInstance().check(this).isAvailable()) {
            AppointmentApi.queryAppointments(queryRequest, this, null, 0, currentTime);
            showLoading();
        }
        initSubmitRequest();
        initDeleteRequest();
        
        startPicker.setOnSelectListener(new StartTimeSelectListener(this));
        endPicker.setOnSelectListener(new EndTimeSelectListener(this));
        
        adapter = new SwipeAppointmentAdapter(this, swipeListView, appointments);
        swipeListView.setAdapter(adapter);
        swipeListView.setSwipeListViewListener(new SwipeListener(this));
        
        addLayout.setOnClickListener(new AddClickListener(this));
    }
    
    /**
     * Builds half-hour slots from hourArray indexed by hour, so hourArray needs an entry at the
     * current hour. For today the list starts after now: at 14:10 it begins with hour 14's ":30",
     * then hour 15's ":00" and ":30", and so on; at 14:40 it begins at hour 15's ":00". Any other
     * day gets both halves of every hour. It also refreshes today and gives both pickers the same
     * list.
     */
    private void buildTimeSlots(String currentDateStr) {
        timeSlots = new ArrayList();
        String[] minutes = {":00", ":30"};
        String minuteStr = "";
        
        Date now = new Date(System.currentTimeMillis());
        today = dayFormat.format(now);
        if (TextUtils.equals(today, currentDateStr)) {
            String fullTime = hourFormat.format(now);
            minuteStr = minuteFormat.format(now);
            
            int minute = Integer.parseInt(minuteStr);
            int currentHour = Integer.parseInt(fullTime);
            if (minute < 30) {
                timeSlots.add(hourArray[currentHour] + minutes[1]);
            }
            
            for (int i = currentHour + 1; i < hourArray.length; i++) {
                timeSlots.add(hourArray[i] + minutes[0]);
                timeSlots.add(hourArray[i] + minutes[1]);
            }
        } else {
            for (int i = 0; i < hourArray.length; i++) {
                timeSlots.add(hourArray[i] + minutes[0]);
                timeSlots.add(hourArray[i] + minutes[1]);
            }
        }
        startPicker.setData(timeSlots);
        endPicker.setData(timeSlots);
    }

    /**
     * Reads the cached JSON of the row with this name and date (column time), using only the first
     * row. With no row, getString throws; the catch logs it and nothing is shown. The cursor is
     * always closed.
     */
    private void loadLocalAppointment(String name, String date) {
        Cursor cursor = database.query(
                "appointment", 
                new String[] { "content" }, 
                "name =? and time=?",
                new String[] { name, date }, 
                null, 
                null, 
                null,
                null);

        if (cursor != null) {
            try {
                String response = null;
                cursor.moveToFirst();
                response = cursor.getString(0);
                
                JSONObject json = new JSONObject(response);
                handleAppointmentResponse(json);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }
    
    /**
     * Inserts when no row has that name. Otherwise the update matches on name alone, so each name
     * keeps one row, overwritten with the new date and content.
     */
    private void saveLocalAppointment(String response, String name, String date) {
        Cursor cursor = database.query(
                "appointment", 
                new String[] { "content" }, 
                "name =?",
                new String[] { name }, 
                null, 
                null, 
                null,
                null);
        
        ContentValues values = new ContentValues();
        ContentResolver resolver = this.getContentResolver();
        // A null cursor is handled like a missing row, so the reply is inserted.
        if (cursor == null || cursor.getCount() == 0) {
            values.put("name", name);
            values.put("time", date);
            values.put("content", response);
            // 插入数据
            resolver.insert(AppointmentDatabase.CONTENT_URI, values);
        } else {
            values.put("time", date);
            values.put("content", response);
            resolver.update(AppointmentDatabase.CONTENT_URI, values, "name =?", new String[] { name });
        }
        if (cursor != null) {
            cursor.close();
        }
    }
    
    /**
     * A null object does nothing. On a success code the old list is emptied and the field is
     * pointed at the parsed one, and the hint shows only when that list is empty. Any other code
     * shows the server message in tipDialog. Both paths hide the loading indicator, which is where
     * a query's indicator stops.
     */
    private void handleAppointmentResponse(JSONObject json) throws JSONException {
        if (json != null) {
            AppointmentResponse response = new AppointmentResponse();
            response.parse(json);
            if (response.getCode() == Constance.SUCCESS) {
                appointments.clear();
                appointments = response.getAppointments();
                // The cached reply is read before onCreate builds the adapter, which then takes
                // this list.
                if (adapter != null) {
                    adapter.setData(appointments);
                }
                hideLoading();
                
                if (appointments.size() == 0) {
                    hintLayout.setVisibility(View.VISIBLE);
                }else {
                    hintLayout.setVisibility(View.GONE);
                }
            } else {
                hideLoading();
                String message = response.getMessage();
                tipDialog.setMessage(message);
                tipDialog.show();
            }
        }
    }
    
    /**
     * Each init method creates its handler once. onCreate runs all three before it sets the add
     * and swipe listeners that use them.
     */
    private void initQueryRequest() {
        if (queryRequest == null) {
            queryRequest = new QueryHandler(this, this);
        }
    }
    
    private void initSubmitRequest() {
        if (submitRequest == null) {
            submitRequest = new SubmitHandler(this, this);
        }
    }
    
    private void initDeleteRequest() {
        if (deleteRequest == null) {
            deleteRequest = new DeleteHandler(this, this);
        }
    }

    /** The day's slots: shows them and keeps today's reply for the next start. */
    static class QueryHandler extends AsyncHttpResponseHandler {
        private SubscribeTimeActivity activity;

        QueryHandler(SubscribeTimeActivity activity, android.content.Context context) {
            this.activity = activity;
        }

        /**
         * Loading is hidden inside handleAppointmentResponse, not here. The raw reply is cached
         * only on a success code and only when the day is today, under "SubscribeTime", the name
         * loadLocalAppointment reads. saveLocalAppointment keeps one row per name, so the newest
         * reply replaces the earlier one.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                JSONObject json = new JSONObject(response);
                activity.handleAppointmentResponse(json);
                if (json.getInt("code") == Constance.SUCCESS && TextUtils.equals(activity.today, activity.currentTime)) {
                    activity.saveLocalAppointment(response, "SubscribeTime", activity.today);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * On failure the indicator is hidden and whatever list is shown stays: the cached one or
         * the last reply.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.hideLoading();
        }
    }

    /** A slot was added or removed: asks for the day's slots again, or shows the refusal. */
    static class SubmitHandler extends AsyncHttpResponseHandler {
        private SubscribeTimeActivity activity;

        SubmitHandler(SubscribeTimeActivity activity, android.content.Context context) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            activity.hideLoading();
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                // Success does not change the list here. It queries the day again, so QueryHandler
                // redraws and, for today, caches the result. The indicator is hidden above and
                // shown again for that query.
                if (json.getInt("code") == Constance.SUCCESS) {
                    AppointmentApi.queryAppointments(activity.queryRequest, activity, null, 0, activity.currentTime);
                    activity.showLoading();
                } else {
                    activity.tipDialog.setMessage(json.optString("error"));
                    activity.tipDialog.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.hideLoading();
        }
    }

    /**
     * Behaves exactly like SubmitHandler, so a successful delete also triggers a fresh query.
     */
    static class DeleteHandler extends SubmitHandler {
        DeleteHandler(SubscribeTimeActivity activity, android.content.Context context) {
            super(activity, context);
        }
    }

    /** Adds the slot chosen on the two pickers to the day. */
    static class AddClickListener implements View.OnClickListener {
        private SubscribeTimeActivity activity;

        AddClickListener(SubscribeTimeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // compareTo compares the texts, which follows time order when both hours have the same
            // number of digits, for example "09:30" before "10:00". Equal texts return 0 and are
            // refused, as with "23:30" on both pickers.
            if (activity.startTime.compareTo(activity.endTime) >= 0) {
                activity.tipDialog.setMessage("请选择正确的预约时间");
                activity.tipDialog.show();
                return;
            }
            // Each stamp becomes the day, a space, the picked time and ":00"; for example, "09:30"
            // on day D becomes "D 09:30:00".
            AppointmentApi.createAppointment(activity.submitRequest, activity, null, 0,
                    activity.currentTime + " " + activity.startTime + ":00", activity.currentTime + " " + activity.endTime + ":00");
            activity.showLoading();
        }
    }

    /** The delete action behind a swiped slot removes it. */
    static class SwipeListener implements SwipeListViewListener {
        private SubscribeTimeActivity activity;

        SwipeListener(SubscribeTimeActivity activity) {
            this.activity = activity;
        }

        /**
         * The position of the row whose back view was clicked indexes appointments directly. Its
         * TimeSlot id is sent, and the reply goes to DeleteHandler.
         */
        @Override
        public void onClickBackView(int position) {
            AppointmentApi.deleteAppointment(activity.deleteRequest, activity, null, 0, ((TimeSlot) activity.appointments.get(position)).getId());
            activity.showLoading();
        }
    }

    static class StartTimeSelectListener implements ScrollerNumberPicker.OnSelectListener {
        private SubscribeTimeActivity activity;

        StartTimeSelectListener(SubscribeTimeActivity activity) {
            this.activity = activity;
        }

        /**
         * Only a settled selection updates startTime, because selecting is ignored; text shown
         * mid-scroll never reaches the add request.
         */
        @Override
        public void endSelect(int id, String text) {
            activity.startTime = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    }

    static class EndTimeSelectListener implements ScrollerNumberPicker.OnSelectListener {
        private SubscribeTimeActivity activity;

        EndTimeSelectListener(SubscribeTimeActivity activity) {
            this.activity = activity;
        }

        /**
         * As with the start picker, only a settled selection updates endTime.
         */
        @Override
        public void endSelect(int id, String text) {
            activity.endTime = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    }
}

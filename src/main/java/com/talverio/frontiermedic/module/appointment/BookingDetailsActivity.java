/*
 * Shows one appointment and lets the user act on it, loading its details from the server by the id
 * passed in the intent (or restored after recreation). onCreate sends the detail request, and
 * DetailHandler stores the reply in `appointment` and renders it with bindAppointment. The
 * appointment's state decides which of four button rows is shown. Each action (reject, pick an
 * address, change the time, finish the diagnosis, evaluate) goes through AppointmentApi with the
 * shared ActionHandler, which on success closes any open popup or dialog and requests the details
 * again, so the screen always reflects the server's latest state. The change-time popup keeps its
 * own shared state: the allowed day range, the shown day, and the start and end labels picked in
 * two scrollers.
 */
package com.talverio.frontiermedic.module.appointment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenveno.tagcloud.library.TagCloudLayout;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.adapter.TagAdapter;
import com.talverio.frontiermedic.api.AppointmentApi;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.appointment.Appointment;
import com.talverio.frontiermedic.common.ImageDisplayer;
import com.talverio.frontiermedic.views.ScrollerNumberPicker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The activity is the click listener for every button, popup and dialog view, and onClick tells
 * them apart by view id; it is also the rating listener for the evaluation dialog's star bar.
 */
public class BookingDetailsActivity extends BaseActivity implements View.OnClickListener, RatingBar.OnRatingBarChangeListener {

    /**
     * Id of the shown appointment, sent with every AppointmentApi call; it comes from the "subsid"
     * extra (0 when absent) or from the saved instance state.
     */
    private int subsidId;
    LinearLayout overLayout;
    LinearLayout onLayout;
    /**
     * Comes from the "acceptState" extra (1 when absent); the value 2 hides the pending-state
     * buttons even when the appointment is in state 2.
     */
    private int acceptState;
    /**
     * Set only by isWithinEditWindow: local midnight of today, and that midnight plus three days
     * as the last editable day.
     */
    private long todayMillis;
    /**
     * First and last day the change-time popup may show, as local midnights; set by initDateRange
     * and checked by changeDate.
     */
    private long minDayMillis;
    private long maxDayMillis;
    private long maxMillis;
    /**
     * Midnight of the day shown in the change-time popup; changeDate moves it one day at a time,
     * and 0 means it has not been set yet.
     */
    long selectedDayMillis;
    /**
     * Midnight of the date last passed to isWithinEditWindow.
     */
    private long selectedMillis;
    /**
     * All formats use the device's default locale and time zone. dateTimeFormat matches the
     * server's start and end strings, and dateTimeCnFormat parses the last-diagnosis time.
     * hourFormat and minuteFormat give unpadded numbers that are parsed back to ints. Parsing with
     * dateFormat yields the local midnight of a day.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private SimpleDateFormat dateTimeCnFormat = new SimpleDateFormat("yyyy年MM月dd日 HH:mm");
    private SimpleDateFormat dateCnFormat = new SimpleDateFormat("yyyy年MM月dd日");
    private SimpleDateFormat hourFormat = new SimpleDateFormat("H");
    private SimpleDateFormat minuteFormat = new SimpleDateFormat("m");
    private SimpleDateFormat durationFormat = new SimpleDateFormat("d天H小时m分");
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Set by DetailHandler on each successful load and null before the first one; the time-window
     * checks in onClick and the ECG image viewer read it.
     */
    Appointment appointment;
    int state;
    private TextView ecgCountText;
    /**
     * Loaded in onCreate from a string-array resource; initTimeSlots indexes it by an hour of day
     * and appends ":00" and ":30" to entries to make slot labels.
     */
    private String[] hourArray;   //小时框
    private String selectedDate; //保存选择的日期
    /**
     * Rebuilt by every initTimeSlots call and given to both scrollers, so the start and end
     * pickers always offer the same list.
     */
    private ArrayList timeSlots;//保存时间段
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private TagAdapter tagAdapter;
    AppRequestManager messageHelper;
    /**
     * One-element list holding subsidId, built in onCreate because the reject call takes a list of
     * ids.
     */
    List subsidIds;
    /**
     * Created once each and reused; ActionHandler reuses detailHandler to reload after every
     * successful action.
     */
    private AsyncHttpResponseHandler detailHandler;
    AsyncHttpResponseHandler actionHandler;

    private TextView patientNameText;
    private TextView patientAgeText;
    private TextView patientCityText;
    TextView stateText;
    private TextView stateTimeText;
    private TextView illnessContentText;
    private ImageView patientHeaderImage;
    private ImageView patientSexIcon;
    private TextView lastTimeText;
    private TextView reachTimeText;
    private LinearLayout reachTimeLayout;

    private TextView contentText;
    private TagCloudLayout tagCloud;

    private LinearLayout noLayout;
    private LinearLayout haveLayout;
    private Button noLeftButton;
    private Button noRightButton;
    private Button haveLeftButton;
    private Button haveRightButton;

    /**
     * Exactly four thumbnail slots; bindAppointment fills as many as there are images and hides
     * the rest.
     */
    private ImageView[] ecgImages = new ImageView[4];


    /**
     * Built on the first showEvaluationDialog call and kept, so a reopened dialog still holds the
     * text, stars and checkbox state from before.
     */
    private Dialog evaluationDialog;
    EditText evaluationContent;
    TextView evaluationCount;
    /**
     * Star count sent with an evaluation; it starts at 5, onRatingChanged updates it, and saving
     * is refused while it is 0.
     */
    private int rating = 5;
    /**
     * 1 or 0, flipped by each click on the dialog's radio button and sent with the evaluation.
     */
    private int diagnoseNow = 1;
    /**
     * The "time" extra, parsed with dateFormat, so only its day part is used; it is the day both
     * time-window checks and the popup's defaults are based on.
     */
    String appointmentTime;
    /**
     * Labels picked in the start and end scrollers; initTimeSlots resets them to the first two
     * slots, and the select listeners overwrite them when scrolling stops.
     */
    String startTime;
    String endTime;
    private RadioButton diagnoseNowOk;
    private RatingBar ratingBar;

    /**
     * While open, the activity's window is dimmed to alpha 0.8; PopupDismissListener restores full
     * opacity when it closes.
     */
    private PopupWindow timePopup; //change time popup
    private TextView changeTimeCancel;
    private TextView changeTimeOk;
    private TextView currentMonthText;
    private ImageButton preMonthButton;
    private ImageButton nextMonthButton;
    private ScrollerNumberPicker startTimePicker;
    private ScrollerNumberPicker endTimePicker;

    /**
     * Views must be found before the handlers run, because DetailHandler writes into them. The
     * image loader is set up before bindAppointment can call displayImage. The id is read before
     * subsidIds and the request are built. The loading indicator is hidden again by either
     * DetailHandler callback.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_booking_details);
        initViews();
        hourArray = getResources().getStringArray(R.array.clockadd_hour_array);
        imageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.huanzhe)
                .showImageForEmptyUri(R.mipmap.huanzhe)
                .showImageOnFail(R.mipmap.huanzhe).resetViewBeforeLoading(true)
                .cacheInMemory(true).cacheOnDisk(true).displayer(new ImageDisplayer()).build();
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        Intent intent = getIntent();
        // Only the id, the day and acceptState survive recreation; the appointment itself is not
        // saved and is fetched again by the request below.
        if (savedInstanceState == null) {
            subsidId = intent.getIntExtra("subsid", 0);
            appointmentTime = intent.getStringExtra("time");
            acceptState = intent.getIntExtra("acceptState", 1);
        } else {
            subsidId = savedInstanceState.getInt("subsid");
            appointmentTime = savedInstanceState.getString("time");
            acceptState = savedInstanceState.getInt("acceptState");
        }
        // Filled here, after subsidId is known, so a later reject sends the right id.
        subsidIds = new ArrayList();
        subsidIds.add(subsidId);
        initDetailHandler();
        AppointmentApi.getAppointmentDetail(detailHandler, this, null, 0, subsidId);
        showLoading();
    }

    /**
     * Creates messageHelper first, since every handler and validation path shows errors through
     * it. It then binds every view and registers this activity for the six action buttons. ECG
     * thumbnails get their listener later in bindAppointment, and only for slots that hold an
     * image.
     */
    private void initViews() {
        messageHelper = new AppRequestManager(this);
        patientNameText = (TextView) findViewById(R.id.book_patient_name);
        patientAgeText = (TextView) findViewById(R.id.book_patient_age);
        patientCityText = (TextView) findViewById(R.id.book_patient_city);
        stateText = (TextView) findViewById(R.id.book_patient_state);
        stateTimeText = (TextView) findViewById(R.id.book_patient_state_time);
        illnessContentText = (TextView) findViewById(R.id.book_patient_illness_content);
        patientHeaderImage = (ImageView) findViewById(R.id.book_patient_header);
        patientSexIcon = (ImageView) findViewById(R.id.book_patient_sex);
        lastTimeText = (TextView) findViewById(R.id.book_patient_last_time);
        reachTimeText = (TextView) findViewById(R.id.book_patient_reach_time);
        reachTimeLayout = (LinearLayout) findViewById(R.id.book_patient_reach_time_layout);

        contentText = (TextView) findViewById(R.id.book_patient_content);
        tagCloud = (TagCloudLayout) findViewById(R.id.book_patient_tag_cloud);
        noLayout = (LinearLayout) findViewById(R.id.book_patient_no_layout);
        haveLayout = (LinearLayout) findViewById(R.id.book_patient_have_layout);
        onLayout = (LinearLayout) findViewById(R.id.book_patient_on_layout);
        overLayout = (LinearLayout) findViewById(R.id.book_patient_over_layout);
        noLeftButton = (Button) findViewById(R.id.book_patient_no_left);
        noRightButton = (Button) findViewById(R.id.book_patient_no_right);
        haveLeftButton = (Button) findViewById(R.id.book_patient_have_left);
        haveRightButton = (Button) findViewById(R.id.book_patient_have_right);
        onButton = (Button) findViewById(R.id.book_patient_on_btn);
        overButton = (Button) findViewById(R.id.book_patient_over_btn);
        ecgCountText = (TextView) findViewById(R.id.ecg_read_detail_image_count_text);
        ecgImages[0] = (ImageView) findViewById(R.id.ecg_read_detail_imgs0);
        ecgImages[1] = (ImageView) findViewById(R.id.ecg_read_detail_imgs1);
        ecgImages[2] = (ImageView) findViewById(R.id.ecg_read_detail_imgs2);
        ecgImages[3] = (ImageView) findViewById(R.id.ecg_read_detail_imgs3);
        noLeftButton.setOnClickListener(this);
        noRightButton.setOnClickListener(this);
        haveLeftButton.setOnClickListener(this);
        haveRightButton.setOnClickListener(this);
        onButton.setOnClickListener(this);
        overButton.setOnClickListener(this);
    }

    /**
     * Does nothing for a null appointment. The state picks the button row: 2 pending (hidden when
     * acceptState is 2), 3 confirmed with a countdown, 4 in diagnosis, and 5 or 6 finished or
     * settled with the evaluate button only while no evaluation exists. Any other state leaves
     * every row hidden and the state label unchanged.
     */
    private void bindAppointment(Appointment book) {
        if (book != null) {
            if (book.getPatient().getSex() == 1) {
                patientSexIcon.setImageResource(R.mipmap.icon_app_man);
            } else {
                patientSexIcon.setImageResource(R.mipmap.icon_app_woman);
            }
            patientNameText.setText(book.getPatient().getName());
            patientAgeText.setText(book.getPatient().getAge() + "岁");
            patientCityText.setText(book.getPatient().getCity());

            state = book.getState();
            // Everything state-specific is reset first because this runs again after each action,
            // and a row shown for the old state must not stay visible.
            reachTimeLayout.setVisibility(View.GONE);
            hideStateLayouts();
            if (state == 2) {
                noLayout.setVisibility(View.VISIBLE);
                if(acceptState == 2){
                    noLayout.setVisibility(View.GONE);
                }
                stateText.setText("待确认");
                stateText.setTextColor(getResources().getColor(R.color.confitmed_line_2));
            } else if (state == 3) {
                haveLayout.setVisibility(View.VISIBLE);
                reachTimeLayout.setVisibility(View.VISIBLE);
                stateText.setText("已确认预约");
                stateText.setTextColor(getResources().getColor(R.color.confitmed_line_3));
            } else if (state == 4) {
                onLayout.setVisibility(View.VISIBLE);
                stateText.setText("正在诊断");
                stateText.setTextColor(getResources().getColor(R.color.confitmed_line_4));
            } else if (state == 5) {
                if (TextUtils.isEmpty(book.getEvaluation())) {
                    overLayout.setVisibility(View.VISIBLE);
                } else {
                    overLayout.setVisibility(View.GONE);
                }
                stateText.setText("已完成诊断");
                stateText.setTextColor(getResources().getColor(R.color.confitmed_line_5));
            } else if (state == 6) {
                if (TextUtils.isEmpty(book.getEvaluation())) {
                    overLayout.setVisibility(View.VISIBLE);
                } else {
                    overLayout.setVisibility(View.GONE);
                }
                stateText.setText("已结算");
                stateText.setTextColor(getResources().getColor(R.color.confitmed_line_5));
            }

            // If either time fails to parse, the time text, last-diagnosis date and countdown are
            // skipped, but the patient, images and tags below are still bound.
            String startDate = book.getTime().getStartTime();
            String endDate = book.getTime().getEndTime();
            try {
                Date startDateTime = dateTimeFormat.parse(startDate);
                Date endDateTime = dateTimeFormat.parse(endDate);
                long currentTime = System.currentTimeMillis();
                // The last-diagnosis time arrives in the Chinese date-time form and only its date
                // is shown; when it is absent the label keeps its layout text.
                if (!TextUtils.isEmpty(book.getLastDiagnoseTime())) {
                    Date lastDateTime = dateTimeCnFormat.parse(book.getLastDiagnoseTime());
                    String lastDate = dateCnFormat.format(lastDateTime);
                    lastTimeText.setText("上次诊断:" + lastDate);
                }
                String starts = timeFormat.format(startDateTime);
                String ends = timeFormat.format(endDateTime);
                stateTimeText.setText("预约时间:" + starts + "-" + ends);
                // Milliseconds until the start. A start already reached hides the countdown, even
                // in state 3, where the layout above was just made visible.
                long timeDifference = startDateTime.getTime() - currentTime;
                if (timeDifference <= 0) {
                    reachTimeLayout.setVisibility(View.GONE);
                } else {
                    // Splits the remaining milliseconds into days, hours and minutes; for example
                    // 95,400,000 ms gives 1 day, 9,000,000 ms left gives 2 hours, and 1,800,000 ms
                    // left gives 30 minutes.
                    int timeDays = (int) timeDifference / TIME_PER_DAY;
                    int timeHour = (int) (timeDifference % TIME_PER_DAY) / TIME_PER_HOUR;
                    int timeMin = (int) ((timeDifference % TIME_PER_DAY) % TIME_PER_HOUR) / TIME_PER_MIN;
                    String remainTimeString;
                    // Leading zero units are left out: 1 day 2 h 30 min shows all three, while 45
                    // minutes shows only the minutes.
                    if (timeDays > 0) {
                        remainTimeString = "问诊倒计时：" + timeDays + "天" + timeHour + "小时" + timeMin + "分";
                    } else {
                        if (timeHour > 0) {
                            remainTimeString = "问诊倒计时：" + timeHour + "小时" + timeMin + "分";
                        } else {
                            remainTimeString = "问诊倒计时：" + timeMin + "分";
                        }
                    }
                    reachTimeText.setText(remainTimeString);
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
            imageLoader.displayImage(book.getPatient().getAvatar(), patientHeaderImage, imageOptions);
            illnessContentText.setText(book.getCondition().getIllness());
            ecgCountText.setText("心电图（"+book.getCondition().getImages().size()+"）");
            // Only the first four images get thumbnails. The tag stores the slot index that
            // onClick sends as the viewer's start position, and the full list goes to the viewer.
            // Empty slots become INVISIBLE, not GONE, so they keep their space in the row.
            for (int i = 0; i < 4; i++) {
                if (i < book.getCondition().getImages().size()) {
                    YuntuApplication.gainImageLoader().displayImage(book.getCondition().getImages().get(i), ecgImages[i]);
                    ecgImages[i].setOnClickListener(this);
                    ecgImages[i].setTag(i);
                } else {
                    ecgImages[i].setVisibility(View.INVISIBLE);
                }
            }

            tagAdapter = new TagAdapter(this, book.getCondition().getTags(), true);
            contentText.setText(book.getCondition().getDescription());
            tagCloud.setAdapter(tagAdapter);
        }

    }

    /**
     * Millisecond lengths as ints: a day is 86,400,000 ms, which fits an int. CANCEL_TIME_MIN is
     * 3,600,000 ms, one hour, the lead time canCancel requires.
     */
    private Button overButton;
    private static final int TIME_PER_MIN = 60 * 1000;
    private static final int TIME_PER_HOUR = 60 * 60 * 1000;
    private static final int TIME_PER_DAY = 24 * 60 * 60 * 1000;
    private static final int CANCEL_TIME_MIN = 60 * 60 * 1000;
    private Button onButton;

    /**
     * True when the given day lies from today through three days ahead, inclusive. On today
     * itself, the appointment's start clock time must still be ahead of now. For example, at 14:20
     * a 14:50 start passes, but at 14:50 it fails because equal minutes are rejected. Any parse
     * failure returns false. It reads the loaded appointment's start time.
     */
    private boolean isWithinEditWindow(String dateString) {
        try {
            Date startDate = dateTimeFormat.parse(appointment.getTime().getStartTime());
            Date today = new Date(System.currentTimeMillis());
            String todayString = dateFormat.format(today);
            String timeString = timeFormat.format(today);
            // Formatting and re-parsing with dateFormat truncates now to local midnight, so it can
            // be compared with the midnight parsed from dateString.
            today = dateFormat.parse(todayString);
            selectedMillis = dateFormat.parse(dateString).getTime();
            // Only the first call seeds the popup's day; initDateRange overwrites it whenever the
            // popup opens.
            if (selectedDayMillis == 0) {
                selectedDayMillis = selectedMillis;
            }
            todayMillis = today.getTime();
            maxMillis = todayMillis + TIME_PER_DAY * 3;
            boolean isSmallDay = todayMillis > selectedMillis;
            boolean isBigDay = maxMillis < selectedMillis;
            if (isSmallDay || isBigDay) {
                return false;
            }

            // The same-day test compares clock times as hour and minute ints taken from the
            // "HH:mm" strings, using the appointment's start time rather than any time in
            // dateString.
            boolean isSameDay = todayMillis == selectedMillis;
            if (isSameDay) {
                String appointmentTime = timeFormat.format(startDate);
                String[] appSplit = appointmentTime.split(":");
                int appHour = Integer.parseInt(appSplit[0]);
                int appMin = Integer.parseInt(appSplit[1]);
                String[] todaySplit = timeString.split(":");
                int todayHour = Integer.parseInt(todaySplit[0]);
                int todayMin = Integer.parseInt(todaySplit[1]);
                if (todayHour > appHour) {
                    return false;
                } else if (todayHour == appHour) {
                    if (todayMin >= appMin) {
                        return false;
                    }
                }
            }
        } catch (ParseException e) {
            return false;
        }
        return true;
    }

    /**
     * True only when the appointment starts more than 3,600,000 ms from now, so 61 minutes ahead
     * passes and exactly 60 does not; dateString is not read, and a parse failure gives false.
     */
    private boolean canCancel(String dateString) {
        try {
            Date startDate = dateTimeFormat.parse(appointment.getTime().getStartTime());
            long currentTime = System.currentTimeMillis();
            long timeDifference = startDate.getTime() - currentTime;
            if (timeDifference > CANCEL_TIME_MIN) {
                return true;
            }
        } catch (ParseException e) {
            return false;
        }
        return false;
    }

    /**
     * The cancel button gets no listener. The confirm button runs RejectConfirmListener, which
     * closes this dialog and sends the rejection for subsidIds.
     */
    private void showRejectDialog() {
        ConfirmDialog dialog = new ConfirmDialog(this);
        dialog.setMessage("您是否确认拒绝预约？");
        dialog.setNegativeButton("取消", null);
        dialog.setPositiveButton("确定", new RejectConfirmListener(this, dialog));
    }

    /**
     * The popup and its listeners are wired on the first call only; later calls reuse them. Each
     * time it opens, the window is dimmed and the popup is anchored to the bottom. initDateRange
     * then runs before initDefaultDate: the range sets the bounds, selectedDayMillis and button
     * states, and the default sets the title, selectedDate and time slots.
     */
    private void showChangeTimePopup(View view) {
        View popupView = View.inflate(this, R.layout.pop_change_time, null);
        if (timePopup == null) {
            changeTimeCancel = (TextView) popupView.findViewById(R.id.change_time_cancle);
            changeTimeOk = (TextView) popupView.findViewById(R.id.change_time_ok);
            currentMonthText = (TextView) popupView.findViewById(R.id.change_time_tvCurrentMonth);
            preMonthButton = (ImageButton) popupView.findViewById(R.id.change_time_btnPreMonth);
            nextMonthButton = (ImageButton) popupView.findViewById(R.id.change_time_btnNextMonth);
            startTimePicker = (ScrollerNumberPicker) popupView.findViewById(R.id.change_time_start_time_scroller);
            endTimePicker = (ScrollerNumberPicker) popupView.findViewById(R.id.change_time_end_time_scroller);
            changeTimeCancel.setOnClickListener(this);
            changeTimeOk.setOnClickListener(this);
            nextMonthButton.setOnClickListener(this);
            preMonthButton.setOnClickListener(this);
            startTimePicker.setOnSelectListener(new StartTimeSelectListener(this));
            endTimePicker.setOnSelectListener(new EndTimeSelectListener(this));

            // A transparent background, outside touches and focus let a tap outside or the back
            // key close the popup, which triggers PopupDismissListener.
            timePopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            timePopup.setBackgroundDrawable(new ColorDrawable(0));
            timePopup.setOutsideTouchable(true);
            timePopup.setOnDismissListener(new PopupDismissListener(this));
            timePopup.setFocusable(true);
        }
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.alpha = 0.8f;
        getWindow().setAttributes(layoutParams);
        timePopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
        initDateRange(appointmentTime);
        initDefaultDate();
    }

    /**
     * Moves the shown day one day forward or back, but only if the new day stays between
     * minDayMillis and maxDayMillis; otherwise the day is kept and only the buttons may change.
     * For example, with the range M to M+3 days and M+2 shown, moving forward shows M+3 and
     * disables the next button.
     */
    private void changeDate(boolean isPlus) {
        if (isPlus) {
            long newTime = selectedDayMillis + TIME_PER_DAY;
            if (newTime > maxDayMillis || newTime < minDayMillis) {

            } else {
                Date currentDate = new Date(newTime);
                String currentMonth = dateCnFormat.format(currentDate);
                selectedDate = dateFormat.format(currentDate);
                currentMonthText.setText(currentMonth);
                // Rebuilding the slots resets both scrollers and startTime/endTime to the first
                // two slots of the new day, so an earlier pick is dropped.
                initTimeSlots(selectedDate);
                selectedDayMillis = newTime;
            }
            if (newTime < maxDayMillis && newTime > minDayMillis) {
                preMonthButton.setEnabled(true);
                nextMonthButton.setEnabled(true);
            }
            if (newTime == maxDayMillis) {
                preMonthButton.setEnabled(true);
                nextMonthButton.setEnabled(false);
            }
        } else {
            long newTime = selectedDayMillis - TIME_PER_DAY;
            if (newTime > maxDayMillis || newTime < minDayMillis) {

            } else {
                Date currentDate = new Date(newTime);
                String currentMonth = dateCnFormat.format(currentDate);
                selectedDate = dateFormat.format(currentDate);
                currentMonthText.setText(currentMonth);
                initTimeSlots(selectedDate);
                selectedDayMillis = newTime;
            }
            if (newTime < maxDayMillis && newTime > minDayMillis) {
                preMonthButton.setEnabled(true);
                nextMonthButton.setEnabled(true);
            }
            if (newTime == minDayMillis) {
                preMonthButton.setEnabled(false);
                nextMonthButton.setEnabled(true);
            }
        }

    }

    /**
     * Creates one DetailHandler and keeps it; ActionHandler reuses it to reload after each
     * successful action.
     */
    private void initDetailHandler() {
        if (detailHandler == null) {
            detailHandler = new DetailHandler(this, this);
        }
    }

    /**
     * Hides all four state-dependent button rows.
     */
    private void hideStateLayouts() {
        noLayout.setVisibility(View.GONE);
        haveLayout.setVisibility(View.GONE);
        onLayout.setVisibility(View.GONE);
        overLayout.setVisibility(View.GONE);
    }

    /**
     * Package-private so RejectConfirmListener can call it. One handler serves every action, since
     * every success leads to the same reload.
     */
    final void initActionHandler() {
        if (actionHandler == null) {
            actionHandler = new ActionHandler(this, this);
        }
    }

    /**
     * Both window checks run on every click, even for views that do not use them; they are based
     * on appointmentTime and the loaded appointment's start time.
     */
    @Override
    public void onClick(View v) {
        boolean withinEditWindow = isWithinEditWindow(appointmentTime);
        boolean withinCancelWindow = canCancel(appointmentTime);
        switch (v.getId()) {
            // Rejecting a pending appointment only needs the edit window.
            case R.id.book_patient_no_left:
                if (withinEditWindow) {
                    showRejectDialog();
                } else {
                    messageHelper.setMessage("时间已过，不能修改");
                    messageHelper.show();
                }
                break;
            // Opens the address screen with a one-id list under request code 2000;
            // onActivityResult closes this screen when that screen reports 1000.
            case R.id.book_patient_no_right:
                if (withinEditWindow) {
                    ArrayList<Integer> subsids = new ArrayList<Integer>();
                    subsids.add(subsidId);
                    Intent intent = new Intent(this, AppointAddressActivity.class);
                    intent.putIntegerArrayListExtra("subsidlist", subsids);
                    startActivityForResult(intent, 2000);
                } else {
                    messageHelper.setMessage("时间已过，不能修改");
                    messageHelper.show();
                }
                break;
            // A confirmed appointment needs both windows: the day is editable and the start is
            // more than an hour away.
            case R.id.book_patient_have_left:
                if (withinEditWindow) {
                    if (withinCancelWindow) {
                        showRejectDialog();
                    } else {
                        messageHelper.setMessage("操作失败\n距离诊断时间已少于60分钟");
                        messageHelper.show();
                    }
                } else {
                    messageHelper.setMessage("时间已过，不能修改");
                    messageHelper.show();
                }
                break;
            case R.id.book_patient_have_right:
                if (withinEditWindow) {
                    if (withinCancelWindow) {
                        showChangeTimePopup(v);
                    } else {
                        messageHelper.setMessage("操作失败\n距离诊断时间已少于60分钟");
                        messageHelper.show();
                    }
                } else {
                    messageHelper.setMessage("时间已过，不能修改");
                    messageHelper.show();
                }
                break;
            // No loading indicator is shown for this request, although ActionHandler hides one
            // when it answers.
            case R.id.book_patient_on_btn:
                initActionHandler();
                AppointmentApi.finishDiagnosis(actionHandler, this, null, 0, subsidId);
                break;
            case R.id.book_patient_over_btn:
                showEvaluationDialog();
                break;
            // The radio button is flipped by hand, because clicking a checked RadioButton does not
            // uncheck it.
            case R.id.book_evaluation_diagnose_now_ok:
                if (diagnoseNow == 1) {
                    diagnoseNowOk.setChecked(false);
                    diagnoseNow = 0;
                } else {
                    diagnoseNowOk.setChecked(true);
                    diagnoseNow = 1;
                }
                break;
            case R.id.book_evaluation_cancl:
                evaluationDialog.dismiss();
                break;
            // The text is checked before the stars, so an empty text reports its own error even
            // when no stars are chosen.
            case R.id.book_evaluation_save:
                String content = evaluationContent.getText().toString().trim();
                initActionHandler();
                if (!TextUtils.isEmpty(content)) {
                    if (rating != 0) {
                        AppointmentApi.evaluateAppointment(actionHandler, this, null, 0, subsidId, content, diagnoseNow, rating);
                        showLoading();
                    } else {
                        messageHelper.setMessage("请选择星级");
                        messageHelper.show();
                    }
                } else {
                    messageHelper.setMessage("请填写评价内容");
                    messageHelper.show();
                }
                break;
            case R.id.change_time_cancle:
                if (timePopup != null) {
                    timePopup.dismiss();
                }
                break;
            case R.id.change_time_btnPreMonth:
                changeDate(false);
                break;
            case R.id.change_time_btnNextMonth:
                changeDate(true);
                break;
            // A slot pair is accepted when the end is later within the same hour, or in the next
            // hour with a smaller minute. With :00 and :30 labels this allows only 30-minute
            // spans: 9:00–9:30 and 9:30–10:00 pass, while 9:00–10:00 fails. The request sends
            // selectedDate, the label and ":00" seconds.
            case R.id.change_time_ok:
                initActionHandler();
                String[] start = this.startTime.split(":");
                String[] end = this.endTime.split(":");
                int startHour = Integer.parseInt(start[0].trim());
                int startMin = Integer.parseInt(start[1].trim());
                int endHour = Integer.parseInt(end[0].trim());
                int endMin = Integer.parseInt(end[1].trim());
                if ((startHour == endHour && startMin < endMin) ||
                        (endHour - startHour == 1 && (startMin > endMin))) {
                    String startTimeString = selectedDate + " " + this.startTime + ":00";
                    String endTimeString = selectedDate + " " + this.endTime + ":00";
                    AppointmentApi.changeAppointmentTime(actionHandler, this, null, 0, subsidId, startTimeString, endTimeString);
                    showLoading();
                } else {
                    messageHelper.setMessage("请选择正确的预约时间");
                    messageHelper.show();
                }
                break;
            // All four thumbnails open the image viewer with the whole image list, starting at the
            // slot index stored in the tag.
            case R.id.ecg_read_detail_imgs0:
            case R.id.ecg_read_detail_imgs1:
            case R.id.ecg_read_detail_imgs2:
            case R.id.ecg_read_detail_imgs3:
                Intent intent = new Intent(this, TouchImageActivity.class);
                intent.putStringArrayListExtra("images", (ArrayList<String>) appointment.getCondition().getImages());
                intent.putExtra("position", ((Integer) v.getTag()).intValue());
                intent.putExtra("contentShow", false);
                intent.putExtra("timeShow", -1);
                startActivity(intent);
                break;
        }
    }

    /**
     * Only a 1000 result from the address screen (request 2000) matters: it passes 1000 to this
     * screen's caller and closes this screen. Other results are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 2000 && resultCode == 1000) {
            setResult(1000);
            finish();
        }
    }

    /**
     * Stores the stars as an int by truncating, so 3.5 becomes 3; 0 blocks saving in onClick.
     */
    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        ratingBar.setRating(rating);
        this.rating = (int) rating;
    }

    /**
     * On the first call, the dialog is shown before its window gets the layout, views and
     * listeners. The layout's width is set to nine tenths of the screen using integer math, so
     * 1080 px gives 108 × 9 = 972 px. Later calls show the same dialog again.
     */
    final void showEvaluationDialog() {
        if (evaluationDialog == null) {
            evaluationDialog = new Dialog(this, R.style.dialog_no_title);
            evaluationDialog.show();
            Window window = evaluationDialog.getWindow();
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            int screenWidth = wm.getDefaultDisplay().getWidth();

            window.setContentView(R.layout.dialog_book_evaluation);
            evaluationContent = (EditText) window.findViewById(R.id.book_evaluation_content_text);
            evaluationCount = (TextView) window.findViewById(R.id.book_evaluation_count_text);
            Button cancl = (Button) window.findViewById(R.id.book_evaluation_cancl);
            Button save = (Button) window.findViewById(R.id.book_evaluation_save);
            ratingBar = (RatingBar) window.findViewById(R.id.ratingBar1);
            ratingBar.setOnRatingBarChangeListener(this);
            diagnoseNowOk = (RadioButton) window.findViewById(R.id.book_evaluation_diagnose_now_ok);
            cancl.setOnClickListener(this);
            save.setOnClickListener(this);
            evaluationContent.addTextChangedListener(contentWatcher);
            diagnoseNowOk.setOnClickListener(this);
            View layout = window.findViewById(R.id.dialog_book_evaluation);
            ViewGroup.LayoutParams layoutParams = new FrameLayout.LayoutParams(screenWidth / 10 * 9, ViewGroup.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(layoutParams);
        } else {
            evaluationDialog.show();
        }
    }


    /**
     * Saves exactly the three values onCreate reads back when savedInstanceState is not null.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("subsid", subsidId);
        outState.putString("time", appointmentTime);
        outState.putInt("acceptState", acceptState);
    }

    /**
     * The earliest bookable moment is now plus 6 h, or plus 7 h when that lands at hour 23 or
     * later. For example, now 17:30 gives 23:30, which becomes 00:30 the next day. The later of
     * that moment's day and the appointment's day becomes the title and selectedDate. The slots
     * are built for appointmentTime's day.
     */
    private void initDefaultDate() {
        Date defaultDate = null;
        try {
            long minTime = System.currentTimeMillis() + TIME_PER_HOUR * 6;
            Date minDate = new Date(minTime);
            String hourString = hourFormat.format(minDate);
            int hourInt = Integer.parseInt(hourString);
            if (hourInt >= 23) {
                minTime = System.currentTimeMillis() + TIME_PER_HOUR * 7;
                minDate = new Date(minTime);
            }
            String todayString = dateFormat.format(minDate);
            defaultDate = dateFormat.parse(todayString);
            long todayMillis = defaultDate.getTime();
            Date appDate = dateFormat.parse(appointmentTime);
            long appMilis = appDate.getTime();
            if (todayMillis < appMilis) {
                String dateString = dateCnFormat.format(appDate);
                currentMonthText.setText(dateString);
                this.selectedDate = appointmentTime;
            } else {
                String dateString = dateCnFormat.format(defaultDate);
                currentMonthText.setText(dateString);
                this.selectedDate = dateFormat.format(defaultDate);
            }
            initTimeSlots(appointmentTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * minDayMillis is the midnight of the same earliest moment used by initDefaultDate, so it is
     * today or tomorrow.
     */
    private void initDateRange(String dateString) {
        try {
            long minTime = System.currentTimeMillis() + TIME_PER_HOUR * 6;
            Date minDate = new Date(minTime);
            String hourString = hourFormat.format(minDate);
            int hourInt = Integer.parseInt(hourString);
            if (hourInt >= 23) {
                minTime = System.currentTimeMillis() + TIME_PER_HOUR * 7;
                minDate = new Date(minTime);
            }
            String minString = dateFormat.format(minDate);
            Date dt = dateFormat.parse(minString);
            minDayMillis = dt.getTime();
            Date today = new Date(System.currentTimeMillis()); //获取当前时间
            String todayString = dateFormat.format(today);
            Date date = dateFormat.parse(todayString);
            // selectedDayMillis becomes local midnight of the given date, or of the lowest day when
            // the date is before it, as the title shows. The buttons are then disabled at whichever
            // bound it sits on.
            selectedDayMillis = Math.max(minDayMillis, dateFormat.parse(dateString).getTime());
            // When the earliest day is today the range is three days long, and when it is tomorrow
            // it is two, so either way the last day is the third day after today.
            long currentTime = date.getTime();
            if (minDayMillis == currentTime) {
                maxDayMillis = minDayMillis + TIME_PER_DAY * 3;
            } else {
                maxDayMillis = minDayMillis + TIME_PER_DAY * 2;
            }
            if (minDayMillis >= selectedDayMillis) {
                preMonthButton.setEnabled(false);
                nextMonthButton.setEnabled(true);
            }
            if (maxDayMillis == selectedDayMillis) {
                preMonthButton.setEnabled(true);
                nextMonthButton.setEnabled(false);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds half-hour start labels. When now + 6 h falls at hour 23 or later, or the day is after
     * that moment's day, the full list of hours is offered. Otherwise it begins at that moment:
     * now 09:10 gives 15:10, so it starts at hour 15's ":30" and then every later hour. Now 09:40
     * gives 15:40, so it starts at hour 16's ":00".
     */
    private void initTimeSlots(String date) {
        timeSlots = new ArrayList();
        try {
            long minTime = System.currentTimeMillis() + TIME_PER_HOUR * 6;
            Date minDate = new Date(minTime);
            String minTodayStrinng = dateFormat.format(minDate);
            long todayTime = dateFormat.parse(minTodayStrinng).getTime();
            long datetime = dateFormat.parse(date).getTime();
            String hour = hourFormat.format(minDate);
            String min = minuteFormat.format(minDate);
            int minadd = Integer.parseInt(min);
            int houradd = Integer.parseInt(hour);
            if (houradd >= 23) {
                for (int i = 0; i < hourArray.length; i++) {
                    timeSlots.add(hourArray[i] + ":00");
                    timeSlots.add(hourArray[i] + ":30");
                }
            } else {
                if (datetime > todayTime) {
                    for (int i = 0; i < hourArray.length; i++) {
                        timeSlots.add(hourArray[i] + ":00");
                        timeSlots.add(hourArray[i] + ":30");
                    }
                } else {
                    if (minadd < 30) {
                        timeSlots.add(hourArray[houradd] + ":30");
                    }
                    if (houradd + 1 < hourArray.length) {
                        for (int i = houradd + 1; i < hourArray.length; i++) {
                            timeSlots.add(hourArray[i] + ":00");
                            timeSlots.add(hourArray[i] + ":30");
                        }
                    }
                }
            }
            // Both scrollers start at indexes 0 and 1, and startTime/endTime take the same two
            // labels. Pressing OK without scrolling sends the first two slots, which are always 30
            // minutes apart.
            startTimePicker.setData(timeSlots);
            endTimePicker.setData(timeSlots);
            startTimePicker.setDefault(0);
            endTimePicker.setDefault(1);
            if (timeSlots != null && timeSlots.size() != 0) {
                startTime = (String) timeSlots.get(0);
                endTime = (String) timeSlots.get(1);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Attached only to the evaluation text field in showEvaluationDialog, after evaluationCount
     * has been found, so the count label exists whenever it fires.
     */
    TextWatcher contentWatcher = new ContentWatcher(this);

    /**
     * Adds nothing beyond the superclass; data is loaded once in onCreate and after each action,
     * not on resume.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }


    /** The booking's details: shows them. */
    static class DetailHandler extends AsyncHttpResponseHandler {
        /**
         * The nested handlers are static and reach the activity only through this field; the
         * context argument is not stored.
         */
        private BookingDetailsActivity activity;

        DetailHandler(BookingDetailsActivity activity, Context context) {
            this.activity = activity;
        }

        /**
         * The loading indicator is hidden first, whatever follows. The body is decoded as UTF-8
         * JSON. A success code stores the new Appointment from "data" and binds it, while any
         * other code shows the "error" text, or an empty message when that key is missing. Any
         * exception, including one thrown while binding, is only printed.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            activity.hideLoading();
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                if (json.getInt("code") == Constance.SUCCESS) {
                    activity.appointment = new Appointment(json.getJSONObject("data"));
                    activity.bindAppointment(activity.appointment);
                } else {
                    activity.messageHelper.setMessage(json.optString("error"));
                    activity.messageHelper.show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * A failed request only hides the loading indicator; no message is shown and the screen
         * keeps its old content.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            activity.hideLoading();
        }
    }

    /** A change of the booking (reject, new time, finished, evaluated) was made: shows the booking again. */
    static class ActionHandler extends AsyncHttpResponseHandler {
        /**
         * Kept so success can close the activity's popup and dialog and start the reload through
         * its detailHandler.
         */
        private BookingDetailsActivity activity;

        ActionHandler(BookingDetailsActivity activity, Context context) {
            this.activity = activity;
        }

        /**
         * On a success code, the change-time popup and the evaluation dialog are closed if they
         * exist. The details are then requested again with a loading indicator, so the new state
         * is shown through DetailHandler. Any other code shows the server's "error" text.
         */
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            activity.hideLoading();
            try {
                JSONObject json = new JSONObject(new String(responseBody, "UTF-8"));
                if (json.getInt("code") == Constance.SUCCESS) {
                    if (activity.timePopup != null) {
                        activity.timePopup.dismiss();
                    }
                    if (activity.evaluationDialog != null) {
                        activity.evaluationDialog.dismiss();
                    }
                    AppointmentApi.getAppointmentDetail(activity.detailHandler, activity, null, 0, activity.subsidId);
                    activity.showLoading();
                } else {
                    activity.messageHelper.setMessage(json.optString("error"));
                    activity.messageHelper.show();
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

    /** Rejects this booking once the doctor agrees. */
    static class RejectConfirmListener implements View.OnClickListener {
        /**
         * The dialog is kept so it can be closed before the request is sent.
         */
        private BookingDetailsActivity activity;
        private ConfirmDialog dialog;

        RejectConfirmListener(BookingDetailsActivity activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Closes the confirmation and sends the rejection for the one id in subsidIds; the
            // answer goes to ActionHandler, which reloads the details.
            dialog.dismiss();
            activity.initActionHandler();
            AppointmentApi.rejectAppointments(activity.actionHandler, activity, null, 0, activity.subsidIds);
            activity.showLoading();
        }
    }

    /** The change-time popup closed: the screen is no longer dimmed. */
    static class PopupDismissListener implements PopupWindow.OnDismissListener {
        /**
         * Undoes the 0.8 dimming applied in showChangeTimePopup; this runs for every close,
         * whether by cancel, a tap outside or a successful change.
         */
        private BookingDetailsActivity activity;

        PopupDismissListener(BookingDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onDismiss() {
            WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
            layoutParams.alpha = 1f;
            activity.getWindow().setAttributes(layoutParams);
        }
    }

    /**
     * Feeds the start scroller's choice into startTime only when scrolling ends; positions passed
     * while still scrolling are ignored.
     */
    static class StartTimeSelectListener implements ScrollerNumberPicker.OnSelectListener {
        private BookingDetailsActivity activity;

        StartTimeSelectListener(BookingDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void endSelect(int id, String text) {
            activity.startTime = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    }

    /**
     * Same as the start listener, but stores the end scroller's final label in endTime for the
     * check in onClick.
     */
    static class EndTimeSelectListener implements ScrollerNumberPicker.OnSelectListener {
        private BookingDetailsActivity activity;

        EndTimeSelectListener(BookingDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void endSelect(int id, String text) {
            activity.endTime = text;
        }

        @Override
        public void selecting(int id, String text) {
        }
    }

    /** Counts the characters of the evaluation as it is typed. */
    static class ContentWatcher implements TextWatcher {
        /**
         * After each edit the counter shows the current length against 100, for example "42/100";
         * the length is not limited here.
         */
        private BookingDetailsActivity activity;

        ContentWatcher(BookingDetailsActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(android.text.Editable s) {
            activity.evaluationCount.setText(s.length() + "/100");
        }
    }
}

/*
 * Shows a month calendar in a ViewPager with five status counters for the chosen day, and opens
 * the screens behind those counters. Three CalendarCard views share one mark list and are reused
 * across pages that start at 498. updateSlideDirection records the swipe direction, and
 * applyPageSlide shifts the card for a page by one month. A date picked on a card arrives in
 * onDateChanged, which runs updateDate only for a new date; updateDate zeroes the counters, builds
 * the date strings and asks AppointmentApi for month and day data through two lazily built
 * handlers that receive this fragment. applyDistribution turns a day list into calendar marks and
 * applyConfirmedData fills the counters, while the appointment table caches payloads by name and
 * time; needsRefresh and request code 2000 decide whether coming back from another screen reloads
 * data.
 */
package com.talverio.frontiermedic.module.appointment;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.api.AppointmentApi;
import com.talverio.frontiermedic.base.BaseFragment;
import com.talverio.frontiermedic.calendar.CalendarCard;
import com.talverio.frontiermedic.calendar.CalendarCardAdapter;
import com.talverio.frontiermedic.calendar.Custom;
import com.talverio.frontiermedic.calendar.CustomDate;
import com.talverio.frontiermedic.calendar.OnDateChangeListener;
import com.talverio.frontiermedic.entities.appointment.ConfirmedData;
import com.talverio.frontiermedic.common.NetworkChecker;
import com.talverio.frontiermedic.helper.RapidClickChecker;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APPointFragment extends BaseFragment implements View.OnClickListener,
		OnDateChangeListener {

	/**
	 * 月份选择
	 */
	private ImageButton btnPreMonth, btnNextMonth;

	/**
	 * 当前选择的月份
	 */
	private TextView tvCurrentMonth;

	/**
	 * 状态数据的文本
	 */
	private TextView tvStatus1, tvStatus2, tvStatus3, tvStatus4,
			tvStatus5;

	/**
	 * 状态View
	 */
	private RelativeLayout  layoutStatus2, layoutStatus3,
			layoutStatus4, layoutStatus5;
	
	private RelativeLayout layoutStatus1;
	
	private ImageView ivStatus1;

	/**
	 * 日历CardList
	 */
	private CalendarCard[] calendarCardList;

	/**
	 * ViewPager
	 */
	private ViewPager vpCalendar;

	/**
	 * CalendarCardAdapter
	 */
	private CalendarCardAdapter cardAdapter;

	/**
	 * Marked days for every card; the same list object is handed to each CalendarCard and is
	 * cleared and refilled in place by applyDistribution.
	 */
	private List mCustomeList;

	private CalendarCard[] cards;

	/**
	 * Set by updateSlideDirection, then consumed and reset by applyPageSlide.
	 */
	private SildeDirection slideDirection = SildeDirection.NO_SILDE;
	/**
	 * Matches the pager's starting item, so a first swipe to 499 reads as RIGHT and one to 497 as
	 * LEFT.
	 */
	private int lastPosition = 498;
	/**
	 * Holds the selected day's parsed data only after a success code; null makes the status 2 to 5
	 * clicks do nothing.
	 */
	private ConfirmedData confirmedData;

	/**
	 * Month and day last requested by updateDate; setting both to 0 forces the next updateDate to
	 * refetch month and day data.
	 */
	private int requestedMonth, selectedDay;

	/**
	 * selectedDateText is zero padded while todayDateText is not: month 3 appears as "03" in the
	 * first and "3" in the second.
	 */
	String selectedDateText, todayDateText;

	View rootView = null;
	private CustomDate currentDate;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	private String currentMonthKey, selectedMonthKey;
	private CustomDate lastDate;
	/**
	 * Built once and reused; passed to requestDayData, while subscribeRequest goes to
	 * requestMonthData.
	 */
	private AsyncHttpResponseHandler timeRequest;

	private AsyncHttpResponseHandler subscribeRequest;

	private AppointmentDatabase database;

	AppRequestManager requestManager;

	/**
	 * Starts false, so the first onResume fetches data; updateDate sets it true, and only the
	 * status 1 click sets it back to false so the next onResume reloads once.
	 */
	private boolean needsRefresh;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view and all setup below happen on the first call only; later calls return the same
		// view with its fields intact.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_appoint, container, false);
		vpCalendar = (ViewPager) rootView.findViewById(R.id.vp_calendar);
		btnPreMonth = (ImageButton) rootView.findViewById(R.id.btnPreMonth);
		btnNextMonth = (ImageButton) rootView.findViewById(R.id.btnNextMonth);
		tvCurrentMonth = (TextView) rootView.findViewById(R.id.tvCurrentMonth);
		tvStatus1 = (TextView) rootView.findViewById(R.id.tv_obtion_status1);
		tvStatus2 = (TextView) rootView.findViewById(R.id.tv_obtion_status2);
		tvStatus3 = (TextView) rootView.findViewById(R.id.tv_obtion_status3);
		tvStatus4 = (TextView) rootView.findViewById(R.id.tv_obtion_status4);
		tvStatus5 = (TextView) rootView.findViewById(R.id.tv_obtion_status5);
		ivStatus1 = (ImageView) rootView.findViewById(R.id.obtion_status1);
		layoutStatus1 = (RelativeLayout) rootView.findViewById(R.id.layout_obtion_status1);
		layoutStatus2 = (RelativeLayout) rootView
				.findViewById(R.id.layout_obtion_status2);
		layoutStatus3 = (RelativeLayout) rootView
				.findViewById(R.id.layout_obtion_status3);
		layoutStatus4 = (RelativeLayout) rootView
				.findViewById(R.id.layout_obtion_status4);
		layoutStatus5 = (RelativeLayout) rootView
				.findViewById(R.id.layout_obtion_status5);
		
		layoutStatus1.setOnClickListener(this);
		layoutStatus2.setOnClickListener(this);
		layoutStatus3.setOnClickListener(this);
		layoutStatus4.setOnClickListener(this);
		layoutStatus5.setOnClickListener(this);
		btnPreMonth.setOnClickListener(this);
		btnNextMonth.setOnClickListener(this);
		
		requestManager = new AppRequestManager(getActivity());

		mCustomeList = new ArrayList<Custom>();

		// applyPageSlide addresses these cards by page index modulo three.
		calendarCardList = new CalendarCard[3];

		for (int i = 0; i < calendarCardList.length; i++) {
			calendarCardList[i] = new CalendarCard(getActivity(), this, mCustomeList);
		}

		cardAdapter = new CalendarCardAdapter(calendarCardList);
		database = AppointmentDatabase.getInstance(getActivity());
		setupCalendarPager();
		
		// Shows cached counter data before any network reply; any key other than "distribution" is
		// applied as counter data.
		loadCachedAppointment("subscription", todayDateText);
		
		// Offline, only the cached data is shown and nothing is requested here.
		if (NetworkChecker.getInstance().getStatus(getActivity()).isConnected()) {
			initSubscribeRequest();
			AppointmentApi.requestMonthData(subscribeRequest, getActivity(), null, 0, selectedDateText);
			initTimeRequest();
			AppointmentApi.requestDayData(timeRequest, getActivity(), null, 0, selectedDateText);
		}
	}
		return rootView;
	}
	
	private void setupCalendarPager() {
		vpCalendar.setAdapter(cardAdapter);
		vpCalendar.setCurrentItem(498);
		vpCalendar.setOnPageChangeListener(new PageChangeListener(this));
	}

	private void initTimeRequest() {
		if (timeRequest == null) {
			timeRequest = new TimeRequestHandler(this, getContext());
		}
	}

	private void initSubscribeRequest() {
		if (subscribeRequest == null) {
			subscribeRequest = new SubscribeRequestHandler(this, getContext());
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从预约列表页返回，重新加载当前日期的数据
		if (requestCode == 2000) {
			// Resetting selectedDay and requestedMonth to 0 makes updateDate take its month-change
			// branch, refetching month and day data for currentDate unless that month is in the
			// future; the returned title is not used here.
			selectedDateText = currentDate.toString();
			selectedDay = 0;
			requestedMonth = 0;
			updateDate(currentDate);
		}
	}

	@Override
	public void onDateChanged(CustomDate date) {
		currentDate = new CustomDate();
		copyDate(currentDate, date);
		// updateDate runs only when year, month or day differs from the last handled date, so
		// choosing the same day again sends no request and keeps the counters.
		if (lastDate != null) {
			if (lastDate.getYear() != currentDate.getYear()
					|| lastDate.getMonth() != currentDate.getMonth()
					|| lastDate.getDay() != currentDate.getDay()) {
				copyDate(lastDate, currentDate);
				tvCurrentMonth.setText(updateDate(date));
			}
		} else {
			lastDate = new CustomDate();
			copyDate(lastDate, currentDate);
			tvCurrentMonth.setText(updateDate(date));
		}
	}

	private CustomDate copyDate(CustomDate miandate, CustomDate customDate) {
		miandate.setYear(customDate.getYear());
		miandate.setMonth(customDate.getMonth());
		miandate.setDay(customDate.getDay());
		return miandate;
	}

	/**
	 * Returns the header title; it also zeroes the counters, clears confirmedData, records the
	 * date strings and may request data.
	 */
	public String updateDate(CustomDate date) {
		needsRefresh = true;
		tvStatus1.setText("0");
		tvStatus2.setText("0");
		tvStatus3.setText("0");
		tvStatus4.setText("0");
		tvStatus5.setText("0");
		confirmedData = null;
		// Prefixing "0" and keeping the last two characters pads to two digits: 3 gives "03", and
		// 12 gives "012" and then "12".
		String monthString = "0" + date.month;
		monthString = monthString.substring(monthString.length() - 2,
				monthString.length());
		String dateString = "0" + date.day;
		dateString = dateString.substring(dateString.length() - 2,
				dateString.length());
		String title = date.year + "年" + monthString + "月";
		selectedDateText = date.year + "-" + monthString + "-" + dateString;
		selectedMonthKey = date.year + "-" + monthString;
		// Today is formatted with dateFormat and split back into numbers so it can be compared
		// field by field with the chosen date.
		long currentTime = System.currentTimeMillis();
		Date now = new Date(currentTime);		
		String todayTimeString = dateFormat.format(now);
		String[] todayYMD = todayTimeString.split("-");
		int todayYear = Integer.parseInt(todayYMD[0].trim());
		int todayMonth = Integer.parseInt(todayYMD[1].trim());
		int todayDay = Integer.parseInt(todayYMD[2].trim());
		currentMonthKey = todayYear+"-"+todayMonth;
		todayDateText = todayYear+"-"+todayMonth+"-"+ todayDay;
		// Status 1 is enabled for today or any later date: with today as day 10 of the chosen
		// month, day 10 or 11 enables it and day 9 disables it.
		if (todayYear < date.year || (todayYear == date.year && todayMonth < date.month)
				|| (todayYear == date.year && todayMonth == date.month && todayDay <= date.day)) {
			layoutStatus1.setEnabled(true);
			tvStatus1.setEnabled(true);
			ivStatus1.setEnabled(true);
		}else{
			layoutStatus1.setEnabled(false);
			tvStatus1.setEnabled(false);
			ivStatus1.setEnabled(false);
		}
		
		// onCreateView builds the handlers only when connected, so they are ensured here before
		// use.
		initSubscribeRequest();
		initTimeRequest();
		// Only the current month or earlier months are fetched: with today in month 5, choosing
		// month 6 of the same year skips both requests and leaves the counters at zero.
		if (todayYear > date.year
				|| (todayYear == date.year && todayMonth >= date.month)) {
			// requestedMonth holds the month last requested. A month change reloads both month
			// and day data; a day change within it reloads only the day.
			if (date.month != requestedMonth) {
				requestedMonth = date.month;
				selectedDay = date.day;
				AppointmentApi.requestMonthData(subscribeRequest, getActivity(), null, 0, selectedDateText);
				AppointmentApi.requestDayData(timeRequest, getActivity(), null, 0, selectedDateText);
			} else if (selectedDay != date.day) {
				selectedDay = date.day;
				AppointmentApi.requestDayData(timeRequest, getActivity(), null, 0, selectedDateText);
			}
		}
		return title;
	}

	void applyPageSlide(int pageNo) {
		cards = (CalendarCard[]) cardAdapter.getViews();
		// The page index modulo the card count picks the card: page 499 uses card 1 and page 497
		// uses card 2.
		if (slideDirection == SildeDirection.RIGHT) {
			cards[pageNo % cards.length].nextMonth();
		} else if (slideDirection == SildeDirection.LEFT) {
			cards[pageNo % cards.length].previousMonth();
		}
		// After the reset, a call with no newly recorded direction changes no card.
		slideDirection = SildeDirection.NO_SILDE;
	}

	private void loadCachedAppointment(String key,  String value) {
		// Matches both name and time, and only the first matching row is applied.
		Cursor cursor = database.query("appointment", new String[]  {"content"},  
				"name =? and time=?", 
					new String[]  {key, value},  null, null, null, null); 
		try {
			if (cursor != null) { 
				if (cursor.moveToNext()) { 
					JSONObject json = new JSONObject(cursor.getString(
							cursor.getColumnIndex("content")));
					// "distribution" rows hold the marked-day list; every other key is treated as
					// counter data.
					if (key.equals("distribution")) {
						applyDistribution(json);
					}else{
						applyConfirmedData(json);
					}
				} 
			} 
		} catch (Exception e) { 
			 // Malformed cached JSON is printed and ignored, leaving the screen unchanged; the
			 // finally block still closes the cursor.
			 e.printStackTrace(); 
		} finally { 
			if (cursor != null) { 
				cursor.close(); 
			}
		}
	}
	
	/**
	 * Inserts when no row has that name. Otherwise it updates the name's row, replacing both time
	 * and content, so each name keeps one row.
	 */
	void saveAppointment(String content, String key, String value){
		// Reads straight from the database, but writes go through the application's
		// ContentResolver at AppointmentDatabase.CONTENT_URI.
		Cursor cursor = database.query("appointment", new String[]  {"content"},  
				"name =?", 
					new String[]  {key},  null, null, null, null);
		ContentValues values = new ContentValues();
		ContentResolver resolver = YuntuApplication.gainContext().getContentResolver();
		// A null cursor is treated like a missing row, so the values are inserted.
		if(cursor == null || cursor.getCount() == 0){ 
			values.put("name", key);
			values.put("time", value);
			values.put("content", content);
			resolver.insert(AppointmentDatabase.CONTENT_URI, values);  
		}else{
			values.put("time", value);
			values.put("content", content);
			resolver.update(AppointmentDatabase.CONTENT_URI, values, 
				"name =?", new String[]  {key});  
		}
		if (cursor != null) { 
			cursor.close(); 
		}
	}

	/**
	 * Rebuilds the marks only on a success code; any other code leaves the previous marks in
	 * place.
	 */
	void applyDistribution(JSONObject json) throws JSONException {
		if(json != null){
			if (json.getInt("code") == Constance.SUCCESS) {
				JSONArray content = json.getJSONArray("data");
				mCustomeList.clear();
				for (int i = 0; i < content.length(); i++) {
					// Each entry must be a string of three dash-separated integers; a non-string
					// entry or one with fewer parts throws before the cards refresh, possibly
					// leaving the list partly refilled.
					String newDay = (String) content.get(i);
					String newDate[] = newDay.split("-");
					Custom custom = new Custom(Integer.parseInt(newDate[0]), Integer.parseInt(newDate[1]), Integer.parseInt(newDate[2]));
					mCustomeList.add(custom);
				}
				// All three cards get the same list and redraw, so the marks show on whichever
				// card is visible.
				for (int i = 0; i < calendarCardList.length; i++) {
					calendarCardList[i].setMarks(mCustomeList);
					calendarCardList[i].refresh(false);
				}
			}
		}
	}

	/** 
	 * 判定是往左滑还是往右滑
	 **/
	void updateSlideDirection(int position) {
		// An equal position keeps the previous direction, but lastPosition still moves to the new
		// position.
		if (position > lastPosition) {
			slideDirection = SildeDirection.RIGHT;
		} else if (position < lastPosition) {
			slideDirection = SildeDirection.LEFT;
		}
		lastPosition = position;
	}
	
	@Override
	public void onClick(View v) {
	    // Clicks that RapidClickChecker reports as rapid are dropped.
	    if (RapidClickChecker.isRapidClick()) {
            return;
        }
		switch (v.getId()) {
		case R.id.btnPreMonth:
			// Steps the pager one page; the month shown follows from the pager's page-change
			// handling, not from this method.
			vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() - 1);
			break;
		case R.id.btnNextMonth:
			vpCalendar.setCurrentItem(vpCalendar.getCurrentItem() + 1);
			break;
		case R.id.layout_obtion_status1: 
			 // Opens the booking screen even when confirmedData is null; clearing needsRefresh
			 // makes onResume refetch month and day data on return, because onActivityResult
			 // handles only code 2000.
			 Intent intentSettle = new Intent(getActivity(),
					 SubscribeTimeActivity.class);
			 intentSettle.putExtra("timeNow", selectedDateText);
			 startActivityForResult(intentSettle, 1000);
			 needsRefresh = false;
			break;
		case R.id.layout_obtion_status2: 
			// Statuses 2 to 5 open the same list screen and differ only in type number, title and
			// the confirmedData group passed; code 2000 makes onActivityResult reload the day, and
			// needsRefresh stays true so onResume does not fetch again.
			if(confirmedData != null){
				Intent intentList = new Intent(getActivity(),
						ConfirmedListActivity.class);
				intentList.putExtra("type", 2);
				intentList.putExtra("typeStr", "待确认预约");
				intentList.putExtra("fromActivity", "APPointFragment");
				intentList.putExtra("time", selectedDateText);
				intentList.putParcelableArrayListExtra("confirmedMans", confirmedData.getNoConfirm().getConfirmedMans());
				startActivityForResult(intentList, 2000);
				needsRefresh = true;
			}
			break;
		case R.id.layout_obtion_status3: 
			if(confirmedData != null){
				Intent intentList = new Intent(getActivity(),
						ConfirmedListActivity.class);
				intentList.putExtra("type", 3);
				intentList.putExtra("typeStr", "已确认预约");
				intentList.putExtra("fromActivity", "APPointFragment");
				intentList.putExtra("time", selectedDateText);
				intentList.putParcelableArrayListExtra("confirmedMans", confirmedData.getYesConfirm().getConfirmedMans());
				startActivityForResult(intentList, 2000);
				needsRefresh = true;
			}
			break;
		case R.id.layout_obtion_status4: 
			if(confirmedData != null){
				Intent intentList = new Intent(getActivity(),
						ConfirmedListActivity.class);
				intentList.putExtra("type", 4);
				intentList.putExtra("typeStr", "正在诊断");
				intentList.putExtra("fromActivity", "APPointFragment");
				intentList.putExtra("time", selectedDateText);
				intentList.putParcelableArrayListExtra("confirmedMans", confirmedData.getOnConfirm().getConfirmedMans());
				startActivityForResult(intentList, 2000);
				needsRefresh = true;
			}
			break;
		case R.id.layout_obtion_status5: 
			if(confirmedData != null){
				Intent intentList = new Intent(getActivity(),
						ConfirmedListActivity.class);
				intentList.putExtra("type", 5);
				intentList.putExtra("typeStr", "已完成诊断");
				intentList.putExtra("fromActivity", "APPointFragment");
				intentList.putExtra("time", selectedDateText);
				intentList.putParcelableArrayListExtra("confirmedMans", confirmedData.getOverConfirm().getConfirmedMans());
				startActivityForResult(intentList, 2000);
				needsRefresh = true;
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A new ConfirmedData replaces the old one; on success, status 1 shows the CanConfirm total
	 * and statuses 2 to 5 show each group's count.
	 */
	void applyConfirmedData(JSONObject json) throws JSONException {
		if (json != null) {
			confirmedData = new ConfirmedData();
			confirmedData.parse(json);
			if (confirmedData.getCode() == Constance.SUCCESS) {
				tvStatus1.setText(confirmedData.getCanConfirm().getTotal()+"");
				tvStatus2.setText(confirmedData.getNoConfirm().getCount()+"");
				tvStatus3.setText(confirmedData.getYesConfirm().getCount()+"");
				tvStatus4.setText(confirmedData.getOnConfirm().getCount()+"");
				tvStatus5.setText(confirmedData.getOverConfirm().getCount()+"");
			} else {
				// Clearing it makes statuses 2 to 5 ignore clicks, while the counters keep their
				// current text.
				confirmedData = null;
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refetches only while needsRefresh is false, then sets it so that later resumes skip the
		// fetch.
		if (! needsRefresh) {
			initSubscribeRequest();
			AppointmentApi.requestMonthData(subscribeRequest, getActivity(), null, 0, selectedDateText);
			initTimeRequest();
			AppointmentApi.requestDayData(timeRequest, getActivity(), null, 0, selectedDateText);
			needsRefresh = true;
		}
		
	}
	
}

/*
 * Waiting screen that shows elapsed time and a count of new ECG orders while it is visible. On
 * resume it requests the status list at once and then every three seconds through a
 * self-rescheduling Runnable on a Handler; each ECG id not seen before increments num. A Timer
 * ticks once a second, adding 1000 ms to recordLength and showing it as mm:ss. Both loops and the
 * rotation animation are stopped in onStop, onDestroy, on back and on the screen's buttons, while
 * recordLength, num and the seen-id list survive recreation through the saved instance state.
 */
package com.talverio.frontiermedic.module.ecg;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.ecg.ECGReadItem;
import com.talverio.frontiermedic.entities.ecg.ECGReadData;
import com.talverio.frontiermedic.manager.ApiRequest;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电，抢单等待页
 * 
 */
public class ECGGrabSingleActivity extends BaseActivity implements OnClickListener {

	/**
	 * Elapsed waiting time in milliseconds; it starts at 1000 and grows by 1000 per timer tick.
	 */
	long recordLength;
	/**
	 * Count of distinct ECG ids seen since the screen started, shown in numText.
	 */
	int num;
	// 已记录的ecgId集合
	private ArrayList ecgIdList;

	private ImageView backView;
	private ImageView rotatingView;
	private Animation rotateAnimation;
	TextView numText;
	TextView timeText;
	boolean finishing = false;
	private Timer timer;
	private TimerTask timerTask;
	private Handler handler;
	private Runnable delayedTask;
	TextView grandText;
	TextView timeNumText;
	TextView moneyText;
	/**
	 * Incremented by each failed status or grab response and reset to 0 by a successful grab
	 * response.
	 */
	int retryCount;
	AsyncHttpResponseHandler grabHandler;
	private AsyncHttpResponseHandler statusHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_grab_single);
		// 初始化数据，如果本页面已经有存储的数据集合就不在重用默认的数据集合
		if (savedInstanceState != null) {
			// 用保存的数据集合进行初始化
			recordLength = savedInstanceState.getLong("recLen", 1000);
			num = savedInstanceState.getInt("num", 0);
			// The restored list keeps ids seen before recreation, so those ids are not counted
			// again.
			ecgIdList = savedInstanceState.getIntegerArrayList("ecgIdList");
		} else {
			// 用默认的数据集合进行初始化
			recordLength = 1000;
			num = 0;
			ecgIdList = new ArrayList();
		}
		// 初始化控件
		backView = (ImageView) findViewById(R.id.ecg_grab_single_iv_back);
		rotatingView = (ImageView) findViewById(R.id.ecg_grab_single_iv);
		numText = (TextView) findViewById(R.id.ecg_grab_single_tv_num);
		numText.setText("" + num);
		timeText = (TextView) findViewById(R.id.ecg_grab_single_tv_time);
		grandText = (TextView) findViewById(R.id.ecg_detail_doctor_grand_num);
		timeNumText = (TextView) findViewById(R.id.ecg_detail_doctor_time_num);
		moneyText = (TextView) findViewById(R.id.ecg_detail_doctor_money_num);
		Button grabSingleBtn = (Button) findViewById(R.id.ecg_grab_single_btn);

		grabSingleBtn.setOnClickListener(this);
		backView.setOnClickListener(this);

		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
		LinearInterpolator lin = new LinearInterpolator();
		rotateAnimation.setInterpolator(lin);

		initGrabHandler();
		initStatusHandler();
	}

	/**
	 * 返回中得到ecgId集合处理方法
	 * 
	 * @param item 返回的单据
	 * @return 集合中是否已包含该ecgId
	 */
	private boolean addEcgIdIfAbsent(ECGReadItem item) {
		// Linear scan of ecgIdList that returns true if the id was already there and adds it
		// otherwise, so the caller counts each id once. Example: with list [5, 8], id 8 returns
		// true and leaves the list unchanged, while id 9 is appended and returns false.
		boolean contains = false;
		for (int i = 0; i < ecgIdList.size(); i++) {
			// 如果当前抢单id已经添加在集合中则不再添加
			if (item.getEcgid() == (Integer) ecgIdList.get(i)) {
				contains = true;
				break;
			}
		}
		if (!contains)
			ecgIdList.add(item.getEcgid());
		return contains;
	}

	/**
	 * 初始化状态请求的回调
	 */
	private void initStatusHandler() {
		if (statusHandler == null) {
			statusHandler = new StatusResponseHandler(this, this);
		}
	}

	/**
	 * 初始化抢单请求的回调
	 */
	private void initGrabHandler() {
		if (grabHandler == null) {
			grabHandler = new GrabResponseHandler(this, this);
		}
	}

	/**
	 * 3秒后执行延时任务
	 */
	final void scheduleDelayedTask() {
		// The handler and Runnable are created once and reused, so cancelDelayedTask removes the
		// same instance that was posted.
		if (handler == null)
			handler = new Handler();
		if (delayedTask == null) {
			delayedTask = new DelayedStatusTask(this);
		}

		long delayMills = 3 * 1000L;
		handler.postDelayed(delayedTask, delayMills);
	}

	/**
	 * 取消延时任务
	 */
	final void cancelDelayedTask() {
		// Only callbacks still queued are removed; a status request already sent is not cancelled.
		if (delayedTask != null) {
			handler.removeCallbacks(delayedTask);
		}
	}

	/**
	 * 开启每秒执行一次的定时器
	 */
	private void startTimer() {
		// A cancelled Timer and TimerTask cannot be reused, so stopTimer nulls both and they are
		// recreated here. The same task may not be scheduled twice without stopTimer in between,
		// and a resume without onStop finds it still scheduled.
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new RefreshTimerTask(this);
		}
		// With delay 0 and period 1000 the first tick runs at once, so a fresh screen jumps from
		// 1000 to 2000 ms and shows 00:02.
		if (timer != null && timerTask != null)
			timer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 停止并清除定时器
	 */
	final void stopTimer() {

		if (timer != null) {
			// cancel stops future runs and purge drops cancelled tasks from the timer's queue.
			timer.cancel();
			timer.purge();
			timer = null;
		}

		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}

	}

	/**
	 * 本级公用方法，用于格式化时间
	 * 
	 * @param timeVal 毫秒数
	 * @return mm:ss 格式的时间
	 */
	public String formatTime(long timeVal) {
		// 6000 * 1000 ms is 100 minutes, where the minutes would need three digits; at or beyond
		// that the display shows 00:00.
		if (timeVal >= 6000 * 1000) {
			return "00:00";
		} else {
			// Prefixing "0" and keeping the last two characters zero-pads each field. Example:
			// 75000 ms gives minutes "01" and seconds (75000 - 60000) / 1000 = 15, so the result
			// is "01:15".
			String min = "0" + timeVal / (60 * 1000);
			min = min.substring(min.length() - 2, min.length());
			String sec = "0" + (timeVal - (timeVal / (60 * 1000)) * 60 * 1000) / 1000;
			sec = sec.substring(sec.length() - 2, sec.length());
			// 格式化操作
			return min + ":" + sec;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Both the grab button and the back arrow only stop the loops and close the screen.
		case R.id.ecg_grab_single_btn:
		case R.id.ecg_grab_single_iv_back:
			if (rotateAnimation != null) {
				rotatingView.clearAnimation();
			}
			stopTimer();
			cancelDelayedTask();
			finish();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (rotateAnimation != null) {
			rotatingView.clearAnimation();
		}
		stopTimer();
		cancelDelayedTask();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 limits this to the first back press event, ignoring held-key
		// repeats.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (rotateAnimation != null) {
				rotatingView.clearAnimation();
			}
			stopTimer();
			cancelDelayedTask();
			finish();
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		initGrabHandler();
		initStatusHandler();
		// Fires one status request immediately; scheduleDelayedTask below continues at
		// three-second intervals.
		ApiRequest.requestStatus(statusHandler, this, null, 0);

		// If the animation was missing, it is loaded here but only started on the next resume.
		if (rotateAnimation != null) {
			rotatingView.startAnimation(rotateAnimation);
		} else {
			rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.image_rotate);
			LinearInterpolator lin = new LinearInterpolator();
			rotateAnimation.setInterpolator(lin);
		}
		startTimer();
		scheduleDelayedTask();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// 保存当前页面的数据
		outState.putLong("recLen", recordLength);
		outState.putInt("num", num);
		// Saved so onCreate can restore these values after recreation instead of resetting to
		// 1000, 0 and an empty list.
		outState.putIntegerArrayList("ecgIdList", ecgIdList);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stopping here pairs with startTimer and scheduleDelayedTask in onResume, so each visible
		// period runs one timer and one status loop.
		if (rotateAnimation != null) {
			rotatingView.clearAnimation();
		}
		stopTimer();
		cancelDelayedTask();
	}


	/**
	 * 等待抢单的心电图请求的回调：新出现的单据计入 num
	 */
	static class StatusResponseHandler extends AsyncHttpResponseHandler {
		private final ECGGrabSingleActivity activity;

		StatusResponseHandler(ECGGrabSingleActivity activity, ECGGrabSingleActivity context) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				ECGReadData data = new ECGReadData();
				data.parserData(new JSONObject(new String(responseBody)));
				// Only SUCCESS responses update num; other codes and JSON errors leave the count
				// and its display unchanged.
				if (data.getCode() == Constance.SUCCESS) {
					for (ECGReadItem item : data.getEcgItemList()) {
						if (!activity.addEcgIdIfAbsent(item)) {
							activity.num++;
						}
					}
					activity.numText.setText("" + activity.num);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			activity.retryCount++;
		}
	}

	/**
	 * 抢单请求的回调
	 */
	static class GrabResponseHandler extends AsyncHttpResponseHandler {
		private final ECGGrabSingleActivity activity;

		GrabResponseHandler(ECGGrabSingleActivity activity, ECGGrabSingleActivity context) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			activity.retryCount = 0;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			activity.retryCount++;
		}
	}

	/**
	 * 每秒一次：等待时间加一秒并显示
	 */
	static class RefreshTimerTask extends TimerTask {
		private final ECGGrabSingleActivity activity;

		RefreshTimerTask(ECGGrabSingleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// A TimerTask runs on the Timer's own thread, so the counter update and text change
			// are posted to the main thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.recordLength += 1000;
					activity.timeText.setText(activity.formatTime(activity.recordLength));
				}
			});
		}
	}

	/**
	 * 3秒后再次请求等待抢单的心电图
	 */
	static class DelayedStatusTask implements Runnable {
		private final ECGGrabSingleActivity activity;

		DelayedStatusTask(ECGGrabSingleActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Sends a request and then re-queues itself, forming a three-second loop that stops
			// only when cancelDelayedTask removes it.
			ApiRequest.requestStatus(activity.statusHandler, activity, null, 0);
			activity.scheduleDelayedTask();
		}
	}
}

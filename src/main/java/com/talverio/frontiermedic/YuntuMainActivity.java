/*
 * Provides the main tabbed screen: a RadioGroup swaps five lazily created fragments into one
 * container. On start it registers a JPush alias built from UserData through a Handler, and the
 * alias callback reposts that Handler message when JPush reports a timeout. A receiver for
 * MESSAGE_RECEIVED_ACTION puts a badge on the ECG tab from push payloads, and selecting that tab
 * clears it. Push delivery is resumed in onResume and stopped in onPause, with isForeground
 * tracking the same state. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.talverio.frontiermedic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.module.appointment.AppointmentFragment;
import com.talverio.frontiermedic.module.ecg.ECGReadFragment;
import com.talverio.frontiermedic.module.follow.FollowFragment;
import com.talverio.frontiermedic.module.group.GroupFragment;
import com.talverio.frontiermedic.module.home.HomeFragment;
import com.talverio.frontiermedic.tools.ToolJPush;
import com.talverio.frontiermedic.tools.ToolLog;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class YuntuMainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	public HomeFragment homeFragment;
	public ECGReadFragment ecgReadFragment;
	public FollowFragment followFragment;
	public AppointmentFragment appointmentFragment;
	public GroupFragment groupFragment;

	private long startTime;

	/**
	 * This is static, so it reflects whichever instance last ran onResume or onPause.
	 */
	public static boolean isForeground = false;
	private static final int MSG_SET_ALIAS = 1001;
	private static final int MSG_SET_TAGS = 1002;
	public static final String MESSAGE_RECEIVED_ACTION = "com.talverio.frontiermedic.MESSAGE_RECEIVED_ACTION";
	public static final String KEY_TITLE = "title";
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";


	private BGABadgeRadioButton ecgRadioButton;
	private MessageReceiver mMessageReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		RadioGroup tabGroup = (RadioGroup) findViewById(R.id.main_tab);
		tabGroup.setOnCheckedChangeListener(this);
		// The listener is set before check() so that the initial selection goes through
		// onCheckedChanged and loads HomeFragment. The home branch does not use ecgRadioButton,
		// which is assigned afterward.
		tabGroup.check(R.id.main_home_radio);

		ecgRadioButton=(BGABadgeRadioButton) findViewById(R.id.main_ecg_radio);

		setAlias();

		mMessageReceiver = new MessageReceiver();
		IntentFilter filter = new IntentFilter();
		// The high priority only affects ordering among receivers of an ordered broadcast of this
		// action.
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		filter.addAction(MESSAGE_RECEIVED_ACTION);
		registerReceiver(mMessageReceiver, filter);
	}

	private void setAlias() {
		int userId = UserData.getInstance().getUserid();

		String alias = null;
		// A user id of 42 gives "userid_42"; an id of 0, meaning none was loaded, sends a null
		// alias to JPush.
		if (userId != 0) {
			alias = "userid_" + userId;
		}
		// Going through mHandler lets the timeout branch of mAliasCallback repeat exactly this
		// request later with sendMessageDelayed.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_ALIAS, alias));
	}

	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
				case MSG_SET_ALIAS:
					Log.d(YuntuMainActivity.this.TAG, "Set alias in handler.");
					// msg.obj carries the alias string, which may be null.
					JPushInterface.setAlias(getApplicationContext(), (String) msg.obj, mAliasCallback);
					break;

				default:
					Log.i(YuntuMainActivity.this.TAG, "Unhandled msg - " + msg.what);
			}
		}
	};

	private TagAliasCallback mAliasCallback = new TagAliasCallback() {

		@Override
		public void gotResult(int code, String alias, Set<String> tags) {
			String logs;
			switch (code) {
				case 0:
					logs = "Set tag and alias success";
					ToolLog.i(TAG, logs);
					break;

				case 6002:
					logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
					ToolLog.i(TAG, logs);
					if (ToolJPush.isConnected(getApplicationContext())) {
						mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_SET_ALIAS, alias), 1000 * 60);
					} else {
						ToolLog.i(TAG, "No network");
					}
					break;

				default:
					logs = "Failed with errorCode = " + code;
					ToolLog.e(TAG, logs);
			}

			ToolJPush.showToast(logs, getApplicationContext());
		}

	};

	@Override
	public void onCheckedChanged(RadioGroup group, int id) {
		Fragment fragment = null;
		switch (id) {
			case R.id.main_home_radio:
				if (homeFragment == null) {
					homeFragment = new HomeFragment();
				}
				fragment = homeFragment;
				break;
			case R.id.main_ecg_radio:
				// This clears the badge that MessageReceiver sets.
				ecgRadioButton.hiddenBadge();
				if (ecgReadFragment == null) {
					ecgReadFragment = new ECGReadFragment();
				}
				fragment = ecgReadFragment;
				break;
			case R.id.main_follow_radio:
				if (followFragment == null) {
					followFragment = new FollowFragment();
				}
				fragment = followFragment;
				break;
			case R.id.main_appointment_radio:
				if (appointmentFragment == null) {
					appointmentFragment = new AppointmentFragment();
				}
				fragment = appointmentFragment;
				break;
			case R.id.main_group_radio:
				if (groupFragment == null) {
					groupFragment = new GroupFragment();
				}
				fragment = groupFragment;
				break;
			default:
				break;
		}
		// replace() removes whatever fragment is in the container; the instances kept in the
		// fields are reused on later selections instead of being recreated.
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.main_container, fragment);
		transaction.commit();
	}

	@Override
	public void onBackPressed() {
		// startTime starts at 0, so the first press always shows the toast. For a press at time t,
		// a second press at t+800 ms finishes, while one at t+1200 ms shows the toast again and
		// restarts the window.
		if (System.currentTimeMillis() - startTime > 1000) {
			startTime = System.currentTimeMillis();
			Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
		} else {
			finish();
		}

	}

	@Override
	protected void onResume() {
		isForeground = true;
		super.onResume();
		JPushInterface.resumePush(getApplicationContext());
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
		JPushInterface.stopPush(getApplicationContext());
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMessageReceiver);
	}

	public class MessageReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// When extras is non-null it alone is parsed and message is ignored, even if message
			// holds JSON. A "newecg" value such as "3" becomes a text badge. A missing key makes
			// optString return "", which gives a dot badge. Text that is not JSON throws
			// JSONException, which is printed, and no badge is set.
			if (MESSAGE_RECEIVED_ACTION.equals(intent.getAction())) {
				String messge = intent.getStringExtra(KEY_MESSAGE);
				String extras = intent.getStringExtra(KEY_EXTRAS);
				StringBuilder showMsg = new StringBuilder();
				showMsg.append("message : " + messge + "\n");
				// ToolJPush.isEmpty only decides what is logged; the null check below decides
				// which payload is parsed.
				if (!ToolJPush.isEmpty(extras)) {
					showMsg.append("extras : " + extras + "\n");
				}
				ToolLog.d(TAG,showMsg);
				if(extras!=null){
					try {
						JSONObject jsonObject=new JSONObject(extras);
						if(jsonObject!=null){
							String newecg=jsonObject.optString("newecg");
							if (newecg != null && !newecg.equals("")) {
								ecgRadioButton.showTextBadge(newecg);
							} else {
								ecgRadioButton.showCirclePointBadge();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else if(messge!=null){
					try{
						JSONObject jsonObject=new JSONObject(messge);
						if(jsonObject!=null){
							String newecg=jsonObject.optString("newecg");
							if (newecg != null && !newecg.equals("")) {
								ecgRadioButton.showTextBadge(newecg);
							} else {
								ecgRadioButton.showCirclePointBadge();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}


}

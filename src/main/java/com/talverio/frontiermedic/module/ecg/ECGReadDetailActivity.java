/*
 * Shows one ECG order for reading, lets the reader accept it and submit a diagnosis through a
 * chain of bottom popups, and returns the new status to the caller. onCreate reads the item and
 * the fromtype and isAccept extras, starts a grab countdown when fromtype is 2, and fetches the
 * reason lists the popups display. While isAccept is false, both action buttons first call
 * acceptOrder. AcceptCallback subclasses then set isAccept and continue by opening a popup or
 * sending the diagnosis. In onClick, popupLayout records which popup a cancelled confirm dialog
 * returns to, and diagnoseMode selects what the final confirm submits. Every dialog from
 * showMessage finishes the activity when dismissed.
 */
package com.talverio.frontiermedic.module.ecg;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.AppRequestManager;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.adapter.ImageGridAdapter;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.api.StopSaveTask;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.common.ImageDisplayer;
import com.talverio.frontiermedic.config.ScreenConfig;
import com.talverio.frontiermedic.entities.ecg.ECGReadItem;
import com.talverio.frontiermedic.entities.ecg.UnableReason;
import com.talverio.frontiermedic.manager.ApiRequest;
import com.talverio.frontiermedic.views.LoadingDialog;
import com.talverio.frontiermedic.views.MyGridView;
import com.talverio.frontiermedic.views.ToastUtils;
import com.talverio.frontiermedic.entities.login.Verify;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ECGReadDetailActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Three quarters of the screen width, used as the width of the centered confirm dialog; a
	 * 1080-pixel screen gives 810.
	 */
	public static final int IMAGE_WIDTH = ((ScreenConfig.screenWidth) * 3 / 4);
	/**
	 * Layout to reopen when the confirm dialog's cancel button is pressed; set just before that
	 * dialog is shown.
	 */
	private int popupLayout;
	/**
	 * Set to 1 after confirming an unable reason, 2 after choosing the no-trouble branch, and 3
	 * after entering a trouble opinion. The confirm button branches on it.
	 */
	private int diagnoseMode = 1;
	CountDownTimer countDownTimer;
	ECGReadItem readItem;
	BottomPopup diagnosePopup;
	List unableReasons;
	List troubleReasons;
	/**
	 * Set when the image viewer is opened so that onStop skips cancelling the countdown and
	 * reporting the read status; onResume clears it again.
	 */
	private boolean skipStopSave = false;
	// 来源类型，为 2 时显示抢单倒计时
	int fromType = 1;
	boolean isAccept = false;
	TextView timeText;
	Handler handler = new UpdateHandler(this);
	/**
	 * Set when the countdown ends, and by cancelCountdown.
	 */
	boolean timedOut = false;

	private void showReadItem(ECGReadItem item) {

		bindUserInfo(item);

		((TextView) findViewById(R.id.ecg_read_detail_content)).setText(item.getContent());
		((TextView) findViewById(R.id.ecg_detail_describe_status_text)).setText(item.getStatusText());

		((TextView) findViewById(R.id.ecg_detail_imgs_count)).setText("心电图（" + item.getImages().size() + "）");
		MyGridView gridView = (MyGridView) findViewById(R.id.ecg_edit_imgs_grideview);

		ImageGridAdapter adapter = new ImageGridAdapter(this, item.getImages(), null);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
		Button unable = (Button) findViewById(R.id.ecg_read_detail_diagnose_unable_btn);
		Button diagnose = (Button) findViewById(R.id.ecg_read_detail_diagnose_btn);
		unable.setOnClickListener(this);
		diagnose.setOnClickListener(this);
		View top = findViewById(R.id.ecg_detail_global_title);
		top.setFocusable(true);
		top.setFocusableInTouchMode(true);
		top.requestFocus();

	}

	/**
	 * The dialog cannot be cancelled, and dismissing it finishes the activity. Timeouts, server
	 * errors and the submit confirmation all end the screen this way.
	 */
	private void showMessage(String msg) {
		AppRequestManager dialog = new AppRequestManager(this);
		dialog.setMessage(msg);
		dialog.setCancelable(false);
		dialog.setDismissListener(new PopupDismissListener(this));
		dialog.show();
	}

	/**
	 * Takes the ecgid from readItem and sends fromType along. AcceptDiagnoseCallback handles the
	 * reply and dismisses the given loading dialog.
	 */
	final void sendAcceptDiagnose(String content, LoadingDialog loading, List ids, int diagnoseMode, int hasReason) {
		int ecgid = readItem.getEcgid();
		ApiRequest.sendDiagnose(new AcceptDiagnoseCallback(this, this, diagnoseMode, loading), this, null, null, 0, ecgid,
				diagnoseMode, content, ids, fromType, hasReason);
	}

	private void submitDiagnose(final String content, final List ids, final int diagnoseMode, final int hasReason) {
		// Tests the field, not the diagnoseMode parameter, because the trouble path stores 3 in
		// the field but submits with mode 2. An empty opinion is rejected only on that path.
		if (ECGReadDetailActivity.this.diagnoseMode == 3) {
			if ("".equals(content)) {
				ToastUtils.show(this, "请填写解读意见！", Toast.LENGTH_SHORT);
				return;
			}
		}
		showLoading();
		// An accepted order is submitted at once. Otherwise the order is accepted first, and
		// TroubleDiagnoseCallback submits the same content when acceptance succeeds.
		if (isAccept) {
			sendAcceptDiagnose(content, loadingDialog, ids, diagnoseMode, hasReason);
		} else {
			ApiRequest.acceptOrder(new TroubleDiagnoseCallback(this, this, content, ids, diagnoseMode, hasReason), this, null,
					null, 0, readItem.getEcgid());
		}
	}

	private void bindUserInfo(ECGReadItem item) {

		ImageView imageView = (ImageView) findViewById(R.id.ecg_read_detail_avatar_image);
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.yisheng)
				.showImageForEmptyUri(R.mipmap.yisheng).showImageOnFail(R.mipmap.yisheng).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).displayer(new ImageDisplayer()).build();
		YuntuApplication.gainImageLoader().displayImage(item.getUser().getAvatar(), imageView, options);

		RelativeLayout patientLayout = (RelativeLayout) findViewById(R.id.ecg_read_detail_info_layout);
		// Type 1 shows the doctor block and type 2 the patient block; any other type leaves both
		// blocks as the layout defines them. Sex 1 shows the male icon, any other value the female
		// one.
		if (item.getUser().getType() == 1) {
			findViewById(R.id.ecg_read_detail_doc_info_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.ecg_read_detail_pat_info_layout).setVisibility(View.GONE);

			((TextView) findViewById(R.id.ecg_read_detail_doc_name_text)).setText(item.getUser().getName());
			((TextView) findViewById(R.id.ecg_read_detail_doc_level_text)).setText(item.getUser().getLevel());
			((TextView) findViewById(R.id.ecg_read_detail_doc_hospital_text)).setText(item.getUser().getHospital());
			((TextView) findViewById(R.id.ecg_read_detail_doc_location_text)).setText(item.getUser().getLocation());

			ImageView sex = (ImageView) findViewById(R.id.ecg_read_detail_doc_sex_img);
			if (item.getUser().getSex() == 1) {
				sex.setImageResource(R.mipmap.icon_ecg_man);
			} else {
				sex.setImageResource(R.mipmap.icon_ecg_woman);
			}
		} else if (item.getUser().getType() == 2) {
			findViewById(R.id.ecg_read_detail_doc_info_layout).setVisibility(View.GONE);
			findViewById(R.id.ecg_read_detail_pat_info_layout).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.ecg_read_detail_pat_name_text)).setText(item.getUser().getName());
			((TextView) findViewById(R.id.ecg_read_detail_pat_age_text)).setText(item.getUser().getAge() + "岁");
			((TextView) findViewById(R.id.ecg_read_detail_pat_location_text)).setText(item.getUser().getLocation());

			ImageView sex = (ImageView) findViewById(R.id.ecg_read_detail_pat_sex_img);
			if (item.getUser().getSex() == 1) {
				sex.setImageResource(R.mipmap.icon_ecg_man);
			} else {
				sex.setImageResource(R.mipmap.icon_ecg_woman);
			}
		}
	}

	/**
	 * Only fromType 2 started the timer in onCreate, so other types have nothing to cancel.
	 */
	final void cancelCountdown() {
		if (fromType == 2) {
			countDownTimer.cancel();
			timedOut = true;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.ecg_read_detail_diagnose_unable_btn:
				AppLog.log(TAG, "无法解读");
				// Before acceptance, UnableDiagnoseCallback opens the popup once acceptOrder
				// succeeds. Both paths pass unableReasons, which stays null until
				// DiagnoseReasonsCallback has filled it.
				if (!isAccept) {
					showLoading();
					ApiRequest.acceptOrder(new UnableDiagnoseCallback(this, this), this, null, null, 0, readItem.getEcgid());
				} else {
					diagnosePopup.setContentLayout(R.layout.popwin_diagnose_unable, 0, unableReasons, this);
					diagnosePopup.show(Gravity.BOTTOM, R.style.AnimBottom);
				}
				break;
			case R.id.ecg_read_detail_diagnose_btn:
				if (!isAccept) {
					showLoading();
					ApiRequest.acceptOrder(new NowDiagnoseCallback(this, this), this, null, null, 0, readItem.getEcgid());

				} else {
					diagnosePopup.setContentLayout(R.layout.popwin_diagnose_now, 0, troubleReasons, this);
					diagnosePopup.show(Gravity.BOTTOM, R.style.AnimBottom);
				}
				break;
			case R.id.ecg_read_detail_imgs0:
			case R.id.ecg_read_detail_imgs1:
			case R.id.ecg_read_detail_imgs2:
			case R.id.ecg_read_detail_imgs3:
				if (readItem != null) {
					this.skipStopSave = true;
					Intent i = new Intent(this, TouchImageActivity.class);
					i.putStringArrayListExtra("images", (ArrayList<String>) readItem.getImages());
					// The view's tag must hold an Integer image position.
					i.putExtra("position", ((Integer) view.getTag()).intValue());
					i.putExtra("contentShow", true);
					if(fromType == 2){
						String timetext = timeText.getText().toString();
						// Keeps only digits and minus signs from the countdown text to recover the
						// remaining seconds, so a text such as "45 s left" yields 45 for the
						// viewer.
						int time = Integer.parseInt(Pattern.compile("[^\\-0-9]").matcher(timetext).replaceAll(""));
						i.putExtra("timeShow", time);	
					}else if(fromType == 1){
						i.putExtra("timeShow", -1);
					}
					i.putExtra("content", readItem.getContent());
					this.startActivity(i);
				}
				break;
			case R.id.popwin_diagnose_now_cancel_btn:
				// Reopens the popup recorded in popupLayout with the list it needs: unable reasons
				// for the unable popup, trouble reasons for the trouble and now popups, none
				// otherwise.
				if (popupLayout == R.layout.popwin_diagnose_unable) {
					AppLog.log(TAG, "popwin_diagnose_unable ");
					diagnosePopup.setContentLayout(popupLayout, 0, unableReasons, this);
				} else if (popupLayout == R.layout.popwin_diagnose_trouble) {
					AppLog.log(TAG, "popwin_diagnose_trouble ");
					diagnosePopup.setContentLayout(popupLayout, 0, troubleReasons, this);
				} else if (popupLayout == R.layout.popwin_diagnose_now) {
					diagnosePopup.setContentLayout(popupLayout, 0, troubleReasons, this);
				} else {
					diagnosePopup.setContentLayout(popupLayout, 0, null, this);
				}
				diagnosePopup.show(Gravity.BOTTOM, R.style.AnimBottom);
				break;
			case R.id.popwin_diagnose_now_confirm_btn:
				// Mode 1 sends the single selected unable-reason id with the typed reason. Mode 2
				// sends the suggestion and the selected reasons.
				if (diagnoseMode == 1) {

					int id = diagnosePopup.getReasonAdapter().getSelectedId();
					String otherReason = diagnosePopup.getOtherReason();

					ArrayList ids = new ArrayList();
					ids.add(id);
					submitDiagnose(otherReason, ids, 1, 0);

				} else if (diagnoseMode == 2) {

					String otherSuggest = diagnosePopup.getOtherSuggestion();
					List reasons = diagnosePopup.getSelectedReasons();
					submitDiagnose(otherSuggest, reasons, 2, 0);
				} else if (diagnoseMode == 3) {

					// Encodes the two check boxes: suggestion only gives 1, recheck only gives 2,
					// both give 3 (the value passes 1 and 2 on its way), neither gives 0.
					int hasReason = 0;
					if (diagnosePopup.hasCheckSuggestion()) {
						hasReason = 1;
					}
					if (diagnosePopup.needsRecheck()) {
						hasReason = 2;
					}
					// 都有
					if (diagnosePopup.hasCheckSuggestion() && diagnosePopup.needsRecheck()) {
						hasReason = 3;
					}
					String otherSuggest = diagnosePopup.getOpinion();
					List reasons = diagnosePopup.getSelectedReasons();
					// The trouble path is sent to the server as mode 2, and hasReason carries the
					// extra choices.
					submitDiagnose(otherSuggest, reasons, 2, hasReason);

				}
				// Dismissed even when submitDiagnose returned early on an empty opinion.
				diagnosePopup.dismiss();
				break;

			// ------------------确认无法解读---------------------------
			case R.id.popwin_diagnose_unable_cancel_btn:
				diagnosePopup.dismiss();
				break;
			case R.id.popwin_diagnose_unable_confirm_btn:

				int selected = diagnosePopup.getReasonAdapter().getSelectedId();
				// A negative id means nothing is selected. If the selected reason is the custom
				// one, its name containing 自定义, the typed reason must not be empty.
				if (selected >= 0) {
					int count = unableReasons.size();
					// 选择了无法判断类型以及填写
					for (int i = 0; i < count; i++) {
						UnableReason ur = (UnableReason) unableReasons.get(i);
						int id = ur.getId();

						if (id == selected) {
							if (ur.getName().contains("自定义") && "".equals(diagnosePopup.getOtherReason())) {
								ToastUtils.show(ECGReadDetailActivity.this, "请填写无法解读原因", Toast.LENGTH_SHORT);
								return;
							}
						}
					}
				} else {
					ToastUtils.show(ECGReadDetailActivity.this, "请选择无法解读原因", Toast.LENGTH_SHORT);
					return;
				}

				// Remembers the unable popup as the place to return on cancel, then swaps in the
				// centered confirm dialog and marks mode 1 for its confirm button.
				popupLayout = R.layout.popwin_diagnose_unable;
				diagnosePopup.setContentLayout(R.layout.popwin_diagnose_confirm, IMAGE_WIDTH, null, this);
				diagnosePopup.show(Gravity.CENTER, 0);
				diagnoseMode = 1;
				break;
			// ------------------确认有问题---------------------------
			case R.id.popwin_diagnose_now_btn:

				if (diagnosePopup != null) {
					// The checked option picks the next popup. "OK" opens the no-trouble
					// suggestions and sets mode 2. "Trouble" opens the reason list, and mode 3 is
					// set only after an opinion is entered.
					int id = diagnosePopup.getCheckedDiagnoseId();
					if (id == R.id.popwin_diagnose_now_ok) {
						// 确认无问题
						popupLayout = R.layout.popwin_diagnose_now;
						diagnosePopup.setContentLayout(R.layout.popwin_diagnose_no_trouble, 0, null, this);
						diagnosePopup.show(Gravity.BOTTOM, R.style.AnimBottom);
						diagnoseMode = 2;
					} else if (id == R.id.popwin_diagnose_now_trouble) {

						popupLayout = R.layout.popwin_diagnose_now;

						diagnosePopup.setContentLayout(R.layout.popwin_diagnose_trouble, 0, troubleReasons, this);
						diagnosePopup.show(Gravity.BOTTOM, R.style.AnimBottom);

					}
				}
				break;
			case R.id.popwin_diagnose_trouble_ok_btn:
				String ok = diagnosePopup.getOpinion();
				if (ok.equals("")) {
					ToastUtils.show(ECGReadDetailActivity.this, "请填写解读意见", Toast.LENGTH_SHORT);
				} else {
					popupLayout = R.layout.popwin_diagnose_trouble;

					diagnosePopup.setContentLayout(R.layout.popwin_diagnose_confirm, IMAGE_WIDTH, null, this);
					diagnosePopup.show(Gravity.CENTER, 0);
					diagnoseMode = 3;
				}
				break;
			case R.id.popwin_diagnose_no_trouble_cancel_btn:
				diagnosePopup.dismiss();
				break;
			case R.id.popwin_diagnose_no_trouble_confirm_btn:
				// A self-written suggestion must not be empty. diagnoseMode is not set here; it
				// keeps the 2 stored when this branch was chosen.
				if (diagnosePopup.getCheckedSuggestionId() == R.id.popwin_diagnose_no_trouble_self) {
					if (diagnosePopup.getSelfSuggestion().equals("")) {
						ToastUtils.show(ECGReadDetailActivity.this, "请填写内容", Toast.LENGTH_SHORT);
						return;
					}
				}
				popupLayout = R.layout.popwin_diagnose_no_trouble;
				diagnosePopup.setContentLayout(R.layout.popwin_diagnose_confirm, IMAGE_WIDTH, null, this);
				diagnosePopup.show(Gravity.CENTER, 0);
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecgdetail);
		// Defaults to 1 when no extra is given, as when ECGOrderFragment starts this screen;
		// isAccept likewise defaults to false.
		fromType = getIntent().getIntExtra("fromtype", 1);
		
		this.isAccept = getIntent().getBooleanExtra("isAccept", false);
		// The resource holds seconds; the timer takes milliseconds and ticks once a second. A
		// value of 60 would give 60000 ms and about 60 ticks.
		int timeOut = Integer.parseInt(getResources().getString(R.string.ecg_grab_time_out));
		AppLog.log(TAG, timeOut + "timeout, isAccept " + this.isAccept);
		diagnosePopup = new BottomPopup(this);
		countDownTimer = new DiagnoseCountDownTimer(this, timeOut * 1000, 1000L);
		if (fromType == 2) {
			timeText = (TextView) findViewById(R.id.ecg_detail_user_time_text);
			timeText.setText(String.format(getString(R.string.ecg_grab_time_out_tip), timeOut));

			timeText.setVisibility(View.VISIBLE);
			ToastUtils.show(ECGReadDetailActivity.this, this.getResources().getString(R.string.ecg_grab_diagnose_now),
					Toast.LENGTH_LONG);
			// Message 2 makes UpdateHandler show the time text.
			handler.sendEmptyMessage(2);
			countDownTimer.start();
		} else {
			timeText = (TextView) findViewById(R.id.ecg_detail_user_time_text);
			timeText.setText(getString(R.string.ecg_read_status_tip));
		}

		readItem = (ECGReadItem) this.getIntent().getSerializableExtra("ecg_read_item");
		AppLog.log(TAG, "ecg read detail json " + readItem.toString());
		if (readItem != null) {
			showReadItem(readItem);
		}
		// The reason lists arrive asynchronously; the popups use whatever the fields hold when
		// they open.
		ApiRequest.fetchDiagnoseReasons(new DiagnoseReasonsCallback(this, this), this, null, 0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppLog.log(TAG, "onDestroy");
	}

	/**
	 * Grid taps open the viewer at the tapped position without the countdown, so timeShow is -1
	 * and contentShow is false.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ImageGridAdapter adapter = (ImageGridAdapter) parent.getAdapter();
		if (readItem != null) {
			this.skipStopSave = true;
			Intent i = new Intent(this, TouchImageActivity.class);
			i.putStringArrayListExtra("images", (ArrayList<String>) readItem.getImages());
			i.putExtra("position", position);
			i.putExtra("contentShow", false);
			i.putExtra("timeShow", -1);
			
			i.putExtra("content", readItem.getContent());
			this.startActivity(i);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		ActivityHelper.setPaused(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		skipStopSave = false;
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.log(TAG, "onDestroy");

		// Unless the image viewer was just opened, leaving the screen cancels the countdown and
		// reports read status 2 for this ecgid. This also runs when the activity finishes after a
		// submit.
		if (!skipStopSave) {
			cancelCountdown();
			ApiRequest.updateReadStatus(new StopSaveTask(this), this, null, null, 0, readItem.getEcgid(), 2);

		}
	}

	/**
	 * 2: 显示抢单倒计时
	 */
	static class UpdateHandler extends Handler {
		private final ECGReadDetailActivity activity;

		UpdateHandler(ECGReadDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 2) {
				activity.timeText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 抢单倒计时：每秒显示剩余秒数，结束时放弃本单
	 */
	static class DiagnoseCountDownTimer extends CountDownTimer {
		private final ECGReadDetailActivity activity;

		DiagnoseCountDownTimer(ECGReadDetailActivity activity, long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Shows the whole seconds left, so 45300 ms remaining displays 45.
			activity.timeText.setText(String.format(activity.getString(R.string.ecg_grab_time_out_tip), millisUntilFinished / 1000));
		}

		@Override
		public void onFinish() {
			// The message dialog finishes the activity when dismissed, so a timeout ends the
			// screen.
			activity.timedOut = true;
			activity.showMessage("解读超时");
		}
	}

	/**
	 * 提示框关闭后离开本页
	 */
	static class PopupDismissListener implements DialogInterface.OnDismissListener {
		private final ECGReadDetailActivity activity;

		PopupDismissListener(ECGReadDetailActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			activity.finish();
		}
	}

	/**
	 * 无法解读原因（result_nook）和解读意见（result_ok）
	 */
	static class DiagnoseReasonsCallback extends AsyncHttpResponseHandler {
		private final ECGReadDetailActivity activity;

		DiagnoseReasonsCallback(ECGReadDetailActivity activity, Context context) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				JSONObject root = new JSONObject(new String(responseBody));
				// Only a success code updates the lists. result_nook fills unableReasons and
				// result_ok fills troubleReasons.
				if (root.getInt("code") == Constance.SUCCESS) {
					JSONObject data = root.getJSONObject("data");
					activity.unableReasons = reasons(data.getJSONArray("result_nook"));
					activity.troubleReasons = reasons(data.getJSONArray("result_ok"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		/**
		 * Each element supplies its tagid and name. A missing key throws, which onSuccess catches,
		 * so a later array can stay unset while an earlier one was already stored.
		 */
		private static List reasons(JSONArray array) throws JSONException {
			List list = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject tag = array.getJSONObject(i);
				list.add(new UnableReason(tag.getInt("tagid"), tag.getString("name")));
			}
			return list;
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			AppLog.log(activity.TAG, String.valueOf(error));
		}
	}

	/**
	 * 接单的回调：接单成功后 next 继续，否则提示后离开
	 */
	abstract static class AcceptCallback extends AsyncHttpResponseHandler {
		final ECGReadDetailActivity activity;

		AcceptCallback(ECGReadDetailActivity activity) {
			this.activity = activity;
		}

		abstract void next();

		/**
		 * On a success code the order counts as accepted before next() runs, so later button
		 * presses skip acceptOrder. Each subclass decides when to hide the loading dialog.
		 */
		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				Verify verify = new Verify();
				verify.parserData(new JSONObject(new String(responseBody)));
				if (verify.getCode() == Constance.SUCCESS) {
					activity.isAccept = true;
					next();
				} else {
					// A server rejection shows its error in a dialog that closes the screen when
					// dismissed.
					activity.hideLoading();
					activity.showMessage(verify.getError());
				}
			} catch (JSONException e) {
				activity.hideLoading();
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			activity.hideLoading();
			ToastUtils.show(activity, "接单失败", Toast.LENGTH_SHORT);
		}
	}

	static class UnableDiagnoseCallback extends AcceptCallback {
		UnableDiagnoseCallback(ECGReadDetailActivity activity, Context context) {
			super(activity);
		}

		@Override
		void next() {
			activity.hideLoading();
			activity.diagnosePopup.setContentLayout(R.layout.popwin_diagnose_unable, 0, activity.unableReasons, activity);
			activity.diagnosePopup.show(Gravity.BOTTOM, R.style.AnimBottom);
		}
	}

	static class NowDiagnoseCallback extends AcceptCallback {
		NowDiagnoseCallback(ECGReadDetailActivity activity, Context context) {
			super(activity);
		}

		@Override
		void next() {
			activity.hideLoading();
			activity.diagnosePopup.setContentLayout(R.layout.popwin_diagnose_now, 0, activity.troubleReasons, activity);
			activity.diagnosePopup.show(Gravity.BOTTOM, R.style.AnimBottom);
		}
	}

	/**
	 * 先接单，再提交带来的解读
	 */
	static class TroubleDiagnoseCallback extends AcceptCallback {
		private final String content;
		private final List ids;
		private final int diagnoseMode;
		private final int hasReason;

		TroubleDiagnoseCallback(ECGReadDetailActivity activity, Context context, String content, List ids, int diagnoseMode, int hasReason) {
			super(activity);
			this.content = content;
			this.ids = ids;
			this.diagnoseMode = diagnoseMode;
			this.hasReason = hasReason;
		}

		@Override
		void next() {
			// The loading dialog stays up here; AcceptDiagnoseCallback dismisses it when the
			// submit finishes.
			activity.sendAcceptDiagnose(content, activity.loadingDialog, ids, diagnoseMode, hasReason);
		}
	}

	/**
	 * 提交解读的回调：成功后把新状态交回订单列表
	 */
	static class AcceptDiagnoseCallback extends AsyncHttpResponseHandler {
		private final ECGReadDetailActivity activity;
		private final LoadingDialog loading;

		AcceptDiagnoseCallback(ECGReadDetailActivity activity, Context context, int diagnoseMode, LoadingDialog loading) {
			this.activity = activity;
			this.loading = loading;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Dismissed before parsing so that it closes whatever the reply holds.
			loading.dismiss();
			try {
				Verify verify = new Verify();
				verify.parserData(new JSONObject(new String(responseBody)));
				if (verify.getCode() == Constance.SUCCESS) {
					activity.cancelCountdown();
					// Returns status 4 for this ecgid, which ECGOrderFragment applies under
					// request code 6008. The message that follows finishes the activity, so the
					// result is delivered.
					activity.setResult(RESULT_OK, new Intent().putExtra("ecgid", activity.readItem.getEcgid()).putExtra("status", 4));
					activity.showMessage("解读已提交");
				} else {
					activity.showMessage(verify.getError());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// Only a toast is shown, so the screen stays open and the reader can submit again.
			loading.dismiss();
			ToastUtils.show(activity, "提交失败", Toast.LENGTH_SHORT);
		}
	}
}

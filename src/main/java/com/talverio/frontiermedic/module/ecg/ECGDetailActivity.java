/*
 * Shows one ECG case and lets the reader submit a diagnosis. onCreate reads the ecgid extra and
 * fetches the case details only when it is non-zero; it always fetches the tag lists. Both replies
 * arrive asynchronously: the detail reply fills the views through setViewData, and the tag reply
 * fills nookList and okList. Every click on the images, the two diagnose buttons and the popup
 * buttons goes through one onClick. onPause cancels the client's requests for this activity, and
 * onStop sends an unlock request for ecgid.
 */
package com.talverio.frontiermedic.module.ecg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.ecg.ECGDetail;
import com.talverio.frontiermedic.entities.ecg.ECGTags;
import com.talverio.frontiermedic.network.ECGClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 单个的心电图界面
 */
public class ECGDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set only when the detail reply has a success code; until then it stays null.
	 */
	private ECGDetail.DataObj dataObj;
	/**
	 * Only onStop assigns this field; onCreate declares local handlers with the same name that
	 * shadow it.
	 */
	private AsyncHttpResponseHandler responseHandler;
	/**
	 * 0 when the intent carries no ecgid extra; then no detail request is made.
	 */
	private int ecgid;
	/**
	 * Filled by the tag reply, and null until that reply has been parsed.
	 */
	private List<ECGTags.Tag> nookList;
	private List<ECGTags.Tag> okList;
	private UnablePopupWindow unablePopupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecgdetail);

		ecgid = getIntent().getIntExtra("ecgid", 0);
		if (ecgid != 0) {
			// 获取该心电图的相关信息
			AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						JSONObject jsonObject = new JSONObject(new String(
								responseBody));
						if (jsonObject != null) {
							ECGDetail ecgObj = new ECGDetail();
							ecgObj.parserData(jsonObject);

							// 设置显示的内容
							setViewData(ecgObj);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			};
			ECGClient.getECGDetails(responseHandler, this, null, 0, ecgid);
		}

		// 获取心电图的标签列表
		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject jsonObj = new JSONObject(new String(
							responseBody));
					ECGTags ecgTags = new ECGTags();
					ecgTags.parserData(jsonObj);
					nookList = ecgTags.getNookList();
					okList = ecgTags.getOkList();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		};
		ECGClient.getTags(responseHandler, this, null, 0);
	}

	/**
	 * 显示页面的信息内容
	 * 
	 * @param ecgObj
	 */
	private void setViewData(ECGDetail ecgObj) {
		// With any other code nothing changes: views keep their layout defaults, dataObj stays
		// null, and neither the images nor the buttons get click listeners from this class.
		if (ecgObj.getCode() == Constance.SUCCESS) {
			dataObj = ecgObj.getDataObj();
			ImageView imageAvatar = (ImageView) findViewById(R.id.ecg_read_detail_avatar_image);
			// 用户头像 --显示加载图片
			DisplayImageOptions options = new DisplayImageOptions.Builder() //
					.showImageOnLoading(R.mipmap.ecg_doctor_avatar) // 设置图片下载期间显示的图片
					.showImageForEmptyUri(R.mipmap.ecg_doctor_avatar) // 设置图片Uri为空或是错误的时候显示的图片
					.showImageOnFail(R.mipmap.ecg_doctor_avatar) // 设置图片加载或解码过程中发生错误显示的图片
					.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
					.cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
					.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.displayer(new CircleBitmapDisplayer()) // 圆形显示
					.build();// 构建完成
			YuntuApplication.gainImageLoader().displayImage(
					dataObj.getUser().getAvatar(), imageAvatar, options);

			// 用户姓名
			TextView textName = (TextView) findViewById(R.id.ecg_read_detail_name_text);
			textName.setText(dataObj.getUser().getName());

			// 性别
			TextView textGender = (TextView) findViewById(R.id.ecg_read_detail_gender_text);
			// Gender 1 shows 男; every other value, including 0, shows 女.
			textGender.setText(dataObj.getUser().getGender() == 1 ? "男" : "女");

			// 年龄
			TextView textAge = (TextView) findViewById(R.id.ecg_read_detail_age_text);
			textAge.setText(String.valueOf(dataObj.getUser().getAge()));

			// 上传时间
			TextView textDiagnoseTime = (TextView) findViewById(R.id.ecg_read_detail_diagnose_time_text);
			textDiagnoseTime.setText(dataObj.getUploadtime());

			// 心电图简介的text
			TextView textSimpleContent = (TextView) findViewById(R.id.ecg_read_detail_simple_content_text);
			// This summary text and the description below both show the same getContent() value.
			textSimpleContent.setText(dataObj.getContent());

			// 心电图症状描述
			TextView textContent = (TextView) findViewById(R.id.ecg_read_detail_content);
			textContent.setText(dataObj.getContent());

			// 心电图的数量
			TextView textImgCount = (TextView) findViewById(R.id.ecg_read_detail_image_count_text);
			// For three images the label reads 心电图（3）. The count is the full list size, even when
			// it exceeds the four slots below.
			textImgCount.setText("心电图（" + dataObj.getImgs().size() + "）");

			// 心电图
			ImageView[] imags = new ImageView[] {
					(ImageView) findViewById(R.id.ecg_read_detail_imgs0),
					(ImageView) findViewById(R.id.ecg_read_detail_imgs1),
					(ImageView) findViewById(R.id.ecg_read_detail_imgs2),
					(ImageView) findViewById(R.id.ecg_read_detail_imgs3) };
			// Fills exactly four slots. With two images, slots 0 and 1 load them and get tags 0
			// and 1, while slots 2 and 3 become INVISIBLE but keep their space in the layout.
			// Images past the fourth get no slot here, but the whole list is still passed to the
			// viewer.
			for (int i = 0; i < 4; i++) {
				if (i < dataObj.getImgs().size()) {
					YuntuApplication.gainImageLoader().displayImage(
							dataObj.getImgs().get(i), imags[i]);
					imags[i].setOnClickListener(this);
					// The tag is the index into getImgs(), read back in onClick as the viewer's
					// start position.
					imags[i].setTag(Integer.valueOf(i));
				} else {
					imags[i].setVisibility(View.INVISIBLE);
				}
			}

			// 诊断按钮
			Button btnUndiagnose = (Button) findViewById(R.id.ecg_read_detail_diagnose_unable_btn);
			Button btnDiagnose = (Button) findViewById(R.id.ecg_read_detail_diagnose_btn);
			btnUndiagnose.setOnClickListener(this);
			btnDiagnose.setOnClickListener(this);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Both outcomes are ignored. The unlock is sent on every stop, including when ecgid is 0.
		responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		};

		ECGClient.lock(responseHandler, this, null, null, 0, ecgid, ECGReadFragment.ECG_UNLOCK);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ecg_read_detail_diagnose_unable_btn:
			// A new popup is built on each click, and its constructor dims the activity window.
			unablePopupWindow = new UnablePopupWindow(this);
			unablePopupWindow.showAtLocation(
					(View) findViewById(R.id.ecg_detail_scroll_view),
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		case R.id.ecg_read_detail_diagnose_btn:
			// Whitespace-only input counts as empty: it only shows the hint toast and sends
			// nothing.
			String content = ((EditText) findViewById(R.id.ecg_read_detail_diagnose_edit)).getText().toString().trim();
			if (content.isEmpty()) {
				Toast.makeText(this, R.string.ecg_detail_diagnose_hint, Toast.LENGTH_SHORT).show();
				break;
			}
			// On success the activity finishes. On failure it stays open with the typed text still
			// in place.
			ECGClient.diagnose(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					Toast.makeText(ECGDetailActivity.this, "诊断已提交", Toast.LENGTH_SHORT).show();
					finish();
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Toast.makeText(ECGDetailActivity.this, "诊断提交失败", Toast.LENGTH_SHORT).show();
				}
			}, this, null, null, 0, ecgid, 2, content, new ArrayList<Integer>(), 0);
			break;
		// Cancel and confirm both only dismiss the popup; neither sends a request.
		case R.id.popwin_diagnose_unable_cancel_btn:
			unablePopupWindow.dismiss();
			break;
		case R.id.popwin_diagnose_unable_confirm_btn:
			unablePopupWindow.dismiss();
			break;
		// 心电图，跳转
		case R.id.ecg_read_detail_imgs0:
		case R.id.ecg_read_detail_imgs1:
		case R.id.ecg_read_detail_imgs2:
		case R.id.ecg_read_detail_imgs3:
			// Guards against a missing detail object; the image listeners are only attached in
			// setViewData after a success code.
			if (dataObj != null) {
				Intent intent = new Intent(this, TouchImageActivity.class);
				// The cast needs getImgs() to return an ArrayList at runtime; any other List type
				// throws ClassCastException here.
				intent.putStringArrayListExtra("images", (ArrayList<String>) dataObj.getImgs());
				// The slot index stored by setViewData becomes the viewer's starting image.
				intent.putExtra("position", ((Integer) v.getTag()).intValue());
				intent.putExtra("contentShow", true);
				intent.putExtra("timeShow", false);
				intent.putExtra("content", dataObj.getContent());

				startActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Android calls onPause before onStop, so this runs before onStop issues the unlock
		// request.
		YuntuClient.cancelRequests(this, true);
	}

	/**
	 * 不可诊断按钮点击之后显示的PopupWindow
	 */
	public class UnablePopupWindow extends PopupWindow {
		/**
		 * Kept so dismiss can reach the same window. It must be an Activity, since both the
		 * constructor and dismiss cast it.
		 */
		private Context mContext;

		public UnablePopupWindow(Context context) {
			mContext = context;

			View contentView = View.inflate(context,
					R.layout.popwin_diagnose_unable, null);

			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			setFocusable(true);
			setAnimationStyle(R.style.AnimBottom);
			// 0xb0000000 is black with alpha 0xb0 (176 of 255), giving the popup a translucent
			// dark background.
			ColorDrawable dw = new ColorDrawable(0xb0000000);
			setBackgroundDrawable(dw);

			// 让popwindow背后的activity变暗
			Window window = ((Activity) context).getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			// Dims by lowering the whole activity window's alpha to 0.7; dismiss sets it back to
			// 1.
			lp.alpha = 0.7f;
			window.setAttributes(lp);
			setFocusable(true);
			setOutsideTouchable(false);

			setContentView(contentView);
			update();

			// 界面控件
			GridView gridView = (GridView) contentView
					.findViewById(R.id.popwin_diagnose_unable_grid);
			// When the tag list has not arrived yet, no adapter is set and the grid stays empty.
			// Otherwise each cell shows the tag's toString() text in the platform's
			// simple_list_item_1 row.
			if (nookList != null) {
				ArrayAdapter<ECGTags.Tag> adapter = new ArrayAdapter<ECGTags.Tag>(
						context, android.R.layout.simple_list_item_1, nookList);
				gridView.setAdapter(adapter);
			}
			Button cancelBtn = (Button) contentView
					.findViewById(R.id.popwin_diagnose_unable_cancel_btn);
			// Both buttons route to the activity's onClick, which matches them by id.
			cancelBtn.setOnClickListener(ECGDetailActivity.this);
			Button confirmBtn = (Button) contentView
					.findViewById(R.id.popwin_diagnose_unable_confirm_btn);
			confirmBtn.setOnClickListener(ECGDetailActivity.this);
		}

		@Override
		public void dismiss() {
			// Because the alpha is restored inside dismiss, it comes back whenever this method
			// runs, including from both popup buttons.
			super.dismiss();
			Window window = ((Activity) mContext).getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.alpha = 1f;
			window.setAttributes(lp);
		}
	}
}

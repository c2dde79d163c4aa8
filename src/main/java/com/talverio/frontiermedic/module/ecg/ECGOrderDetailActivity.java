/*
 * Shows one ECG order, identified by the ecgid and status intent extras, after fetching its
 * details from the server. OrderDetailCallback parses the response into ECGOrderInfo, keeps it in
 * orderInfo and calls showDetail. showDetail fills the doctor or patient header and the
 * description and status text, and builds imageList from the detail's image paths. Only status 4
 * and status 7 reveal the result section and attach the image grid; other statuses show just the
 * common fields. Tapping a grid image opens a full-screen viewer over the order's image list at
 * that position.
 */
package com.talverio.frontiermedic.module.ecg;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.adapter.ImageItemGridAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.ecg.ECGOrderInfo;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.manager.ApiRequest;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;
import com.talverio.frontiermedic.module.album.ImageItem;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.common.ImageDisplayer;
import com.talverio.frontiermedic.views.MyGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电，订单详情页
 * 
 */
public class ECGOrderDetailActivity extends BaseActivity implements OnItemClickListener {

	/**
	 * Order status taken from the intent, -1 when absent; showDetail branches on this value, not
	 * on anything in the response.
	 */
	private int status;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;
	private ArrayList imageList;
	/**
	 * Set only after a successful detail response; onItemClick needs it to open the viewer.
	 */
	ECGOrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_order_detail);

		imageLoader = YuntuApplication.gainImageLoader();
		displayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.yisheng).showImageForEmptyUri(R.mipmap.yisheng)
				.showImageOnFail(R.mipmap.yisheng).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).displayer(new ImageDisplayer()).build();

		showProgress();

		// Both extras must be present, with ecgid non-zero and status not -1, for the request to
		// be made.
		int ecgId = this.getIntent().getIntExtra("ecgid", 0);
		status = this.getIntent().getIntExtra("status", -1);
		AppLog.log(TAG, "upload detail " + ecgId + ", " + status);
		if (ecgId != 0 && status != -1) {
			ApiRequest.requestDetail(new OrderDetailCallback(this, this),
					this, null, 0, ecgId);
		}
	}

	private void showDetail(ECGOrderInfo info) {

		ScrollView scrollView = (ScrollView) findViewById(R.id.ecg_upload_detail_scroll);
		this.showPersonInfo(info);

		// Each server path becomes an ImageItem with only its path set.
		List imagePaths = info.getDetail().getImages();
		imageList = new ArrayList();
		int size = imagePaths.size();
		for (int i = 0; i < size; i++) {
			ImageItem item = new ImageItem();
			item.setPath((String) imagePaths.get(i));
			imageList.add(item);
		}

		MyGridView imageGrid = (MyGridView) findViewById(R.id.ecg_edit_imgs_grideview);
		imageGrid.setOnItemClickListener(this);

		((TextView) findViewById(R.id.ecg_read_detail_content))
				.setText(info.getDetail().getContent());

		((TextView) findViewById(R.id.ecg_detail_describe_status_text))
				.setText(info.getDetail().getStatusText());

		// Statuses 1 to 3, 5 and 6 get nothing extra, so the result section is not made visible
		// here and no grid adapter is set.
		if (status == 1 || status == 2 || status == 3) {
		} else if (status == 4) {
			this.showCompletedStatus(info, imageGrid);
		} else if (status == 6 || status == 5) {
		} else if (status == 7) {
			this.showUnreadStatus(info, imageGrid);
		}

		// 让医生信息布局获取焦点
		View doctorInfoLayout = findViewById(R.id.ecg_upload_doctor_info_layout);
		doctorInfoLayout.setFocusable(true);
		doctorInfoLayout.setFocusableInTouchMode(true);
		doctorInfoLayout.requestFocus();
	}

	/**
	 * 根据订单完成状态显示订单详情
	 * 
	 * @param info 订单信息
	 * @param imageGrid 图片列表
	 */
	private void showCompletedStatus(ECGOrderInfo info, MyGridView imageGrid) {
		((TextView) findViewById(R.id.ecg_detail_user_time_text)).setText("已完成");

		View resultlayout = findViewById(R.id.ecg_upload_detail_result_layout);
		resultlayout.setVisibility(View.VISIBLE);

		((TextView) findViewById(R.id.ecg_upload_detail_suggest_text)).
				setText(info.getDetail().getSuggest());

		((TextView) findViewById(R.id.ecg_upload_detail_complete_text)).setText(
				String.format(getString(R.string.ecg_complete), info.getDetail().getCompleteTime()));

		((TextView) findViewById(R.id.ecg_detail_imgs_count)).setText(
				String.format(getString(R.string.ecg_img_count), info.getDetail().getImages().size()));

		// A null click listener marks the grid as view-only; onItemClick checks this to open the
		// full-screen viewer instead of the picker.
		imageGrid.setAdapter(new ImageItemGridAdapter(this, imageList, null));
	}

	/**
	 * 加载医生或患者信息
	 * 
	 * @param info 订单信息
	 */
	private void showPersonInfo(ECGOrderInfo info) {
		// 加载头像
		ImageView ecgPersonIcon = (ImageView) findViewById(R.id.ecg_read_detail_avatar_image);
		// Built on each call with the same settings as displayOptions.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.yisheng).showImageForEmptyUri(R.mipmap.yisheng)
				.showImageOnFail(R.mipmap.yisheng).resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).displayer(new ImageDisplayer()).build();
		YuntuApplication.gainImageLoader().displayImage(info.getDetail().getAvatarUrl(),
				ecgPersonIcon, options);

		RelativeLayout infoLayout = (RelativeLayout) findViewById(R.id.ecg_read_detail_info_layout);
		// userType 1 shows the doctor block and 2 shows the patient block; any other value leaves
		// both blocks as the layout sets them.
		if (info.getDetail().getUserType() == 1) {
			// 显示医生画面
			((RelativeLayout) findViewById(R.id.ecg_read_detail_doc_info_layout))
					.setVisibility(View.VISIBLE);
			((RelativeLayout) findViewById(R.id.ecg_read_detail_pat_info_layout))
					.setVisibility(View.GONE);
			((TextView) findViewById(R.id.ecg_read_detail_doc_name_text)).setText(info.getDetail().getName());
			((TextView) findViewById(R.id.ecg_read_detail_doc_level_text)).setText(info.getDetail().getLevel());
			((TextView) findViewById(R.id.ecg_read_detail_doc_hospital_text)).setText(info.getDetail().getHospital());
			((TextView) findViewById(R.id.ecg_read_detail_doc_location_text)).setText(info.getDetail().getLocation());
			ImageView sex = (ImageView) findViewById(R.id.ecg_read_detail_doc_sex_img);
			// sex 1 picks the male icon; every other value shows the female icon.
			if (info.getDetail().getSex() == 1) {
				// 男性
				sex.setImageResource(R.mipmap.icon_ecg_man);
			} else {
				sex.setImageResource(R.mipmap.icon_ecg_woman);
			}
		} else if (info.getDetail().getUserType() == 2) {
			// 显示患者画面
			((RelativeLayout) findViewById(R.id.ecg_read_detail_doc_info_layout))
					.setVisibility(View.GONE);
			((RelativeLayout) findViewById(R.id.ecg_read_detail_pat_info_layout))
					.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.ecg_read_detail_pat_name_text)).setText(info.getDetail().getName());
			((TextView) findViewById(R.id.ecg_read_detail_pat_age_text)).setText(info.getDetail().getAge() + "岁");
			((TextView) findViewById(R.id.ecg_read_detail_pat_location_text)).setText(info.getDetail().getLocation());
			ImageView sex = (ImageView) findViewById(R.id.ecg_read_detail_pat_sex_img);
			if (info.getDetail().getSex() == 1) {
				// 患者为男性
				sex.setImageResource(R.mipmap.icon_ecg_man);
			} else {
				sex.setImageResource(R.mipmap.icon_ecg_woman);
			}
		}

	}

	/**
	 * 根据订单无法解读状态显示订单详情
	 * 
	 * @param info 订单信息
	 * @param imageGrid 图片列表
	 */
	private void showUnreadStatus(ECGOrderInfo info, MyGridView imageGrid) {
		((TextView) findViewById(R.id.ecg_detail_user_time_text)).setText("无法解读");

		View resultlayout = findViewById(R.id.ecg_upload_detail_result_layout);
		resultlayout.setVisibility(View.VISIBLE);

		TextView suggest = (TextView) findViewById(R.id.ecg_upload_detail_suggest_text);
		if (info.getDetail().getSuggest().equals("")) {
			List reasons = info.getDetail().getReasons();
			StringBuilder buffer = new StringBuilder();
			int size = reasons.size();
			for (int i = 0; i < size; i++) {
				if (i != 0) {
					buffer.append("\u3001");
				}
				buffer.append((String) reasons.get(i));
			}
			suggest.setText(buffer.toString());
		} else {
			suggest.setText(info.getDetail().getSuggest());
		}

		((TextView) findViewById(R.id.ecg_upload_detail_complete_text)).setText(String.format(getString(
				R.string.ecg_complete), info.getDetail().getCompleteTime()));

		((TextView) findViewById(R.id.ecg_detail_imgs_count)).setText(String.format(getString(
				R.string.ecg_img_count), info.getDetail().getImages().size()));

		imageGrid.setAdapter(new ImageItemGridAdapter(this, imageList, null));
	}

	/**
	 * 从相册选择图片
	 * 
	 * @param maxChoose 最多可选择的图片数量
	 */
	private void startImagePicker(int maxChoose) {
		try {
			Intent intent = new Intent(this, ImageBucketActivity.class);
			intent.putExtra("multi_choose_photo_count", maxChoose);
			// Launches the album picker with the remaining capacity, using request code 1700.
			startActivityForResult(intent, 1700);
		} catch (ActivityNotFoundException e) {
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		ActivityHelper.close(this, true);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ImageItemGridAdapter adapter = (ImageItemGridAdapter) parent.getAdapter();
		// 判断是大图浏览还是图片上传
		if (adapter.getClickListener() != null) {
			// In the picker branch only the last cell opens the picker, asking for 16 minus the
			// current count plus one. Example: with 5 items and a tap at position 4, it requests
			// up to 12.
			if (imageList.size() <= 16 && position == imageList.size() - 1) {
				startImagePicker(16 - imageList.size() + 1);
			}
		} else {
			// orderInfo is null until a successful response, so taps before then do nothing.
			if (orderInfo != null) {
				Intent i = new Intent(this, TouchImageActivity.class);
				// The viewer receives the server image list and the tapped position, with content
				// hidden and timeShow set to -1.
				i.putStringArrayListExtra("images", (ArrayList) orderInfo.getDetail().getImages());
				i.putExtra("position", position);
				i.putExtra("contentShow", false);
				i.putExtra("timeShow", -1);
				i.putExtra("content", orderInfo.getDetail().getContent());
				startActivity(i);
			}
		}

	}


	/**
	 * 订单详情请求的回调
	 */
	static class OrderDetailCallback extends AsyncHttpResponseHandler {
		private final ECGOrderDetailActivity activity;

		OrderDetailCallback(ECGOrderDetailActivity activity, Context context) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Progress is hidden before parsing, so it clears on every response path, including
			// JSON errors.
			activity.hideProgress();
			try {
				ECGOrderInfo info = new ECGOrderInfo();
				info.parserData(new JSONObject(new String(responseBody)));
				// A non-SUCCESS code shows the server's error text and leaves the page unfilled.
				if (info.getCode() == Constance.SUCCESS) {
					activity.orderInfo = info;
					activity.showDetail(info);
				} else {
					Toast.makeText(activity, info.getError(), Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A malformed body is only logged; the user sees no message.
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			activity.hideProgress();
			Toast.makeText(activity, "获取订单详情失败", Toast.LENGTH_SHORT).show();
		}
	}
}

/*
 * Shows one uploaded ECG record, identified by the ecgid extra. onCreate reads the id, wires the
 * re-upload button and calls loadDetail; the reply is parsed into ECGUploadDetail and drawn by
 * setViewData. setViewData stores dataObj, which the image taps later read, so image taps only
 * work after a successful load. A successful re-upload shows a toast and calls loadDetail again to
 * redraw the same record.
 */
package com.talverio.frontiermedic.module.ecg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.TouchImageActivity;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.ecg.Doctor;
import com.talverio.frontiermedic.entities.ecg.ECGUploadDetail;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.ECGClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传的心电图详情：心电图、解读的医生和结果，可重新上传
 */
public class ECGUploadDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set only by a successful setViewData, and null until then.
	 */
	private ECGUploadDetail.DataObj dataObj;
	/**
	 * 0 when the intent lacks the extra; the value is still sent to the server unchanged.
	 */
	private int ecgid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_upload_detail);

		ecgid = getIntent().getIntExtra("ecgid", 0);
		findViewById(R.id.ecg_upload_detail_reupload_btn).setOnClickListener(this);
		loadDetail();
	}

	// 获取上传心电图的详情
	private void loadDetail() {
		// Network failures are ignored, so the screen stays empty with no message.
		ECGClient.getECGUploadDetails(new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					ECGUploadDetail detail = new ECGUploadDetail();
					detail.parserData(new JSONObject(new String(responseBody)));
					// The loopj handler delivers this callback on the thread that created it, here
					// the main thread, so views can be changed directly.
					setViewData(detail);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		}, this, null, 0, ecgid);
	}

	private void setViewData(ECGUploadDetail detail) {
		// A non-success code only shows the error and leaves dataObj and the views as they were.
		if (detail.getCode() != Constance.SUCCESS) {
			Toast.makeText(this, detail.getError(), Toast.LENGTH_SHORT).show();
			return;
		}
		dataObj = detail.getDataObj();
		((TextView) findViewById(R.id.ecg_upload_detail_time_text)).setText(dataObj.getUploadtime());
		((TextView) findViewById(R.id.ecg_upload_detail_content)).setText(dataObj.getContent());
		((TextView) findViewById(R.id.ecg_upload_detail_image_count_text)).setText("心电图（" + dataObj.getImgs().size() + "）");

		ImageView[] imags = new ImageView[] {
				(ImageView) findViewById(R.id.ecg_upload_detail_imgs0),
				(ImageView) findViewById(R.id.ecg_upload_detail_imgs1),
				(ImageView) findViewById(R.id.ecg_upload_detail_imgs2),
				(ImageView) findViewById(R.id.ecg_upload_detail_imgs3) };
		// There are always four slots. With two images, slots 0 and 1 show and get their index as
		// a tag, while slots 2 and 3 become INVISIBLE so the row keeps its spacing.
		for (int i = 0; i < 4; i++) {
			if (i < dataObj.getImgs().size()) {
				YuntuApplication.gainImageLoader().displayImage(dataObj.getImgs().get(i), imags[i]);
				imags[i].setOnClickListener(this);
				// The tag is the image's index, which onClick reads back as the viewer's start
				// position.
				imags[i].setTag(Integer.valueOf(i));
				imags[i].setVisibility(View.VISIBLE);
			} else {
				imags[i].setVisibility(View.INVISIBLE);
			}
		}

		// 解读的医生，未解读时显示等待
		Doctor doctor = dataObj.getDoctor();
		findViewById(R.id.ecg_upload_detail_doctor_layout).setVisibility(doctor != null ? View.VISIBLE : View.GONE);
		findViewById(R.id.ecg_upload_detail_waiting_text).setVisibility(doctor != null ? View.GONE : View.VISIBLE);
		if (doctor != null) {
			// The default avatar is shown while loading, for an empty URI and on failure. Images
			// are cached in memory and on disk and drawn as circles.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.mipmap.ecg_doctor_avatar)
					.showImageForEmptyUri(R.mipmap.ecg_doctor_avatar)
					.showImageOnFail(R.mipmap.ecg_doctor_avatar)
					.cacheInMemory(true).cacheOnDisk(true)
					.displayer(new CircleBitmapDisplayer())
					.build();
			YuntuApplication.gainImageLoader().displayImage(doctor.getAvatar(),
					(ImageView) findViewById(R.id.ecg_upload_detail_doctor_avatar), options);
			((TextView) findViewById(R.id.ecg_upload_detail_doctor_name_text)).setText(doctor.getName());
			((TextView) findViewById(R.id.ecg_upload_detail_doctor_level_text)).setText(doctor.getLevel());
			((TextView) findViewById(R.id.ecg_upload_detail_doctor_hospital_text)).setText(doctor.getHospital());
			((TextView) findViewById(R.id.ecg_upload_detail_result_text)).setText(dataObj.getResult());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ecg_upload_detail_reupload_btn:
			// Sends the same ecgid again; a network failure gets no message.
			ECGClient.reupload(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					try {
						Verify verify = new Verify();
						verify.parserData(new JSONObject(new String(responseBody)));
						if (verify.getCode() == Constance.SUCCESS) {
							Toast.makeText(ECGUploadDetailActivity.this, "已重新上传", Toast.LENGTH_SHORT).show();
							// Reloading redraws the whole record, including the doctor block, from
							// the server's new state.
							loadDetail();
						} else {
							Toast.makeText(ECGUploadDetailActivity.this, verify.getError(), Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
				}
			}, this, null, null, 0, ecgid);
			break;
		// 心电图，跳转
		case R.id.ecg_upload_detail_imgs0:
		case R.id.ecg_upload_detail_imgs1:
		case R.id.ecg_upload_detail_imgs2:
		case R.id.ecg_upload_detail_imgs3:
			Intent intent = new Intent(this, TouchImageActivity.class);
			// The cast needs getImgs to return an ArrayList at runtime; otherwise it throws
			// ClassCastException.
			intent.putStringArrayListExtra("images", (ArrayList<String>) dataObj.getImgs());
			// The tag set in setViewData picks the first image to open, so tapping the third slot
			// opens at 2.
			intent.putExtra("position", ((Integer) v.getTag()).intValue());
			intent.putExtra("contentShow", true);
			intent.putExtra("content", dataObj.getContent());
			startActivity(intent);
			break;
		}
	}
}

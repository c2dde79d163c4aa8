/*
 * Collects finished image uploads. Each upload answered with HTTP 200 adds its key to packageList.
 * When packageList is as long as ecgPackages, loadEcgList submits the list.
 */
package com.talverio.frontiermedic.module.payment;

import android.widget.Toast;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import org.json.JSONObject;

/**
 * 一张图片上传完成：全部上传后提交心电图
 */
class UploadImageCallback implements UpCompletionHandler {
	private final PaymentListActivity activity;
	private final int type;

	UploadImageCallback(PaymentListActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public void complete(String key, ResponseInfo info, JSONObject response) {
		if (info != null && info.statusCode == 200) {
			activity.packageList.add(key);
			if (activity.packageList.size() == activity.ecgPackages.size()) {
				activity.loadEcgList();
			}
		} else {
			activity.hideProgress();
			// type is the image's zero-based position, so type 0 is reported as picture 1.
			Toast.makeText(activity, "第" + (type + 1) + "张图片上传失败", Toast.LENGTH_SHORT).show();
		}
	}
}

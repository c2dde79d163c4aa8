/*
 * Lets the user write an ECG condition description and attach up to 16 photos from the album
 * picker or the camera, then uploads the photos and submits the record. imageItems holds the
 * chosen photos plus the addItem placeholder, which sits last whenever there are fewer than 16
 * photos; the picker, camera, delete and submit paths each strip or re-add it. On confirm,
 * UploadTask reads each photo into bytes off the main thread, fetches an upload token, uploads the
 * images one after another while collecting their keys in the static recordList, and then sends
 * the description with those keys. Results reach the main thread as UploadResultHandler message
 * codes.
 */
package com.talverio.frontiermedic.module.ecg;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import android.content.ContentValues;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.entities.login.UpToken;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.ECGClient;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.tools.ToolPicture;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import cz.msebera.android.httpclient.Header;
import com.talverio.frontiermedic.adapter.ImageItemGridAdapter;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;
import com.talverio.frontiermedic.module.album.ImageItem;
import com.talverio.frontiermedic.tools.BitmapUtils;
import com.talverio.frontiermedic.utils.ImageSizes;
import com.talverio.frontiermedic.views.MyGridView;
import com.talverio.frontiermedic.views.ToastUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 心电，新建心电图页
 * 
 */
public class ECGCreatNewActivity extends BaseActivity implements OnClickListener, OnItemClickListener {

	public static int selectedCount;
	// //// 多选图片
	ImageItemGridAdapter imageAdapter;
	// 添加图片项
	private ImageItem addItem;
	private String[] pickerOptions = { "选择本地图片", "拍照" };
	/**
	 * Photo items in display order, with addItem as the trailing placeholder while fewer than 16
	 * photos are present; it is a raw list, so every read casts to ImageItem.
	 */
	ArrayList imageItems;
	private Bitmap addIcon;
	private MyGridView imageGrid;
	// /// 多选图片 end

	public static String recordId = null;
	/**
	 * Static so UploadTask's submit can read it; it is set from the edit box on confirm and reset
	 * to null in onCreate.
	 */
	public static String description;
	/**
	 * Keys of successfully uploaded images, appended in upload order by UploadTask and sent with
	 * the description; it is recreated empty in each onCreate, so a new screen starts with no
	 * keys.
	 */
	public static ArrayList recordList = null;

	/**
	 * Created with the activity on the main thread, so its messages are handled on the main thread
	 * even when they are posted from the worker threads below.
	 */
	Handler handler = new UploadResultHandler(this);
	TextView countText;
	EditText contentEdit;
	// 拍照返回的图片地址
	Uri cameraUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_creat_new);

		description = null;
		recordList = new ArrayList();

		countText = (TextView) findViewById(R.id.creat_new_ecg_count_text);
		contentEdit = (EditText) findViewById(R.id.creat_new_ecg_content_text);
		contentEdit.addTextChangedListener(textWatcher);

		imageGrid = (MyGridView) findViewById(R.id.ecg_edit_imgs_grideview);
		// ////// 多选图片
		imageItems = new ArrayList();

		if (addIcon == null) {
			addIcon = BitmapFactory.decodeResource(getResources(), R.mipmap.ecg_uplosd_add_pictures_btn);
		}

		// The placeholder has an empty path; the rest of the code recognises it by reference (==
		// addItem or contains), not by its path.
		addItem = new ImageItem("", addIcon);
		imageItems.add(addItem);

		// Passing this as the listener routes the delete icons on grid cells to onClick.
		imageAdapter = new ImageItemGridAdapter(this, imageItems, this);
		imageGrid.setOnItemClickListener(this);
		imageGrid.setAdapter(imageAdapter);
	}

	TextWatcher textWatcher = new DescriptionWatcher(this);

	public void btnCancle(View view) {
		finish();
	}

	// 创建新的心电图记录
	public void btnConfirmCreate(View view) {
		description = contentEdit.getText().toString();
		// 判断是否填写内容
		if ("".equals(description)) {
			ToastUtils.show(this, "请填写病情描述！", Toast.LENGTH_SHORT);
			return;
		}
		// 判断是否上传图片
		if (imageItems.size() == 1) {
			ToastUtils.show(this, "请上传图片", Toast.LENGTH_SHORT);
			return;
		}
		showProgress();
		// Progress stays visible until UploadResultHandler receives 4001 or 4002.
		UploadTask task = new UploadTask(this);
		task.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 1992 is the album picker request from startImagePicker; the list is rebuilt on a
			// worker thread, which reports back with message 4003.
			case 1992:
				if (data != null) {
					showProgress();
					new ImagePickResultTask(this, data).start();
				}
				break;
			case 1993:
				// 删除临时添加的按钮
				imageItems.remove(imageItems.size() - 1);
				// cameraUri is null if the MediaStore insert failed; in that case only the
				// placeholder is restored.
				if (cameraUri != null) {
					String path = BitmapUtils.getPathFromUri(this, cameraUri);
					Bitmap image = BitmapUtils.loadScaledBitmap(path, ImageSizes.THUMB_SIZE);
					imageItems.add(new ImageItem(path, image));
				}

				// Example: 15 photos plus the placeholder; after removing it and adding the new
				// photo there are 16, so the placeholder is not put back and the grid is full.
				if (imageItems.size() < 16) {
					imageItems.add(addItem);
				}
				imageAdapter.notifyDataSetChanged();

				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
		// 点击图片删除处理
		case R.id.ecg_image_del_iv:
			// The adapter tags each delete icon with its item position.
			int position = (Integer) v.getTag();
			ImageItem item = imageAdapter.getImageItem(position);
			item.isSelected = false;
			imageItems.remove(item);
			// Removing a photo from a full 16-photo grid brings the placeholder back; the contains
			// check avoids a second copy when it is already present.
			if (!imageItems.contains(addItem)) {
				imageItems.add(addItem);
			}
			imageAdapter.setData(imageItems);
			return;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 点击最后一项（添加按钮）时弹出选择图片的窗口
		if (imageItems.contains(addItem) && position == imageItems.size() - 1) {

			final BottomPopup popup = new BottomPopup(this);
			View pView = View.inflate(this, R.layout.popwin_select_picture, null);
			popup.show(pView, 0);
			popup.setPosition(Gravity.BOTTOM, R.style.AnimBottom);

			Button camButton = (Button) pView.findViewById(R.id.popwin_camera);
			camButton.setOnClickListener(new CameraClickListener(this, popup));
			Button photoButton = (Button) pView.findViewById(R.id.popwin_Photo);
			photoButton.setOnClickListener(new PhotoClickListener(this, popup));
			Button cButton = (Button) pView.findViewById(R.id.popwin_cancel);
			cButton.setOnClickListener(new CancelClickListener(this, popup));
		}
	}

	/**
	 * 从相册选择图片
	 * 
	 * @param maxChoose 最多可选择的图片数量
	 */
	private void startImagePicker(int maxChoose) {
		try {
			// 删除临时添加的按钮
			imageItems.remove(imageItems.size() - 1);

			ArrayList<String> urls = new ArrayList<String>();
			int size = imageItems.size();
			for (int i = 0; i < size; i++) {
				urls.add(((ImageItem) imageItems.get(i)).getPath());
			}
			// 临时添加一个按钮
			imageItems.add(addItem);
			Intent intent = new Intent(this, ImageBucketActivity.class);
			intent.putExtra("multi_choose_photo_count", maxChoose);
			intent.putStringArrayListExtra("multi_choose_photo_urls", urls);
			startActivityForResult(intent, 1992);
		} catch (ActivityNotFoundException e) {
		}
	}

	/**
	 * 增加已选择的图片
	 * 
	 * @param intent 相册返回的数据
	 */
	private void handlePickedImages(Intent intent) {
		// The picker returns the full desired selection, not just additions, so the list is
		// reconciled against it in two passes.
		ArrayList<String> urls = intent.getStringArrayListExtra("multi_choose_photo_urls");
		// 删除临时添加的按钮
		imageItems.remove(imageItems.size() - 1);

		// 删除没选择的图片
		int selectedCount = urls.size();
		int photoCount = imageItems.size();
		// First pass: drop photos whose path is not in urls. After a removal, i steps back and
		// photoCount shrinks because the later items shift down one slot.
		for (int i = 0; i < photoCount; i++) {
			int j;
			for (j = 0; j < selectedCount; j++) {
				if (urls.get(j).equals(((ImageItem) imageItems.get(i)).getPath())) {
					break;
				}
			}
			if (j == selectedCount) {
				imageItems.remove(i);
				photoCount--;
				i--;
			}
		}

		// Second pass: append each returned path not already among the kept photos. Example: list
		// [A, B] with urls [B, C] becomes [B] after pass one and [B, C] after pass two, then the
		// placeholder is added.
		for (int i = 0; i < selectedCount; i++) {
			String imagePath = urls.get(i);
			int j;
			// 检查是否已经添加过
			for (j = 0; j < photoCount; j++) {
				String p = ((ImageItem) imageItems.get(j)).getPath();
				if (imagePath.equals(p)) {
					break;
				}
			}
			// Empty paths are skipped, so no thumbnail is loaded for them.
			if (j == photoCount && !cz.msebera.android.httpclient.util.TextUtils.isEmpty(imagePath)) {
				// 没有的才增加
				Bitmap image = BitmapUtils.loadScaledBitmap(imagePath, ImageSizes.THUMB_SIZE);
				ImageItem item = new ImageItem(imagePath, image);
				item.setUrl(imagePath);
				imageItems.add(item);
			}
		}

		if (imageItems.size() < 16) {
			imageItems.add(addItem);
		}
		// This runs on ImagePickResultTask's thread, so the grid refresh and progress dismissal
		// are handed to the main thread through 4003.
		handler.sendEmptyMessage(4003);
	}


	/**
	 * 病情描述字数
	 */
	static class DescriptionWatcher implements TextWatcher {
		private final ECGCreatNewActivity activity;

		DescriptionWatcher(ECGCreatNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: 35 characters typed shows 35/200; the 200 is only displayed and is not
			// enforced here.
			activity.countText.setText(s.length() + "/200");
		}
	}

	/**
	 * 4003: 图片列表已更新；4001: 心电图已提交；4002: 提交失败（obj 为原因）
	 */
	static class UploadResultHandler extends Handler {
		private final ECGCreatNewActivity activity;

		UploadResultHandler(ECGCreatNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread, so view updates and finish happen here rather than on the
			// upload or picker threads.
			switch (msg.what) {
			case 4003:
				activity.hideProgress();
				activity.imageAdapter.setData(activity.imageItems);
				break;
			case 4001:
				activity.hideProgress();
				ToastUtils.show(activity, "提交成功", Toast.LENGTH_SHORT);
				// RESULT_OK tells the launching screen that a record was created.
				activity.setResult(RESULT_OK);
				activity.finish();
				break;
			case 4002:
				activity.hideProgress();
				// msg.obj carries the reason string from UploadTask.fail; it is empty when the
				// storage callback gave no info.
				ToastUtils.show(activity, "提交失败" + msg.obj, Toast.LENGTH_SHORT);
				break;
			}
		}
	}

	/**
	 * 相册返回后在后台整理已选图片
	 */
	static class ImagePickResultTask extends Thread {
		private final ECGCreatNewActivity activity;
		private final Intent data;

		ImagePickResultTask(ECGCreatNewActivity activity, Intent data) {
			this.activity = activity;
			this.data = data;
		}

		@Override
		public void run() {
			// Loading thumbnails for new picks can be slow, so this runs off the main thread.
			activity.handlePickedImages(data);
		}
	}

	/**
	 * 上传所选图片，全部上传后提交病情描述和图片
	 */
	static class UploadTask extends Thread {
		private final ECGCreatNewActivity activity;
		private final ArrayList<byte[]> datas = new ArrayList<byte[]>();

		UploadTask(ECGCreatNewActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// 最后一项是添加按钮
			for (Object o : activity.imageItems) {
				ImageItem item = (ImageItem) o;
				if (item != activity.addItem) {
					datas.add(ToolPicture.toBtyeArray(BitmapUtils.loadBitmap(item.getPath(), Constance.VERIFY_PIC_WIDTH)));
				}
			}
			// The token request and its response handler are created on the main thread, and the
			// upload chain starts from its callbacks.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LoginClient.getUpToken(new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							try {
								UpToken upToken = new UpToken();
								upToken.parserData(new JSONObject(new String(responseBody)));
								// Uploading starts at index 0 only when the token response code is
								// SUCCESS; any other code or an unparseable body ends in fail.
								if (upToken.getCode() == Constance.SUCCESS) {
									upload(upToken.getUptoken(), 0);
								} else {
									fail(upToken.getError());
								}
							} catch (JSONException e) {
								fail(e.toString());
							}
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							fail(String.valueOf(error));
						}
					}, activity, null, 0);
				}
			});
		}

		private void upload(final String token, final int index) {
			// Base case: once every image has succeeded, index equals datas.size() and the record
			// is submitted. With one image, index 0 uploads and index 1 submits.
			if (index == datas.size()) {
				submit();
				return;
			}
			// A key is built for each image from the current user's id and "ecg".
			String key = LoginClient.getKey(String.valueOf(UserData.getInstance().getUserid()), "ecg");
			YuntuClient.put(datas.get(index), key, token, new UpCompletionHandler() {
				@Override
				public void complete(String key, ResponseInfo info, JSONObject response) {
					// Any status other than HTTP 200 stops the chain at this image; keys from
					// earlier images stay in recordList.
					if (info != null && info.statusCode == 200) {
						// The key reported by the storage callback is recorded before moving on,
						// so recordList order matches image order.
						recordList.add(key);
						upload(token, index + 1);
					} else {
						fail(info == null ? "" : info.error);
					}
				}
			}, null);
		}

		/**
		 * Sends the static description and recordList; a SUCCESS code posts 4001, which closes the
		 * screen.
		 */
		private void submit() {
			ECGClient.newECGUpload(new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					try {
						Verify verify = new Verify();
						verify.parserData(new JSONObject(new String(responseBody)));
						if (verify.getCode() == Constance.SUCCESS) {
							activity.handler.sendEmptyMessage(4001);
						} else {
							fail(verify.getError());
						}
					} catch (JSONException e) {
						fail(e.toString());
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					fail(String.valueOf(error));
				}
			}, activity, null, null, 0, description, recordList);
		}

		private void fail(String reason) {
			activity.handler.obtainMessage(4002, reason).sendToTarget();
		}
	}

	/**
	 * 拍照
	 */
	static class CameraClickListener implements OnClickListener {
		private final ECGCreatNewActivity activity;
		private final BottomPopup popup;

		CameraClickListener(ECGCreatNewActivity activity, BottomPopup popup) {
			this.activity = activity;
			this.popup = popup;
		}

		@Override
		public void onClick(View v) {
			popup.dismiss();
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.TITLE, String.valueOf(System.currentTimeMillis()));
			// An empty MediaStore image entry is created first so the camera app writes to a known
			// content Uri, which onActivityResult reads back for request 1993.
			activity.cameraUri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cameraUri);
			try {
				// If no camera app handles the intent, the exception is swallowed and nothing else
				// happens.
				activity.startActivityForResult(intent, 1993);
			} catch (ActivityNotFoundException e) {
			}
		}
	}

	/**
	 * 从相册选择，最多共 16 张
	 */
	static class PhotoClickListener implements OnClickListener {
		private final ECGCreatNewActivity activity;
		private final BottomPopup popup;

		PhotoClickListener(ECGCreatNewActivity activity, BottomPopup popup) {
			this.activity = activity;
			this.popup = popup;
		}

		@Override
		public void onClick(View v) {
			popup.dismiss();
			// 16 is passed as the pick limit, and startImagePicker sends the current photos along
			// as the existing selection.
			activity.startImagePicker(16);
		}
	}

	static class CancelClickListener implements OnClickListener {
		private final ECGCreatNewActivity activity;
		private final BottomPopup popup;

		CancelClickListener(ECGCreatNewActivity activity, BottomPopup popup) {
			this.activity = activity;
			this.popup = popup;
		}

		@Override
		public void onClick(View v) {
			popup.dismiss();
		}
	}
}

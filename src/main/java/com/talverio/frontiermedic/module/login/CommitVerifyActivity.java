package com.talverio.frontiermedic.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.Toast;

import com.github.snowdream.android.widget.SmartImageView;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.login.HospitalData;
import com.talverio.frontiermedic.entities.login.UpToken;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.tools.MySharedPreferences;
import com.talverio.frontiermedic.tools.ToolLog;
import com.talverio.frontiermedic.tools.ToolPicture;
import com.talverio.frontiermedic.views.VerifyInfoLayout;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

public class CommitVerifyActivity extends BaseActivity {

	private SmartImageView imagePositive;
	private SmartImageView imageNegative;
	private SmartImageView imageCardPerson;
	private SmartImageView imageLicense;
	private String[] items = new String[] { "选择本地图片", "拍照" };

	private boolean[] uploadFlag = { false, false, false, false }; // 上传状态存放，index
																	// :
																	// 0-imagePositive
																	// ;
																	// 1-imageNegative
																	// ;
																	// 2-imageCardPerson
																	// ;
																	// 3-imageLicense
	private String[] keys = new String[4]; // 七牛上传图片的key名，一一对应imagexx

	private Spinner spinnerProvince;
	private Spinner spinnerCity;
	private Spinner spinnerDistrict;
	private Spinner spinnerHospital;
	
	private UploadUitlsListener listener = new UploadUitlsListener() {

		@Override
		public void onSuccess() {
			Toast.makeText(CommitVerifyActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
			ToolLog.d(TAG, keys[0]);
			ToolLog.d(TAG, keys[1]);
			ToolLog.d(TAG, keys[2]);
			ToolLog.d(TAG, keys[3]);
			
			int hospitalid = ((HospitalData.Hospital) spinnerHospital.getSelectedItem()).getId();
			
			// 执行提交
			LoginClient.verifyApply(new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					try {
						JSONObject jsonObj = new JSONObject(new String(responseBody));
						if (jsonObj != null) {
							Verify verify = new Verify();
							verify.parserData(jsonObj);
							if (verify.getCode() == Constance.SUCCESS) {
								// 正确返回包
								Toast.makeText(CommitVerifyActivity.this, verify.getData(), Toast.LENGTH_SHORT).show();
								ToolLog.d(TAG, verify.getData());
							} else {
								// 错误返回包
								Toast.makeText(CommitVerifyActivity.this, verify.getError() + ", code " + verify.getCode(),
										Toast.LENGTH_SHORT).show();
								ToolLog.d(TAG, verify.getCode() + ", " + verify.getError());
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(CommitVerifyActivity.this, "认证信息提交失败！", Toast.LENGTH_SHORT).show();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					Toast.makeText(CommitVerifyActivity.this, "认证信息提交失败！" + error.toString(), Toast.LENGTH_SHORT).show();
					ToolLog.d(TAG, error.toString());
				}

			}, CommitVerifyActivity.this, null, 0, hospitalid, keys[0], keys[1], keys[2], keys[3], 0);
			
		}

		@Override
		public void onProgress(int progress) {

		}

		@Override
		public void onError(int errorCode, String msg) {
			Toast.makeText(CommitVerifyActivity.this, "上传图片失败" + msg, Toast.LENGTH_SHORT).show();
			YuntuClient.cancelRequests(CommitVerifyActivity.this, true);
		}
	};

	private VerifyInfoLayout verifyInfoLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commit_verify);

		initVerifyInfoLayout();

	}

	private void initVerifyInfoLayout() {
		verifyInfoLayout = (VerifyInfoLayout) findViewById(R.id.commit_verify_info);
		spinnerProvince = (Spinner) verifyInfoLayout.findViewById(R.id.verify_province);
		spinnerCity = (Spinner) verifyInfoLayout.findViewById(R.id.verify_city);
		spinnerDistrict = (Spinner) verifyInfoLayout.findViewById(R.id.verify_district);
		spinnerHospital = (Spinner) verifyInfoLayout.findViewById(R.id.verify_hospital);
		imagePositive = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_positive);
		imageNegative = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_negative);
		imageCardPerson = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_person);
		imageLicense = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_license);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_CANCELED) {
			Uri uri = null;

			if (data != null && data.getData() != null) {
				// 本地图片
				uri = data.getData();
			} else {
				// 拍摄照片，data.getData == null
				uri = verifyInfoLayout.getPhotoUri();
			}

			String filePath = ToolPicture.uriToFilepath(this, uri);
			Bitmap bitmap = ToolPicture.compressBitmap(filePath, Constance.VERIFY_PIC_WIDTH);
			if (bitmap != null) {
				switch (requestCode) {
				case Constance.VERIFY_CARD_POSITIVE_CODE:
					imagePositive.setImageBitmap(bitmap);
					break;

				case Constance.VERIFY_CARD_NEGATIVE_CODE:
					imageNegative.setImageBitmap(bitmap);
					break;

				case Constance.VERIFY_CARD_PERSON_CODE:
					imageCardPerson.setImageBitmap(bitmap);
					break;

				case Constance.VERIFY_CARD_LICENSE_CODE:
					imageLicense.setImageBitmap(bitmap);
					break;

				default:
					break;
				}
			}
		}
	}

	public void btnCommitVerify(View view) {

		// 第一步：获取uptoken
		// 第二步：上传四张认证图片
		// 第三步：提交服务器，后台审核

		uploadFlag[0] = false;
		uploadFlag[1] = false;
		uploadFlag[2] = false;
		uploadFlag[3] = false;

		keys[0] = null;
		keys[1] = null;
		keys[2] = null;
		keys[3] = null;

		AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject jsonObject = new JSONObject(new String(responseBody));
					if (jsonObject != null) {
						UpToken upToken = new UpToken();
						upToken.parserData(jsonObject);
						if (upToken.getCode() == Constance.SUCCESS) {
							String uptoken = upToken.getUptoken();
							if (uptoken != null && !uptoken.equals("")) {
								// 正确返回包

								imagePositive.setDrawingCacheEnabled(true);
								Bitmap bitmap = imagePositive.getDrawingCache();
								byte[] value = ToolPicture.toBtyeArray(bitmap);
								ToolLog.d(TAG, "上传前ImageView获取到的图片大小：" + value.length);
								imagePositive.setDrawingCacheEnabled(false);

								UpVerifyBitmaps(value, uptoken, 0);

								imageNegative.setDrawingCacheEnabled(true);
								bitmap = imageNegative.getDrawingCache();
								value = ToolPicture.toBtyeArray(bitmap);
								imageNegative.setDrawingCacheEnabled(false);

								UpVerifyBitmaps(value, uptoken, 1);

								imageCardPerson.setDrawingCacheEnabled(true);
								bitmap = imageCardPerson.getDrawingCache();
								value = ToolPicture.toBtyeArray(bitmap);
								imageCardPerson.setDrawingCacheEnabled(false);

								UpVerifyBitmaps(value, uptoken, 2);

								imageLicense.setDrawingCacheEnabled(true);
								bitmap = imageLicense.getDrawingCache();
								value = ToolPicture.toBtyeArray(bitmap);
								imageLicense.setDrawingCacheEnabled(false);

								UpVerifyBitmaps(value, uptoken, 3);
							}
						} else {
							// 错误返回包
							Toast.makeText(CommitVerifyActivity.this, upToken.getError(), Toast.LENGTH_SHORT).show();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(CommitVerifyActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Toast.makeText(CommitVerifyActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
			}
		};

		LoginClient.getUpToken(responseHandler, this, null, 0);
	}

	private void UpVerifyBitmaps(byte[] value, String uptoken, final int index) {

		if (UserData.getInstance() != null) {

			int userid = UserData.getInstance().getUserid();
			if (userid == 0) {
				userid = MySharedPreferences.getUserId(CommitVerifyActivity.this);
			}

			String key = LoginClient.getKey(String.valueOf(userid), "user");
			ToolLog.d(TAG, "key " + key);

			if (uptoken != null && !uptoken.equals("")) {

				YuntuClient.put(value, key, uptoken, new UpCompletionHandler() {

					@Override
					public void complete(String key, ResponseInfo info, JSONObject response) {

						ToolLog.d(TAG, "图片上传 index " + index + ", " + response);
						ToolLog.d(TAG, "图片上传 index " + index + ", " + info);

						if (info != null && info.statusCode == 200) {
							// 处理上传成功
							uploadFlag[index] = true;
							keys[index] = key;

							if (listener != null && uploadFlag[0] && uploadFlag[1] && uploadFlag[2] && uploadFlag[3]) {
								// 全部上传结束
								listener.onSuccess();
							}
						} else {
							if (listener != null) {
								listener.onError(info.statusCode, info.error);
							}
						}
					}
				}, null);

			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();

		YuntuClient.cancelRequests(this, true);
	}

	public interface UploadUitlsListener {

		public void onProgress(int progress);

		public void onSuccess();

		public void onError(int errorCode, String msg);

	}

}

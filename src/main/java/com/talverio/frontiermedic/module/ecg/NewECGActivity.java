/*
 * Lets the user pick one gallery image or take a photo, then shows a compressed preview. On submit
 * it fetches an upload token, sends the preview's bytes to storage through YuntuClient, and
 * records the stored key. After that the listener posts the description text with the collected
 * keys through ECGClient.newECGUpload. The flow runs in a strict order: token, then storage
 * upload, then form submit, each step started from the previous step's success callback. Pending
 * storage requests are cancelled when the activity stops.
 */
package com.talverio.frontiermedic.module.ecg;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.YuntuApplication;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.login.UpToken;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.network.ECGClient;
import com.talverio.frontiermedic.network.LoginClient;
import com.talverio.frontiermedic.network.YuntuClient;
import com.talverio.frontiermedic.tools.ToolLog;
import com.talverio.frontiermedic.tools.ToolPicture;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;

import cz.msebera.android.httpclient.Header;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NewECGActivity extends BaseActivity {

    /**
     * Storage keys from successful uploads, sent together in the final submit. Entries are only
     * ever added, so each submit carries every key uploaded so far in this activity.
     */
    private ArrayList<String> pictures;
    private ImageView imageView;
    /**
     * Uri of the MediaStore entry made for the camera shot; onActivityResult falls back to it when
     * the result carries no data Uri.
     */
    private Uri photoUri;

    /**
     * Order matches the which values in the dialog: 0 opens the gallery, 1 the camera.
     */
    private String[] items = new String[]{"选择本地图片", "拍照"};
    private String[] keys = new String[4];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_ecg);
        imageView = (ImageView) findViewById(R.id.new_ecg_img1);

        pictures = new ArrayList<>();
    }

    public void btnAddImage(View v) {
        // Request code 1 is the only code onActivityResult routes to the preview.
        showChooseFaceImageDialog(1);
    }

    // 显示头像选择窗口
    private void showChooseFaceImageDialog(final int requestCode) {

        new AlertDialog.Builder(this).setTitle("设置头像").setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        // 访问本地相册
                        Intent intentFromGallery = new Intent();
                        intentFromGallery.setType("image/*"); // 设置文件类型
                        intentFromGallery.setAction(Intent.ACTION_GET_CONTENT);
                        startActivityForResult(intentFromGallery, requestCode);
                        break;
                    case 1:
                        // 访问相机， 拍照
                        Intent intent = new Intent("android.media.action.IMAGE_CAPTURE"); // 调用自带照相机
                        // The timestamp becomes the new image's title.
                        SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss");
                        String filename = timeStampFormat.format(new Date());
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.TITLE, filename);
                        // Inserts an empty image record first so the camera has a Uri to write the
                        // photo into through EXTRA_OUTPUT.
                        photoUri = YuntuApplication.gainContext().getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                        startActivityForResult(intent, requestCode);
                        break;
                }
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).show();
    }

    // 选择图片回调
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only cancellation returns early; any other result code goes on to load the image.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else {
            Uri uri = null;
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else {
                uri = photoUri;
            }

            // The Uri is resolved to a file path and decoded at most VERIFY_PIC_WIDTH wide. A null
            // bitmap leaves the preview unchanged.
            String photoName = ToolPicture.uriToFilepath(this, uri);
            Bitmap bmp = ToolPicture.compressBitmap(photoName, Constance.VERIFY_PIC_WIDTH);
            if (bmp != null) {
                switch (requestCode) {
                    case 1:
                        imageView.setImageBitmap(bmp);
                        break;
                    default:
                        break;
                }
            }

        }
    }

    public void btnNewECG(View v) {
        // Step one of the chain: a token request whose success starts the storage upload.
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
                            // A success reply without a token ends the chain silently, with no
                            // toast.
                            if (uptoken != null && !uptoken.equals("")) {
                                // 获取ImageView上面的图片并上传
                                imageView.setDrawingCacheEnabled(true);
                                Bitmap map = imageView.getDrawingCache();

                                byte[] datas = ToolPicture.toBtyeArray(map);
                                ToolLog.d(TAG, "上传前ImageView获取到的图片大小：" + datas.length);
                                imageView.setDrawingCacheEnabled(false);
                                // Index 0 appears only in the log lines of the upload callback.
                                UpVerifyBitmaps(datas, uptoken, 0);
                            }
                        } else {
                            Toast.makeText(NewECGActivity.this, upToken.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(NewECGActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(NewECGActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
            }
        };
        LoginClient.getUpToken(responseHandler, this, null, 0);
    }


    /**
     * Runs only when a UserData instance exists. The key comes from the user id and "ecg", and an
     * empty token returns before any upload, so the listener is never called.
     */
    private void UpVerifyBitmaps(byte[] datas, final String token, final int index) {
        if (UserData.getInstance() != null) {
            int userid = UserData.getInstance().getUserid();
            String key = LoginClient.getKey(String.valueOf(userid), "ecg");
            ToolLog.d(TAG, "key " + key);
            if (token == null || token.equals("")) {
                return;
            }

            YuntuClient.put(datas, key, token, new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    ToolLog.d(TAG, "图片上传 index " + index + ", " + String.valueOf(response));
                    ToolLog.d(TAG, "图片上传 index " + index + ", " + String.valueOf(info));
                    // Only HTTP 200 counts as success. The key recorded is the one passed back to
                    // the callback, and the submit step starts from listener.onSuccess.
                    if (info != null && info.statusCode == 200) {
                        pictures.add(key);
                        if (listener != null) {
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


    public interface UploadUitlsListener {
        void onSuccess();

        void onProgress(int progress);

        void onError(int code, String msg);
    }

    /**
     * Drives the last step: success posts the form, and an error shows a toast and cancels the
     * remaining storage requests.
     */
    private UploadUitlsListener listener = new UploadUitlsListener() {
        @Override
        public void onSuccess() {

            Toast.makeText(NewECGActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
            ToolLog.d(TAG, "图片list " + pictures.toString());

            EditText editText = (EditText) findViewById(R.id.new_ecg_dest_content_edit);
            // The description is read when the upload finishes, not when the button was pressed.
            String content = editText.getText().toString();

            AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        JSONObject jsonObj = new JSONObject(new String(responseBody));
                        if (jsonObj != null) {
                            Verify verify = new Verify();
                            verify.parserData(jsonObj);
                            if (verify.getCode() == Constance.SUCCESS) {
                                Toast.makeText(NewECGActivity.this, verify.getData(), Toast.LENGTH_SHORT).show();
                                ToolLog.d(TAG, verify.getData());
                            } else {
                                Toast.makeText(NewECGActivity.this, verify.getError() + ", code " + verify.getCode(),
                                        Toast.LENGTH_SHORT).show();
                                ToolLog.d(TAG, verify.getCode() + ", " + verify.getError());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(NewECGActivity.this, "提交失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    Toast.makeText(NewECGActivity.this, "提交失败！" + error.toString(), Toast.LENGTH_SHORT).show();
                    ToolLog.d(TAG, error.toString());
                }
            };

            ECGClient.newECGUpload(responseHandler, NewECGActivity.this, null, null, 0, content, pictures);

        }

        @Override
        public void onProgress(int progress) {

        }

        @Override
        public void onError(int code, String msg) {
            Toast.makeText(NewECGActivity.this, "提交失败" + msg, Toast.LENGTH_SHORT).show();
            YuntuClient.cancelRequests(NewECGActivity.this, true);
        }
    };


    @Override
    protected void onStop() {
        super.onStop();
        // Stopping the activity cancels storage requests still running for it, so no upload
        // callback runs after that.
        YuntuClient.cancelRequests(this, true);
    }
}

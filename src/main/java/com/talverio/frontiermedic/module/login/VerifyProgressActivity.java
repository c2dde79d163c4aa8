/*
 * Shows a user's earlier verification application and lets them resubmit it with four pictures.
 * onCreate loads the saved application when the intent carries both phone and vfcode, and fills
 * the region and hospital spinners, the status message and the four image views. onActivityResult
 * puts a newly picked or captured picture into the view that matches the request code.
 * Resubmitting fetches an upload token and uploads what each of the four views shows, storing each
 * returned key in keys and uploadFlag at the same index. When all four flags are set, listener
 * posts the application with the selected hospital id and the four keys.
 */
package com.talverio.frontiermedic.module.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.github.snowdream.android.widget.SmartImageView;
import com.talverio.frontiermedic.Constance;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.UserData;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.entities.login.HospitalData;
import com.talverio.frontiermedic.entities.login.UpToken;
import com.talverio.frontiermedic.entities.login.Verify;
import com.talverio.frontiermedic.entities.login.VerifyQuery;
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

/**
 * @func 用户填写的证件认证申请信息
 */
public class VerifyProgressActivity extends BaseActivity {
    /**
     * Holds the spinners and image views, fills the spinners from query results, and supplies the
     * Uri used when a camera result arrives without data.
     */
    private VerifyInfoLayout verifyInfoLayout;

    private Spinner spinnerProvince, spinnerCity, spinnerDistrict, spinnerHospital;

    private SmartImageView imagePositive, imageNegative, imageCardPerson, imageLicense;

    private String[] items = {"选择本地图片", "拍照"};

    //图片上传标识
    private boolean[] uploadFlag={false,false,false,false};

    //图片保存路径
    private String[] keys = new String[4];

    /**
     * Fired from the upload callbacks: onSuccess only after all four uploads succeed in one round,
     * onError once for every failed upload.
     */
    private UploadUitlsListener listener = new UploadUitlsListener() {
        @Override
        public void onSuccess() {
            Toast.makeText(VerifyProgressActivity.this, "上传图片成功", Toast.LENGTH_SHORT).show();
            ToolLog.d(TAG,keys[0]);
            ToolLog.d(TAG,keys[1]);
            ToolLog.d(TAG,keys[2]);
            ToolLog.d(TAG,keys[3]);
            // The hospital is read from the spinner when the last upload finishes, not when the
            // button was pressed, so a change made during the upload is what gets submitted.
            HospitalData.Hospital hos= (HospitalData.Hospital) spinnerHospital.getSelectedItem();
            int hospitalId=hos.getId();
            // Keys are passed in index order (front, back, hand-held, license), matching the order
            // UpVerifyBitmaps assigns indices; the 0 and 1 arguments are passed unchanged.
            LoginClient.verifyApply(new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    try {
                        // The body is decoded with the platform default charset before JSON
                        // parsing.
                        JSONObject jsonObj=new JSONObject(new String(responseBody));
                        if (jsonObj!=null){
                            Verify verify = new Verify();
                            verify.parserData(jsonObj);
                            // Only Constance.SUCCESS counts as accepted; its data text is shown as
                            // is.
                            if (verify.getCode()==Constance.SUCCESS){
                                Toast.makeText(VerifyProgressActivity.this, verify.getData(), Toast.LENGTH_SHORT).show();
                                ToolLog.d(TAG,verify.getData());
                            }else {
                                // Any other code shows the server error together with the numeric
                                // code.
                                Toast.makeText(VerifyProgressActivity.this, verify.getError()+", code "+verify.getCode(), Toast.LENGTH_SHORT).show();
                                ToolLog.d(TAG,verify.getCode()+", "+verify.getError());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A body that is not valid JSON is reported as a failed submission.
                        Toast.makeText(VerifyProgressActivity.this, "认证信息提交失败！", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    // A transport or HTTP failure shows the error's text.
                    Toast.makeText(VerifyProgressActivity.this, "认证信息提交失败！"+error.toString(), Toast.LENGTH_SHORT).show();
                    ToolLog.d(TAG,error.toString());
                }
            }, VerifyProgressActivity.this, null, 0,hospitalId,keys[0],keys[1],keys[2],keys[3],1);
        }

        @Override
        public void onError(int errorCode, String msg) {
            Toast.makeText(VerifyProgressActivity.this, "上传图片失败" + msg, Toast.LENGTH_SHORT).show();
            // Cancels the remaining uploads for this activity. Because each failed upload reports
            // separately, several failures can still produce several toasts.
            YuntuClient.cancelRequests(VerifyProgressActivity.this, true);
        }

        @Override
        public void onProgress(int progress) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_progress);

        // The spinners and images are looked up inside the custom layout, not in the activity
        // root, so their ids are resolved within that layout.
        verifyInfoLayout= (VerifyInfoLayout) findViewById(R.id.verify_progress_info);
        spinnerProvince = (Spinner) verifyInfoLayout.findViewById(R.id.verify_province);
        spinnerCity = (Spinner) verifyInfoLayout.findViewById(R.id.verify_city);
        spinnerDistrict = (Spinner) verifyInfoLayout.findViewById(R.id.verify_district);
        spinnerHospital = (Spinner) verifyInfoLayout.findViewById(R.id.verify_hospital);
        imagePositive = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_positive);
        imageNegative = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_negative);
        imageCardPerson = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_person);
        imageLicense = (SmartImageView) verifyInfoLayout.findViewById(R.id.verify_card_license);

        final Intent intent=getIntent();
        if (intent!=null){
            String phone=intent.getStringExtra("phone");
            String vfcode=intent.getStringExtra("vfcode");
            // Both extras are required. Without either one, nothing is loaded and the layout keeps
            // its defaults.
            if (phone!=null&&vfcode!=null){
                ToolLog.d(TAG,phone);
                // The query is keyed by phone and vfcode; the null and 0 arguments are passed
                // unchanged.
                LoginClient.verifyQuery(new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        try {
                            JSONObject jsonObject=new JSONObject(new String(responseBody));
                            if (jsonObject!=null){
                                VerifyQuery verifyQuery=new VerifyQuery();
                                verifyQuery.parserData(jsonObject);
                                ToolLog.d(TAG,verifyQuery.toString());
                                if (verifyQuery.getCode()==Constance.SUCCESS){
                                    VerifyQuery.DataObj obj=verifyQuery.getDataObj();
                                    if (obj!=null){
                                        // citycode must have at least three entries; they go to
                                        // setSpinnerData in order, followed by the hospital id.
                                        int []citycode=obj.getCitycode();
                                        int hospital=obj.getHospital();
                                        ToolLog.d(TAG,"请求返回数据："+verifyQuery.toString());
                                        verifyInfoLayout.setSpinnerData(citycode[0],citycode[1],citycode[2],hospital);
                                        String msg=obj.getMsg();
                                        ((TextView)findViewById(R.id.verify_progress_msg)).setText(msg);
                                        String idfronturl=obj.getIdfronturl();
                                        String idbackurl=obj.getIdbackurl();
                                        String idhandurl=obj.getIdhandurl();
                                        String idlicenseurl=obj.getIdlicenseurl();
                                        // Each picture URL is BASE_IMAGE_URL with the relative
                                        // path from the response appended. No separate fallback
                                        // image is passed.
                                        imagePositive.setImageUrl(Constance.BASE_IMAGE_URL+idfronturl,null);
                                        imageNegative.setImageUrl(Constance.BASE_IMAGE_URL+idbackurl,null);
                                        imageCardPerson.setImageUrl(Constance.BASE_IMAGE_URL+idhandurl,null);
                                        imageLicense.setImageUrl(Constance.BASE_IMAGE_URL+idlicenseurl,null);
                                    }

                                }
                            }
                        } catch (JSONException e) {
                            // Parse errors are only logged, and the empty onFailure below also
                            // ignores network errors, so a failed query leaves the form unfilled
                            // without telling the user.
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                    }
                },this, null,0,phone,vfcode);
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel is handled, so a custom result code is treated like
        // RESULT_OK.
        if (resultCode != RESULT_CANCELED) {
            Uri uri;
            // A gallery pick returns its Uri in data. A camera capture usually returns no data, so
            // the Uri the layout prepared for the photo is used instead.
            if (data != null && data.getData() != null) {
                uri = data.getData();
            } else {
                uri = verifyInfoLayout.getPhotoUri();
            }

            String path = ToolPicture.uriToFilepath(this, uri);
            // The picture is decoded and scaled to VERIFY_PIC_WIDTH. If decoding fails, null is
            // returned and the current image stays.
            Bitmap bm = ToolPicture.compressBitmap(path, Constance.VERIFY_PIC_WIDTH);
            if (bm != null) {
                //设置图片
                switch (requestCode) {
                    case Constance.VERIFY_CARD_POSITIVE_CODE:
                        imagePositive.setImageBitmap(bm);
                        break;

                    case Constance.VERIFY_CARD_NEGATIVE_CODE:
                        imageNegative.setImageBitmap(bm);
                        break;

                    case Constance.VERIFY_CARD_PERSON_CODE:
                        imageCardPerson.setImageBitmap(bm);
                        break;

                    case Constance.VERIFY_CARD_LICENSE_CODE:
                        imageLicense.setImageBitmap(bm);
                        break;
                }
            }
        }
    }

    /**
     * 重新提交审核信息
     * @param v
     */
    public void btnReCommitVerify(View v){
        // Clearing the flags and keys first keeps results from an earlier round from counting
        // toward this round's all-four check.
        uploadFlag[0]=false;
        uploadFlag[1]=false;
        uploadFlag[2]=false;
        uploadFlag[3]=false;
        keys[0]=null;
        keys[1]=null;
        keys[2]=null;
        keys[3]=null;

        // The token handler starts all four uploads at once, so they finish in no fixed order.
        AsyncHttpResponseHandler responseHandler=new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject json=new JSONObject(new String(responseBody));
                    if (json!=null){
                        UpToken upToken=new UpToken();
                        upToken.parserData(json);
                        if (upToken.getCode()==Constance.SUCCESS){
                            String up=upToken.getUptoken();
                            // An empty or missing token ends the flow with no upload and no
                            // message.
                            if (up!=null&&!up.equals("")){

                                // What gets uploaded is whatever the view currently renders: the
                                // remote picture from the query or a newly picked bitmap. Bytes
                                // are taken before the cache is disabled, because disabling it
                                // discards the cached bitmap.
                                imagePositive.setDrawingCacheEnabled(true);
                                Bitmap b1 = imagePositive.getDrawingCache();
                                byte[] image1 = ToolPicture.toBtyeArray(b1);
                                imagePositive.setDrawingCacheEnabled(false);
                                // The index links this upload to keys[0] and uploadFlag[0]; the
                                // same scheme holds for 1 to 3 below.
                                UpVerifyBitmaps(image1,up,0);

                                imageNegative.setDrawingCacheEnabled(true);
                                Bitmap b2 = imageNegative.getDrawingCache();
                                byte[] image2 = ToolPicture.toBtyeArray(b2);
                                imageNegative.setDrawingCacheEnabled(false);
                                UpVerifyBitmaps(image2,up,1);

                                imageCardPerson.setDrawingCacheEnabled(true);
                                Bitmap b3 = imageCardPerson.getDrawingCache();
                                byte[] image3 =  ToolPicture.toBtyeArray(b3);
                                imageCardPerson.setDrawingCacheEnabled(false);
                                UpVerifyBitmaps(image3,up,2);

                                imageLicense.setDrawingCacheEnabled(true);
                                Bitmap b4 = imageLicense.getDrawingCache();
                                byte[] image4 = ToolPicture.toBtyeArray(b4);
                                imageLicense.setDrawingCacheEnabled(false);
                                UpVerifyBitmaps(image4,up,3);
                            }
                        }else {
                            // A non-success token code shows the server's error text.
                            Toast.makeText(VerifyProgressActivity.this, upToken.getError(), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(VerifyProgressActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Toast.makeText(VerifyProgressActivity.this, "上传图片失败！", Toast.LENGTH_SHORT).show();
            }
        };
        // Requesting the token is the first step; everything else in this round runs from its
        // callback.
        LoginClient.getUpToken(responseHandler,this,null,0);
    }

    /**
     * 上传图片到服务器
     */
    private void UpVerifyBitmaps( byte[] image,String token,final int index){

        // With no UserData instance, nothing is uploaded and no callback fires, so this round can
        // never complete.
        if (UserData.getInstance()!=null) {

            int userid = UserData.getInstance().getUserid();


            // A user id of 0 is treated as not loaded, and the id saved in shared preferences is
            // used instead.
            if (userid==0){
                userid=MySharedPreferences.getUserId(VerifyProgressActivity.this);
            }
            // The object key is derived from the user id and "user" by LoginClient.getKey and
            // computed again for every upload.
            final String key = LoginClient.getKey(String.valueOf(userid), "user");//文件名
            ToolLog.d(TAG, "key " + key);

            if (token != null && !token.equals("")) {
                // The upload sends raw bytes with the key and token; the trailing null means no
                // extra upload options.
                YuntuClient.put(image, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        ToolLog.d(TAG, "图片上传 index " + index+", "+String.valueOf(response));
                        ToolLog.d(TAG, "图片上传 index " + index+", "+info.toString());
                        // Only status 200 marks an index as done.
                        if (info != null && info.statusCode == 200){
                            uploadFlag[index]=true;
                            keys[index]=key;
                            // Whichever upload finishes last triggers submission. If indices
                            // complete in the order 2, 0, 3, 1, only the callback for index 1 sees
                            // all four flags set and calls onSuccess, once.
                            if (listener != null&& uploadFlag[0]&&uploadFlag[1]&&uploadFlag[2]&&uploadFlag[3]) {
                                listener.onSuccess();
                            }
                        }else {
                            // A failure leaves its flag false, so onSuccess cannot fire in this
                            // round; the user must resubmit, which resets every flag.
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
        // Leaving the foreground cancels uploads still tied to this activity. A half-finished
        // round is then abandoned, and the next resubmission starts again from the token request.
        YuntuClient.cancelRequests(this, true);
    }


    /**
     * 图片上传结果监听回调
     */
    public interface UploadUitlsListener {
        /**
         * 上传成功
         */
        void onSuccess();

        /**
         * 错误
         * @param errorCode
         * @param msg
         */
        void onError(int errorCode, String msg);

        /**
         * 上传进度
         */
        void onProgress(int progress);
    }

}

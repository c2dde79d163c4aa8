/*
 * Lets the user choose or shoot a photo of one identity document, shows it, and uploads it under a
 * per-user key. onCreate reads the "idcard" extra to fix photoFileName and the title, then shows
 * any photo already saved under that name. Camera and gallery results both come back through
 * onActivityResult, which decodes the image and stores it in uploadBitmap. The upload button only
 * posts message 200 to uploadHandler. returnResult sends back idCardType with the uploadKey that
 * uploadImage last built, so uploadImage has to run first for a key to come back.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.api.HttpRequests;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.utils.AppPaths;
import com.talverio.frontiermedic.utils.FileUtils;
import com.talverio.frontiermedic.utils.ImageSizes;
import com.talverio.frontiermedic.views.GlobalTitleLayout;

import java.io.File;

public class UploadIDCardActivity extends BaseActivity implements View.OnClickListener {

    private String photoFileName;
    private int idCardType;
    private String uploadKey;
    private ImageView cameraPic;
    private ImageView idCardPic;
    private Button uploadButton;
    private GlobalTitleLayout titleLayout;
    private LinearLayout frontEmptyView;
    private LinearLayout behindEmptyView;
    /**
     * Last decoded bitmap. It is shared by onCreate and both onActivityResult branches.
     */
    private Bitmap photo = null;
    private String sessionToken;
    private String userIdText;
    /**
     * A non-null value means there is something to upload, and the upload button checks only this
     * field.
     */
    Bitmap uploadBitmap = null;
    Handler uploadHandler = new IdCardUploadHandler(this);
    PhotoSourceListener photoSourceListener = new IdCardPhotoListener(this);
    View popupMasker;
    PopupWindow photoPopup;

    /**
     * uploadKey and sessionToken are set before the upToken check, so they change even when
     * nothing is uploaded.
     */
    void uploadImage(final byte[] imageByteArray, final String upToken, final int imageIdType) {
        // If there is no account instance, nothing is recorded and nothing is uploaded.
        if (AccountManager.getInstance(this) != null) {
            int userId = AccountManager.getInstance(this).getUserId();
            sessionToken = AccountManager.getInstance(this).getToken();
            // The same "avatar" tag is used for every idCardType.
            uploadKey = HttpRequests.buildKey(String.valueOf(userId), "avatar");
            AppLog.log("UploadIDCardActivity", "key " + uploadKey);
            if (upToken != null && !upToken.equals("")) {
                // IdCardUploadCallback is created only when an upload actually starts.
                ActivityHelper.upload(imageByteArray, uploadKey, upToken,
                        new IdCardUploadCallback(this), null);
            }
        }
    }

    final void returnResult() {
        Intent intent = new Intent();
        // The "idcard" value echoes the incoming extra, so it is 0 when the caller sent none.
        intent.putExtra("idcard", idCardType);
        intent.putExtra("upload_idcard", uploadKey);
        setResult(RESULT_OK, intent);
        finish();
    }

    final void requestUploadToken() {
        HttpRequests.request(new IdCardUpTokenCallback(this, this),
                this, null, 0);
    }

    private void showPhotoPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popwin_select_picture, null);
        View photoLayout = view.findViewById(R.id.popwin_Photo);
        View cameraLayout = view.findViewById(R.id.popwin_camera);
        View cancelLayout = view.findViewById(R.id.popwin_cancel);
        PhotoPopupClickListener photoPopupClickListener = new PhotoPopupClickListener(this);
        photoLayout.setOnClickListener(photoPopupClickListener);
        cameraLayout.setOnClickListener(photoPopupClickListener);
        cancelLayout.setOnClickListener(photoPopupClickListener);
        photoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A non-null background is needed for the focusable popup to close on Back on older
        // platform versions. The transparent colour keeps the layout's own look.
        photoPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        photoPopup.setOutsideTouchable(false);
        photoPopup.setAnimationStyle(R.style.AnimationSharePopup);
        Animation fadeOutAnimation
                = AnimationUtils.loadAnimation(this, R.anim.popwindow_masker_dismiss);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.popwindow_masker_show);
        // The fade-out animation is built here but handed to the dismiss listener, so it runs on
        // dismiss. The fade-in starts at once, with the masker made visible before the popup
        // appears.
        fadeOutAnimation.setAnimationListener(new PopupMaskerAnimationListener(this));
        photoPopup.setOnDismissListener(new PopupDismissListener(this, fadeOutAnimation));
        popupMasker.setVisibility(View.VISIBLE);
        popupMasker.startAnimation(fadeInAnimation);
        photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    final void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 1 selects the gallery branch of onActivityResult, and code 0 selects the
        // camera branch.
        startActivityForResult(intent, 1);
    }

    final void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes straight to PHOTO_DIR/photoFileName. This is the file case 0 decodes
        // and onCreate reloads, so no extra save is needed after a shot.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(AppPaths.PHOTO_DIR, photoFileName)));
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick leaves the current image and uploadBitmap unchanged.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Uri uri = Uri.fromFile(new File(AppPaths.PHOTO_DIR, photoFileName));
                    if (uri != null) {
                        photo = ImageSizes.decodeFile(uri.getPath(), null, 400);
                        uploadBitmap = photo;
                        // If decoding fails, uploadBitmap becomes null and the view is cleared, so
                        // the upload button then does nothing.
                        idCardPic.setImageBitmap(uploadBitmap);
                    }
                    break;
                case 1:
                    uri = data.getData();
                    if (uri != null) {
                        String path = null;
                        String scheme = uri.getScheme();
                        // File URIs give a path directly. Other URIs are resolved through the DATA
                        // column of a content query.
                        if ("file".equals(scheme)) {
                            path = uri.getPath();
                        } else {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, filePathColumn,
                                    null, null, null);
                            if (cursor != null) {
                                int colIndex = cursor.getColumnIndex(filePathColumn[0]);
                                // An empty result or a missing column (index -1) leaves path null.
                                if (cursor.moveToFirst() && colIndex >= 0) {
                                    path = cursor.getString(colIndex);
                                }
                                cursor.close();
                            }
                        }
                        // A pick with no path to read leaves the current image unchanged.
                        if (path == null) {
                            break;
                        }
                        photo = ImageSizes.decodeFile(path, null, 400);
                        uploadBitmap = photo;
                        idCardPic.setImageBitmap(uploadBitmap);
                        // The pick is saved under photoFileName, overwriting any earlier camera
                        // shot, so onCreate finds it on the next launch.
                        FileUtils.saveBitmap(uploadBitmap, AppPaths.PHOTO_DIR, photoFileName);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        switch (viewId) {
            case R.id.camera_pic:
                // Only photo is cleared. uploadBitmap stays, so a pending upload is still possible
                // while the popup is open.
                if (photo != null) {
                    photo = null;
                }
                showPhotoPopup();
                break;
            case R.id.upload_btn:
                if (uploadBitmap != null) {
                    uploadHandler.sendEmptyMessage(200);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.upload_idcard_layout);
        titleLayout = (GlobalTitleLayout) findViewById(R.id.upload_idcard_toolbar);
        cameraPic = (ImageView) findViewById(R.id.camera_pic);
        idCardPic = (ImageView) findViewById(R.id.IDCard_pic);
        uploadButton = (Button) findViewById(R.id.upload_btn);
        popupMasker = findViewById(R.id.popup_masker);
        frontEmptyView = (LinearLayout) findViewById(R.id.IDCard_empty_view_front);
        behindEmptyView = (LinearLayout) findViewById(R.id.IDCard_empty_view_behind);

        cameraPic.setOnClickListener(this);
        uploadButton.setOnClickListener(this);
        // The user id goes into every file name, so different accounts on one device keep separate
        // files.
        userIdText = String.valueOf(AccountManager.getInstance(this).getUserId());

        idCardType = getIntent().getIntExtra("idcard", 0);
        // Codes 1 and 2 hide the opposite side's empty view, while 3, 4 and the default hide
        // neither. The default reuses the front name without setting a title. For idcard=2 and
        // user 57 the name is "idcard_behind_vendor_57.jpg".
        switch (idCardType) {
            case 1:
                photoFileName = "idcard_front_vendor_" + userIdText + ".jpg";
                titleLayout.setTitle("身份证正面");
                behindEmptyView.setVisibility(View.GONE);
                break;
            case 2:
                photoFileName = "idcard_behind_vendor_" + userIdText + ".jpg";
                titleLayout.setTitle("身份证反面");
                frontEmptyView.setVisibility(View.GONE);
                break;
            case 3:
                photoFileName = "idcard_inhand_vendor_" + userIdText + ".jpg";
                titleLayout.setTitle("手持身份证");
                break;
            case 4:
                photoFileName = "medical_license_front_vendor_" + userIdText + ".jpg";
                titleLayout.setTitle("行医执照");
                break;
            default:
                photoFileName = "idcard_front_vendor_" + userIdText + ".jpg";
                break;
        }

        Uri uri = Uri.fromFile(new File(AppPaths.PHOTO_DIR, photoFileName));
        if (uri != null) {
            photo = ImageSizes.decodeFile(uri.getPath(), null, 400);
            // A null result or a bitmap with no row bytes means there is no usable saved photo,
            // and uploadBitmap stays null.
            if (photo != null && photo.getRowBytes() > 0) {
                uploadBitmap = photo;
                idCardPic.setImageBitmap(uploadBitmap);
            }
        }
    }

}

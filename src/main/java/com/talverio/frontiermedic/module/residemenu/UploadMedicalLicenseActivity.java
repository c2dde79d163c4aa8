/*
 * Collects a front and a behind photo of a medical license, shows both, and uploads each under a
 * per-user key. frontCaptured decides which slot the next camera or gallery result fills. It only
 * ever turns true, so the first result goes to the front and every later one to the behind. The
 * submit button posts message 200 to submitHandler only when both bitmaps exist. uploadImage
 * records frontUrl or behindUrl for each side, and returnResult hands both back. onCreate reloads
 * saved images only from PHOTO_DIR, where gallery picks are saved, while camera shots stay in
 * CAPTURE_DIR.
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
import android.widget.PopupWindow;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.api.HttpRequests;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.utils.AppPaths;
import com.talverio.frontiermedic.utils.FileUtils;
import com.talverio.frontiermedic.utils.ImageSizes;

import java.io.File;

public class UploadMedicalLicenseActivity extends BaseActivity implements View.OnClickListener {

    private ImageView frontPic, behindPic, cameraPic;
    private Button submitButton;
    private Bitmap photo = null;
    Bitmap frontBitmap = null;
    Bitmap behindBitmap = null;
    /**
     * Never read or assigned in this class.
     */
    String extraName;
    private String frontFileName, behindFileName;
    Handler submitHandler = new LicenseUploadHandler(this);
    LicensePhotoSourceListener photoSourceListener = new LicensePhotoListener(this);
    View popupMasker;
    PopupWindow photoPopup;
    /**
     * Stays false until the first successful result fills the front slot. onCreate does not set
     * it, even when a saved front image loads.
     */
    private boolean frontCaptured = false;
    /**
     * frontUrl and behindUrl hold the keys from uploadImage, not fetched addresses. Either stays
     * null until that side's uploadImage runs.
     */
    private String frontUrl, behindUrl, sessionToken;

    /**
     * Both sides get a key built the same way. The behind flag decides which field stores it, and
     * the field is set even when upToken is empty and nothing is uploaded.
     */
    void uploadImage(final byte[] imageByteArray, final String upToken, final boolean behind) {
        String key;
        if (AccountManager.getInstance(this) != null) {
            int userId = AccountManager.getInstance(this).getUserId();
            sessionToken = AccountManager.getInstance(this).getToken();
            if (!behind) {
                // Both sides use the same userId and "avatar" tag. Only the field that stores the
                // key depends on behind.
                frontUrl = HttpRequests.buildKey(String.valueOf(userId), "avatar");
                key = frontUrl;
            } else {
                behindUrl = HttpRequests.buildKey(String.valueOf(userId), "avatar");
                key = behindUrl;
            }
            if (upToken != null && !upToken.equals("")) {
                // LicenseUploadCallback is told which side it is handling.
                ActivityHelper.upload(imageByteArray, key, upToken,
                        new LicenseUploadCallback(this, behind), null);
            }
        }
    }

    final void returnResult() {
        Intent intent = new Intent();
        // A side whose uploadImage never ran returns a null extra.
        intent.putExtra("upload_medical_front", frontUrl);
        intent.putExtra("upload_medical_behind", behindUrl);
        setResult(RESULT_OK, intent);
        finish();
    }

    final void requestUploadToken() {
        HttpRequests.request(new LicenseUpTokenCallback(this, this),
                this, null, 0);
    }

    private void showPhotoPopup() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.popwin_select_picture, null);
        View photoLayout = view.findViewById(R.id.popwin_Photo);
        View cameraLayout = view.findViewById(R.id.popwin_camera);
        View cancelLayout = view.findViewById(R.id.popwin_cancel);
        LicensePhotoPopupClickListener photoPopupClickListener
                = new LicensePhotoPopupClickListener(this);
        photoLayout.setOnClickListener(photoPopupClickListener);
        cameraLayout.setOnClickListener(photoPopupClickListener);
        cancelLayout.setOnClickListener(photoPopupClickListener);
        photoPopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        photoPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        photoPopup.setOutsideTouchable(false);
        photoPopup.setAnimationStyle(R.style.AnimationSharePopup);
        Animation fadeOutAnimation
                = AnimationUtils.loadAnimation(this, R.anim.popwindow_masker_dismiss);
        Animation fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.popwindow_masker_show);
        fadeOutAnimation.setAnimationListener(new LicensePopupMaskerAnimationListener(this));
        photoPopup.setOnDismissListener(new LicensePopupDismissListener(this, fadeOutAnimation));
        popupMasker.setVisibility(View.VISIBLE);
        popupMasker.startAnimation(fadeInAnimation);
        photoPopup.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    final void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(intent, 1);
    }

    final void takePhoto() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The target file here must match the one case 0 reads back. Both read frontCaptured
        // before case 0 changes it.
        if (!frontCaptured) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(AppPaths.CAPTURE_DIR, frontFileName)));
        } else {
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    Uri.fromFile(new File(AppPaths.CAPTURE_DIR, behindFileName)));
        }
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0:
                    Uri uri;
                    if (!frontCaptured) {
                        uri = Uri.fromFile(new File(AppPaths.CAPTURE_DIR, frontFileName));
                    } else {
                        uri = Uri.fromFile(new File(AppPaths.CAPTURE_DIR, behindFileName));
                    }

                    if (uri != null) {
                        photo = ImageSizes.decodeFile(uri.getPath(), null, 400);
                        // First shot fills the front and sets the flag. The second fills the
                        // behind, and a third overwrites the behind again.
                        if (!frontCaptured) {
                            frontBitmap = photo;
                            // A failed decode stores null in the slot and clears its view, which
                            // keeps the submit button idle.
                            frontPic.setImageBitmap(frontBitmap);
                            frontCaptured = true;
                        } else {
                            behindBitmap = photo;
                            behindPic.setImageBitmap(behindBitmap);
                        }
                    }
                    break;
                case 1:
                    uri = data.getData();
                    if (uri != null) {
                        String path = null;
                        String scheme = uri.getScheme();
                        // File URIs give a path directly. Other URIs go through the DATA column,
                        // and an empty cursor or missing column leaves path null.
                        if ("file".equals(scheme)) {
                            path = uri.getPath();
                        } else {
                            String[] filePathColumn = {MediaStore.Images.Media.DATA};
                            Cursor cursor = getContentResolver().query(uri, filePathColumn,
                                    null, null, null);
                            if (cursor != null) {
                                int colIndex = cursor.getColumnIndex(filePathColumn[0]);
                                if (cursor.moveToFirst() && colIndex >= 0) {
                                    path = cursor.getString(colIndex);
                                }
                                cursor.close();
                            }
                        }
                        // A pick with no path to read leaves both slots unchanged.
                        if (path == null) {
                            break;
                        }
                        photo = ImageSizes.decodeFile(path, null, 400);
                        if (!frontCaptured) {
                            frontBitmap = photo;
                            frontPic.setImageBitmap(frontBitmap);
                            // Gallery picks are copied into PHOTO_DIR under the slot's file name,
                            // the location onCreate reads.
                            FileUtils.saveBitmap(frontBitmap, AppPaths.PHOTO_DIR, frontFileName);
                            frontCaptured = true;
                        } else {
                            behindBitmap = photo;
                            behindPic.setImageBitmap(behindBitmap);
                            FileUtils.saveBitmap(behindBitmap, AppPaths.PHOTO_DIR, behindFileName);
                        }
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
            case R.id.medical_license_camera_pic:
                // Only photo is cleared. The front and behind bitmaps stay, so submit still works.
                if (photo != null) {
                    photo = null;
                }
                showPhotoPopup();
                break;
            case R.id.medical_license_btn:
                // Submit needs both sides. With one side missing the click does nothing.
                if (behindBitmap != null && frontBitmap != null) {
                    submitHandler.sendEmptyMessage(200);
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
        setContentView(R.layout.upload_medical_license_layout);
        cameraPic = (ImageView) findViewById(R.id.medical_license_camera_pic);
        frontPic = (ImageView) findViewById(R.id.medical_license_pic_01);
        behindPic = (ImageView) findViewById(R.id.medical_license_pic_02);
        submitButton = (Button) findViewById(R.id.medical_license_btn);
        popupMasker = findViewById(R.id.popup_masker);

        cameraPic.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        // For user 57 this gives "medical_license_front_vendor_57.jpg". The behind name differs
        // only in its prefix.
        frontFileName = "medical_license_front_vendor_"
                + String.valueOf(AccountManager.getInstance(this).getUserId()) + ".jpg";
        behindFileName = "medical_license_behind_vendor_"
                + String.valueOf(AccountManager.getInstance(this).getUserId()) + ".jpg";

        // A front image reloaded here still leaves frontCaptured false, so the next capture
        // replaces it rather than filling the behind slot.
        Uri uri = Uri.fromFile(new File(AppPaths.PHOTO_DIR, frontFileName));
        if (uri != null) {
            photo = ImageSizes.decodeFile(uri.getPath(), null, 400);
            // A null result or a bitmap with no row bytes leaves the slot empty.
            if (photo != null && photo.getRowBytes() > 0) {
                frontBitmap = photo;
                frontPic.setImageBitmap(frontBitmap);
            }
        }

        uri = Uri.fromFile(new File(AppPaths.PHOTO_DIR, behindFileName));
        if (uri != null) {
            // photo is reused, so after onCreate it holds the behind decode attempt, even if that
            // was null.
            photo = ImageSizes.decodeFile(uri.getPath(), null, 400);
            if (photo != null && photo.getRowBytes() > 0) {
                behindBitmap = photo;
                behindPic.setImageBitmap(behindBitmap);
            }
        }
    }

}

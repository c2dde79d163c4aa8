/*
 * Lets the signed-in doctor view and edit a profile: onCreate reads the local userinfos row for
 * the AccountManager user id into a UserInfoItem, and initViews copies it into the form, locking
 * personal fields for work states 2 and 4. A new avatar comes from the gallery or camera under
 * request code 2, passes through a square crop under code 3, is saved under a fixed file name and
 * becomes headBitmap. Name and signature edited in other screens return under codes 2000 and 2003
 * and set infoChanged. Finishing checks the name and introduction and posts message 100 to
 * messageHandler. submitProfile, uploadAvatar and the insert/update methods build the server
 * request, the avatar upload and the local row from the form's current name, gender and head
 * bitmap.
 */
package com.talverio.frontiermedic.module.residemenu;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talverio.frontiermedic.AccountManager;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.module.residemenu.UserInfoItem.GENDER;
import com.talverio.frontiermedic.api.ActivityHelper;
import com.talverio.frontiermedic.api.HttpRequests;
import com.talverio.frontiermedic.utils.AppPaths;
import com.talverio.frontiermedic.utils.AppointmentDatabase;
import com.talverio.frontiermedic.utils.FileUtils;
import com.talverio.frontiermedic.utils.ImageSizes;
import com.talverio.frontiermedic.views.ToastUtils;
import com.talverio.frontiermedic.views.roundedImageView.RoundedImageView;

import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener, so onClick dispatches on view id for the finish button,
 * the avatar and both gender buttons.
 */
public class UserInfoActivity extends BaseActivity implements View.OnClickListener
{
    private TextView finishButton;
    private RoundedImageView headPicView;
    private RelativeLayout nameGroup;
    private RelativeLayout genderGroup;
    private RelativeLayout phoneGroup;
    private RelativeLayout officeGroup;
    private RelativeLayout despGroup;

    private EditText nameInput;
    private Button maleButton;
    private Button femaleButton;
    private TextView phoneText;
    private TextView idCardText;
    EditText despInput;
    TextView despCountText;

    private Context activityContext;

    /**
     * Set in onCreate from AccountManager; loadUserInfo puts its decimal string into the where
     * clause.
     */
    int userId;

    /**
     * Set to the same fixed name the camera writes to, once a crop result has been decoded.
     */
    private String headPicFileName;
    /**
     * Avatar shown in headPicView and turned into bytes for the local row by insertUserInfo and
     * updateUserInfo; it starts as the stored bitmap and is replaced by each successful crop.
     */
    Bitmap headBitmap = null;

    /**
     * Holds a GENDER ordinal rather than the enum: MALE (1) until initViews or a gender button
     * changes it, and only MALE or FEMALE are ever assigned here.
     */
    private int gender = GENDER.MALE.ordinal();

    /**
     * Bitmap decoded from the latest crop result.
     */
    private Bitmap pickedBitmap = null;
    /**
     * Storage key built by uploadAvatar from the user id and "avatar"; null until that runs.
     */
    String avatarKey = null;
    /**
     * Overwritten with the AccountManager token each time uploadAvatar gets past its null check.
     */
    private String token;
    private UserInfoItem userInfo;
    /**
     * Set when a new avatar is cropped, or when a name or signature returned from an edit screen
     * differs; phone and ID-card results never set it.
     */
    private boolean infoChanged = false;
    /**
     * Shared AppointmentDatabase instance, assigned in onCreate before loadUserInfo queries it.
     */
    private AppointmentDatabase userInfoDao;

    /**
     * Order matters: loadUserInfo reads by index, so index 1 is the name, 2 the gender and 6 the
     * head-picture blob, and reordering here breaks those reads.
     */
    private static final String[] USER_INFO_COLUMNS =
            {
                    "userid",
                    "user_name",
                    "user_gender",
                    "user_phone",
                    "user_office",
                    "user_resume",
                    "user_head_pic_bitmap",
                    "photo_remote_org_path"
            };
    /**
     * Each of these three objects is built around this activity; messageHandler receives message
     * 100 from the finish button.
     */
    Handler messageHandler = new MessageHandler(this);
    DialogListener dialogListener = new DialogListenerImpl(this);

    /**
     * Attached to despInput in initViews before the stored resume is set, so it also receives that
     * first text change.
     */
    TextWatcher descTextWatcher = new DescTextWatcher(this);

    /**
     * Adds a new local row keyed by response.userId, mixing the server's avatar path and resume
     * with the form's name, gender ordinal and head bitmap bytes. A failed insert is only printed,
     * and the caller gets no result either way.
     */
    void insertUserInfo(ProfileData response)
    {
        ContentValues values = new ContentValues();
        values.put("userid", response.userId);
        values.put("user_head_pic_bitmap", ImageSizes.toBytes(headBitmap));
        values.put("photo_remote_org_path", response.avatarPath);
        values.put("user_resume", response.resume);
        values.put("user_name", nameInput.getText().toString());
        values.put("user_gender", gender);

        try
        {
            getContentResolver().insert(AppointmentDatabase.USERINFO_CONTENT_URI, values);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns without building a key when there is no AccountManager.
     */
    void uploadAvatar(byte[] fileContent, String upToken, int fileType)
    {
        // A null AccountManager ends the method before avatarKey is assigned, so any earlier key
        // stays in place.
        int currentUserId;
        if (AccountManager.getInstance(this) != null)
        {
            currentUserId = AccountManager.getInstance(this).getUserId();
            token = AccountManager.getInstance(this).getToken();
        }
        else
            return;
        avatarKey = HttpRequests.buildKey(String.valueOf(currentUserId), "avatar");
        AppLog.debug("UserInfoActivity", "key " + avatarKey);
        // The key is built even when no upload token is given, but nothing is uploaded unless the
        // token is non-empty.
        if (upToken != null && !upToken.equals(""))
        {
            // The outcome goes to AvatarUploadCallback instead of being returned here.
            ActivityHelper.uploadFile(fileContent, avatarKey, upToken, new AvatarUploadCallback(this), null);
        }
    }

    /**
     * Writes the same values as insertUserInfo, except userid, over the row whose userid matches;
     * a userId of 7 gives the clause "userid = 7". With no matching row nothing changes, and
     * failures are only printed.
     */
    void updateUserInfo(ProfileData profileData)
    {
        ContentValues values = new ContentValues();
        values.put("user_head_pic_bitmap", ImageSizes.toBytes(headBitmap));
        values.put("photo_remote_org_path", profileData.avatarPath);
        values.put("user_resume", profileData.resume);
        values.put("user_name", nameInput.getText().toString());
        values.put("user_gender", gender);

        String where = "userid = " + profileData.userId;
        try
        {
            getContentResolver().update(AppointmentDatabase.USERINFO_CONTENT_URI, values, where, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * userInfo is always replaced by a fresh UserInfoItem, so with no row or a null cursor every
     * field keeps its default (null strings, gender 0, no bitmap), and initViews then shows an
     * empty form with male selected.
     */
    private void loadUserInfo(String userId)
    {
        userInfo = new UserInfoItem();
        String whereClause = "userid = " + userId;

        Cursor cursor = userInfoDao.query("userinfos", USER_INFO_COLUMNS,
                whereClause, null, null, null, null, null);

        if (cursor == null)
            Log.w("UserInfoActivity", "robin query fail!");
        else
            try
            {
                // Only the first matching row is read; column 0, the userid, is not copied.
                if (cursor.moveToNext())
                {
                    userInfo.setUserName(cursor.getString(1));
                    userInfo.setGender(cursor.getInt(2));
                    userInfo.setPhone(cursor.getString(3));
                    userInfo.setOffice(cursor.getString(4));
                    userInfo.setResume(cursor.getString(5));

                    // A null blob makes the length access throw; the catch below prints it and
                    // leaves the avatar path unset. Bytes that do not decode give a null bitmap,
                    // so no avatar is shown.
                    byte[] headPicContent = cursor.getBlob(6);
                    Bitmap headPicBitmap = BitmapFactory.decodeByteArray(headPicContent, 0,
                            headPicContent.length);
                    userInfo.setHeadBitmap(headPicBitmap);

                    userInfo.setAvatarPath(cursor.getString(7));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
                if (cursor != null)
                    cursor.close();
            }

    }

    /**
     * Runs after loadUserInfo, because every value it fills comes from userInfo; a null or empty
     * stored string leaves the layout's own text in place.
     */
    private void initViews()
    {
        finishButton = (TextView) findViewById(R.id.user_info_finish);
        headPicView = (RoundedImageView) findViewById(R.id.user_head_pic);
        nameGroup = (RelativeLayout) findViewById(R.id.user_info_name_group);
        genderGroup = (RelativeLayout) findViewById(R.id.user_info_gender_group);
        phoneGroup = (RelativeLayout) findViewById(R.id.user_info_phone_group);
        officeGroup = (RelativeLayout) findViewById(R.id.user_info_office_group);
        despGroup = (RelativeLayout) findViewById(R.id.user_info_desp);

        nameInput = (EditText) findViewById(R.id.user_info_name);

        maleButton = (Button) findViewById(R.id.user_info_gender_male);
        femaleButton = (Button) findViewById(R.id.user_info_gender_female);
        phoneText = (TextView) findViewById(R.id.user_info_phone);
        idCardText = (TextView) findViewById(R.id.user_info_IDCard);
        despInput = (EditText) findViewById(R.id.user_desp_detail);
        despCountText = (TextView) findViewById(R.id.user_desp_count);
        // popupMasker is bound here and used by showPhotoPopup.
        popupMasker = findViewById(R.id.popup_masker);

        finishButton.setOnClickListener(this);
        headPicView.setOnClickListener(this);
        maleButton.setOnClickListener(this);
        femaleButton.setOnClickListener(this);
        despInput.addTextChangedListener(descTextWatcher);

        headBitmap = userInfo.getHeadBitmap();
        if (headBitmap != null)
            headPicView.setImageBitmap(headBitmap);
        if (userInfo.getUserName() != null && userInfo.getUserName().length() > 0)
            nameInput.setText(userInfo.getUserName());
        if (userInfo.getPhone() != null && userInfo.getPhone().length() > 0)
            phoneText.setText(userInfo.getPhone());
        if (userInfo.getOffice() != null && userInfo.getOffice().length() > 0)
            idCardText.setText(userInfo.getOffice());
        if (userInfo.getResume() != null && userInfo.getResume().length() > 0)
        {
            despInput.setText(userInfo.getResume());
            // The counter shows length over 100, e.g. a 23-character resume gives "23/100".
            despCountText.setText(userInfo.getResume().length() + "/100");
        }


        // Any stored value other than FEMALE (2), including 0 from a missing row, selects male and
        // resets the gender field to MALE.
        if (userInfo.getGender() == GENDER.FEMALE.ordinal())
        {
            gender = GENDER.FEMALE.ordinal();
            femaleButton.setTextColor(getResources().getColor(R.color.blue_text_button_color));
            maleButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            maleButton.setSelected(false);
            femaleButton.setSelected(true);
        }
        else
        {
            gender = GENDER.MALE.ordinal();
            maleButton.setTextColor(getResources().getColor(R.color.blue_text_button_color));
            femaleButton.setTextColor(getResources().getColor(R.color.gray_text_color));
            maleButton.setSelected(true);
            femaleButton.setSelected(false);
        }
        // states 2 and 4 lock the personal fields
        if (AccountManager.getInstance(activityContext).getWorkState() == 2
                || AccountManager.getInstance(activityContext).getWorkState() == 4)
        {
            // despInput, the avatar and the finish button stay usable in these states.
            nameGroup.setEnabled(false);
            genderGroup.setEnabled(false);
            femaleButton.setEnabled(false);
            maleButton.setEnabled(false);
            nameInput.setEnabled(false);
            phoneText.setEnabled(false);
            idCardText.setEnabled(false);
        }
        // Built only here, so it is null until initViews has run.
        profileResponseHandler = new ProfileResponseHandler(this, this);
    }

    /**
     * Requests an upload token. The reply goes to AvatarUpTokenCallback.
     */
    final void requestAvatarUploadToken()
    {
        HttpRequests.fetchUploadToken(new AvatarUpTokenCallback(this, this), this, null, 0);
    }

    View popupMasker;
    PopupWindow popupWindow;

    /**
     * Opens a bottom sheet with gallery, camera and cancel buttons that all share one
     * PopupClickListener. The masker view is made visible and faded in first; on dismiss,
     * PopupDismissListener gets hideMaskerAnimation, whose end goes to AnimationEndListener.
     */
    private void showPhotoPopup()
    {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popwin_select_picture, null);
        View choosePhotoButton = popupView.findViewById(R.id.popwin_Photo);
        View takePhotoButton = popupView.findViewById(R.id.popwin_camera);
        View cancelPopupButton = popupView.findViewById(R.id.popwin_cancel);
        PopupClickListener clickListener = new PopupClickListener(this);

        choosePhotoButton.setOnClickListener(clickListener);
        takePhotoButton.setOnClickListener(clickListener);
        cancelPopupButton.setOnClickListener(clickListener);

        // Full width and wrapped height; the final true makes the popup focusable while it is
        // open.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // Fully transparent colour, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setAnimationStyle(R.style.AnimationSharePopup);
        Animation hideMaskerAnimation = AnimationUtils.loadAnimation(this,
                R.anim.popwindow_masker_dismiss);
        Animation showMaskerAnimation = AnimationUtils.loadAnimation(this,
                R.anim.popwindow_masker_show);
        hideMaskerAnimation.setAnimationListener(new AnimationEndListener(this));
        popupWindow.setOnDismissListener(new PopupDismissListener(this, hideMaskerAnimation));

        popupMasker.setVisibility(View.VISIBLE);
        popupMasker.startAnimation(showMaskerAnimation);

        // Anchored to the bottom of the decor view with no offset.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    /**
     * 从图库获取图片
     */
    final void pickPhotoFromGallery()
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Uses request code 2, the same as the camera, so both sources reach the crop step through
        // one branch of onActivityResult; the picker returns the chosen image's URI in the data
        // Intent.
        startActivityForResult(intent, 2);
    }

    /**
     * Deletes the previous capture and records the fixed file name first. When the camera is given
     * EXTRA_OUTPUT it may return no data Intent or no URI, and the result handler then finds the
     * file through this preference.
     */
    final void takePhotoWithCamera()
    {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        SharedPreferences prefs = getSharedPreferences("marrysocial_default",
                MODE_PRIVATE);
        FileUtils.deleteFile(AppPaths.IMAGE_DIR,
                prefs.getString("head_pic_name", ""));
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("head_pic_name",
                "head_pic_acme.jpg");
        // commit writes synchronously, so the name is stored before the camera opens and the
        // result handler can read it back.
        editor.commit();
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(AppPaths.IMAGE_DIR, "head_pic_acme.jpg")));
        startActivityForResult(intent, 2);
    }

    /**
     * Asks a crop activity for a 1:1 crop scaled to outputX by outputY as JPEG. With "return-data"
     * true, the cropped bitmap comes back inside the result Intent's extras, and the result
     * arrives under requestCode; this screen passes 3.
     */
    public void cropImage(Uri uri, int outputX, int outputY, int requestCode)
    {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, requestCode);
    }


    /**
     * The key, avatar type and avatar are left out when null or 0. The token is the signed-in
     * doctor's, from AccountManager. If building the JSON fails, the post still goes out with a
     * null entity.
     */
    public void submitProfile(com.loopj.android.http.AsyncHttpResponseHandler handler, Context context, String key, int avatarType, String avatar)
    {
        StringEntity entity = null;
        try
        {
            JSONObject jsonObject = new JSONObject();
            if (key != null)
                jsonObject.put("appid", key);
            if (avatarType != 0)
                jsonObject.put("tm", avatarType);
            if (avatar != null)
                jsonObject.put("avatar", avatar);
            // Gender, name and signature are always taken from the form at call time, e.g. gender
            // 2 after the female button is chosen.
            jsonObject.put("token", AccountManager.getInstance(context).getToken());
            jsonObject.put("gender", gender);
            jsonObject.put("name", nameInput.getText().toString());
            jsonObject.put("signature", despInput.getText().toString());
            entity = new StringEntity(jsonObject.toString(), ContentType.APPLICATION_JSON);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        ActivityHelper.post(context, "/api/v1/myself/profile", null, entity, handler);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results are ignored, so a cancelled crop keeps the old avatar.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode)
            {
                case 2:
                    String fileName = null;
                    Uri path = null;
                    // No data Intent, or one without a URI, means the camera wrote to the file
                    // named in preferences, so the path is rebuilt from that name.
                    if (data != null && data.getData() != null)
                    {
                        path = data.getData();
                    }
                    else
                    {
                        SharedPreferences prefs = getSharedPreferences(
                                "marrysocial_default", MODE_PRIVATE);
                        fileName = prefs.getString("head_pic_name", "");
                        path = Uri.fromFile(new File(AppPaths.IMAGE_DIR, fileName));
                    }
                    if (path != null)
                        cropImage(path, ImageSizes.AVATAR_SIZE, ImageSizes.AVATAR_SIZE, 3);
                    break;
                case 3:

                    // The bitmap is first read from the returned URI's file path. If that gives
                    // nothing, the crop's "data" extra is used. With neither, the avatar stays.
                    Uri picPath = data.getData();
                    if (picPath != null)
                        pickedBitmap = BitmapFactory.decodeFile(picPath.getPath());
                    if (pickedBitmap == null)
                    {
                        Bundle extras = data.getExtras();
                        if (extras != null && extras.get("data") != null)
                        {
                            pickedBitmap = (Bitmap) extras.get("data");
                            ByteArrayOutputStream stream = new ByteArrayOutputStream();
                            pickedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                        }
                    }
                    if (pickedBitmap == null)
                        break;

                    // Same name the camera writes to, so saving here overwrites the capture file
                    // with the cropped image.
                    headPicFileName = "head_pic_acme.jpg";

                    FileUtils.saveBitmap(pickedBitmap, AppPaths.IMAGE_DIR, headPicFileName);
                    infoChanged = true;
                    // headBitmap is replaced only after the file is saved; insertUserInfo and
                    // updateUserInfo store this bitmap.
                    headBitmap = pickedBitmap;
                    headPicView.setImageBitmap(headBitmap);
                    break;
                // Only a case-insensitive difference counts as a change, so "li" returned for a
                // stored "Li" leaves infoChanged false.
                case 2000:
                    String name = data.getStringExtra("update_user_info");
                    if(!name.equalsIgnoreCase(userInfo.getUserName()))
                        infoChanged = true;
                    nameInput.setText(name);
                    break;
                // Phone and ID-card results only update the labels; they do not mark infoChanged,
                // and submitProfile sends only name, gender and signature.
                case 2001:
                    String phone = data.getStringExtra("update_user_info");
                    phoneText.setText(phone);
                    break;
                case 2002:
                    String idcard = data.getStringExtra("update_user_info");
                    idCardText.setText(idcard);
                    break;
                // The counter is refreshed too, e.g. a 40-character signature shows "40/100".
                case 2003:
                    String signature = data.getStringExtra("update_user_info");
                    if(!signature.equalsIgnoreCase(userInfo.getResume()))
                        infoChanged = true;
                    despInput.setText(signature);
                    despCountText.setText(signature.length() + "/100");
                    break;
                default:
                    break;
            }
    }

    com.loopj.android.http.AsyncHttpResponseHandler profileResponseHandler;

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // A toast blocks finishing when the name or the introduction is empty; only when both
            // are set is message 100 posted, and the saving is then done by messageHandler.
            case R.id.user_info_finish:
                String nameString = nameInput.getText().toString();
                if (nameString == null || nameString.length() == 0)
                    ToastUtils.show(this, "姓名不能为空", Toast.LENGTH_SHORT);
                else
                {
                    String despRecord = despInput.getText().toString();
                    if (despRecord == null || despRecord.length() == 0)
                        ToastUtils.show(this, "自我简介不能为空", Toast.LENGTH_SHORT);
                    else
                        messageHandler.sendEmptyMessage(100);
                }
                break;
            case R.id.user_head_pic:
                // pickedBitmap is cleared as the popup opens, before any result can arrive, so if
                // a later crop yields no URI bitmap, case 3 cannot pick up a picture from an
                // earlier round.
                showPhotoPopup();
                if (pickedBitmap != null)
                    pickedBitmap = null;
                break;
            // Same selection styling as initViews; both gender buttons are disabled in work states
            // 2 and 4.
            case R.id.user_info_gender_male:
                gender = GENDER.MALE.ordinal();
                maleButton.setTextColor(getResources().getColor(R.color.blue_text_button_color));
                femaleButton.setTextColor(getResources().getColor(R.color.gray_text_color));
                maleButton.setSelected(true);
                femaleButton.setSelected(false);
                break;
            case R.id.user_info_gender_female:
                gender = GENDER.FEMALE.ordinal();
                femaleButton.setTextColor(getResources().getColor(R.color.blue_text_button_color));
                maleButton.setTextColor(getResources().getColor(R.color.gray_text_color));
                maleButton.setSelected(false);
                femaleButton.setSelected(true);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The window feature has to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_info_layout);

        activityContext = this;
        userId = AccountManager.getInstance(this).getUserId();

        userInfoDao = AppointmentDatabase.getInstance(this);
        // loadUserInfo has to come before initViews, which reads userInfo without a null check.
        loadUserInfo(Integer.toString(userId));
        initViews();
    }


    /**
     * Returns true when a record exists or the query fails.
     */
    public boolean hasUserInfo(String userId)
    {
        String whereClause = "userid = " + userId;

        Cursor cursor = null;
        try
        {
            cursor = userInfoDao.query("userinfos", USER_INFO_COLUMNS,
                    whereClause, null, null, null, null, null);
            // A null cursor counts as no record; any row count above zero counts as present.
            if (cursor != null && cursor.getCount() != 0)
                return true;
            else
                return false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
    }
}

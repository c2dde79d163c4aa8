/*
 * Scans a QR code with the camera or from an album photo, and opens that doctor's profile when the
 * text is a whole number. The camera runs while the activity is resumed: onResume opens it at once
 * if the preview surface exists, and otherwise surfaceCreated does. initCamera opens the
 * CameraManager driver and creates a CaptureActivityHandler, and onPause quits that handler and
 * closes the driver. handleDecode beeps, vibrates and posts non-empty text to ScanHandler, which
 * starts the profile screen. Album photos come back through onActivityResult and are decoded on a
 * background thread by DecodeRunnable. The light button switches the torch according to its own
 * label text.
 */
package com.talverio.frontiermedic.module.group;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.ReaderException;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.talverio.frontiermedic.R;
import com.talverio.frontiermedic.base.BaseActivity;
import com.talverio.frontiermedic.module.album.ImageBucketActivity;
import com.talverio.frontiermedic.common.AppLog;
import com.talverio.frontiermedic.tools.BitmapUtils;
import com.mining.app.zxing.camera.CameraManager;
import com.mining.app.zxing.decoding.BitmapLuminanceSource;
import com.mining.app.zxing.decoding.CaptureActivityHandler;
import com.mining.app.zxing.decoding.InactivityTimer;
import com.mining.app.zxing.view.ViewfinderView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class DocsAddQRActivity extends BaseActivity implements SurfaceHolder.Callback,View.OnClickListener {
    /**
     * Request code that ties the album result back to onActivityResult.
     */
    private static final int PHOTO_CHOOSE = 401;
    /**
     * The only message type ScanHandler acts on.
     */
    private static final int MSG_SCAN_RESULT = 799;

    private ViewfinderView viewfinderView;
    /**
     * True while the preview surface exists; it decides whether onResume opens the camera now or
     * waits for surfaceCreated.
     */
    private boolean hasSurface;
    private InactivityTimer inactivityTimer;
    private MediaPlayer beepPlayer;
    /**
     * Recomputed on each resume and true only while the ringer is in normal mode.
     */
    private boolean playBeep;
    private boolean vibrate;
    private TextView lightText;
    DecodeHandler scanCallback;

    /**
     * Non-null only between a successful initCamera and onPause; getHandler exposes it.
     */
    CaptureActivityHandler captureHandler;
    /**
     * Both are reset to null on each resume and passed to CaptureActivityHandler as they are.
     */
    Vector decodeFormats;
    String characterSet;

    /**
     * beepCompletionListener is final and must be assigned here; ScanHandler is built with the
     * activity, on the thread that creates it.
     */
    public DocsAddQRActivity() {
        this.scanCallback = new DecodeHandler(this);
        this.handler = new ScanHandler(this);
        this.beepCompletionListener = new BeepCompletionListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_add_qr);

        ImageView backImage = (ImageView)findViewById(R.id.group_add_qr_back);
        backImage.setOnClickListener(this);

        // CameraManager must be initialised before any CameraManager.get() call in onResume,
        // onPause or the light button.
        CameraManager.init(this.getApplication());
        viewfinderView = (ViewfinderView) this.findViewById(R.id.viewfinder_view);

        LinearLayout albumLayout = (LinearLayout)findViewById(R.id.group_add_qr_album_btn);
        albumLayout.setOnClickListener(this);
        LinearLayout lightLayout = (LinearLayout)findViewById(R.id.group_add_qr_light_btn);
        lightLayout.setOnClickListener(this);
        LinearLayout mineLayout = (LinearLayout)findViewById(R.id.group_add_qr_mine_btn);
        mineLayout.setOnClickListener(this);

        lightText = (TextView)findViewById(R.id.group_add_ar_light_text);

        hasSurface = false;
        inactivityTimer = new InactivityTimer(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SurfaceView surfaceView = (SurfaceView) this.findViewById(R.id.preview_view);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        if (hasSurface) {
            initCamera(surfaceHolder);
        } else {
            // With no surface yet, opening the camera waits for surfaceCreated. The push-buffers
            // type is required for camera preview on old platforms and ignored on newer ones.
            surfaceHolder.addCallback(this);
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        decodeFormats = null;
        characterSet = null;

        playBeep = true;
        AudioManager audioService = (AudioManager) getSystemService(AUDIO_SERVICE);
        // Silent and vibrate ringer modes both turn the beep off until the next resume.
        if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
            playBeep = false;
        }
        // Builds the player only when playBeep is true and no player exists yet, so repeated
        // resumes reuse one player.
        initBeepSound();
        vibrate = true;
    }

    @Override
    protected void onPause(){
        super.onPause();
        // The capture handler quits before the driver closes, and is nulled so initCamera builds a
        // fresh one on the next resume.
        if (captureHandler != null) {
            captureHandler.quit();
            captureHandler = null;
        }
        CameraManager.get().closeDriver();
    }

    @Override
    protected void onDestroy() {
        // The timer and the beep player are released before the base class teardown.
        inactivityTimer.shutdown();
        if (beepPlayer != null) {
            beepPlayer.release();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()){
            case R.id.group_add_qr_back:
                finish();
                break;

            case R.id.group_add_qr_album_btn:
                intent = new Intent(DocsAddQRActivity.this, ImageBucketActivity.class);
                // The album picker is limited to a single photo.
                intent.putExtra("multi_choose_photo_count", 1);
                startActivityForResult(intent, PHOTO_CHOOSE);
                break;

            case R.id.group_add_qr_light_btn:
                // The label doubles as the torch state. While it contains "开" the torch is taken
                // as off, so a tap turns it on and changes the label; otherwise the tap turns it
                // off and restores the label.
                if (lightText.getText().toString().contains("开")) {
                    lightText.setText("关灯");
                    DocsAddQRActivity.turnOnTorch(CameraManager.get().getCamera());
                } else {
                    lightText.setText("开灯");
                    DocsAddQRActivity.this.turnOffFlash(CameraManager.get().getCamera());
                }
                break;

            case R.id.group_add_qr_mine_btn:
                intent = new Intent(this, MineQRActivity.class);
                startActivity(intent);
                finish();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed pick is ignored for every request code.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case PHOTO_CHOOSE:
                if (data != null) {
                    ArrayList<String> photos = data
                            .getStringArrayListExtra("multi_choose_photo_urls");
                    // Only the first returned path is decoded, so an empty or missing list does
                    // nothing.
                    if (photos != null && photos.size() > 0) {
                        String filePath = photos.get(0);

                        setProgressMessage("正在扫描...");
                        showProgress();

                        // Decoding a file runs off the main thread, with the progress shown first;
                        // handleDecode hides it.
                        new Thread(new DecodeRunnable(this, filePath)).start();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Sets torch mode only when the camera reports flash modes, the torch is not already on, and
     * torch is among the supported modes. Otherwise the camera parameters are left unchanged, and
     * a null camera does nothing.
     */
    public static void turnOnTorch(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                List<String> flashModes = parameters.getSupportedFlashModes();
                // Check if camera flash exists
                if (flashModes != null) {
                    // Turn on the flash
                    String flashMode = parameters.getFlashMode();
                    if (!Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
                        if (flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                            camera.setParameters(parameters);
                        }
                    }
                }
            }
        }
    }

    /**
     * Mirrors turnOnTorch for off mode. When the camera reports flash modes but not
     * FLASH_MODE_OFF, it logs and leaves the mode as it is.
     */
    public void turnOffFlash(Camera camera) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            List<String> flashModes = parameters.getSupportedFlashModes();
            String flashMode = parameters.getFlashMode();
            // Check if camera flash exists
            if (flashModes != null) {
                // Turn off the flash
                if (!Camera.Parameters.FLASH_MODE_OFF.equals(flashMode)) {
                    if (flashModes
                            .contains(Camera.Parameters.FLASH_MODE_OFF)) {
                        parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        camera.setParameters(parameters);
                    } else {
                        AppLog.debug(TAG, "FLASH_MODE_OFF not supported");
                    }
                }
            }
        }

    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (!hasSurface) {
            hasSurface = true;
            initCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
    }

    /**
     * Opening the driver can throw an IOException, or a RuntimeException such as when the camera
     * is held elsewhere. Either way it returns without a capture handler, so no live decoding runs
     * until the next resume.
     */
    private void initCamera(SurfaceHolder surfaceHolder) {
        try {
            CameraManager.get().openDriver(surfaceHolder);
        } catch (IOException ioe) {
            return;
        } catch (RuntimeException e) {
            return;
        }
        // Created only once per resume; onPause clears it so the next initCamera makes a new one.
        if (captureHandler == null) {
            captureHandler = new CaptureActivityHandler(this, decodeFormats, characterSet);
        }
    }

    /**
     * Resets the inactivity timer, plays the beep and vibration, and hides any album-scan
     * progress. Empty text only shows a toast; any other text is handed to ScanHandler as a
     * message.
     */
    public void handleDecode(Result rawResult, Bitmap barcode) {
        inactivityTimer.onActivity();
        playBeepAndVibrate();
        String scanText = rawResult.getText();
        hideProgress();
        if (scanText.equals("")) {
            Toast.makeText(DocsAddQRActivity.this, "Scan failed!",
                    Toast.LENGTH_SHORT).show();
        } else {
            AppLog.info(TAG, "qr 扫描结果 " + scanText);
            // ScanHandler was created with the activity, so the message is handled on that thread
            // even when handleDecode runs elsewhere.
            Message message = handler.obtainMessage();
            message.what = MSG_SCAN_RESULT;
            message.obj = scanText;
            handler.sendMessage(message);
        }
    }

    private void initBeepSound() {
        if (playBeep && beepPlayer == null) {
            setVolumeControlStream(AudioManager.STREAM_MUSIC);
            beepPlayer = new MediaPlayer();
            beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            beepPlayer.setOnCompletionListener(beepCompletionListener);
            // The raw beep resource is handed over by descriptor, offset and length, and the
            // descriptor is closed once the source is set. The volume is 0.1 on both channels. An
            // IOException drops the player, so playBeepAndVibrate skips the sound.
            AssetFileDescriptor file = getResources().openRawResourceFd(
                    R.raw.beep);
            try {
                beepPlayer.setDataSource(file.getFileDescriptor(),
                        file.getStartOffset(), file.getLength());
                file.close();
                beepPlayer.setVolume(0.1f, 0.1f);
                beepPlayer.prepare();
            } catch (IOException e) {
                beepPlayer = null;
            }
        }
    }

    private static final long VIBRATE_DURATION = 200L;

    /**
     * The sound needs both playBeep and a prepared player; the 200 ms vibration depends only on
     * vibrate, which each resume sets to true.
     */
    private void playBeepAndVibrate() {
        if (playBeep && beepPlayer != null) {
            beepPlayer.start();
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_DURATION);
        }
    }

    private final MediaPlayer.OnCompletionListener beepCompletionListener;

    /**
     * Returns the capture handler rather than the ScanHandler field below; it is null while the
     * camera is not running.
     */
    public Handler getHandler() {
        return captureHandler;
    }

    private Handler handler;

    public ViewfinderView getViewfinderView() {
        return viewfinderView;
    }

    public void drawViewfinder() {
        viewfinderView.drawViewfinder();
    }

    /**
     * Loads the photo through BitmapUtils.loadBitmap with 400, binarises it with HybridBinarizer
     * and decodes it with a UTF8 character-set hint. A ReaderException, meaning no code was found,
     * leaves rawResult null, and an empty path also returns null. reset in finally clears the
     * reader's state either way.
     */
    public Result decodeQrCode(String photoPath) {
        Result result = null;
        if (!TextUtils.isEmpty(photoPath)) {
            // DECODE BITMAP
            MultiFormatReader qrCodeReader = new MultiFormatReader();
            Hashtable<DecodeHintType, Object> hints = new Hashtable<>();
            hints.put(DecodeHintType.CHARACTER_SET, "UTF8"); //utf-8

            qrCodeReader.setHints(hints);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            options.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapUtils.loadBitmap(photoPath, 400);
            Result rawResult = null;

            BitmapLuminanceSource source = new BitmapLuminanceSource(bitmap);
            BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                rawResult = qrCodeReader.decodeWithState(binaryBitmap);
            } catch (ReaderException e) {
            } finally {
                qrCodeReader.reset();
            }

            if (rawResult != null) {
                return rawResult;
            }
        }
        return result;
    }

    /** Opens the profile of the doctor whose id the scanned code holds. */
    static class ScanHandler extends Handler {
        private final DocsAddQRActivity activity;

        ScanHandler(DocsAddQRActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Text that parses as an int is used as the doctor's user id: "1024" opens
            // DocInfoActivity with userId 1024 and request 1, then closes the scanner. Any other
            // text, such as a link, is only shown in a toast, and the scanner stays open.
            if (msg.what == MSG_SCAN_RESULT) {
                try {
                    Intent intent = new Intent(activity, DocInfoActivity.class);
                    intent.putExtra("userId", Integer.parseInt((String) msg.obj));
                    intent.putExtra("request", 1);
                    activity.startActivity(intent);
                    activity.finish();
                } catch (NumberFormatException e) {
                    Toast.makeText(activity, (String) msg.obj, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}

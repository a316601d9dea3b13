package net.ralsadex.telegramwatch.ui.activities;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import net.ralsadex.telegramwatch.R;
import net.ralsadex.telegramwatch.base.App;
import net.ralsadex.telegramwatch.models.WatchParameters;
import net.ralsadex.telegramwatch.theme.Theme;
import net.ralsadex.telegramwatch.theme.ThemeUtils;
import net.ralsadex.telegramwatch.ui.view.CameraPreview;
import net.ralsadex.telegramwatch.utils.Servicer;

/**
 * Takes one photo with the camera and hands it back to the screen that started this activity
 * with startActivityForResult. With IS_VIDEO it records a video instead: the capture button
 * starts the recording and stops it, and the result's VIDEO_PATH extra is the MPEG-4 file, kept
 * and listed like a photo's.
 *
 * Result: RESULT_OK with an intent whose PHOTO_PATH extra is the absolute path of the JPEG file
 * (in getExternalFilesDir(DIRECTORY_PICTURES), or getFilesDir when there is no external
 * storage). For the profile screen (see IS_FOR_PROFILE) the file's Uri is also put in
 * ChangeProfilePhotoActivity.photoFileUri before the result is set, which is where that screen
 * reads it. Back, a refused camera permission or a camera that cannot be opened give
 * RESULT_CANCELED with no data. The file is listed in CASH_FILES, so it is deleted at the next
 * start of the app.
 */
public class CameraActivity extends AppCompatActivity {

    /**
     * Optional boolean extra: true when the photo is for the profile. Without it, it is true
     * exactly when ChangeProfilePhotoActivity started this activity, so neither caller has to
     * pass it.
     */
    public static final String IS_FOR_PROFILE = "IS_FOR_PROFILE";
    /** String extra of the result intent: the absolute path of the photo's file. */
    public static final String PHOTO_PATH = "PHOTO_PATH";
    /** Optional boolean extra: true to record a video (with its sound) rather than take a photo. */
    public static final String IS_VIDEO = "IS_VIDEO";
    /** String extra of the result intent in video mode: the absolute path of the video's file. */
    public static final String VIDEO_PATH = "VIDEO_PATH";

    private static final String TAG = "CameraActivity";
    private static final int CAMERA_PERMISSION_REQUEST = 1004;
    /** Longest side of the photo: bigger pictures only cost memory and upload time on a watch. */
    private static final int MAX_PICTURE_SIDE = 1280;

    private FrameLayout previewLayout;
    private TextView captureButton;
    private ImageView changeCameraButton;

    private Camera camera;
    private CameraPreview cameraPreview;
    private boolean isFrontCamera;
    private boolean isForProfile;
    private boolean isVideo;
    private MediaRecorder recorder;
    private String videoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // valueOf throws if the stored string is not the name of a Mode constant.
        Theme theme = ThemeUtils.getTheme(ThemeUtils.Mode.valueOf(getSharedPreferences("THEME_MODE", MODE_PRIVATE).getString("THEME_MODE", "DEFAULT")));
        WatchParameters watchParameters = WatchParameters.getInstance();
        setContentView(watchParameters.getCameraAcivityLayoutElement());
        Servicer.setScreenOrientation(this);

        ComponentName caller = getCallingActivity();
        isForProfile = getIntent().getBooleanExtra(IS_FOR_PROFILE,
                caller != null && ChangeProfilePhotoActivity.class.getName().equals(caller.getClassName()));
        // The main camera type is the facing to start with: 0 back, 1 front
        isFrontCamera = watchParameters.getMainCameraType() == Camera.CameraInfo.CAMERA_FACING_FRONT;

        previewLayout = findViewById(R.id.camera_preview);
        captureButton = findViewById(R.id.button_capture);
        changeCameraButton = findViewById(R.id.btn_change_camera);

        findViewById(R.id.background).setBackgroundResource(theme.mainBackgroundColor);
        captureButton.setBackgroundResource(theme.buttonBackgroundMain);
        captureButton.setOnClickListener(v -> takePicture());
        isVideo = getIntent().getBooleanExtra(IS_VIDEO, false);
        if (isVideo) {
            // The capture button becomes the round record button
            captureButton.setText(null);
            captureButton.setBackgroundResource(R.drawable.ic_camera_video);
            captureButton.setOnClickListener(v -> record());
        }

        // isHas2Camera is boxed and null if WatchParameters was never set up
        if (Boolean.TRUE.equals(watchParameters.isHas2Camera())) {
            changeCameraButton.setVisibility(View.VISIBLE);
            changeCameraButton.setOnClickListener(v -> {
                isFrontCamera = !isFrontCamera;
                releaseCamera();
                openCamera();
            });
        } else {
            changeCameraButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isAllowed()) {
            openCamera();
        } else if (!isFinishing()) {
            // A refusal finishes the activity, so this does not ask again after it
            ActivityCompat.requestPermissions(this, isVideo ? new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}
                    : new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a grant, onResume follows and opens the camera
        if (requestCode == CAMERA_PERMISSION_REQUEST && !isAllowed()) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** The camera is allowed, and for a video the microphone too. */
    private boolean isAllowed() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && (!isVideo || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is shared with other apps, so it is held only while this screen is visible
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) return;
        try {
            camera = Camera.open(findCameraId(isFrontCamera ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK));
        } catch (RuntimeException e) {
            Log.e(TAG, "camera is not available", e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        WatchParameters watchParameters = WatchParameters.getInstance();
        camera.setDisplayOrientation(isFrontCamera ? watchParameters.getMainCameraFrontRotateAngel() : watchParameters.getMainCameraBackRotateAngel());
        setPictureSize();

        // The preview starts the camera's preview once its surface exists
        cameraPreview = new CameraPreview(this, camera);
        previewLayout.addView(cameraPreview);
        captureButton.setEnabled(true);
    }

    private void releaseCamera() {
        // A recording cut short here is dropped; its file is listed in CASH_FILES already
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        if (cameraPreview != null) {
            previewLayout.removeView(cameraPreview);
            cameraPreview = null;
        }
    }

    /**
     * The id of the first camera with this facing. When there is none (or the device reports no
     * cameras) it is camera 0.
     */
    private static int findCameraId(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) return i;
        }
        return 0;
    }

    /**
     * Picks the largest picture size whose longer side fits MAX_PICTURE_SIDE. If none fits, the
     * camera's default stays.
     */
    private void setPictureSize() {
        try {
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> sizes = parameters.getSupportedPictureSizes();
            Camera.Size best = null;
            if (sizes != null) {
                for (Camera.Size size : sizes) {
                    if (Math.max(size.width, size.height) <= MAX_PICTURE_SIDE
                            && (best == null || size.width * size.height > best.width * best.height)) {
                        best = size;
                    }
                }
            }
            if (best != null) {
                parameters.setPictureSize(best.width, best.height);
                camera.setParameters(parameters);
            }
        } catch (RuntimeException e) {
            // Some cameras refuse parameters; the default size still works
            Log.e(TAG, "picture size not set", e);
        }
    }

    private void takePicture() {
        if (camera == null) return;
        // One photo per screen: the button stays off until the camera is opened again
        captureButton.setEnabled(false);
        try {
            camera.takePicture(null, null, (data, cam) -> onPictureTaken(data));
        } catch (RuntimeException e) {
            // Thrown when the preview has not started yet
            Log.e(TAG, "takePicture failed", e);
            captureButton.setEnabled(true);
        }
    }

    private void onPictureTaken(byte[] data) {
        File file = savePhoto(data);
        if (file == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        rememberTemporaryFile(file.getAbsolutePath());
        if (isForProfile) {
            ChangeProfilePhotoActivity.photoFileUri = Uri.fromFile(file);
        }
        setResult(RESULT_OK, new Intent().putExtra(PHOTO_PATH, file.getAbsolutePath()));
        finish();
    }

    /**
     * The first tap starts recording the camera and its sound into a new file of the photos'
     * folder; the second stops it and hands the video back.
     */
    private void record() {
        if (recorder != null) {
            // One video per screen
            captureButton.setEnabled(false);
            try {
                recorder.stop();
                setResult(RESULT_OK, new Intent().putExtra(VIDEO_PATH, videoPath));
            } catch (RuntimeException e) {
                // Thrown when the recording holds no frame yet
                Log.e(TAG, "recording not stopped", e);
                setResult(RESULT_CANCELED);
            }
            finish();
            return;
        }
        if (camera == null) return;
        videoPath = newFile("VID_" + System.currentTimeMillis() + ".mp4").getAbsolutePath();
        rememberTemporaryFile(videoPath);
        camera.unlock();
        recorder = new MediaRecorder();
        recorder.setCamera(camera);
        // MediaRecorder needs this order: sources, output format, encoders, then the file
        recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        WatchParameters watchParameters = WatchParameters.getInstance();
        recorder.setOrientationHint(isFrontCamera ? watchParameters.getMainCameraResultFrontRotateAngel() : watchParameters.getMainCameraResultBackRotateAngel());
        recorder.setOutputFile(videoPath);
        try {
            recorder.prepare();
            recorder.start();
            captureButton.setBackgroundResource(R.drawable.ic_camera_video_stop);
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "recording not started", e);
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /** A new file in the folder of the camera's photos and videos. */
    private File newFile(String name) {
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) dir = getFilesDir();
        return new File(dir, name);
    }

    /**
     * Writes the JPEG, turned by the watch's result angle for this camera. Returns null if the
     * file cannot be written.
     */
    private File savePhoto(byte[] data) {
        File file = newFile("IMG_" + System.currentTimeMillis() + ".jpg");

        WatchParameters watchParameters = WatchParameters.getInstance();
        int angle = isFrontCamera ? watchParameters.getMainCameraResultFrontRotateAngel() : watchParameters.getMainCameraResultBackRotateAngel();

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            Bitmap rotated = angle % 360 == 0 ? null : rotate(data, angle);
            if (rotated != null) {
                rotated.compress(Bitmap.CompressFormat.JPEG, 90, out);
                rotated.recycle();
            } else {
                // No turn needed, or the data could not be decoded: kept as the camera gave it
                out.write(data);
            }
            return file;
        } catch (IOException e) {
            Log.e(TAG, "photo not saved", e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    Log.e(TAG, "photo not closed", e);
                }
            }
        }
    }

    /**
     * The decoded picture turned clockwise by angle degrees, or null if it cannot be decoded.
     */
    private static Bitmap rotate(byte[] data, int angle) {
        try {
            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            if (bitmap == null) return null;
            Matrix matrix = new Matrix();
            matrix.postRotate(angle);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (rotated != bitmap) bitmap.recycle();
            return rotated;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    /**
     * Lists the file under CASH_FILES as the voice dialogs do (a count, then the paths under
     * 1-based keys); App deletes those files at its next start.
     */
    private void rememberTemporaryFile(String path) {
        App.filesDuringWork.add(path);
        SharedPreferences preferences = getSharedPreferences(App.CASH_FILES, MODE_PRIVATE);
        preferences.edit()
                .putInt(App.CASH_FILES, App.filesDuringWork.size())
                .putString(App.CASH_FILES + App.filesDuringWork.size(), path)
                .apply();
    }
}

package com.renvozo.library.account.camera.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.camera.fragment.AccountSdkBaseCameraFragment;
import com.renvozo.library.account.camera.fragment.AccountSdkCameraFragment;
import com.renvozo.library.account.camera.library.MTCamera;

import java.util.List;

/**
 * Takes the ID-card, passport or face picture an account web page asks for (type 1 card front,
 * 2 card back, 3 passport, 4 hand-held, 5 face) with the account camera (AccountSdkCameraFragment);
 * its confirm page saves the picture where AccountSdkBitmapCropUtil.getCroppedImagePath() says, and
 * this page then answers RESULT_OK.
 */
public class AccountSdkCameraActivity extends BaseAccountSdkActivity
        implements AccountSdkBaseCameraFragment.OnFragmentInteractionListener {
    public static final String EXTRA_TYPE = "camera_type";
    /** The request code AccountSdkCameraFragment starts the confirm page with. */
    private static final int REQUEST_CONFIRM = 1;

    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, AccountSdkCameraActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_camera_activity);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.account_camera_container, AccountSdkCameraFragment.newInstance(getIntent().getIntExtra(EXTRA_TYPE, 1)))
                    .commitNow();
        }
    }

    @Nullable
    private AccountSdkCameraFragment cameraFragment() {
        return (AccountSdkCameraFragment) getSupportFragmentManager().findFragmentById(R.id.account_camera_container);
    }

    @Override
    public void onCameraOpened(@NonNull MTCamera.CameraInfo info) {
        AccountSdkCameraFragment fragment = cameraFragment();
        if (fragment != null) {
            fragment.showCard();
            fragment.hideCover();
        }
    }

    @Override
    public void onCameraClosed() {
    }

    @Override
    public void onTakePictureStart() {
    }

    @Override
    public void onTakePictureFinish() {
    }

    /** Without the camera permission the page can do nothing and closes; a shutter tap before the camera opened is let go. */
    @Override
    public void onCameraUnavailable(List<MTCamera.SecurityProgram> list) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A retake (RESULT_CANCELED) stays on the camera.
        if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}

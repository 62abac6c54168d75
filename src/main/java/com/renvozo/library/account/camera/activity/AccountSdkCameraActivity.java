package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.annotation.Nullable;

import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.photocrop.util.AccountSdkBitmapCropUtil;

/**
 * Takes the ID-card, passport or face picture an account web page asks for (type 1 card front,
 * 2 card back, 3 passport, 4 hand-held, 5 face) with the device's camera, and saves it where
 * AccountSdkBitmapCropUtil.getCroppedImagePath() says; RESULT_OK once saved.
 */
public class AccountSdkCameraActivity extends BaseAccountSdkActivity {
    public static final String EXTRA_TYPE = "camera_type";
    private static final int REQUEST_CAPTURE = 1;

    public static void start(Activity activity, int type, int requestCode) {
        Intent intent = new Intent(activity, AccountSdkCameraActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            try {
                startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAPTURE);
            } catch (Exception e) {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CAPTURE) {
            Bitmap picture = data == null ? null : (Bitmap) data.getParcelableExtra("data");
            if (resultCode == RESULT_OK && picture != null
                    && AccountSdkBitmapCropUtil.saveJpeg(picture, AccountSdkBitmapCropUtil.getCroppedImagePath())) {
                setResult(RESULT_OK);
            }
            finish();
        }
    }
}

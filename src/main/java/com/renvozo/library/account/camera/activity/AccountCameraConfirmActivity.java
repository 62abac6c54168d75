/*
 * Shows the picture held by the AccountPictureEntity singleton, which must be filled before this
 * page starts, and closes at once if that bitmap is unusable. The float size and margin extras are
 * rounded and applied as layout pixels, so the image covers the same area as the card frame. When
 * the width or height is 0 or absent, the layout's own size stays. Both buttons clear the
 * singleton before finishing, so the bitmap is not kept once the page closes.
 */
package com.renvozo.library.account.camera.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.camera.util.AccountPictureEntity;
import com.renvozo.library.account.photocrop.util.AccountSdkBitmapCropUtil;
import com.renvozo.library.util.bitmap.BitmapUtils;

/**
 * Shows the picture the ID-card camera took (AccountPictureEntity), at the card frame's size when
 * one is given. Confirming saves it where AccountSdkBitmapCropUtil.getCroppedImagePath() says and
 * answers RESULT_OK; retaking answers RESULT_CANCELED.
 */
public class AccountCameraConfirmActivity extends BaseAccountSdkActivity {
    public static final String EXTRA_FROM = "from";
    public static final String EXTRA_ACTION = "ACCOUNT_CARD_ACTION";
    public static final String EXTRA_WIDTH = "scaled_width";
    public static final String EXTRA_HEIGHT = "scaled_height";
    public static final String EXTRA_LEFT = "remain_left";
    public static final String EXTRA_TOP = "remain_top";

    /**
     * Starts for a result, so the caller receives RESULT_OK only when the confirm button's save
     * succeeds.
     */
    public static void start(Activity activity, int from, int action, float scaledWidth, float scaledHeight,
                             float remainLeft, float remainTop, int requestCode) {
        Intent intent = new Intent(activity, AccountCameraConfirmActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_ACTION, action);
        intent.putExtra(EXTRA_WIDTH, scaledWidth);
        intent.putExtra(EXTRA_HEIGHT, scaledHeight);
        intent.putExtra(EXTRA_LEFT, remainLeft);
        intent.putExtra(EXTRA_TOP, remainTop);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_camera_confirm_activity);
        Bitmap picture = AccountPictureEntity.getInstance().getBitmap();
        // Checked before any view work, so an unusable bitmap never reaches setImageBitmap; the
        // page then finishes with the default result, RESULT_CANCELED.
        if (!BitmapUtils.isAvailable(picture)) {
            finish();
            return;
        }
        ImageView pictureView = findViewById(R.id.account_camera_confirm_iv);
        pictureView.setImageBitmap(picture);
        float width = getIntent().getFloatExtra(EXTRA_WIDTH, 0);
        float height = getIntent().getFloatExtra(EXTRA_HEIGHT, 0);
        if (width > 0 && height > 0) {
            // The cast needs the image's parent layout to supply MarginLayoutParams; with any
            // other parameter type it throws ClassCastException.
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pictureView.getLayoutParams();
            // Math.round turns the float extras into whole pixels; for example, a width of 312.6
            // becomes 313.
            params.width = Math.round(width);
            params.height = Math.round(height);
            params.leftMargin = Math.round(getIntent().getFloatExtra(EXTRA_LEFT, 0));
            params.topMargin = Math.round(getIntent().getFloatExtra(EXTRA_TOP, 0));
            pictureView.setLayoutParams(params);
        }
        findViewById(R.id.account_camera_confirm_retake_tv).setOnClickListener(v -> {
            AccountPictureEntity.getInstance().setBitmap(null);
            setResult(RESULT_CANCELED);
            finish();
        });
        findViewById(R.id.account_camera_confirm_ok_tv).setOnClickListener(v -> {
            // When saving fails, no result is set, so the caller sees RESULT_CANCELED just as
            // after a retake, and the picture is still cleared below.
            if (AccountSdkBitmapCropUtil.saveJpeg(picture, AccountSdkBitmapCropUtil.getCroppedImagePath())) {
                setResult(RESULT_OK);
            }
            AccountPictureEntity.getInstance().setBitmap(null);
            finish();
        });
    }
}

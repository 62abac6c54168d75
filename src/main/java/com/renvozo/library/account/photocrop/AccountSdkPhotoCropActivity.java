/*
 * Shows a picture cropped to the clip box's width/height ratio and, on OK, saves that crop as a
 * JPEG and finishes. Callers start it for a result with a path and an optional
 * AccountSdkCropExtra. onCreate decodes the picture, falls back to default crop settings and
 * builds the layout in code, and confirm() crops again from the kept source before saving.
 * RESULT_OK is set only when the save succeeds; cancel, a failed save or an undecodable picture
 * finish with the default cancelled result.
 */
package com.renvozo.library.account.photocrop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.photocrop.util.AccountSdkBitmapCropUtil;

import java.io.InputStream;

/**
 * Crops a picture (a file path or a content uri) to the clip box's ratio, centred, and saves it
 * where AccountSdkBitmapCropUtil.getCroppedAlbumImagePath() says; RESULT_OK once saved.
 */
public class AccountSdkPhotoCropActivity extends BaseAccountSdkActivity {
    private static final String EXTRA_PATH = "photo_path";
    private static final String EXTRA_CROP = "crop_extra";

    private Bitmap source;
    private AccountSdkCropExtra crop;

    public static void startPhotoCrop(Activity activity, String photoPath, int requestCode) {
        // A null extra makes onCreate use a default AccountSdkCropExtra, whose ratio of 1 gives a
        // square crop.
        startPhotoCropWithExtra(activity, photoPath, null, requestCode);
    }

    public static void startPhotoCropWithExtra(Activity activity, String photoPath, AccountSdkCropExtra crop, int requestCode) {
        Intent intent = new Intent(activity, AccountSdkPhotoCropActivity.class);
        intent.putExtra(EXTRA_PATH, photoPath);
        intent.putExtra(EXTRA_CROP, crop);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        crop = getIntent().getParcelableExtra(EXTRA_CROP);
        if (crop == null) {
            crop = new AccountSdkCropExtra();
        }
        source = decode(getIntent().getStringExtra(EXTRA_PATH));
        // An empty path or a picture that cannot be decoded closes the page before any view
        // exists, so confirm() never runs with a null source.
        if (source == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        ImageView preview = new ImageView(this);
        // The preview bitmap is separate from the one confirm() saves, but both come from the same
        // call; for example, a 1000x800 source with ratio 1 gives the centred 800x800 part, offset
        // 100 px from the left.
        preview.setImageBitmap(AccountSdkBitmapCropUtil.cropCenter(source, crop.mClipBoxRatio));
        // A height of 0 with weight 1 lets the preview fill whatever height the button row leaves.
        root.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        LinearLayout buttons = new LinearLayout(this);
        buttons.setGravity(Gravity.CENTER);
        Button cancel = new Button(this);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(v -> finish());
        Button ok = new Button(this);
        ok.setId(R.id.accountsdk_dialog_sure);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> confirm());
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons, new LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }

    private void confirm() {
        Bitmap cropped = AccountSdkBitmapCropUtil.cropCenter(source, crop.mClipBoxRatio);
        // A failed compress or an IOException leaves the result unset, yet the page still
        // finishes.
        if (AccountSdkBitmapCropUtil.saveJpeg(cropped, AccountSdkBitmapCropUtil.getCroppedAlbumImagePath())) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private Bitmap decode(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        Uri uri = Uri.parse(path);
        // Content and file uris are read through the ContentResolver; anything else, such as a
        // plain absolute path with no scheme, goes to decodeFile as it is.
        if ("content".equals(uri.getScheme()) || "file".equals(uri.getScheme())) {
            try (InputStream in = getContentResolver().openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}

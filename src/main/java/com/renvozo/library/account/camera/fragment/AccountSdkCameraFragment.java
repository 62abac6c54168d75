/*
 * Runs a card-capture screen on top of the base camera fragment. onCreate reads the card action
 * from the arguments, and onViewCreated wires the shutter, torch and back controls and adjusts the
 * title and torch row for that action. A shutter tap autofocuses and captures. The base class then
 * calls onPictureTaken, which starts SaveImageTask to decode, rotate and crop the JPEG to the
 * on-screen card frame in the background. The cropped bitmap is left in the AccountPictureEntity
 * singleton and the confirm activity opens, or the activity finishes on failure. showCard and
 * hideCover may run before the view exists, and flags then defer their effect to onViewCreated.
 */
package com.renvozo.library.account.camera.fragment;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.renvozo.library.account.R;
import com.renvozo.library.account.camera.activity.AccountCameraConfirmActivity;
import com.renvozo.library.account.camera.library.MTCamera;
import com.renvozo.library.account.camera.library.MTCameraUtils;
import com.renvozo.library.account.camera.util.AccountPictureEntity;
import com.renvozo.library.account.camera.widget.AccountSdkCardView;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.util.bitmap.BitmapUtils;

/**
 * 相机拍照 fragment
 */
public class AccountSdkCameraFragment extends AccountSdkBaseCameraFragment
        implements View.OnClickListener {
    /**
     * Read from ACCOUNT_CARD_ACTION in onCreate; values 3, 4 and 5 change the title, torch row
     * visibility, rotation or camera facing.
     */
    protected int cardAction;
    private SaveImageTask saveImageTask;
    private AccountSdkCardView cardView;
    private View coverView;
    private View torchButton;
    /**
     * False records that showCard() ran before the view existed; onViewCreated then shows the
     * card.
     */
    private boolean cardShown = true;
    /**
     * True records that hideCover() ran before the view existed; onViewCreated then hides the cover.
     */
    private boolean coverHidden = false;

    /**
     * Keeps the torch button's selected state equal to toggleTorch's result, so the button stays
     * unselected when the torch could not be toggled.
     */
    private void refreshTorchState() {
        final boolean torchEnable = toggleTorch();
        torchButton.setSelected(torchEnable);
    }

    /**
     * Stores the action under ACCOUNT_CARD_ACTION, the key onCreate reads back.
     */
    public static AccountSdkCameraFragment newInstance(int action) {
        AccountSdkCameraFragment fragment = new AccountSdkCameraFragment();
        Bundle args = new Bundle();
        args.putInt("ACCOUNT_CARD_ACTION", action);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 保存图片操作
     */
    private class SaveImageTask extends AsyncTask<Void, Void, Boolean> {
        /**
         * Picture data and camera info are captured at construction; cropRect is filled on the UI
         * thread in onPreExecute from the card view's bounds, in view pixels.
         */
        private MTCamera.PictureInfo pictureInfo;
        private MTCamera.CameraInfo cameraInfo;
        private RectF cropRect;

        private SaveImageTask(MTCamera.PictureInfo pictureInfo, MTCamera.CameraInfo cameraInfo) {
            this.pictureInfo = pictureInfo;
            this.cameraInfo = cameraInfo;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Bitmap originBitmap = null;
            try {
                // Decodes with 720 and 1280 as size bounds; the next steps apply the picture's own
                // rotation, mirroring and crop, then an extra rotation.
                Bitmap sizeBestMatchedBitmap = BitmapUtils.decodeBitmap(pictureInfo.data, 720, 1280);

                // The extra rotation subtracts the orientation from 270 for action 5 and from 90
                // otherwise; for example, orientation 90 gives 0 for other actions, and
                // orientation 270 with action 5 also gives 0.
                float degree = 0;
                if (cardAction == 5) {
                    degree = 270F - getCameraInfo().getOrientation();
                } else {
                    degree = 90F - getCameraInfo().getOrientation();
                }
                Bitmap rotateBitmap = MTCameraUtils.rotateBitmap(MTCameraUtils.transformBitmap(sizeBestMatchedBitmap,
                        pictureInfo.rotation, pictureInfo.needMirror, pictureInfo.cropRect, true), degree, true);

                int bitmapWidth = rotateBitmap.getWidth();
                int bitmapHeight = rotateBitmap.getHeight();

                // Converts card view pixels to bitmap pixels by width; for example, a 720-wide
                // bitmap and a 1080-pixel-wide card give a scale of about 0.667.
                float relativeScale = 1.0f * bitmapWidth / cropRect.width();

                // The rect is rewritten relative to the bitmap. A zero-sized card keeps the whole
                // image. Otherwise x spans 0 to 1, the top is half the card's bottom margin over
                // the bitmap height, and the bottom is the scaled card height over that height.
                // For example, a 1280-high bitmap, a 680-pixel card, scale 0.667 and margin 100
                // give a top of about 0.039 and a bottom of about 0.354.
                if (cropRect.width() == 0 || cropRect.height() == 0) {
                    cropRect.set(0, 0, 1, 1);
                } else {
                    float card_bottom_margin = cardView.getCropMarginBottom();
                    float wholeHeight = bitmapHeight;
                    cropRect.set(0, card_bottom_margin / wholeHeight / 2, 1, cropRect.height() * relativeScale / wholeHeight);
                }
                originBitmap = MTCameraUtils.cropBitmap(rotateBitmap, cropRect, true);

                // The cropped bitmap is kept in the AccountPictureEntity singleton;
                // startConfirmActivity passes no bitmap itself.
                AccountPictureEntity.getInstance().setBitmap(originBitmap);
            } catch (Exception | OutOfMemoryError ex) {
                AccountSdkLog.error(ex.toString(), ex);
            }
            // Any exception or OutOfMemoryError is only logged and leaves originBitmap null, so
            // the result is whatever BitmapUtils.isAvailable reports for it.
            return BitmapUtils.isAvailable(originBitmap);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the UI thread: success opens the confirm page, and any failure finishes the
            // activity.
            if (result) {// 更换页面
                startConfirmActivity();
            } else {// 失败返回到退出
                finishActivity();
            }
        }

        @Override
        protected void onPreExecute() {
            // Card bounds are read here on the UI thread, before doInBackground uses them.
            cropRect = new RectF();
            cropRect.set(cardView.getLeft(), cardView.getTop(), cardView.getRight(), cardView.getBottom());
        }
    }

    /**
     * 启动图片确认页面的逻辑
     */
    private void startConfirmActivity() {
        // Skipped when the fragment has no activity; without a card view, the size and margin
        // values are sent as 0.
        if (getActivity() != null) {
            float scaledBitmapWidth = 0;
            float scaledBitmapHeight = 0;
            float remainLeftWidth = 0;
            float remainTopHeight = 0;
            if (cardView != null) {
                scaledBitmapWidth = cardView.getScaledBmpWidth();
                scaledBitmapHeight = cardView.getScaleBmpHeight();
                remainLeftWidth = cardView.getCropPadding();
                remainTopHeight = cardView.getCropMarginBottom();
            }
            AccountCameraConfirmActivity.start(getActivity(), 0, cardAction, scaledBitmapWidth, scaledBitmapHeight, remainLeftWidth, remainTopHeight, 1);
        }
    }

    @Override
    void onPictureTaken(@NonNull MTCamera.CameraInfo info, @NonNull MTCamera.PictureInfo pictureInfo) {
        // Runs on the shared thread-pool executor; the reference is kept so onDestroy can cancel
        // it.
        saveImageTask = new SaveImageTask(pictureInfo, info);
        saveImageTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    public void onTakePictureClick() {
        takePicture(true);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.account_camera_take_iv) {
            onTakePictureClick();
        } else if (v.getId() == R.id.account_camera_back_iv) {
            this.finishActivity();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Without arguments cardAction stays 0; with arguments but no key it becomes 1.
        if (getArguments() != null) {
            cardAction = getArguments().getInt("ACCOUNT_CARD_ACTION", 1);
        }
        // Facing must be set before super.onCreate, which builds the camera from cameraFacing.
        if (cardAction == 5) {
            cameraFacing = 0;
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so an unfinished save
        // will not open or finish an activity after destruction.
        if (saveImageTask != null) {
            saveImageTask.cancel(true);
            saveImageTask = null;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View shutterView = view.findViewById(R.id.account_camera_take_iv);
        shutterView.setOnClickListener(this);

        torchButton = view.findViewById(R.id.account_camera_torch_btn);
        torchButton.setSelected(false);
        // The torch button and its text label both toggle the torch.
        torchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                refreshTorchState();
            }
        });
        View torchTextView = view.findViewById(R.id.account_camera_torch_tv);
        torchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                refreshTorchState();
            }
        });

        View backView = view.findViewById(R.id.account_camera_back_iv);
        backView.setOnClickListener(this);
        TextView titleView = view.findViewById(R.id.account_camera_title);
        // Action 3 shows the passport title and action 5 the face title; actions 4 and 5 hide the
        // torch row.
        if (cardAction == 3) {
            titleView.setText(R.string.accountsdk_camera_passport);
        }

        cardView = view.findViewById(R.id.account_camera_card_v);
        cardView.setAction(cardAction);
        // Applies a showCard() call that came before the view existed.
        if (!cardShown) {
            cardView.setVisibility(View.VISIBLE);
        }
        coverView = view.findViewById(R.id.account_camera_cover_v);
        if (coverHidden) {
            coverView.setVisibility(View.GONE);
        }

        RelativeLayout torchLayout = view.findViewById(R.id.account_camera_torch_rl);
        if (cardAction == 5) {
            torchLayout.setVisibility(View.GONE);
            titleView.setText(R.string.accountsdk_camera_face);
        }
        if (cardAction == 4) {
            torchLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the card now, or sets cardShown to false so that onViewCreated shows it later.
     */
    public void showCard() {
        if (cardView != null) {
            cardView.setVisibility(View.VISIBLE);
        } else {
            cardShown = false;
        }
    }

    public void hideCover() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        } else {
            coverHidden = true;
        }
    }
}

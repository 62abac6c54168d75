package com.renvozo.library.account.camera.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

import com.renvozo.library.util.device.DeviceUtils;

/**
 * The frame the ID-card camera lines the card up in: as wide as the view less the crop padding on
 * each side, as high as the action's card shape gives (ID card 1 and 2, passport 3, hand-held 4,
 * face 5), starting the crop margin below the view's top.
 */
public class AccountSdkCardView extends View {
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF frame = new RectF();
    private int action = 1;

    public AccountSdkCardView(Context context) {
        this(context, null);
    }

    public AccountSdkCardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(DeviceUtils.dpToPx(1.5f));
    }

    public void setAction(int action) {
        this.action = action;
        invalidate();
    }

    /** Width over height of the frame for the action. */
    private float ratio() {
        switch (action) {
            case 3:
                return 1.42f;
            case 4:
                return 0.8368263f;
            case 5:
                return 0.75f;
            default:
                return 1.5858823f;
        }
    }

    public float getCropPadding() {
        return DeviceUtils.dpToPx(24);
    }

    public float getCropMarginBottom() {
        return DeviceUtils.dpToPx(48);
    }

    public float getScaledBmpWidth() {
        return Math.max(0, getWidth() - 2 * getCropPadding());
    }

    public float getScaleBmpHeight() {
        return getScaledBmpWidth() / ratio();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float left = getCropPadding();
        float top = getCropMarginBottom();
        frame.set(left, top, left + getScaledBmpWidth(), top + getScaleBmpHeight());
        canvas.drawRoundRect(frame, DeviceUtils.dpToPx(8), DeviceUtils.dpToPx(8), framePaint);
    }
}

/*
 * Builds and shows an alert dialog whose text, buttons, optional image, optional custom view and
 * optional countdown are configured through a fluent Builder. The Builder's setters only store
 * values. create makes an anonymous RedeemAlertDialog subclass whose show adjusts window flags and
 * system UI around the real show call. inflateContent then picks one of three layouts, fills and
 * wires its views and sets it as the content view. The countdown timer is owned by the dialog and
 * cancelled in dismiss, and show and dismiss log any exception instead of throwing it.
 */
package com.renvozo.library.mtsubxml.widget;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.library.mtsub.core.config.RuntimeInfo;
import com.renvozo.library.mtsub.core.log.SSLog;
import com.renvozo.library.mtsubxml.R;
import com.renvozo.library.mtsubxml.base.dialog.SecureDialog;
import com.renvozo.library.mtsubxml.util.ResourcesUtils;

import java.lang.ref.WeakReference;

/**
 * app内通用弹窗
 */
public class RedeemAlertDialog extends SecureDialog {

    /**
     * Log tag shared by every SSLog call in this class, including those made from the Builder.
     */
    private static final String TAG = "CommonAlertDialog";

    /**
     * Set by the Builder in inflateContent and may stay null; it runs only after the default back
     * handling in onBackPressed.
     */
    private OnBackListener backListener;

    /**
     * Countdown timer of this dialog, cancelled when the dialog is dismissed.
     */
    private CountDownTimer countDownTimer;

    /**
     * create passes R.style.mtsub_ModularVip__Dialog as the theme here.
     */
    public RedeemAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * 把一个density pixel 转化成 pixel
     */
    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds to the nearest pixel, e.g. 41 dp at density 2.75
        // gives 112.75 + 0.5 = 113.25, truncated to 113.
        DisplayMetrics metrics = context.getApplicationContext().getResources().getDisplayMetrics();
        return (int) (dp * metrics.density + 0.5f);
    }

    private void setBackListener(OnBackListener backListener) {
        this.backListener = backListener;
    }

    @Override
    public void onBackPressed() {
        // The base handling runs first, so a cancelable dialog is already cancelled when the
        // listener is told.
        super.onBackPressed();
        if (backListener != null) {
            backListener.onBack();
        }
    }

    @Override
    public void show() {
        // Any exception from the base show is logged and swallowed, so callers never see it and
        // the dialog simply does not appear.
        try {
            super.show();
        } catch (Exception e) {
            SSLog.logException(TAG, e, e.toString());
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Cancelling here stops further countdown ticks whichever path dismissed the dialog,
            // including the countdown's own dismiss call.
            if (countDownTimer != null){
                countDownTimer.cancel();
            }
        } catch (Exception e) {
            SSLog.logException(TAG, e, e.toString());
        }
    }

    /**
     * Holds the dialog configuration with a weak reference to the context. Defaults apply unless a
     * setter changes them: cancelable is true, outside touches do not cancel, the navigation bar
     * handling is on and the positive button dismisses.
     */
    public static class Builder {
        private WeakReference<Context> contextRef;
        private String title;
        private String message;
        private SpannableString richMessage;//支持富文本
        private boolean messageIsRich;//如果true则显示富文本
        /**
         * Size in sp; 0 or below keeps the size from the layout, since applyMessageStyle applies
         * only positive values.
         */
        private int textSize = 0;
        private String positiveText;
        private String negativeText;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        private boolean hideStatusBar;
        private boolean hideNavigationBar = true;
        @ColorInt
        private int textColor = 0;
        private boolean boldText = false;// 是否显示 加粗效果
        private String meituFamilyImage = null;
        private boolean useMeidouLayout;
        private boolean dismissOnPositive = true;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private OnBackListener backListener;
        private DialogInterface.OnCancelListener cancelListener;
        private DialogInterface.OnDismissListener dismissListener;
        private View customView;
        /**
         * Both dimensions are in pixels and are applied only when both are positive; -1 keeps the
         * container's layout size.
         */
        private int contentWidth = -1;
        private int contentHeight = -1;
        /**
         * 0 disables the countdown; any other value starts a timer of that many seconds in
         * inflateContent.
         */
        private int countdownSeconds = 0;

        public Builder(WeakReference<Context> contextRef) {
            this.contextRef = contextRef;
        }

        public Builder setCountdownSeconds(int countdownSeconds){
            this.countdownSeconds = countdownSeconds;
            return this;
        }

        /**
         * 是否使用美豆布局
         */
        public Builder setMeidouLayout(boolean useMeidouLayout) {
            this.useMeidouLayout = useMeidouLayout;
            return this;
        }

        /**
         * 设置整个美图家族图片
         */
        public Builder setMeituFamilyImage(String resId) {
            // The string may hold a decimal resource id or a path or URL; loadMeituFamilyImage
            // tries an int parse first and falls back to the string itself.
            this.meituFamilyImage = resId;
            return this;
        }

        /**
         * 设置消息内容
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 设置字体大小单位是sp
         */
        public Builder setTextSize(int textSize) {
            this.textSize = textSize;
            return this;
        }

        /**
         * 设置确认按钮资源
         */
        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            // The text is resolved now through the referenced context; with no reference the text
            // stays null and the button is later hidden, but the listener is still stored.
            if (contextRef != null) {
                this.positiveText = (String) contextRef.get().getText(textId);
            }
            this.positiveListener = listener;
            return this;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * 设置是否可取消
         */
        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * 设置点击外部是否取消
         */
        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        /**
         * Only a non-null meituFamilyImage changes anything: the image and both spacers become
         * visible and Glide loads it with 100 px rounded corners. A failed int parse turns into a
         * load of the raw string. If that fallback also throws, all three views are hidden. When
         * the value is null, visibility stays as the layout declares it.
         */
        private void loadMeituFamilyImage(ImageView imgFamily, Space space1, Space space2) {
            if (imgFamily == null) {
                return;
            }
            try {
                if (meituFamilyImage != null) {
                    try {
                        final int resId = Integer.parseInt(meituFamilyImage);
                        Glide.with(contextRef.get()).load(resId).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(imgFamily);
                    } catch (Exception e) {
                        // 不是资源id时按路径加载
                        Glide.with(contextRef.get()).load(meituFamilyImage).apply(RequestOptions.bitmapTransform(new RoundedCorners(100))).into(imgFamily);
                    }
                    imgFamily.setVisibility(View.VISIBLE);
                    space1.setVisibility(View.VISIBLE);
                    space2.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                SSLog.log(TAG, "decode meitu family resource error" + e);
                imgFamily.setVisibility(View.GONE);
                space1.setVisibility(View.GONE);
                space2.setVisibility(View.GONE);
            }
        }

        /**
         * Size, weight and color are applied before the text, so the rich and plain paths get the
         * same styling. The rich path ignores the plain message and forces the view visible.
         * LinkMovementMethod makes clickable spans respond to taps, and the transparent highlight
         * stops the tapped span from being tinted.
         */
        private void applyMessageStyle(TextView tvMessage) {
            if (tvMessage == null) {
                return;
            }
            if (textSize > 0) {
                tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
            if (boldText) {
                tvMessage.setTypeface(null, Typeface.BOLD);
            }
            if (textColor != 0) {
                tvMessage.setTextColor(textColor);
            }
            if (messageIsRich) {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(richMessage);
                tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                tvMessage.setHighlightColor(Color.TRANSPARENT);
            } else {
                // A null or empty plain message hides the view instead of leaving an empty line.
                if (TextUtils.isEmpty(message)) {
                    tvMessage.setVisibility(View.GONE);
                } else {
                    tvMessage.setText(message);
                }
            }
        }

        private void bindNegativeButton(TextView btnNegative, Dialog dialog) {
            if (btnNegative != null) {
                // Routes through onNegativeClick, so the negative button always dismisses after
                // its listener runs.
                btnNegative.setOnClickListener(v -> onNegativeClick(dialog, v));
            }
        }

        private void bindPositiveButton(TextView btnPositive, Dialog dialog) {
            if (btnPositive != null) {
                // Routes through onPositiveClick, where dismissal depends on dismissOnPositive.
                btnPositive.setOnClickListener(v -> onPositiveClick(dialog, v));
            }
        }

        private void bindTitle(TextView tvTitle) {
            if (tvTitle == null) {
                return;
            }
            // A null or empty title hides the title view so no blank space is left.
            if (TextUtils.isEmpty(title)) {
                tvTitle.setVisibility(View.GONE);
            } else {
                tvTitle.setText(title);
            }
        }

        /**
         * Adds customView to the ll_dialog_content container so it fills the container. When both
         * sizes are positive, e.g. 600 x 400 px, the container's existing params are resized in
         * place. This runs before setContentView, so the new size takes effect when the view is
         * first laid out. If the container id is absent, the custom view is not added.
         */
        private void attachCustomContent(View contentView) {
            if (customView == null) {
                return;
            }
            ViewGroup contentContainer = contentView.findViewById(R.id.ll_dialog_content);
            if (contentContainer != null) {
                contentContainer.addView(customView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
                ));
                if (contentWidth > 0 && contentHeight > 0) {
                    ViewGroup.LayoutParams params = contentContainer.getLayoutParams();
                    if (params != null) {
                        params.width = contentWidth;
                        params.height = contentHeight;
                    }
                }
            }
        }

        /**
         * Returning true consumes every key event, back included, so neither back-cancel nor
         * onBackPressed runs while this listener is set.
         */
        private static boolean blockBackKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return true;
        }

        private void onNegativeClick(Dialog dialog, View v) {
            // The listener runs before dismissal, so it still sees the dialog showing.
            if (negativeListener != null) {
                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
            dialog.dismiss();
        }

        private void onPositiveClick(Dialog dialog, View v) {
            if (positiveListener != null) {
                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            }
            // When dismissOnPositive is false the dialog stays open and the listener must close
            // it.
            if (dismissOnPositive) {
                dialog.dismiss();
            }
        }

        /**
         * A custom view selects the close-button layout whatever useMeidouLayout says; otherwise
         * useMeidouLayout picks between the two redeem layouts. The inflater is cloned with a
         * ContextThemeWrapper over themeResId, and create passes its nightMode argument here, so
         * theme attributes in the layout resolve against that theme.
         */
        private void inflateContent(RedeemAlertDialog dialog, int themeResId) {
            LayoutInflater inflater = (LayoutInflater) contextRef.get()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LayoutInflater themedInflater = inflater.cloneInContext(
                    new ContextThemeWrapper(contextRef.get(), themeResId)
            );
            int layoutId;
            if (customView == null) {
                if (useMeidouLayout) {
                    layoutId = R.layout.mtsub_vip__redeem_ok_dialog_alert_meidou;
                } else {
                    layoutId = R.layout.mtsub_vip__redeem_ok_dialog_alert;
                }
            } else {
                layoutId = R.layout.mtsub_vip__uxkit_dialog__common_dialog__single_button_with_close_btn_layout;
            }
            // With a null root, the layout_ attributes on the layout's root element are ignored.
            View contentView = themedInflater.inflate(layoutId, null);

            // The view is used without a null check, so each of the three layouts needs a
            // lottie_loading view. It hides itself when its animation ends, but not when the
            // animation is cancelled.
            final LottieAnimationView lottieView = contentView.findViewById(R.id.lottie_loading);
            lottieView.addAnimatorListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    lottieView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            final TextView btnPositive = contentView.findViewById(R.id.btn_positive);
            TextView btnNegative = contentView.findViewById(R.id.btn_negative);
            TextView tvTitle = contentView.findViewById(R.id.tv_dialog_title);
            TextView tvMessage = contentView.findViewById(R.id.tv_dialog_message);
            //文字为空隐藏按钮
            setTextOrHide(negativeText, btnNegative);
            //设置正面文字
            if (countdownSeconds != 0){
                //开启倒计时时
                dialog.countDownTimer = new CountDownTimer(countdownSeconds * 1000L, 1000L) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        setTextOrHide(positiveText + " ("+ millisUntilFinished / 1000 + "s)", btnPositive);
                        if (millisUntilFinished / 1000 < 1){
                            dialog.dismiss();
                            if (positiveListener != null) {
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                        }
                    }

                    @Override
                    public void onFinish() {
                        setTextOrHide(positiveText, btnPositive);
                    }
                };
                // start only posts the first tick to the handler, so the synchronous code below
                // runs before any tick.
                dialog.countDownTimer.start();
            }else{
                setTextOrHide(positiveText, btnPositive);
            }
            // Sets the plain positive text or hides the button; with a countdown, the first tick
            // runs later and replaces this text with the suffixed one.
            setTextOrHide(positiveText, btnPositive);
            bindTitle(tvTitle);
            applyMessageStyle(tvMessage);
            bindNegativeButton(btnNegative, dialog);
            bindPositiveButton(btnPositive, dialog);
            // Cancel, dismiss and back listeners are copied from the Builder onto this specific
            // dialog instance.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);

            dialog.setBackListener(backListener);

            dialog.setOnCancelListener(cancelListener);
            dialog.setOnDismissListener(dismissListener);

            // The blocking key listener is installed only when neither cancel route is allowed;
            // then the back key is consumed and onBackPressed never reaches backListener.
            if (!this.cancelable && !this.canceledOnTouchOutside) {
                dialog.setOnKeyListener(Builder::blockBackKey);
            }

            ImageView imgFamily = contentView.findViewById(R.id.img_meitu_family);
            Space space1 = contentView.findViewById(R.id.mtsub_vip_dialog_space1);
            Space space2 = contentView.findViewById(R.id.mtsub_vip_dialog_space2);
            loadMeituFamilyImage(imgFamily, space1, space2);

            // 美图家族图片显示时，弹窗整体上移
            if (null != imgFamily && View.VISIBLE == imgFamily.getVisibility()) {
                adjustDialogPosition(dialog);
            }
            // The custom view is attached before the tree becomes the dialog's content.
            attachCustomContent(contentView);
            dialog.setContentView(contentView);
        }

        /**
         * Only hides and never makes a view visible again, so a view hidden once stays hidden even
         * if later calls pass non-empty text.
         */
        private void setTextOrHide(String text, TextView view){
            if (view == null) {
                return;
            }
            if (TextUtils.isEmpty(text)) {
                view.setVisibility(View.GONE);
            } else {
                view.setText(text);
            }
        }

        /**
         * With CENTER gravity, y is an offset from the screen center, so subtracting 40 dp (110 px
         * at density 2.75) moves the dialog up. The density comes from RuntimeInfo's context
         * rather than the Builder's.
         */
        private void adjustDialogPosition(Dialog dialog) {
            WindowManager.LayoutParams paramsOfWindow = dialog.getWindow().getAttributes();
            dialog.getWindow().setGravity(Gravity.CENTER);
            // dialog 负的偏移值 距离屏幕中心往上偏移40
            int offset = dpToPx(RuntimeInfo.INSTANCE.getContext(), 40);
            paramsOfWindow.y = paramsOfWindow.y - offset;
            dialog.getWindow().setAttributes(paramsOfWindow);
        }

        /**
         * 创建
         */
        public RedeemAlertDialog create(int nightMode) {
            // The anonymous subclass only changes show. When hideStatusBar is set, the window is
            // made not focusable before showing. After showing, the activity's system UI
            // visibility is copied onto the dialog and the flag is cleared again. The navigation
            // bar branch copies the activity's flags plus LAYOUT_STABLE before showing. Both
            // branches need the dialog context, or its base context, to be an Activity.
            RedeemAlertDialog dialog = new RedeemAlertDialog(contextRef.get(), R.style.mtsub_ModularVip__Dialog) {

                @Override
                public void show() {
                    Window window = getWindow();
                    if (window == null) {
                        super.show();
                        return;
                    }

                    if (hideStatusBar) {
                        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }

                    if (hideNavigationBar) {
                        Context context = getContext();
                        // Dialog contexts are usually theme wrappers, so when the context is not
                        // an Activity, the wrapped base context is cast to one.
                        Activity activity = context instanceof Activity ? (Activity) context : (Activity) ((ContextWrapper) context).getBaseContext();
                        View decorView = window.getDecorView();

                        Window activityWindow = activity.getWindow();
                        View activityDecorView = activityWindow.getDecorView();
                        int activityUiVisibility = activityDecorView.getSystemUiVisibility();

                        decorView.setSystemUiVisibility(activityUiVisibility | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
                    }

                    // The dimming mask color comes from a theme attribute resolved on the
                    // Builder's context and is drawn as the window background.
                    int backgroundMaskColor = ResourcesUtils.INSTANCE.getAttrColor(contextRef.get(), R.attr.mtsub_color_backgroundMaskOverlay);
                    window.setBackgroundDrawable(new ColorDrawable(backgroundMaskColor));

                    super.show();

                    if (hideStatusBar) {
                        Context context = getContext();
                        Activity activity = context instanceof Activity ? (Activity) context : (Activity) ((ContextWrapper) context).getBaseContext();
                        View decorView = window.getDecorView();

                        Window activityWindow = activity.getWindow();
                        View activityDecorView = activityWindow.getDecorView();
                        int activityUiVisibility = activityDecorView.getSystemUiVisibility();

                        decorView.setSystemUiVisibility(activityUiVisibility);
                        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
                    }
                }
            };
            // nightMode is passed on as the theme resource for inflation and is not otherwise
            // interpreted.
            inflateContent(dialog, nightMode);
            return dialog;
        }
    }

    /**
     * Called from onBackPressed after the base back handling; it is not reached when the blocking
     * key listener is installed.
     */
    public interface OnBackListener {
        void onBack();
    }
}

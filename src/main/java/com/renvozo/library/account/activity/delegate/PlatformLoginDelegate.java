/*
 * Builds a horizontal strip of login-platform icons inside the given container and turns taps on
 * those icons into the matching login flow. updatePlatforms reads a comma-separated list of
 * platform codes, picking the list by fromType and language. It holds back up to a limit of
 * entries as history platforms, putting the last-used platform first, and keeps the rest in
 * platformList. It then hands platformList to a RecyclerView adapter that sizes its margins from
 * the container width. Clicks pass from onClick, through the view model's policy check for
 * third-party platforms, into onPlatformClick, which sends a statistics event and dispatches to a
 * per-platform login routine.
 */
package com.renvozo.library.account.activity.delegate;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.activity.viewmodel.AccountSdkRuleViewModel;
import com.renvozo.library.account.analytics.AccountAnalytics;
import com.renvozo.library.account.api.AccountStatisApi;
import com.renvozo.library.account.bean.AccountSdkConfigBean;
import com.renvozo.library.account.bean.AccountSdkPlatform;
import com.renvozo.library.account.common.enums.SceneType;
import com.renvozo.library.account.fragment.AccountSdkBaseFragment;
import com.renvozo.library.account.open.LoginBuilder;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.MobileOperator;
import com.renvozo.library.account.open.OnPlatformLoginListener;
import com.renvozo.library.account.platform.HuaWeiAccount;
import com.renvozo.library.account.util.AccountSdkAppUtils;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkNetUtils;
import com.renvozo.library.account.util.AccountSdkPersistentDataUtils;
import com.renvozo.library.account.util.login.AccountSdkLoginQuickUtil;
import com.renvozo.library.account.util.login.AccountSdkLoginRouter;
import com.renvozo.library.account.util.login.AccountSdkLoginThirdUIUtil;
import com.renvozo.library.account.util.login.LoginSession;
import com.renvozo.library.account.yy.MTYYSDK;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import me.everything.android.ui.overscroll.OverScrollDecoratorHelper;

/**
 * 平台登录功能代理
 */
public class PlatformLoginDelegate implements View.OnClickListener {

    @NonNull
    private final BaseAccountSdkActivity activity;
    @Nullable
    private final AccountSdkBaseFragment fragment;
    @NonNull
    private final LinearLayout container;
    @NonNull
    private final AccountSdkRuleViewModel viewModel;
    @NonNull
    private final LoginSession session;
    /**
     * Stays null until updatePlatforms reads the persisted last login platform.
     */
    private AccountSdkPlatform lastPlatform;
    /**
     * Platforms shown as icons; the adapter reads it by position, so it must hold at least as many
     * entries as the adapter's count.
     */
    private final List<AccountSdkPlatform> platformList = new ArrayList<>();
    /**
     * Platforms held back from the strip, up to the limit passed to updatePlatforms, with the
     * last-used platform moved to index 0.
     */
    private final List<AccountSdkPlatform> historyPlatforms = new ArrayList<>();

    public PlatformLoginDelegate(@NonNull FragmentActivity activity,
        @Nullable AccountSdkBaseFragment fragment,
        @NonNull LinearLayout container,
        @NonNull AccountSdkRuleViewModel viewModel,
        @Nullable LoginSession session) {
        // The cast means the caller must pass a BaseAccountSdkActivity; any other FragmentActivity
        // throws ClassCastException here.
        this.activity = (BaseAccountSdkActivity) activity;
        this.fragment = fragment;
        this.container = container;
        this.viewModel = viewModel;
        // A null session is replaced by a fresh LoginSession built from a default LoginBuilder, so
        // the rest of the class can use session without null checks.
        this.session = session == null ? new LoginSession(new LoginBuilder()) : session;
    }

    private void openEmailLogin() {
        AccountSdkLoginRouter.INSTANCE.goToEmailLogin(activity, session);
    }

    /**
     * Matches by code rather than by identity, and treats a null list as containing nothing, so
     * every platform counts as absent.
     */
    private boolean isPlatformAbsent(AccountSdkPlatform platform, List<AccountSdkPlatform> platforms) {
        if (platforms == null) {
            return true;
        }

        for (AccountSdkPlatform model : platforms) {
            if (model.getCode() == platform.getCode()) {
                return false;
            }
        }
        return true;
    }

    private FragmentActivity getActivity() {
        return activity;
    }

    /**
     * fromType 4 or 9 selects page_sms, 3 page_login, 5 page_phone, 7 page_email, and any other
     * value page_ex_login_history; isZhLocale then chooses the zh or en string.
     */
    private String getPageText(AccountSdkConfigBean.IconInfo iconInfo) {
        int fromType = viewModel.getFromType();
        if (4 == fromType
            || 9 == fromType) {
            return isZhLocale() ? iconInfo.page_sms.zh : iconInfo.page_sms.en;
        } else if (3 == fromType) {
            return isZhLocale() ? iconInfo.page_login.zh : iconInfo.page_login.en;
        } else if (5 == fromType) {
            return isZhLocale() ? iconInfo.page_phone.zh : iconInfo.page_phone.en;
        } else if (7 == fromType) {
            return isZhLocale() ? iconInfo.page_email.zh : iconInfo.page_email.en;
        }

        return isZhLocale() ? iconInfo.page_ex_login_history.zh : iconInfo.page_ex_login_history.en;
    }

    /**
     * Linear scan over all enum values; returns null for an unknown code, and updatePlatforms
     * skips such codes.
     */
    private AccountSdkPlatform getPlatformByCode(int code) {
        for (AccountSdkPlatform platform : AccountSdkPlatform.values()) {
            if (platform.getCode() == code) {
                return platform;
            }
        }

        return null;
    }

    private void loginWithHuawei() {
        loginWithPlatform(AccountSdkPlatform.HUAWEI);
    }

    private class ItemPlatformViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * May be smaller than platformList's size, as in the ad half-screen case, so only the
         * first count platforms are shown.
         */
        private final int count;
        private final boolean useBlackIcon;
        private final RecyclerView recyclerView;
        private int innerMargin;
        private int containerWidth;
        private final int iconSize;
        private final int itemSpacing;
        private int startMargin;

        public ItemPlatformViewAdapter(RecyclerView recyclerView, int count, int startMargin, int containerWidth, boolean useBlackIcon) {
            this.count = count;
            this.useBlackIcon = useBlackIcon;
            this.recyclerView = recyclerView;
            Resources resources = container.getContext().getResources();
            iconSize = resources.getDimensionPixelOffset(R.dimen.account_sdk_32_dp);
            itemSpacing = resources.getDimensionPixelOffset(R.dimen.account_sdk_24_dp);
            this.startMargin = startMargin;
            this.containerWidth = containerWidth;
            // Each adapter registers its own layout listener on the shared container, so a later
            // width change recomputes the margins.
            container.addOnLayoutChangeListener(ItemPlatformViewAdapter.this::onLayoutChanged);
        }

        /**
         * Ensures the horizontal overscroll decorator is attached to the RecyclerView at most once
         * per adapter.
         */
        private boolean overScrollPending = true;

        /**
         * When the measured width differs from the stored one, innerMargin is reset to 0 so the
         * next bind recomputes every margin; the rebind is posted 100 ms later rather than run
         * inside the layout pass.
         */
        private void onLayoutChanged(View v,
                                     int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            int containerWidthCurrent = right - left;
            if (containerWidth != containerWidthCurrent) {
                containerWidth = containerWidthCurrent;
                this.innerMargin = 0;

                container.postDelayed(ItemPlatformViewAdapter.this::notifyDataSetChanged, 100);
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.accountsdk_platform_item, parent, false);

            return new RecyclerView.ViewHolder(itemView) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            AccountSdkPlatform platform = platformList.get(position);
            if (useBlackIcon) {
                AccountSdkPlatform.setImageResourceBlack(platform, (ImageView) holder.itemView);
            } else {
                AccountSdkPlatform.setImageResource(platform, (ImageView) holder.itemView);
            }
            bindPlatformClick(platform, holder.itemView);

            // Margins are computed only once containerWidth is known and innerMargin is still 0.
            // With one item innerMargin stays 0, so it is recomputed on every bind.
            int itemCount = getItemCount();
            if (containerWidth > 0 && innerMargin == 0) {
                if (itemCount == 2) {
                    if (useBlackIcon) {
                        // Two black icons split the spare width into four equal gaps. For example,
                        // width 300 with 32 px icons gives 59, and 59+32+59+59+32+59 = 300.
                        startMargin = (containerWidth - iconSize * 2) / 4;
                        innerMargin = startMargin;
                    } else {
                        innerMargin = itemSpacing / 2;
                        // With 32 px icons and 24 px spacing at width 360: innerMargin 12,
                        // startMargin (360-88)/2 = 136, centering the pair.
                        startMargin = (containerWidth - (iconSize * 2 + itemSpacing)) / 2;
                    }
                } else if (itemCount != 1) {

                    // Width of all icons plus the spacing between them, without outer margins. For
                    // example, five items give 56*5-24 = 256.
                    int maxContainerWidth = (iconSize + itemSpacing) * itemCount - itemSpacing;
                    // The passed startMargin is used only in this comparison and in the scrolling
                    // case; every other branch overwrites it.
                    if (containerWidth < startMargin * 2 + maxContainerWidth) {
                        if (overScrollPending) {
                            OverScrollDecoratorHelper.setUpOverScroll(recyclerView, OverScrollDecoratorHelper.ORIENTATION_HORIZONTAL);
                            overScrollPending = false;
                        }
                        //需要滚动
                        double multiple = (containerWidth - startMargin + itemSpacing - (iconSize + itemSpacing) / 2) / (iconSize + itemSpacing);
                        // Spaces the icons so that multiple+0.5 icons fill the width past
                        // startMargin. Continuing the example: (360-16-6.5*32)/6/2 = 11.33, cast
                        // to 11, and 16+208+6*22 = 356.
                        innerMargin = (int) ((containerWidth - startMargin - ((multiple + 0.5) * iconSize)) / multiple / 2.0);
                    } else {
                        innerMargin = itemSpacing / 2;
                        // Everything fits, so the row is centered. For example, five items at
                        // width 360 give startMargin (360-256)/2 = 52.
                        startMargin = (containerWidth - maxContainerWidth) / 2;
                    }

                } else {
                    // A single icon is centered. For example, (360-32)/2 = 164.
                    startMargin = (containerWidth - iconSize) / 2;
                }
            }

            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
            // The first item gets startMargin on its left and the last on its right; a single item
            // is both, so it gets startMargin on both sides.
            if (position == 0 || position == itemCount - 1) {
                marginLayoutParams.leftMargin = position == 0 ? startMargin : innerMargin;
                marginLayoutParams.rightMargin = position == itemCount - 1 ?
                    startMargin : innerMargin;
            } else {
                marginLayoutParams.leftMargin = innerMargin;
                marginLayoutParams.rightMargin = innerMargin;
            }

            holder.itemView.setLayoutParams(marginLayoutParams);
        }
    }

    private void loginWithPhonePassword() {
        // Sends the click event before routing to phone login, so it is recorded even if routing
        // fails.
        AccountStatisApi.sendEventWithValue(viewModel.getSceneType(), "2", "2", "C2A2L12", "page=login");
        AccountSdkLoginRouter.INSTANCE.goToPhoneLogin(activity, session);
    }

    private void loginWithQq() {
        // If the app package is missing, a toast replaces the login attempt, but the event at the
        // end is still sent in both cases.
        if (!AccountSdkAppUtils.isAppInstalled("com.tencent.mobileqq")) {
            activity.showToast(R.string.accountsdk_login_qq_uninstalled);
        } else {
            loginWithPlatform(AccountSdkPlatform.QQ);
        }
        AccountStatisApi.sendEvent(viewModel.getSceneType(), "2", "2", "C2A2L2");
    }

    private void loginWithSms() {
        FragmentActivity activity = getActivity();
        AccountStatisApi.sendEvent(viewModel.getSceneType(), "2", "2", "C2A2L6");
        int fromType = viewModel.getFromType();
        // Only fromType 3 pre-fills the session's phone number with the quick-login number before
        // routing; fragment may be null here.
        boolean isFastLogic = fromType == 3;
        if (isFastLogic) {
            session.setCurrentPhone(AccountSdkLoginQuickUtil.getQuickLoginPhone(activity));
        }
        AccountSdkLoginRouter.INSTANCE.loginWithHistory(this.activity, this.session, this.fragment, null);
    }

    private void loginWithWechat() {
        if (!AccountSdkAppUtils.isAppInstalled("com.tencent.mm")) {
            activity.showToast(R.string.accountsdk_login_wechat_uninstalled);
        } else {
            loginWithPlatform(AccountSdkPlatform.WECHAT);
        }
        AccountStatisApi.sendEvent(viewModel.getSceneType(), "2", "2", "C2A2L1");
    }

    private void loginWithYy() {
        // Unlike loginWithPlatform, this path makes no network check and does not go through the
        // platform login listener.
        MTYYSDK.login(getActivity(), null);
    }

    /**
     * fromType 3 forces Chinese text and 7 forces English; any other value falls back to whether
     * the account SDK runs in overseas mode.
     */
    private boolean isZhLocale() {
        int fromType = viewModel.getFromType();
        if (3 == fromType) {
            return true;
        } else if (7 == fromType) {
            return false;
        } else {
            return !MTAccount.isOverseas();
        }
    }

    /**
     * Wraps onPlatformClick with a Unit return so it can be passed as the Kotlin callback of
     * checkPolicy.
     */
    private Unit handlePlatformClick(AccountSdkPlatform platform) {
        onPlatformClick(platform);
        return Unit.INSTANCE;
    }

    private void onPlatformClick(AccountSdkPlatform platform) {
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.debug("Click Platform " + platform);
        }
        //上次登录的平台
        if (lastPlatform != null && platform == lastPlatform) {
            AccountStatisApi.sendEventWithValue(viewModel.getSceneType(), "2", "2", "C2A2L9", platform.name());
        }

        // Platforms without a case here do nothing once tapped.
        switch (platform) {
            case QQ:
                loginWithQq();
                break;
            case WECHAT:
                loginWithWechat();
                break;
            case SMS:
                loginWithSms();
                break;
            case PHONE_PASSWORD:
                loginWithPhonePassword();
                break;
            case SINA:
                loginWithPlatform(AccountSdkPlatform.SINA);
                AccountStatisApi.sendEvent(viewModel.getSceneType(),
                    "2", "2", "C2A2L3");
                break;
            case FACEBOOK:
                loginWithPlatform(AccountSdkPlatform.FACEBOOK);
                AccountStatisApi.sendEvent(viewModel.getSceneType(),
                    "2", "2", "C2A2L4");
                break;
            case YY_LIVE:
                AccountStatisApi.sendEvent(viewModel.getSceneType(),
                    "2", "2", "C2A2L13");
                loginWithYy();
                break;
            case GOOGLE:
                loginWithPlatform(AccountSdkPlatform.GOOGLE);
                AccountStatisApi.sendEvent(viewModel.getSceneType(),
                    "2", "2", "C2A2L5");
                break;
            case HUAWEI:
                AccountStatisApi.sendEvent(viewModel.getSceneType(), "2", "2", "C2A2L15");
                loginWithHuawei();
                break;
            case EMAIL:
                openEmailLogin();
                break;
        }
    }

    private void loginWithPlatform(AccountSdkPlatform platform) {
        FragmentActivity activity = getActivity();
        // With no network only a toast is shown. Otherwise the login is handed to the listener
        // registered with MTAccount, with request code 0, and nothing happens if no listener is
        // set.
        if (AccountSdkNetUtils.isNetworkAvailable(activity)) {
            OnPlatformLoginListener onPlatformLoginListener = MTAccount.getPlatformLoginListener();
            if (onPlatformLoginListener != null) {
                onPlatformLoginListener.onPlatformLogin(activity, null, platform, 0);
            }
        } else {
            this.activity.showToast(R.string.accountsdk_error_network);
        }
    }

    public AccountSdkPlatform getLastPlatform() {
        return lastPlatform;
    }

    /**
     * Returns the live list; its contents change with every updatePlatforms call.
     */
    public List<AccountSdkPlatform> getHistoryPlatforms() {
        return historyPlatforms;
    }

    /**
     * Appends to both lists without clearing them. For example, limit 2 and codes for WECHAT, QQ,
     * SINA (last used), GOOGLE give history [WECHAT, QQ]. SINA then goes to the front, QQ
     * overflows into platformList, and GOOGLE follows. The result is history [SINA, WECHAT] and
     * platformList [QQ, GOOGLE]. With limit 0 every platform goes to platformList in code order.
     */
    public void updatePlatforms(int historyPlatformLimit, List<AccountSdkPlatform> bottomPlatforms) {
        lastPlatform = AccountSdkPersistentDataUtils.getLastLoginPlatform();
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.info("lastPlatform :" + lastPlatform);
        }

        AccountSdkConfigBean.IconInfo iconInfo = AccountSdkLoginThirdUIUtil.getIconInfo();
        String text = getPageText(iconInfo);
        if (!TextUtils.isEmpty(text)) {
            String[] iconCodes = text.split(",");
            for (String code : iconCodes) {
                // A non-numeric entry makes Integer.parseInt throw NumberFormatException;
                // platforms already present in bottomPlatforms are skipped.
                AccountSdkPlatform platform = getPlatformByCode(Integer.parseInt(code.trim()));
                if (platform != null && isPlatformAbsent(platform, bottomPlatforms)) {
                    if (platform == lastPlatform && historyPlatformLimit > 0) {
                        historyPlatforms.add(0, platform);
                        if (historyPlatforms.size() > historyPlatformLimit) {
                            // Overflow moves the oldest history entry to the front of
                            // platformList, so it is shown before later codes.
                            platformList.add(0, historyPlatforms.remove(historyPlatforms.size() - 1));
                        }
                    } else {
                        if (historyPlatformLimit == historyPlatforms.size()) {
                            platformList.add(platform);
                        } else {
                            historyPlatforms.add(platform);
                        }
                    }
                }
            }
        }

        SceneType sceneType = viewModel.getSceneType();
        Resources resources = activity.getResources();
        if (sceneType == SceneType.AD_HALF_SCREEN) {
            // The ad half-screen shows at most three icons, or four when HUAWEI is in platformList
            // and its account service is available.
            int defaultCount = 3;
            for (AccountSdkPlatform platform : platformList) {
                if (HuaWeiAccount.isAvailable()){
                    if (platform.getCode() == AccountSdkPlatform.HUAWEI.getCode()){
                        defaultCount = 4;
                    }
                }
            }
            // Black icons with a 40 dp start margin, measured against the ad content width rather
            // than the screen.
            initPlatformList(Math.min(defaultCount, platformList.size()),
                resources.getDimensionPixelOffset(R.dimen.account_sdk_40_dp),
                resources.getDimensionPixelOffset(R.dimen.account_ad_login_content_width), true);
        } else {
            // Other scenes show every platform, starting from the screen width until the
            // container's real width arrives through the layout listener.
            initPlatformList(platformList.size(),
                resources.getDimensionPixelOffset(R.dimen.account_margin_start),
                resources.getDisplayMetrics().widthPixels, false);
        }
    }

    private void initPlatformList(int count, int startMargin, int containerWidth, boolean useBlackIcon) {

        // Drops any earlier strip so repeated calls leave one RecyclerView in the container.
        if (container.getChildCount() > 0) {
            container.removeAllViews();
        }

        RecyclerView recyclerView = new RecyclerView(container.getContext());
        container.addView(recyclerView, new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));

        // The adapter is built before the layout manager is set, and both must be present before
        // the RecyclerView lays out its items.
        recyclerView.setAdapter(new ItemPlatformViewAdapter(recyclerView, count, startMargin, containerWidth, useBlackIcon));
        recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(),
            LinearLayoutManager.HORIZONTAL, false));
    }

    /**
     * Only reflects the visible list; history platforms are not counted.
     */
    public boolean hasNoPlatforms() {
        return platformList.isEmpty();
    }

    @Override
    public void onClick(View v) {
        // Taps within 500 ms of the previous one are ignored.
        if (AccountSdkBaseFragment.isFastClick(500L)) {
            return;
        }

        // Only views tagged through bindPlatformClick carry a platform; other views are ignored.
        if (v.getTag() instanceof AccountSdkPlatform) {
            AccountSdkPlatform platform = (AccountSdkPlatform) v.getTag();
            MobileOperator operator = viewModel.getOperator();
            String operatorName = null;
            if (operator != null) {
                // The operator name is reported only when the view model knows the mobile
                // operator; otherwise null is sent.
                operatorName = MobileOperator.getStaticsOperatorName(operator);
            }
            AccountAnalytics.reportClick(viewModel.getSceneType(), viewModel.getScreenName(), platform.getValue(), viewModel.isAgreed(), operatorName);
            // SMS, phone password and email go straight to their flows; all other platforms run
            // only after the view model's policy check calls back.
            if (platform == AccountSdkPlatform.SMS || platform == AccountSdkPlatform.PHONE_PASSWORD || platform == AccountSdkPlatform.EMAIL) {
                onPlatformClick(platform);
            } else {
                viewModel.checkPolicy(activity, () -> handlePlatformClick(platform));
            }
        }
    }

    /**
     * Overwrites any existing tag on the view and routes its clicks to this delegate.
     */
    public void bindPlatformClick(AccountSdkPlatform platform, View v) {
        v.setTag(platform);
        v.setOnClickListener(this);
    }
}

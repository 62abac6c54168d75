/*
 * Shows phone area codes grouped under letter headers, with a search box and a letter side bar,
 * and returns the tapped entry to the caller. onCreate calls initViews to wire the views and the
 * search watcher, then initRecyclerView, which fills the shared static groups and builds the
 * unfiltered list. Each search change rebuilds the list through filterMobileCodes: one
 * MobilePhoneAdapter per non-empty group, joined in a ConcatAdapter, plus a new side-bar
 * letter-to-position map. Tapping an entry stores its code in selectedMobileCode, sets RESULT_OK
 * with the bean under "MOBILE_CODE_BEAN" and finishes.
 */
package com.renvozo.library.account.city.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.JsonReader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renvozo.library.account.R;
import com.renvozo.library.account.activity.BaseAccountSdkActivity;
import com.renvozo.library.account.city.util.AccountPinyinUtils;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeBean;
import com.renvozo.library.account.city.util.AccountSdkMobileCodeData;
import com.renvozo.library.account.city.util.AccountSdkPinyinComparator;
import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.open.OnTopBarMaterialDesignListener;
import com.renvozo.library.account.util.AccountLanauageUtil;
import com.renvozo.library.account.util.AccountSdkKeyboardManager;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.util.AccountSdkUiManager;
import com.renvozo.library.account.widget.AccountSdkMDTopBarView;
import com.renvozo.library.account.widget.AccountSdkTopBar;
import com.renvozo.library.account.widget.AccountSideBar;
import com.renvozo.library.util.app.ResourcesUtils;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.jetbrains.annotations.NotNull;

public class AccountSdkMobilePhoneCodeActivity extends BaseAccountSdkActivity {

    /**
     * 缓存的区号数据
     */
    private static final TreeMap<String, ArrayList<AccountSdkMobileCodeBean>> mobileCodeGroups = new TreeMap<>(new AccountSdkPinyinComparator());

    /**
     * Set from onItemClick just before the activity finishes. Being static and public, it stays
     * readable after the activity is gone and is shared by all instances.
     */
    public static String selectedMobileCode;

    /**
     * 区号列表
     */
    private RecyclerView recyclerView;
    /**
     * 字母索引列表
     */
    private AccountSideBar sideBar;
    /**
     * 搜索结果为空
     */
    private RelativeLayout emptySearchResultView;
    /**
     * 搜索输入框
     */
    private EditText searchEditText;
    /**
     * 普通的Top bar
     */
    private AccountSdkTopBar topBar;
    /**
     * 缓存Top bar 标题
     */
    private String areaTitle;
    /**
     * 是否设置过 title
     */
    private boolean titleApplied = false;

    /**
     * 清除搜索输入框内容
     */
    private void clearSearchText(View v) {
        // Clearing the text fires the TextWatcher, which calls filterMobileCodes with an empty
        // keyword and so brings back the full list.
        searchEditText.setText(null);
    }

    /**
     * Reads a JSON array of objects from AccountSdkMobileCodeData.open(). Every name/value pair
     * becomes one bean, with the name as the area name and the value as the code, and is filed
     * under its letter in the shared TreeMap, whose keys are ordered by
     * AccountSdkPinyinComparator. On a read or parse failure it logs and calls finish(). Entries
     * parsed before the failure stay in the map, and onCreate still goes on to build the list from
     * them.
     */
    private void loadMobileCodeData() {
        // The groups are static and shared by every instance. They are reused only while
        // AccountSdkMobileCodeData.language is non-empty and equals lang, ignoring case; otherwise they
        // are cleared and parsed again.
        if (!mobileCodeGroups.isEmpty()) {
            final String lang = AccountLanauageUtil.getLanguage();
            if (TextUtils.isEmpty(AccountSdkMobileCodeData.language) || !AccountSdkMobileCodeData.language.equalsIgnoreCase(lang)) {
                mobileCodeGroups.clear();
            } else {
                return;
            }
        }

        // The finally block logs the time from here whenever the debug level is not NONE, so it is
        // logged on the failure paths too.
        final long start = SystemClock.elapsedRealtime();
        try {
            // 加载区号
            InputStream inputStream = AccountSdkMobileCodeData.open();
            final JsonReader reader = new JsonReader(new InputStreamReader(inputStream));
            // Lenient mode lets the reader accept input that strict JSON would reject, for example
            // unquoted names or numeric values read through nextString.
            reader.setLenient(true);
            try {
                reader.beginArray();
                while (reader.hasNext()) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        // One object may hold many pairs, and each pair gets its own bean. For
                        // example, if toPinyin returns "zhongguo" for a name, sortStr becomes "Z"
                        // and the bean joins the "Z" list.
                        AccountSdkMobileCodeBean mobileCodeBean = new AccountSdkMobileCodeBean();
                        String name = reader.nextName();
                        mobileCodeBean.setName(name);
                        mobileCodeBean.setCode(reader.nextString());

                        String pinyin = AccountPinyinUtils.toPinyin(name);
                        // The entry is grouped by the uppercased first character of
                        // AccountPinyinUtils.toPinyin(name). An empty result, or any character outside A
                        // to Z, files it under "#".
                        String sortStr = pinyin.length() > 0 ? pinyin.substring(0, 1).toUpperCase() : "";
                        if (sortStr.matches("[A-Z]")) {
                            mobileCodeBean.setSortLetters(sortStr.toUpperCase());
                        } else {
                            mobileCodeBean.setSortLetters("#");
                            sortStr = "#";
                        }

                        // Lists are created on first use of a letter. Inside a group, entries keep
                        // the order they have in the file; only the group keys are sorted by the
                        // comparator.
                        ArrayList<AccountSdkMobileCodeBean> group = mobileCodeGroups.get(sortStr);
                        if (group == null) {
                            group = new ArrayList<>();
                            group.add(mobileCodeBean);
                            mobileCodeGroups.put(sortStr, group);
                        } else {
                            group.add(mobileCodeBean);
                        }
                    }
                    reader.endObject();
                }
                reader.endArray();
            } catch (Exception e) {
                AccountSdkLog.exception(e.toString(), e);
                finish();
            } finally {
                reader.close();
                inputStream.close();
            }
        } catch (Exception e) {
            AccountSdkLog.exception(e.toString(), e);
            finish();
        } finally {
            final long end = SystemClock.elapsedRealtime();
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("loadMobileCodeData time " + (end - start));
            }
        }
    }

    /**
     * 过滤区号，如果keyword为空表示当前列表不过滤区号，显示全部
     */
    private void filterMobileCodes(final String keyword) {
        // Walks the groups in key order and keeps only those with at least one match. Each kept
        // section takes one header row plus one row per entry, so its start position is the
        // running total. For example, if A has 2 matches and B has 3, A starts at 0, B at 3, and a
        // third section would start at 7.
        List<MobilePhoneAdapter> adapters = new ArrayList<>();
        Map<String, Integer> sectionToPosition = new HashMap<>();
        ArrayList<String> sections = new ArrayList<>();

        int currentPosition = 0;
        for (Map.Entry<String, ArrayList<AccountSdkMobileCodeBean>> entry : mobileCodeGroups.entrySet()) {
            final String sectionName = entry.getKey();
            final ArrayList<AccountSdkMobileCodeBean> mobileCodes = entry.getValue();

            final ArrayList<AccountSdkMobileCodeBean> filteredCodes;
            if (keyword == null) {
                // A null keyword passes the cached static list itself to the adapter, with no
                // per-call copy.
                filteredCodes = mobileCodes;
            } else {
                filteredCodes = new ArrayList<>();
                for (AccountSdkMobileCodeBean codeBean : mobileCodes) {
                    final String code = codeBean.getCode();
                    final String name = codeBean.getName();
                    // An entry matches when the code contains the keyword, or the name contains it
                    // ignoring case, or AccountPinyinUtils.toPinyin(name) starts with the lowercased
                    // keyword. An empty keyword, as sent when the box is cleared, matches every
                    // entry because contains("") is true.
                    if (code.contains(keyword)
                        || name.toLowerCase().contains(keyword.toLowerCase())
                        || AccountPinyinUtils.toPinyin(name).startsWith(keyword.toLowerCase())) {
                        filteredCodes.add(codeBean);
                    }
                }
            }
            if (!filteredCodes.isEmpty()) {
                sections.add(sectionName);
                sectionToPosition.put(sectionName, currentPosition);
                currentPosition += 1 + filteredCodes.size();
                adapters.add(new MobilePhoneAdapter(sectionName, filteredCodes));
            }
        }

        // Adapters are added in key order, so concatenated positions match the sectionToPosition
        // values computed above.
        final ConcatAdapter concatAdapter = new ConcatAdapter(adapters);
        if (adapters.isEmpty()) {
            emptySearchResultView.setVisibility(View.VISIBLE);
        } else {
            emptySearchResultView.setVisibility(View.GONE);
            // Only the last section hides the divider under its final row, so the list does not
            // end with a divider line.
            adapters.get(adapters.size() - 1).hideLastDivider = true;
        }

        // Both the letters and the listener are replaced on every filter, so a letter touch only
        // scrolls to sections in the current result, using that call's map.
        sideBar.setSections(sections);
        sideBar.setOnTouchingLetterChangedListener(s -> AccountSdkMobilePhoneCodeActivity.this.scrollToSection(sectionToPosition, s));

        // Every keystroke installs a whole new ConcatAdapter instead of updating the old one.
        recyclerView.setAdapter(concatAdapter);
        recyclerView.smoothScrollBy(0, 0);
    }

    /**
     * Must run after initViews, because filterMobileCodes uses recyclerView, sideBar and
     * emptySearchResultView. Data is loaded before the first unfiltered build.
     */
    private void initRecyclerView() {
        loadMobileCodeData();
        filterMobileCodes(null);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull @NotNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The keyboard is hidden on every scroll state change, including when scrolling
                // stops.
                AccountSdkKeyboardManager.hideSoftInput(AccountSdkMobilePhoneCodeActivity.this, searchEditText);
            }

            @Override
            public void onScrolled(@NonNull @NotNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Looks up the views and applies optional styling from AccountSdkUiManager. A colour or
     * background is set only when its resource id is positive or its drawable is non-null;
     * otherwise the layout's own look stays.
     */
    private void initViews() {
        sideBar = findViewById(R.id.side_bar);
        emptySearchResultView = findViewById(R.id.rl_empty_search_result_view);
        searchEditText = findViewById(R.id.edt_search_mobile_code);
        TextView tvSearchHint = findViewById(R.id.tv_search_hint);
        ImageView ivClearSearchText = findViewById(R.id.iv_search_clear);

        // search hint color
        if (AccountSdkUiManager.getSearchHintColorRes() > 0) {
            tvSearchHint.setHintTextColor(ResourcesUtils.getColor(AccountSdkUiManager.getSearchHintColorRes()));
        }

        recyclerView = findViewById(R.id.recycler_view);

        // search layout background
        final RelativeLayout searchLayout = findViewById(R.id.rl_search);
        if (AccountSdkUiManager.getSearchBackground() != null) {
            searchLayout.setBackground(AccountSdkUiManager.getSearchBackground());
        }

        topBar = findViewById(R.id.topBar);
        areaTitle = getResources().getString(R.string.accountsdk_area);
        // A click anywhere on the plain top bar acts as back.
        topBar.setOnClickListener(v -> onBackClick(v));
        final AccountSdkMDTopBarView mdTopBar = findViewById(R.id.accountsdk_topbar_md);
        mdTopBar.setOnLeftClickListener(v -> onLeftClick(v));
        // topBar
        if (AccountSdkUiManager.isMaterialDesignTopBar()) {
            topBar.setVisibility(View.GONE);
            mdTopBar.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) searchLayout.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, mdTopBar.getId());
            searchLayout.setLayoutParams(params);
            OnTopBarMaterialDesignListener onTopBarMaterialDesignListener = MTAccount.getTopBarMaterialDesignListener();
            if (onTopBarMaterialDesignListener != null) {
                onTopBarMaterialDesignListener.onTopBarCreated(this, mdTopBar);
            }
        } else {
            mdTopBar.setVisibility(View.GONE);
            topBar.setVisibility(View.VISIBLE);
        }

        // search text change
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change refilters with the whole current text, not just the changed part.
                AccountSdkMobilePhoneCodeActivity.this.filterMobileCodes(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // clear search text
        ivClearSearchText.setOnClickListener(v -> clearSearchText(v));

        // background
        final RelativeLayout root_rl = findViewById(R.id.account_mobile_root_rl);
        if (AccountSdkUiManager.getPageBackgroundColorRes() > 0) {
            root_rl.setBackgroundColor(ResourcesUtils.getColor(AccountSdkUiManager.getPageBackgroundColorRes()));
        }
    }

    /**
     * Scrolls so that a section header sits at the top. Nothing happens when there is no layout
     * manager or the letter has no section in the current result. When the header is more than 3
     * rows from the first visible row, it first jumps to 3 rows short of it. For example, first
     * visible 40 and target 10 gives 40−10=30>3, so it jumps to 13, then places 10 at offset 0.
     * With first visible 12 and target 10 the gap is 2, so only the final call runs.
     */
    private void scrollToSection(final Map<String, Integer> sectionToPosition, final String sectionName) {
        final LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (layoutManager == null) {
            return;
        }
        final Integer position = sectionToPosition.get(sectionName);
        if (position == null) {
            return;
        }

        final int visiblePosition = layoutManager.findFirstVisibleItemPosition();
        final int toPosition = visiblePosition > position ?
            (visiblePosition - position > 3 ? (position + 3) : position) : (position - visiblePosition > 3 ? (position - 3) : position);
        if (toPosition != position) {
            recyclerView.scrollToPosition(toPosition);
        }
        layoutManager.scrollToPositionWithOffset(position, 0);
    }

    /**
     * Rapid repeat clicks are dropped by isFastClick. Finishing without setResult gives the caller
     * Activity.RESULT_CANCELED.
     */
    private void onBackClick(View v) {
        if (BaseAccountSdkActivity.isFastClick()) {
            return;
        }
        finish();
    }

    /**
     * Back handler for the Material Design bar, with the same fast-click guard and no result set.
     */
    private void onLeftClick(View v) {
        if (BaseAccountSdkActivity.isFastClick()) {
            return;
        }
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountsdk_mobile_phone_code_activity);
        initViews();
        initRecyclerView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The title is set only on the first resume; later resumes leave the bar as it is. topBar
        // is checked in case the view was not found.
        if (!titleApplied) {
            titleApplied = true;
            if (topBar != null) {
                topBar.setTitle(areaTitle);
            }
        }
    }

    /**
     * One holder type serves both header and entry rows. findViewById gives null for ids missing
     * from the inflated layout, so in each holder only the fields for its own layout are set.
     */
    static class MobileCodeViewHolder extends RecyclerView.ViewHolder {
        TextView groupNameView;
        TextView nameView;
        TextView codeView;
        View divideView;

        public MobileCodeViewHolder(@NonNull View itemView) {
            super(itemView);
            groupNameView = itemView.findViewById(R.id.tv_mobile_code_group_name);
            nameView = itemView.findViewById(R.id.tv_mobile_name);
            codeView = itemView.findViewById(R.id.tv_mobile_code);
            divideView = itemView.findViewById(R.id.view_divide);
        }
    }

    /**
     * Holds one letter section: position 0 is the header and positions 1 to n are the entries.
     * hideLastDivider is set by filterMobileCodes after construction and read at bind time.
     */
    class MobilePhoneAdapter extends RecyclerView.Adapter<MobileCodeViewHolder> {
        private final String groupName;
        private final List<AccountSdkMobileCodeBean> codeBeans;
        private boolean hideLastDivider = false;

        public MobilePhoneAdapter(String groupName, List<AccountSdkMobileCodeBean> codeBeans) {
            this.groupName = groupName;
            this.codeBeans = codeBeans;
        }

        @Override
        public int getItemCount() {
            // The extra item is the header; for example, 3 codes give 4 items.
            return 1 + codeBeans.size();
        }

        @Override
        public int getItemViewType(int position) {
            return position == 0 ? 0 : 1;
        }

        @Override
        public void onBindViewHolder(@NonNull MobileCodeViewHolder holder, int position) {
            // A header holder is recognised by its non-null groupNameView. This works only as long
            // as the entry layout has no tv_mobile_code_group_name view; otherwise entry rows
            // would bind as headers.
            if (holder.groupNameView != null) {
                holder.groupNameView.setText(groupName);
            } else {
                // Subtracting one skips the header, so position 1 maps to codeBeans.get(0).
                final AccountSdkMobileCodeBean codeBean = codeBeans.get(position - 1);
                holder.nameView.setText(codeBean.getName());
                holder.codeView.setText(String.format("+%s", codeBean.getCode()));
                // The last entry sits at position codeBeans.size(); with 3 codes that is position
                // 3. The divider is set to visible in the other branch so a recycled holder does
                // not keep an old GONE state.
                if (hideLastDivider && position == codeBeans.size()) {
                    holder.divideView.setVisibility(View.GONE);
                } else {
                    holder.divideView.setVisibility(View.VISIBLE);
                }
                // The listener is set again on each bind, so a recycled holder reports the bean it
                // currently shows.
                holder.itemView.setOnClickListener(v -> onItemClick(codeBean, v));
            }
        }

        @NonNull
        @Override
        public MobileCodeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            final MobileCodeViewHolder holder;
            // Styling is applied once, when a holder is created, not on each bind. Header rows
            // inflate with the parent's context and entry rows with the application context.
            if (viewType == 0) {
                holder = new MobileCodeViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.accountsdk_mobile_code_group_item, parent, false));
                if (AccountSdkUiManager.getGroupBackgroundColorRes() > 0) {
                    holder.itemView.setBackgroundColor(ResourcesUtils.getColor(AccountSdkUiManager.getGroupBackgroundColorRes()));
                }
                if (AccountSdkUiManager.getGroupNameColorRes() > 0) {
                    holder.groupNameView.setTextColor(ResourcesUtils.getColor(AccountSdkUiManager.getGroupNameColorRes()));
                }
            } else {
                holder = new MobileCodeViewHolder(LayoutInflater.from(getApplicationContext())
                        .inflate(R.layout.accountsdk_mobile_code_child_item, parent, false));
                if (AccountSdkUiManager.getCodeColorRes() > 0) {
                    holder.codeView.setTextColor(ResourcesUtils.getColor(AccountSdkUiManager.getCodeColorRes()));
                }
                if (AccountSdkUiManager.getDividerColorRes() > 0) {
                    holder.divideView.setBackgroundColor(ResourcesUtils.getColor(AccountSdkUiManager.getDividerColorRes()));
                }
                if (AccountSdkUiManager.getNameColorRes() > 0) {
                    holder.nameView.setTextColor(ResourcesUtils.getColor(AccountSdkUiManager.getNameColorRes()));
                }
                if (AccountSdkUiManager.getItemBackgroundRes() > 0) {
                    holder.itemView.setBackground(ResourcesUtils.getDrawable(AccountSdkUiManager.getItemBackgroundRes()));
                }
            }
            return holder;
        }

        /**
         * Ignores fast repeat taps. Otherwise it records the code in the static field, returns the
         * bean to the caller under "MOBILE_CODE_BEAN" with RESULT_OK, and finishes the activity.
         */
        private void onItemClick(AccountSdkMobileCodeBean codeBean, View v) {
            if (BaseAccountSdkActivity.isFastClick()) {
                return;
            }
            Intent intent = new Intent();
            selectedMobileCode = codeBean.getCode();
            intent.putExtra("MOBILE_CODE_BEAN", codeBean);
            setResult(Activity.RESULT_OK, intent);
            AccountSdkMobilePhoneCodeActivity.this.finish();
        }
    }
}

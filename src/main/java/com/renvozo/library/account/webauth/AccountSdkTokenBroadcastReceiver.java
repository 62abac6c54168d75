/*
 * Listens for a single broadcast action carrying a JSON command and routes it to the matching
 * command processor. register first tears down any earlier receiver, then registers a new one on
 * the application context and keeps it only through a weak reference. The unregistering flag is
 * set while unregister runs and cleared in register's finally block. So after an outside
 * unregister, reRegisterOnActivity registers again when an activity with the checked class-name
 * prefix appears. onReceive drops broadcasts that lack a web-login listener or data, and parses
 * the rest on an executor thread.
 */
package com.renvozo.library.account.webauth;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import com.renvozo.library.account.open.MTAccount;
import com.renvozo.library.account.util.AccountSdkExecutorUtil;
import com.renvozo.library.account.util.AccountSdkLog;
import com.renvozo.library.account.webauth.parse.AccountSdkBroadcastDataParse;
import com.renvozo.library.account.webauth.parse.AccountSdkCommandData;
import com.renvozo.library.application.BaseApplication;
import com.renvozo.webview.utils.MTCommandWebH5Utils;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountSdkTokenBroadcastReceiver extends BroadcastReceiver {
    /**
     * 广播接收器的弱引用
     */
    private static WeakReference<AccountSdkTokenBroadcastReceiver> receiverRef;

    /**
     * True from an unregister call until the next register finishes; register resets it even when
     * registration throws.
     */
    private static final AtomicBoolean unregistering = new AtomicBoolean(false);
    /**
     * 注册接收广播
     * <p>
     * 真正注册广播接收器
     */
    private static void register() {
        try {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.verbose(">>>> Call _register() ! UnRegister() first !");
            }

            // 反注册之前
            unregister();
            // Unregistering first keeps only one live receiver; the nested unregister sets the
            // flag, which the finally block clears.
            AccountSdkTokenBroadcastReceiver receiver = new AccountSdkTokenBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("com.renvozo.account");

            // Android 13版本之后实现动态注册要显式声明Receiver组件的导出状态
            Intent intent = null;
            // registerReceiver returns the current sticky intent matching the filter, or null.
            // Only the API 33+ branch keeps that result, so older devices log null.
            // RECEIVER_EXPORTED lets senders outside this app deliver the action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent = BaseApplication.getApplication().registerReceiver(receiver, intentFilter, Context.RECEIVER_EXPORTED);
            } else {
                BaseApplication.getApplication().registerReceiver(receiver, intentFilter);
            }
            // Held weakly; if get later returns null, unregister skips the unregisterReceiver
            // call.
            receiverRef = new WeakReference<>(receiver);
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.info("register broadcaster complete ! result is " + intent);
            }
        } catch (Throwable e) {
            AccountSdkLog.exception("_register" + e, e);

        } finally {
            unregistering.set(false);
        }
    }

    public static void reRegisterOnActivity(Activity activity) {
        // Re-registers only after an unregister left the flag set, and only for activities whose
        // class name starts with the checked prefix. register clears the flag, so later activities
        // do not register again.
        if (unregistering.get() && activity != null && activity.getClass().getName().startsWith("com.renvozo")) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("It has unregistered ! So on activity created , need to register new one again !");
            }
            register();
        }
    }

    /**
     * Dispatcher 命令
     * 只处理 {@link AccountSdkCommandData} 的命令
     * @param data 广播信息
     */
    private static void dispatchCommand(String data, Intent intent) {
        try {
            // optString yields an empty string for a missing scheme, which the check below
            // catches. Only JSONException is caught, so other exceptions from a processor
            // propagate on the executor thread.
            JSONObject jsonObject = new JSONObject(data);
            String scheme = jsonObject.optString("scheme");
            if (TextUtils.isEmpty(scheme)) {
                //命令错误
                if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                    AccountSdkLog.error("----- AccountSdkTokenBroadcastReceiver scheme is empty !");
                }
                return;
            }
            //不识别的命令抛弃
            AccountSdkCommandData commandData = AccountSdkCommandData.setScheme(scheme);
            //命令错误
            if (commandData == null) {
                if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                    AccountSdkLog.error("----- AccountSdkTokenBroadcastReceiver commandData is null !");
                }
                return;
            }
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("----- AccountSdkTokenBroadcastReceiver commandData is " + commandData);
            }

            // Only the login-opening command is checked against the trusted URL list; other
            // recognized commands go straight to their processor.
            if (commandData == AccountSdkCommandData.WEB_OPEN_LOGIN) {
                String url = intent.getStringExtra("source_url");
                if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                    AccountSdkLog.info("AccountSdkCommandData.WEB_OPEN_LOGIN url :" + url);
                }
                if (TextUtils.isEmpty(url) || !MTCommandWebH5Utils.isTrustedUrl(url)) {
                    if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                        AccountSdkLog.warn("AccountSdkTokenBroadcastReceiver url is not in the WhiteList! " + url);
                    }
                    return;
                }
            }

            AccountSdkBroadcastDataParse processor = commandData.getSchemeProcessor();
            if (processor == null) {
                if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                    AccountSdkLog.error("----- AccountSdkTokenBroadcastReceiver processor is null ");
                }
                return;
            }
            // The processor receives the whole parsed object, not only the scheme.
            processor.parse(jsonObject);
        } catch (JSONException e) {
            AccountSdkLog.exception(e.toString(), e);

        }
    }

    /**
     * Does nothing before the application exists, because register needs its context.
     */
    public static void ensureRegistered() {
        if (BaseApplication.getApplication() == null) {
            return;
        }
        register();
    }

    /**
     * 取消注册广播
     */
    public static void unregister() {
        // When no receiver was ever registered, the reference is null and only a warning is
        // logged; the flag stays unchanged in that case.
        if (receiverRef != null) {
            AccountSdkTokenBroadcastReceiver receiver = receiverRef.get();
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.debug("unRegister() begin ! receiver is " + receiver);
            }
            if (receiver != null) {
                try {
                    // Set before unregisterReceiver, so the flag is true even if that call throws,
                    // as it does for a receiver that is no longer registered.
                    unregistering.set(true);

                    BaseApplication.getApplication().unregisterReceiver(receiver);
                    // Cleared only after a successful unregister.
                    receiverRef.clear();
                } catch (Throwable e) {
                    AccountSdkLog.exception("unRegister" + e, e);
                }
            }
        } else {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.warn("unRegister failed ! sBroadcastReceiverWeakReference is null !");
            }
        }
    }

    /**
     * Runs on the main thread, so it only validates and then moves JSON parsing and dispatch to
     * the executor. Broadcasts are dropped when no web-login listener is set, the extras are
     * missing, or the data string is empty.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // 监听为空时，丢弃该广播数据
        if (MTAccount.getWebLoginListener() == null) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.error("----- AccountSdkTokenBroadcastReceiver onReceive() listener is null ");
            }
            return;
        }
        BaseBundle bundle = intent.getExtras();
        if (bundle == null) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.error("----- AccountSdkTokenBroadcastReceiver onReceive() bundle is null ");
            }
            return;
        }
        //接收广播数据为命令
        String data = bundle.getString("data", "");
        // getString with a default returns an empty string when the key is missing, so one check
        // covers both the missing and the empty case.
        if (TextUtils.isEmpty(data)) {
            if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
                AccountSdkLog.error("----- AccountSdkTokenBroadcastReceiver onReceive() data is empty !");
            }
            return;
        }
        if (AccountSdkLog.getDebugLevel() != AccountSdkLog.DebugLevel.NONE) {
            AccountSdkLog.info("------ AccountSdkTokenBroadcastReceiver receives data, length:" + data.length());
        }
        // The intent is captured so dispatchCommand can read source_url later.
        AccountSdkExecutorUtil.execute(() -> dispatchCommand(data, intent));
    }
}

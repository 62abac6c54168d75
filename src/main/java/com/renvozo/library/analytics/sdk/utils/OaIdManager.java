package com.renvozo.library.analytics.sdk.utils;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * The OAID (the device's advertising id of the MSA standard), kept in storage for the gid request
 * when the privacy setting allows it. The MSA service is not part of this app: OAID_PROVIDER
 * gives it when one is set; with none there is no OAID.
 */
public class OaIdManager implements com.renvozo.library.analytics.base.observer.InitObserver {

    /** Reads the OAID from the device's MSA service; null when there is none. */
    public interface OaidProvider {
        String getOaid();
    }

    public static volatile OaidProvider OAID_PROVIDER;

    private static final OaIdManager INSTANCE = new OaIdManager();

    public static OaIdManager getInstance() {
        return INSTANCE;
    }

    /** The OAID the device's MSA service gives now, or null. */
    public String getOaid() {
        OaidProvider provider = OAID_PROVIDER;
        return provider == null ? null : provider.getOaid();
    }

    /** The device's advertising id read now, or null. */
    public String getAdvertisingId() {
        TeemoContext tc = TeemoContext.getInstance();
        return tc == null ? null : com.renvozo.library.analytics.base.utils.DeviceUtil.IdentifyUtil.getAdvertisingId(tc.getContext());
    }

    @Override
    public void onInitialized(TeemoContext context) {
        OaidProvider provider = OAID_PROVIDER;
        if (provider == null || !context.isPrivacyControlOn(PrivacyControl.C_MSA_IDS)) {
            return;
        }
        String oaid = provider.getOaid();
        if (oaid != null && !oaid.isEmpty()) {
            context.getStorageManager().put(Persistence.KEY_OAID, oaid);
        }
    }
}

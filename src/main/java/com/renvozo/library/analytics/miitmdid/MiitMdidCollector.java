package com.renvozo.library.analytics.miitmdid;

import com.renvozo.library.analytics.base.content.PrivacyControl;
import com.renvozo.library.analytics.base.observer.InitObserver;
import com.renvozo.library.analytics.base.observer.ObserverAtom;
import com.renvozo.library.analytics.base.observer.ProcessObserver;
import com.renvozo.library.analytics.base.storage.Persistence;
import com.renvozo.library.analytics.sdk.content.TeemoContext;
import com.renvozo.library.analytics.sdk.utils.OaIdManager;

/**
 * The MSA ids (MIIT's mobile device ids): at init and at each process start the OAID is read
 * again, when the privacy setting allows it, so that a changed one reaches the gid request.
 */
public class MiitMdidCollector implements InitObserver, ProcessObserver {

    @Override
    public void onInitialized(TeemoContext context) {
        read(context);
    }

    @Override
    public void onProcessEvent(ObserverAtom<String> param) {
        TeemoContext tc = TeemoContext.getInstance();
        if (tc != null) {
            read(tc);
        }
    }

    private void read(TeemoContext tc) {
        OaIdManager.OaidProvider provider = OaIdManager.OAID_PROVIDER;
        if (provider == null || !tc.isPrivacyControlOn(PrivacyControl.C_MSA_IDS)) {
            return;
        }
        String oaid = provider.getOaid();
        if (oaid != null && !oaid.equals(tc.getStorageManager().get(Persistence.KEY_OAID))) {
            tc.getStorageManager().put(Persistence.KEY_OAID, oaid);
        }
    }
}

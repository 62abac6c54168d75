package com.renvozo.library.analytics.exitinfo;

import com.renvozo.library.analytics.base.network.HttpAnalytics;
import com.renvozo.library.analytics.base.network.NetworkFactory;
import com.renvozo.library.analytics.base.observer.ClientObserverBase;
import com.renvozo.library.analytics.sdk.content.TeemoContext;

/**
 * Once the client is ready, it is told of every answer of the SDK's HTTP client.
 */
public class ClientObserver implements ClientObserverBase {
    private final HttpAnalytics client;

    public ClientObserver(HttpAnalytics client) {
        this.client = client;
    }

    @Override
    public void onClientReady(TeemoContext context) {
        NetworkFactory.setHttpAnalytics(client);
    }
}

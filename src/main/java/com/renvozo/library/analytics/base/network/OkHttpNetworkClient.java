/*
 * Holds only the media type, application/octet-stream, for the SDK's binary request bodies; the
 * class cannot be made.
 */
package com.renvozo.library.analytics.base.network;

import okhttp3.MediaType;

/**
 * The SDK's binary request bodies.
 */
public final class OkHttpNetworkClient {
    public static final MediaType MEDIA_TYPE = MediaType.parse("application/octet-stream");

    private OkHttpNetworkClient() {
    }
}

package com.renvozo.puff.uploader.wrapper;

import androidx.annotation.Nullable;

import com.renvozo.puff.Puff;
import com.renvozo.puff.PuffCall;
import com.renvozo.puff.PuffConfig;

import okhttp3.OkHttpClient;

/**
 * One storage service's uploader: set up for a server, then uploads a call's file.
 */
public interface IPuffUploader {

    void init(Puff.Server server, PuffConfig config, @Nullable IOnInitOkHttpClientListener listener) throws Exception;

    Puff.Response upload(PuffCall puffCall) throws Exception;

    interface IOnInitOkHttpClientListener {
        void onInit(OkHttpClient.Builder builder);
    }
}

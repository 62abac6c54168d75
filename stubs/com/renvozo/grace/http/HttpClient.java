// Stand-in for the maker's "grace" HTTP library: sends HttpRequests over OkHttp, as a form POST
// when the request has form fields, else a GET.
package com.renvozo.grace.http;

import com.renvozo.grace.http.callback.FileResponseCallback;
import com.renvozo.grace.http.callback.HttpCallback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpClient {
    private OkHttpClient client = build(new HttpClientParameters());

    private static OkHttpClient build(HttpClientParameters p) {
        return new OkHttpClient.Builder()
                .connectTimeout(p.connectTimeout, TimeUnit.MILLISECONDS)
                .readTimeout(p.readTimeout, TimeUnit.MILLISECONDS)
                .writeTimeout(p.writeTimeout, TimeUnit.MILLISECONDS)
                .build();
    }

    public void setParameters(HttpClientParameters parameters) {
        client = build(parameters);
    }

    private static Request toOkHttp(HttpRequest request) {
        Request.Builder builder = new Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> e : request.getHeaders().entrySet()) {
            if (e.getValue() != null) {
                builder.addHeader(e.getKey(), e.getValue());
            }
        }
        if (!request.getForms().isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> e : request.getForms().entrySet()) {
                form.add(e.getKey(), e.getValue());
            }
            builder.post(form.build());
        }
        return builder.build();
    }

    public HttpResponse requestSync(HttpRequest request) throws IOException {
        try (Response response = client.newCall(toOkHttp(request)).execute()) {
            return new HttpResponse(response.code(), response.body() == null ? "" : response.body().string());
        }
    }

    public void requestAsync(final HttpRequest request, final HttpCallback callback) {
        client.newCall(toOkHttp(request)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null) {
                    callback.onException(request, e);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (callback instanceof FileResponseCallback) {
                    try (Response r = response) {
                        ((FileResponseCallback) callback).writeBody(request, r.body() == null ? null : r.body().byteStream(),
                                r.body() == null ? 0 : r.body().contentLength());
                    }
                    return;
                }
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (callback != null) {
                    callback.onResponse(request, new HttpResponse(response.code(), body));
                }
            }
        });
    }
}

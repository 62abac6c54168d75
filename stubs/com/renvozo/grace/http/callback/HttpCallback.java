// Stand-in for the maker's "grace" HTTP library: told how an asynchronous request ended.
package com.renvozo.grace.http.callback;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;

public interface HttpCallback {
    void onResponse(HttpRequest request, HttpResponse response);

    void onException(HttpRequest request, Exception e);
}

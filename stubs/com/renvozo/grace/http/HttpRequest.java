// Stand-in for the maker's "grace" HTTP library (not served by any registry): one request, its
// URL, headers and form fields. Sent by HttpClient over OkHttp.
package com.renvozo.grace.http;

import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> forms = new LinkedHashMap<>();

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void addHeader(String key, String value) {
        headers.put(key, value);
    }

    public void addForm(String key, String value) {
        forms.put(key, value == null ? "" : value);
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getForms() {
        return forms;
    }
}

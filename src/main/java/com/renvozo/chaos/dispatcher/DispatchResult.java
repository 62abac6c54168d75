/*
 * A mutable holder for one dispatch outcome: only the URL is set at construction, and everything
 * else is filled through setters afterwards.
 */
package com.renvozo.chaos.dispatcher;

import com.renvozo.chaos.dispatcher.bean.FileBean;

/** What a dispatch picked: the URL, its timeouts and lowest accepted speed (bytes/s, -1 none), the file. */
public class DispatchResult {
    private String url;
    /**
     * Both timeouts stay 0 until set.
     */
    private int connectTimeout;
    private int readTimeout;
    /**
     * -1 means no lowest speed; IDispatcher.checkSpeed skips its speed test while minSpeed is
     * negative.
     */
    private long minSpeed = -1L;
    private FileBean fileBean;

    /**
     * fileBean stays null until setFileBean is called.
     */
    public DispatchResult(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    public long getMinSpeed() {
        return minSpeed;
    }

    public void setMinSpeed(long minSpeed) {
        this.minSpeed = minSpeed;
    }

    public FileBean getFileBean() {
        return fileBean;
    }

    public void setFileBean(FileBean fileBean) {
        this.fileBean = fileBean;
    }

    @Override
    public String toString() {
        // The timeouts and lowest speed are left out of the text.
        return "DispatchResult(" + url + ", file=" + fileBean + ")";
    }
}

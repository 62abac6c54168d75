// Stand-in for the maker's "grace" HTTP library: an asynchronous download written to a file, told
// when writing starts, progresses and finishes, or why it failed.
package com.renvozo.grace.http.callback;

import com.renvozo.grace.http.HttpRequest;
import com.renvozo.grace.http.HttpResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class FileResponseCallback implements HttpCallback {
    private final String filePath;

    public FileResponseCallback(String filePath) {
        this.filePath = filePath;
    }

    public abstract void onWriteStart(long total, long contentLength);

    public abstract void onWriteProgress(long total, long contentLength, long speed);

    public abstract void onWriteFinish(long total, long contentLength, long speed);

    public abstract void onException(HttpRequest httpRequest, int offset, Exception e);

    /** Called by the client with the body of the answer. */
    public void writeBody(HttpRequest request, InputStream body, long contentLength) {
        long start = System.currentTimeMillis();
        long total = 0;
        File file = new File(filePath);
        try (FileOutputStream out = new FileOutputStream(file)) {
            onWriteStart(0, contentLength);
            if (body != null) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = body.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    total += n;
                    onWriteProgress(total, contentLength, speed(total, start));
                }
            }
        } catch (IOException e) {
            onException(request, (int) total, e);
            return;
        }
        onWriteFinish(total, contentLength, speed(total, start));
    }

    private static long speed(long bytes, long start) {
        long ms = Math.max(1, System.currentTimeMillis() - start);
        return bytes * 1000 / ms;
    }

    @Override
    public void onResponse(HttpRequest request, HttpResponse response) {
    }

    @Override
    public void onException(HttpRequest request, Exception e) {
        onException(request, 0, e);
    }
}

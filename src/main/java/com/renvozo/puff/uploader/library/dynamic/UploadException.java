package com.renvozo.puff.uploader.library.dynamic;

import com.renvozo.puff.Puff;

/**
 * An upload failure that carries the response to report for it.
 */
public class UploadException extends Exception {
    public final Puff.Response response;

    public UploadException(Exception cause, Puff.Response response) {
        super(cause);
        this.response = response;
    }
}

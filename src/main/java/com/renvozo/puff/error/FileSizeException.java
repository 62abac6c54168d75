package com.renvozo.puff.error;

/**
 * The file to upload is empty.
 */
public class FileSizeException extends Exception {
    public FileSizeException(String message) {
        super(message);
    }
}

package com.renvozo.puff.error;

/**
 * The storage server already holds a file under the key (its status 614).
 */
public class FileExistsException extends Exception {
    public FileExistsException() {
        super("file exists");
    }
}

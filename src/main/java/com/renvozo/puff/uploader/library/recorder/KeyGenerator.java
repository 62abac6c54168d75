package com.renvozo.puff.uploader.library.recorder;

import java.io.File;

/**
 * Makes the key a file's resume records are kept under.
 */
public interface KeyGenerator {
    String generate(File file);
}

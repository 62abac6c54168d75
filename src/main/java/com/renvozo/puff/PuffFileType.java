package com.renvozo.puff;

/**
 * The kind of file uploaded (photo, video, ...) and its extension.
 */
public class PuffFileType {
    public final String type;
    public final String extension;

    public PuffFileType(String type, String extension) {
        this.type = type;
        this.extension = extension;
    }
}

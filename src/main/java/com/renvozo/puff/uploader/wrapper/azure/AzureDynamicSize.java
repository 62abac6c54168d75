package com.renvozo.puff.uploader.wrapper.azure;

import com.renvozo.puff.uploader.wrapper.gcp.GoogleDynamicSize;

/**
 * Azure blocks of a file, cut as GCS's (whole multiples of 256 KiB); 4 MiB when the server gives no block size.
 */
public class AzureDynamicSize extends GoogleDynamicSize {
    public AzureDynamicSize(String filePath, long blockSize, long fileSize) {
        super(filePath, blockSize <= 0 ? 4L * 1024 * 1024 : blockSize, fileSize);
    }
}

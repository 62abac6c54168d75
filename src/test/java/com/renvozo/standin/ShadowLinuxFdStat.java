/*
 * Stands in for the device's fstat of an open file: Robolectric's Linux shadow answers fstat(fd)
 * with an empty stat (size 0, no mode). This one stats the file the descriptor is open on
 * (its size, as a regular file), the rest of Robolectric's shadow stays as it is.
 */
package com.renvozo.standin;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.system.StructStat;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.FileDescriptor;
import java.io.FileInputStream;

@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowLinuxFdStat extends ShadowLinux {

    @Implementation
    @Override
    protected StructStat fstat(FileDescriptor fd) throws ErrnoException {
        try {
            // As Robolectric's own pread does: a stream on the descriptor, not closed (that would close the fd).
            long size = new FileInputStream(fd).getChannel().size();
            return new StructStat(0, 0, OsConstants.S_IFREG, 1, 0, 0, 0, size, 0, 0, 0, 4096, (size + 511) / 512);
        } catch (java.io.IOException | RuntimeException e) {
            throw new ErrnoException("fstat", OsConstants.EBADF);
        }
    }
}

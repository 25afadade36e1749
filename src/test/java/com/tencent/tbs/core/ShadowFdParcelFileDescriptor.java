/*
 * Robolectric shadow for ParcelFileDescriptor that keeps getFd and getStatSize working for
 * descriptors read from a Parcel. Each first tries the normal shadow and, on its
 * NullPointerException, answers from the raw descriptor instead.
 */
package com.tencent.tbs.core;

import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowParcelFileDescriptor;
import org.robolectric.util.ReflectionHelpers;

/**
 * Host side of the fd route under Robolectric: a descriptor read from a Parcel wraps only a raw
 * FileDescriptor, so getFd() and getStatSize() fall back to it.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowFdParcelFileDescriptor extends ShadowParcelFileDescriptor {
    @Implementation
    @Override
    protected int getFd() {
        try {
            return super.getFd();
        } catch (NullPointerException e) {
            FileDescriptor fd = getFileDescriptor();
            // Reads the private int field fd of java.io.FileDescriptor through reflection.
            return ReflectionHelpers.getField(fd, "fd");
        }
    }

    @Implementation
    @Override
    protected long getStatSize() {
        try {
            return super.getStatSize();
        } catch (NullPointerException e) {
            try {
                // Files.size follows the /proc/self/fd link to the open file, so this works only
                // where /proc exists, as on Linux; any IOException gives -1.
                return Files.size(Paths.get("/proc/self/fd/" + getFd()));
            } catch (IOException ioe) {
                return -1;
            }
        }
    }
}

// Stand-in for Chromium's FileDescriptorInfo: a plain holder of one file handed to a child process.
package org.chromium.base.process_launcher;

import android.os.ParcelFileDescriptor;

/**
 * Unlike Chromium's FileDescriptorInfo, this stub does not implement Parcelable.
 */
public final class FileDescriptorInfo {
    public final int id;
    public final ParcelFileDescriptor fd;
    public final long offset;
    public final long size;

    public FileDescriptorInfo(int id, ParcelFileDescriptor fd, long offset, long size) {
        this.id = id;
        this.fd = fd;
        this.offset = offset;
        this.size = size;
    }
}

/*
 * Flattens an array of FileDescriptorInfo into four parallel Bundle arrays (ids, descriptors,
 * offsets, sizes) and rebuilds the array from them, so descriptor info can travel inside a Bundle
 * to a launched child process. putFileDescriptorInfoArray writes all four keys together, and
 * getFileDescriptorInfoArray reads them back using the same index. The two methods must therefore
 * agree on the key constants and on element order.
 */
package com.tencent.webengine;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import org.chromium.base.BaseFactory;
import org.chromium.base.process_launcher.FileDescriptorInfo;

public class SharedBaseFactory extends BaseFactory {
    /**
     * The four keys name parallel arrays, and index i in each refers to the same descriptor; both
     * methods below depend on these exact strings.
     */
    public static final String EXTRA_FILE_IDS = "org.chromium.base.process_launcher.extra.extraFileIds";
    public static final String EXTRA_FILE_FDS = "org.chromium.base.process_launcher.extra.extraFileFds";
    public static final String EXTRA_FILE_OFFSETS = "org.chromium.base.process_launcher.extra.extraFileOffsets";
    public static final String EXTRA_FILE_SIZES = "org.chromium.base.process_launcher.extra.extraFileSizes";

    @Override
    public boolean putFileDescriptorInfoArray(Bundle bundle, FileDescriptorInfo[] fileDescriptorInfoArray) {
        // A null input writes nothing, yet the method still returns true; a null element inside
        // the array would throw when its fields are read.
        if (fileDescriptorInfoArray != null) {
            int length = fileDescriptorInfoArray.length;
            int[] fileIds = new int[length];
            ParcelFileDescriptor[] pfds = new ParcelFileDescriptor[length];
            long[] offsets = new long[length];
            long[] sizes = new long[length];

            // Example: two infos with ids 3 and 7 yield fileIds {3, 7}, with pfds, offsets and
            // sizes each of length 2 in the same order.
            for (int i = 0; i < length; ++i) {
                FileDescriptorInfo fileDescriptorInfo = fileDescriptorInfoArray[i];
                fileIds[i] = fileDescriptorInfo.id;
                pfds[i] = fileDescriptorInfo.fd;
                offsets[i] = fileDescriptorInfo.offset;
                sizes[i] = fileDescriptorInfo.size;
            }
            bundle.putIntArray(EXTRA_FILE_IDS, fileIds);
            bundle.putParcelableArray(EXTRA_FILE_FDS, pfds);
            bundle.putLongArray(EXTRA_FILE_OFFSETS, offsets);
            bundle.putLongArray(EXTRA_FILE_SIZES, sizes);
        }
        return true;
    }

    @Override
    public FileDescriptorInfo[] getFileDescriptorInfoArray(Bundle bundle) {
        int[] fileIds = bundle.getIntArray(EXTRA_FILE_IDS);
        Parcelable[] pfds = bundle.getParcelableArray(EXTRA_FILE_FDS);
        long[] offsets = bundle.getLongArray(EXTRA_FILE_OFFSETS);
        long[] sizes = bundle.getLongArray(EXTRA_FILE_SIZES);
        // The id array decides presence and length. If it is absent, null is returned; if present,
        // the other three arrays are read at the same i, so they must be at least as long.
        if (fileIds != null) {
            int length = fileIds.length;
            FileDescriptorInfo[] fileDescriptorInfoArray = new FileDescriptorInfo[length];
            for (int i = 0; i < length; ++i) {
                // The descriptor array comes back as Parcelable[], so each element is cast back to
                // ParcelFileDescriptor.
                fileDescriptorInfoArray[i] = new FileDescriptorInfo(fileIds[i], (ParcelFileDescriptor) pfds[i], offsets[i], sizes[i]);
            }
            return fileDescriptorInfoArray;
        }
        return null;
    }
}

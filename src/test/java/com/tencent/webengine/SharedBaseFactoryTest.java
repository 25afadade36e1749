/*
 * Checks that SharedBaseFactory puts an array of FileDescriptorInfo into a Bundle and reads the
 * same entries back. It also checks that a null array leaves the Bundle empty and reads back as
 * null. Robolectric supplies Bundle and ParcelFileDescriptor on the JVM.
 */
package com.tencent.webengine;

import static org.junit.Assert.*;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

import org.chromium.base.process_launcher.FileDescriptorInfo;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SharedBaseFactoryTest {
    /**
     * Gives each test real files, since ParcelFileDescriptor.open needs an existing file; they are
     * removed when the test ends.
     */
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    private final SharedBaseFactory mFactory = new SharedBaseFactory();

    @Test
    public void packsFileDescriptorInfosAndReadsThemBack() throws IOException {
        ParcelFileDescriptor first = ParcelFileDescriptor.open(mTemp.newFile(), ParcelFileDescriptor.MODE_READ_ONLY);
        ParcelFileDescriptor second = ParcelFileDescriptor.open(mTemp.newFile(), ParcelFileDescriptor.MODE_READ_ONLY);
        Bundle bundle = new Bundle();
        // Every entry has its own numbers, so a swapped field or a swapped order shows up: index 1
        // must come back as id 7, offset 30 and size 40.
        assertTrue(mFactory.putFileDescriptorInfoArray(bundle, new FileDescriptorInfo[] {
                new FileDescriptorInfo(3, first, 10, 20), new FileDescriptorInfo(7, second, 30, 40)}));

        FileDescriptorInfo[] infos = mFactory.getFileDescriptorInfoArray(bundle);
        assertEquals(2, infos.length);
        // The same descriptor object comes back, not a copy, because the Bundle is never parceled
        // between the put and the get.
        assertSame(first, infos[0].fd);
        assertEquals(7, infos[1].id);
        assertSame(second, infos[1].fd);
        assertEquals(30, infos[1].offset);
        assertEquals(40, infos[1].size);
    }

    @Test
    public void nullArrayWritesNoKeysAndReadsBackNull() {
        Bundle bundle = new Bundle();
        // A null array still reports true but writes no keys, and the empty Bundle then reads back
        // as null rather than as an empty array.
        assertTrue(mFactory.putFileDescriptorInfoArray(bundle, null));
        assertTrue(bundle.isEmpty());
        assertNull(mFactory.getFileDescriptorInfoArray(bundle));
    }
}

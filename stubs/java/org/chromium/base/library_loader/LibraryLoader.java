// Stand-in for Chromium's LibraryLoader: loads the engine library from the app's native library folder.
package org.chromium.base.library_loader;

import android.content.pm.ApplicationInfo;

import java.io.File;

public class LibraryLoader {
    private static final LibraryLoader sInstance = new LibraryLoader();

    public static LibraryLoader getInstance() {
        return sInstance;
    }

    public void loadNowInZygote(ApplicationInfo appInfo) {
        System.load(new File(appInfo.nativeLibraryDir, "libmttwebview.so").getAbsolutePath());
    }
}

/*
 * Runs in the app zygote before child processes fork from it: it records the zygote's pid and
 * thread CPU time, then loads the native library for the given application.
 */
package org.chromium.content.app;

import android.content.pm.ApplicationInfo;
import android.os.SystemClock;

import org.chromium.base.JNIUtils;
import org.chromium.base.Log;
import org.chromium.base.library_loader.LibraryLoader;
import org.chromium.base.process_launcher.ChildProcessService;

/**
 * Perform ZygotePreload
 */
public class ZygotePreload implements android.app.ZygotePreload {
    private static final String TAG = "ZygotePreload";
    @Override
    public void doPreload(ApplicationInfo appInfo) {
        // Any Throwable from these steps is only logged, so a failed preload still lets doPreload
        // return normally.
        try {
            ChildProcessService.setZygoteInfo(
                    android.os.Process.myPid(), SystemClock.currentThreadTimeMillis());
            // Set before loading so the load in the zygote uses selective JNI registration.
            JNIUtils.enableSelectiveJniRegistration();
            LibraryLoader.getInstance().loadNowInZygote(appInfo);
        } catch (Throwable e) {
            // Ignore all exceptions.
            Log.w(TAG, "Exception in zygote", e);
        }
    }
}

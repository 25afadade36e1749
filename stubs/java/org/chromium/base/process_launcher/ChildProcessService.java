// Stand-in for Chromium's ChildProcessService: keeps the zygote info and tells the engine stand-in
// (libmttwebview) that this process's renderer starts and ends.
package org.chromium.base.process_launcher;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class ChildProcessService {
    private static int sZygotePid;
    private static long sZygoteStartupTimeMillis;

    /**
     * A plain Binder with no calls; Chromium's binder serves the child-process interface the
     * browser drives.
     */
    private final Binder mBinder = new Binder();
    private long mNativeRenderer;

    public ChildProcessService(Service service, Context context) {}

    public static void setZygoteInfo(int zygotePid, long zygoteStartupTimeMillis) {
        sZygotePid = zygotePid;
        sZygoteStartupTimeMillis = zygoteStartupTimeMillis;
    }

    public static int getZygotePid() {
        return sZygotePid;
    }

    public void onCreate() {
        mNativeRenderer = nativeOnCreate();
    }

    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public void onDestroy() {
        nativeOnDestroy(mNativeRenderer);
    }

    private static native long nativeOnCreate();

    private static native void nativeOnDestroy(long nativeRenderer);
}

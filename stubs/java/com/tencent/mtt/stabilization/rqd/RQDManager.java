// Stand-in for the crash-report service's manager; the service itself is CrashReport's stand-in.
package com.tencent.mtt.stabilization.rqd;

public class RQDManager {
    private static final RQDManager sInstance = new RQDManager();

    public static RQDManager getInstance() {
        return sInstance;
    }

    public void initRqdService(boolean debug) {}
}

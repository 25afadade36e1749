/*
 * Static pass-through from Java to the native live log: each public method forwards its arguments
 * unchanged to one native function. No state is held on the Java side, so whether the log is open
 * is known only natively and is read back through getLiveLogStatus. openWriteAllLog and
 * closeWriteAllLog share one native setter and differ only in the boolean they pass.
 */
package com.tencent.webengine.impl;

import org.chromium.base.annotations.JNINamespace;

/**
 * JNI call glue for the engine's live log.
 */
@JNINamespace("twe")
class TweLiveLogService {
    /**
     * The renewSize array and all strings go to native as given; nothing here checks for null,
     * empty or out-of-range values.
     */
    public static void initLivelog(int flush, int memoryCache, String logDir, String logFilePath, String filePrefix,
                                   String fileDate, int[] renewSize, String fileExpTime) {
        nativeInitLivelog(flush, memoryCache, logDir, logFilePath, filePrefix, fileDate, renewSize, fileExpTime);
    }

    public static void closeLivelog() {
        nativeCloseLivelog();
    }

    public static void flushLivelog() {
        nativeFlushLivelog();
    }

    public static void flushLivelogSync() {
        nativeFlushLivelogSync();
    }

    /**
     * pid is an int and tid a long, the widths the native writer takes; the caller supplies both,
     * along with the timestamp string, and none of them are filled in here.
     */
    public static void livelogWrite(int logLevel, String logContent, String catalog, String extInfo, int extNumInfo,
                                    int pid, long tid, String timestamp) {
        nativeLivelogWrite(logLevel, logContent, catalog, extInfo, extNumInfo, pid, tid, timestamp);
    }

    public static void openWriteAllLog() {
        nativeSetWriteAllLog(true);
    }

    public static void closeWriteAllLog() {
        nativeSetWriteAllLog(false);
    }

    public static boolean getLiveLogStatus() {
        return nativeGetLiveLogStatus();
    }

    private static native void nativeInitLivelog(int flush, int memoryCache, String logDir, String logFilePath,
                                                 String filePrefix, String fileDate, int[] renewSize, String fileExpTime);
    private static native void nativeCloseLivelog();
    private static native void nativeFlushLivelog();
    private static native void nativeFlushLivelogSync();
    private static native void nativeLivelogWrite(int logLevel, String logContent, String catalog, String extInfo,
                                                  int extNumInfo, int pid, long tid, String timestamp);
    private static native void nativeSetWriteAllLog(boolean enabled);
    private static native boolean nativeGetLiveLogStatus();
}

/*
 * Records start markers by function name. On stop it removes the marker and, when logging is on,
 * logs the name, its recorded type and the caller-supplied duration. The concurrent map and the
 * volatile flag let start, stop and the switch be called from different threads.
 */
package com.tencent.webengine.startupmetrics;

import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Marks functions as they start and, while the log is enabled, logs each with its duration when
 * it stops.
 */
public class FunctionProfiler {
    private static final String TAG = "FunctionProfiler";

    public enum FuncType { NATIVE }

    private static volatile boolean sLogEnabled;
    /**
     * Keyed by name alone: a second start under the same name overwrites the first, and a stop
     * without a start logs type=null.
     */
    private static final Map<String, FuncType> sStarted = new ConcurrentHashMap<>();

    public static void setFunctionProfilerLogEnabled(boolean enabled) {
        sLogEnabled = enabled;
    }

    public static void start(String name, FuncType type) {
        sStarted.put(name, type);
    }

    public static void stop(String name, long timeConsumeNS) {
        // Removing before the flag check keeps the map from growing while logging is off; the
        // duration is taken as given and never measured here.
        FuncType type = sStarted.remove(name);
        if (sLogEnabled) {
            Log.i(TAG, name + " type=" + type + " time=" + timeConsumeNS + "ns");
        }
    }
}

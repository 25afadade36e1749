/*
 * Static Java entry points for the engine's debug features; each method forwards to the native
 * side through TweDebugJni.get(). Two of them also adjust Java-side state: the tracing broadcast
 * receiver and FunctionProfiler. The two private methods run in the other direction, letting
 * native code report profiled function start and finish into FunctionProfiler.
 */
package com.tencent.webengine.impl;

import com.tencent.webengine.startupmetrics.FunctionProfiler;

import org.chromium.base.annotations.JNINamespace;
import org.chromium.content_public.browser.BrowserStartupController;

/**
 * JNI call glue for TweDebug C++ side.
 */
@JNINamespace("twe")
class TweDebug {
    /**
     * Native methods behind this class; TweDebugJni implements them, and a test instance can
     * replace it.
     */
    interface Natives {
        void simulateNativeCrash();
        String getCrashInfo(boolean backTrace);
        String getMemoryInfo();
        void setRenderToolsClearFrameBuffer(
                        int clearMask, boolean flush, 
                        int bufferWidth, int bufferHeight,
                        int bufferIndex, int clearColor, int readPixelResult);
        void setDrawTimestamp(boolean draw);
        void setFunctionProfilerLogEnabled(boolean enabled);
    }

    public static void simulateNativeCrash() {
        TweDebugJni.get().simulateNativeCrash();
    }

    public static String getCrashInfo(boolean backTrace) {
        return TweDebugJni.get().getCrashInfo(backTrace);
    }

    public static String getMemoryInfo() {
        return TweDebugJni.get().getMemoryInfo();
    }

    public static void setRenderToolsClearFrameBuffer(
                    int clearMask, boolean flush,
                    int bufferWidth, int bufferHeight, 
                    int bufferIndex, int clearColor, int readPixelResult) {
        TweDebugJni.get().setRenderToolsClearFrameBuffer(clearMask, flush, bufferWidth, bufferHeight, bufferIndex, clearColor,
                                                        readPixelResult);
    }

    public static void setDrawTimestamp(boolean draw) {
        TweDebugJni.get().setDrawTimestamp(draw);
        // Only turning drawing on enables the tracing broadcast receiver; passing false does not
        // disable it.
        if (draw) {
            BrowserStartupController.enableTracingBroadcastReceiver();
        }
    }

    public static void setFunctionProfilerLogEnabled(boolean enabled) {
        // The Java FunctionProfiler and the native side both receive the same flag, Java first.
        FunctionProfiler.setFunctionProfilerLogEnabled(enabled);
        TweDebugJni.get().setFunctionProfilerLogEnabled(enabled);
    }

    // Called by C++
    private static void functionProfilingStart(String name) {
        // Entries started from native code are tagged FuncType.NATIVE.
        FunctionProfiler.start(name, FunctionProfiler.FuncType.NATIVE);
    }

    private static void functionProfilingFinish(String name, long timeConsumeNS) {
        // The duration in nanoseconds arrives already measured by the caller rather than being
        // timed here.
        FunctionProfiler.stop(name, timeConsumeNS);
    }
}

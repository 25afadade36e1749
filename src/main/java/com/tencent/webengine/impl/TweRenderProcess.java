/*
 * Java peer of a native renderer-process object: native code builds each instance through create
 * with its counterpart's address, and every instance method passes that address back with its
 * arguments. dumpFileContents is a round trip in which the ValueCallback travels into native code
 * and returns through didDumpFileContents, which delivers the result. getAll asks native code for
 * the current peers rather than keeping a Java list.
 */
package com.tencent.webengine.impl;

import android.webkit.ValueCallback;

import org.chromium.base.annotations.JNINamespace;

/**
 * JNI call glue for a TweRenderProcess on the C++ side, which creates this object when the
 * renderer starts.
 */
@JNINamespace("twe")
public class TweRenderProcess {
    /**
     * Native address fixed at construction; nothing in this class frees or resets it, so the
     * native object must outlive any call made through this peer.
     */
    private final long mNativeTweRenderProcess;

    private TweRenderProcess(long nativeTweRenderProcess) {
        mNativeTweRenderProcess = nativeTweRenderProcess;
    }

    // Called by C++
    private static TweRenderProcess create(long nativeTweRenderProcess) {
        return new TweRenderProcess(nativeTweRenderProcess);
    }

    /**
     * The renderers that are running, oldest first; empty when there are none.
     */
    public static TweRenderProcess[] getAll() {
        // The tests see one entry after a host starts and none after it is destroyed.
        return nativeGetAll();
    }

    public void syncRenderToolsDebugSwitch(int deviceId, boolean value) {
        nativeSyncRenderToolsDebugSwitch(mNativeTweRenderProcess, deviceId, value);
    }

    public void simulateCrash() {
        nativeSimulateCrash(mNativeTweRenderProcess);
    }

    /**
     * The callback gets the file's contents, or null when the renderer can't read it.
     */
    public void dumpFileContents(String fileName, ValueCallback<String> callback) {
        nativeDumpFileContents(mNativeTweRenderProcess, fileName, callback);
    }

    public void setRedirectRequiresLoaderRestartRules(String rules) {
        nativeSetRedirectRequiresLoaderRestartRules(mNativeTweRenderProcess, rules);
    }

    // Called by C++
    private static void didDumpFileContents(String contents, ValueCallback<String> callback) {
        // Runs on whatever thread native code calls from; a null callback fails here, not when
        // dumpFileContents was called.
        callback.onReceiveValue(contents);
    }

    private static native TweRenderProcess[] nativeGetAll();
    private static native void nativeSyncRenderToolsDebugSwitch(long nativeTweRenderProcess, int deviceId, boolean value);
    private static native void nativeSimulateCrash(long nativeTweRenderProcess);
    private static native void nativeDumpFileContents(long nativeTweRenderProcess, String fileName, ValueCallback<String> callback);
    private static native void nativeSetRedirectRequiresLoaderRestartRules(long nativeTweRenderProcess, String rules);
}

/*
 * Static pass-through to native preconnect control: both calls go straight to native functions,
 * and the preconnect list they act on lives only there.
 */
package com.tencent.webengine.net;

import org.chromium.base.annotations.JNINamespace;

/**
 * JNI call glue for the engine's preconnections to the main resources.
 */
@JNINamespace("twe")
public class PreconnectManager {
    /**
     * Opens again the preconnections that the last preconnect asked for.
     */
    public static void preconnectMainResources() {
        nativePreconnectMainResources();
    }

    /**
     * Drops the open preconnections and returns how many there were.
     */
    public static int closePreconnect() {
        // Example from the tests: after a preconnect with 3 and a close, this returns 0; after
        // preconnectMainResources reopens them, it returns 3.
        return nativeClosePreconnect();
    }

    private static native void nativePreconnectMainResources();
    private static native int nativeClosePreconnect();
}

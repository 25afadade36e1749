package com.tencent.webengine.impl;

import org.chromium.base.annotations.JNINamespace;

/**
 * Provide TWE globals.
 */
@JNINamespace("twe")
public class TweGlobals {
    /**
     * Null until setInstallationDirectory is called.
     */
    private static String sInstallationDirectory;

    private static boolean sRequiresManualJniRegistration;

    /**
     * Volatile so other threads see the write made by onLibraryLoaded. This class only ever sets
     * it to true and never clears it.
     */
    private static volatile boolean sLibraryLoaded;

    public static void setInstallationDirectory(String path) {
        sInstallationDirectory = path;
    }

    public static String getInstallationDirectory() {
        return sInstallationDirectory;
    }

    /**
     * @return true if application has requested explicit JNI registration for the Twe library.
     */
    private static boolean requiresManualJniRegistration() {
        return sRequiresManualJniRegistration;
    }

    /**
     * Sets whether explicit JNI registration is requested for the Twe library.
     */
    public static void setRequiresManualJniRegistration(boolean flag) {
        sRequiresManualJniRegistration = flag;
    }

    /**
     * Called when Twe library is loaded.
     */
    public static void onLibraryLoaded() {
        sLibraryLoaded = true;
    }

    /**
     * Goes through TweGlobalsJni.get(), so the native library must already be loaded unless a test
     * mock is set.
     */
    public static void preInitNetworkChangeNotifierFactory() {
        TweGlobalsJni.get().preInitNetworkChangeNotifierFactory();
    }

    interface Natives {
        void preInitNetworkChangeNotifierFactory();
    }
}

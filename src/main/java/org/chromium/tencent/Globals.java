/*
 * Keeps process-wide static state for the native "tencent" namespace: an installation directory, a
 * manual-JNI-registration flag and a library-loaded flag, plus static wrappers over three native
 * methods. getCrashMessage depends on call order: it reaches native code only after
 * onLibraryLoaded has set the flag.
 */
package org.chromium.tencent;

import org.chromium.base.annotations.JNINamespace;

/**
 * Process-wide state shared with the native "tencent" namespace.
 **/
@JNINamespace("tencent")
public class Globals {

    private static String sInstallationDirectory;

    // Set to indicate if JNI has to be registered manually.
    private static boolean sRequiresManualJniRegistration;

    /**
     * Volatile so that a flag set by one thread is seen by threads that later call
     * getCrashMessage.
     */
    private static volatile boolean sLibraryLoaded;

    public static void setInstallationDirectory(String installationDirectory) {
        sInstallationDirectory = installationDirectory;
    }

    public static String getInstallationDirectory() {
        return sInstallationDirectory;
    }

    private static boolean requiresManualJniRegistration() {
        return sRequiresManualJniRegistration;
    }

    /**
     * Set when JNI is not being registered automatically.
     */
    public static void setRequiresManualJniRegistration(boolean requiresManualJniRegistration) {
        sRequiresManualJniRegistration = requiresManualJniRegistration;
    }

    public static void onLibraryLoaded() {
        sLibraryLoaded = true;
    }

    public static String getCrashMessage() {
        // Before onLibraryLoaded, a fixed string is returned instead of calling a native method
        // that may not be bound yet.
        if (!sLibraryLoaded) {
            return "Library has not loaded";
        }
        return nativeGetCrashMessage();
    }

    /**
     * Unlike getCrashMessage, this and simulateNativeCrash do not check sLibraryLoaded, so callers
     * must load the library first.
     */
    public static void setBrowserProcess() {
        nativeSetBrowserProcess();
    }

    public static void simulateNativeCrash() {
        nativeSimulateCrash();
    }

    private static native String nativeGetCrashMessage();
    
    private static native void nativeSetBrowserProcess();

    private static native void nativeSimulateCrash();
}

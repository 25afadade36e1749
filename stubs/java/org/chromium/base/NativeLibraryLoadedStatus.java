// Stand-in for Chromium's NativeLibraryLoadedStatus: nothing to check here, as the JVM itself throws
// UnsatisfiedLinkError when a native is called without the engine.
package org.chromium.base;

public class NativeLibraryLoadedStatus {
    public static void checkLoaded(boolean isMainDex) {}
}

// Stand-in for Chromium's JNIUtils: remembers the selective-registration flag and the class loader.
package org.chromium.base;

public class JNIUtils {
    private static boolean sSelectiveJniRegistrationEnabled;
    private static ClassLoader sJniClassLoader;

    public static void enableSelectiveJniRegistration() {
        sSelectiveJniRegistrationEnabled = true;
    }

    public static boolean isSelectiveJniRegistrationEnabled() {
        return sSelectiveJniRegistrationEnabled;
    }

    public static void setClassLoader(ClassLoader classLoader) {
        sJniClassLoader = classLoader;
    }
}

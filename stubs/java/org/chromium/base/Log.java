// Stand-in for Chromium's Log: hands on to android.util.Log.
package org.chromium.base;

public class Log {
    public static void w(String tag, String message, Throwable tr) {
        android.util.Log.w(tag, message, tr);
    }
}

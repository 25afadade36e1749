// Stand-in for the crash-report service: keeps the user data and the crash handler it is given.
package com.tencent.feedback.eup;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CrashReport {
    private static final Map<String, String> sUserData = new HashMap<>();
    private static CrashHandleListener sCrashHandler;

    public static void putUserData(Context context, String key, String value) {
        sUserData.put(key, value);
    }

    public static Map<String, String> getUserData() {
        return sUserData;
    }

    public static CrashHandleListener getCrashHandler() {
        return sCrashHandler;
    }

    public static void setCrashHandler(CrashHandleListener handler) {
        sCrashHandler = handler;
    }
}

// Stand-in for the crash-report service's handler interface: extra text and data for a crash report.
package com.tencent.feedback.eup;

public interface CrashHandleListener {
    String getCrashExtraMessage();

    byte[] getCrashExtraData();
}

// Stand-in for Chromium's BrowserStartupController: remembers that the tracing receiver was enabled.
package org.chromium.content_public.browser;

public class BrowserStartupController {
    private static boolean sTracingBroadcastReceiverEnabled;

    public static void enableTracingBroadcastReceiver() {
        sTracingBroadcastReceiverEnabled = true;
    }

    public static boolean isTracingBroadcastReceiverEnabled() {
        return sTracingBroadcastReceiverEnabled;
    }
}

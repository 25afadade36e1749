// Stand-in for Chromium's ChildProcessServiceFactory: creates the Chromium child-process service.
package org.chromium.content_public.app;

import android.app.Service;
import android.content.Context;

import org.chromium.base.process_launcher.ChildProcessService;

public class ChildProcessServiceFactory {
    public static ChildProcessService create(Service service, Context context) {
        return new ChildProcessService(service, context);
    }
}

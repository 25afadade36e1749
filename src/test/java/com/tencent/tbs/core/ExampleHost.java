/*
 * Runnable demonstration of the host flow. It builds, creates and binds a HostService with an
 * intent that also turns on the in-process crash reporter. It then prints the engine's folder, the
 * binder, the renderer count and the crash extra message. Last, it destroys the host and prints
 * the count again.
 */
package com.tencent.tbs.core;

import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.IBinder;

import com.tencent.feedback.eup.CrashReport;
import com.tencent.webengine.impl.TweGlobals;
import com.tencent.webengine.impl.TweRenderProcess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The start: a host app binds HostService, which runs the renderer from the engine stand-in that
 * the build put in target/, and then destroys it. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    @Test
    public void run() {
        // Saved because starting the child-process service installs its own default
        // uncaught-exception handler; restored at the end so later code runs with the original.
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Intent intent = HostService.pathIntent()
                .putExtra(X5ChildProcessService.ENABLE_IN_PROCESS_CRASH_REPORTER_KEY, true);
        ServiceController<HostService> host = Robolectric.buildService(HostService.class, intent).create();
        // The first bind is what runs the child service's onCreate, so the engine loads here.
        IBinder binder = host.get().onBind(intent);
        assertNotNull(binder);
        System.out.println("host: engine loaded from " + TweGlobals.getInstallationDirectory());
        System.out.println("host: binder returned: " + binder);
        System.out.println("host: renderers listed: " + TweRenderProcess.getAll().length);
        System.out.println("host: crash report extra:" + CrashReport.getCrashHandler().getCrashExtraMessage());
        host.destroy();
        System.out.println("host: destroyed; renderers listed: " + TweRenderProcess.getAll().length);
        Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
    }
}

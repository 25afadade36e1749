/*
 * Tests for the crash reporting that the child-process service sets up during start. They cover
 * the version and build user data given to CrashReport and the crash extra message built on top of
 * any earlier handler's. They also cover the uncaught-exception handler, which sends a report
 * through an error-callback binder and then asks to exit. crashThread blocks that exit with a
 * SecurityManager so the requested status can be checked.
 */
package com.tencent.tbs.core;

import static org.junit.Assert.*;

import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Parcel;

import com.tencent.feedback.eup.CrashHandleListener;
import com.tencent.feedback.eup.CrashReport;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;

public class CrashReportingTest extends HostTestCase {
    private final List<String> mReports = new ArrayList<>();

    @After
    public void removeCrashHandler() {
        // CrashReport's handler is static, so it is reset to keep one test's listener from
        // reaching the next.
        CrashReport.setCrashHandler(null);
    }

    @Test
    public void extraMessageCarriesVersionBuildAndCrashInfo() {
        CrashReport.setCrashHandler(new CrashHandleListener() {
            @Override
            public String getCrashExtraMessage() {
                return "previous message";
            }

            @Override
            public byte[] getCrashExtraData() {
                return null;
            }
        });
        startHost(HostService.pathIntent()
                .putExtra(X5ChildProcessService.ENABLE_IN_PROCESS_CRASH_REPORTER_KEY, true));
        assertEquals("1.0", CrashReport.getUserData().get("X5CoreVersion"));
        assertEquals("100", CrashReport.getUserData().get("X5CoreBuildNo"));
        String message = CrashReport.getCrashHandler().getCrashExtraMessage();
        // The new message puts a version and build block first and ends with the pid followed
        // directly by the earlier handler's text, so the earlier message is appended, not
        // replaced.
        assertTrue(message, message.startsWith("\nX5CoreVersion: 1.0\nX5CoreBuildNo: 100\n\nprocess="));
        assertTrue(message, message.endsWith(" pid=" + ProcessHandle.current().pid() + "previous message\n"));
    }

    @Test
    public void uncaughtExceptionReachesErrorCallbackThenEndsProcess() throws InterruptedException {
        startWithErrorCallback();
        // The exception reaches the callback binder once, and then an exit with status 10 is
        // requested.
        assertEquals(Integer.valueOf(10), crashThread("worker"));
        assertEquals(1, mReports.size());
        // Each report reads as the transaction code, a space, then the parcel's string: here code
        // 1, the thread name and the stack trace.
        assertTrue(mReports.get(0), mReports.get(0).startsWith(
                "1 threadName:worker;stack:java.lang.IllegalStateException: boom\n\tat "));
    }

    @Test
    public void childProcessMainIsSkippedAndNoExtrasInstallNoHandler() throws InterruptedException {
        startWithErrorCallback();
        // A thread with this name is passed over: no report and no exit request.
        assertNull(crashThread("ChildProcessMain"));
        assertTrue(mReports.isEmpty());

        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        assertThrows(UnsatisfiedLinkError.class, () -> startHost(new Intent()));
        // An intent with no extras fails to load the engine and leaves the default
        // uncaught-exception handler as it was.
        assertSame(before, Thread.getDefaultUncaughtExceptionHandler());
    }

    private void startWithErrorCallback() {
        Bundle extras = new Bundle();
        extras.putBinder(X5ChildProcessService.UncaughtExceptionHandler.ERROR_CALLBACK_KEY, new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                mReports.add(code + " " + data.readString());
                return true;
            }
        });
        startHost(HostService.pathIntent().putExtras(extras));
    }

    /** Runs a thread of that name that throws; returns the exit status it asked for, or null. */
    private static Integer crashThread(String name) throws InterruptedException {
        // A one-element array lets the anonymous SecurityManager hand the exit status back out.
        Integer[] status = new Integer[1];
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {}

            @Override
            public void checkExit(int exitStatus) {
                // Records the status and throws so the JVM keeps running; the throw ends the
                // crashing thread, which join then waits out.
                status[0] = exitStatus;
                throw new SecurityException("exit " + exitStatus);
            }
        });
        try {
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            }, name);
            thread.start();
            thread.join();
        } finally {
            // Restored in finally so a failure cannot leave the exit-blocking manager installed.
            System.setSecurityManager(null);
        }
        return status[0];
    }
}

/*
 * Base class for host tests. Before each test it saves the default uncaught-exception handler and
 * redirects stdout into a buffer. startHost builds, creates and binds a HostService and remembers
 * it. After the test every remembered host is destroyed, then stdout and the handler are restored.
 */
package com.tencent.tbs.core;

import android.content.Intent;
import android.os.IBinder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * Starts hosts as the example does, captures what the engine prints, and afterwards destroys the
 * hosts and puts back the uncaught-exception handler that the child-process service installs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTestCase {
    private final List<ServiceController<HostService>> mHosts = new ArrayList<>();
    private final ByteArrayOutputStream mOutput = new ByteArrayOutputStream();
    private PrintStream mStdout;
    private Thread.UncaughtExceptionHandler mDefaultHandler;

    @Before
    public void captureOutput() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        mStdout = System.out;
        // Autoflush keeps the buffer current, so output() sees each println as soon as it happens.
        System.setOut(new PrintStream(mOutput, true));
    }

    @After
    public void stopHosts() {
        // Hosts are destroyed in start order; destroyHost removes its host first, so none is
        // destroyed twice.
        for (ServiceController<HostService> host : mHosts) host.destroy();
        System.setOut(mStdout);
        Thread.setDefaultUncaughtExceptionHandler(mDefaultHandler);
    }

    /** Starts a host with the intent and returns the binder of its first bind. */
    protected IBinder startHost(Intent intent) {
        ServiceController<HostService> host = Robolectric.buildService(HostService.class, intent).create();
        IBinder binder = host.get().onBind(intent);
        // Added only after onBind returns, so a host whose start threw is not in the list and is
        // not destroyed in stopHosts.
        mHosts.add(host);
        return binder;
    }

    /** Destroys the host that was started last. */
    protected void destroyHost() {
        // Throws IndexOutOfBoundsException when no started host is left.
        mHosts.remove(mHosts.size() - 1).destroy();
    }

    /** What was printed since the test began. */
    protected String output() {
        return mOutput.toString();
    }
}

/*
 * Drives the TweFactory singleton against a running host. It covers keeping a delegate and
 * creating objects, renderer tools that act only while a renderer is alive, native debug tools,
 * the GEN_JNI switches that guard mock Natives, and the crash messages from Globals. Most tests
 * first call startHost(HostService.pathIntent()) and then search output() for the engine's lines.
 * The process id in those lines is this JVM's, so the renderer runs inside the test process.
 */
package com.tencent.webengine.impl;

import static org.junit.Assert.*;

import com.tencent.tbs.core.HostService;
import com.tencent.tbs.core.HostTestCase;
import com.tencent.webengine.TweDelegate;
import com.tencent.webengine.TweFactory;
import com.tencent.webengine.TweSettings;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.chromium.android_webview.AwContents;
import org.chromium.base.natives.GEN_JNI;
import org.chromium.content_public.browser.BrowserStartupController;
import org.chromium.tencent.Globals;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.shadows.ShadowLog;

public class TweFactoryTest extends HostTestCase {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    /**
     * getInstance returns this same object everywhere, as the first test asserts, so a delegate or
     * callback set on it is seen by every user of TweFactory.
     */
    private final TweFactory mFactory = TweFactory.getInstance();
    /**
     * Expected in engine messages and exit callbacks, because the renderer started by startHost
     * runs in this process.
     */
    private final long mPid = ProcessHandle.current().pid();

    @Test
    public void oneFactoryKeepsDelegateAndCreatesObjects() {
        assertSame(mFactory, TweFactory.getInstance());
        TweDelegate delegate = new TweDelegate() {};
        mFactory.setDelegate(delegate);
        assertSame(delegate, mFactory.getDelegate());
        mFactory.setDelegate(null);
        assertNull(mFactory.getDelegate());
        TweSettings settings = mFactory.createTweSettings();
        assertTrue(settings instanceof TweSettingsImpl);
        assertTrue(mFactory.createTweContents(new AwContents(), settings) instanceof TweContentsImpl);
        assertTrue(mFactory.createTweUrlRequestProvider("cache", 1024, true) instanceof TweUrlRequestProviderImpl);
    }

    @Test
    public void rendererToolsReachTheRendererUntilItEnds() throws IOException {
        List<String> exits = new ArrayList<>();
        List<String> dumps = new ArrayList<>();
        // Registered before the host starts so the renderer's end is caught; each exit is recorded
        // as "pid crashed", for example "1234 true".
        mFactory.registerChildProcessExitCallback((pid, crashed) -> exits.add(pid + " " + crashed));
        File file = mTemp.newFile();
        Files.writeString(file.toPath(), "renderer file");
        startHost(HostService.pathIntent());

        mFactory.dumpRendererFileContents(file.getPath(), dumps::add);
        mFactory.dumpRendererFileContents(file.getPath() + ".missing", dumps::add);
        assertEquals(List.of("renderer file"), dumps.subList(0, 1));
        // A missing file still calls the callback, with null, so after two dumps the list holds
        // the file's text and then null.
        assertNull(dumps.get(1));
        mFactory.syncRenderToolsDebugSwitch(3, true);
        mFactory.setRedirectRequiresLoaderRestartRules("[\"a.example\"]");
        // Each tool call prints one line naming the native and the pid; a true boolean is printed
        // as 1.
        assertTrue(output().contains("twe: nativeSyncRenderToolsDebugSwitch(3, 1) in process " + mPid
                + "\ntwe: nativeSetRedirectRequiresLoaderRestartRules([\"a.example\"]) in process " + mPid));

        // A simulated crash ends the renderer: the exit callback fires once with crashed=true, and
        // no TweRenderProcess is left.
        mFactory.simulateRendererCrash();
        assertEquals(List.of(mPid + " true"), exits);
        assertEquals(0, TweRenderProcess.getAll().length);

        // With no renderer, a second crash and every tool call must print nothing and must not
        // call the dump callback at all, so dumps stays at 2 entries instead of gaining a null.
        String before = output();
        mFactory.simulateRendererCrash();
        mFactory.syncRenderToolsDebugSwitch(3, false);
        mFactory.setRedirectRequiresLoaderRestartRules("[]");
        mFactory.dumpRendererFileContents(file.getPath(), dumps::add);
        assertEquals(before, output());
        assertEquals(2, dumps.size());

        // A renderer that is started and then destroyed normally reports crashed=false, after the
        // earlier entry.
        startHost(HostService.pathIntent());
        destroyHost();
        assertEquals(List.of(mPid + " true", mPid + " false"), exits);
    }

    @Test
    public void nativeDebugToolsAnswerFromTheEngine() {
        startHost(HostService.pathIntent());
        assertTrue(mFactory.getCrashInfo(false).endsWith(" pid=" + mPid));
        // Without the stack flag the info ends at the pid; with it, a frame list starting with "#0
        // " follows.
        assertTrue(mFactory.getCrashInfo(true).contains(" pid=" + mPid + "\n#0 "));
        assertTrue(mFactory.getMemoryInfo().contains("VmRSS:"));
        mFactory.setRenderToolsClearFrameBuffer(1, true, 3, 4, 5, 6, 7);
        assertTrue(output().contains("twe: setRenderToolsClearFrameBuffer(1, 1, 3, 4, 5, 6, 7)"));
        mFactory.setDrawTimestamp(true);
        // setDrawTimestamp is checked only through the BrowserStartupController flag, which
        // records that the tracing receiver was enabled.
        assertTrue(BrowserStartupController.isTracingBroadcastReceiverEnabled());

        mFactory.setFunctionProfilerLogEnabled(true);
        mFactory.getMemoryInfo();
        mFactory.setFunctionProfilerLogEnabled(false);
        mFactory.getMemoryInfo();
        // Exactly one entry is logged, because the second getMemoryInfo runs after profiling is
        // switched off; a line looks like "getMemoryInfo type=NATIVE time=1234ns".
        List<ShadowLog.LogItem> profiled = ShadowLog.getLogsForTag("FunctionProfiler");
        assertEquals(1, profiled.size());
        assertTrue(profiled.get(0).msg.matches("getMemoryInfo type=NATIVE time=\\d+ns"));

        List<String> calls = new ArrayList<>();
        // Mocks may only be installed while TESTING_ENABLED is true, as the next test shows; the
        // finally clears the mock so later calls reach the engine again.
        GEN_JNI.TESTING_ENABLED = true;
        TweDebugJni.TEST_HOOKS.setInstanceForTesting(recorder(TweDebug.Natives.class, calls));
        try {
            mFactory.simulateNativeCrash();
        } finally {
            TweDebugJni.TEST_HOOKS.setInstanceForTesting(null);
        }
        assertEquals(List.of("simulateNativeCrash"), calls);
    }

    @Test
    public void mocksNeedTestingEnabledAndRequiredMocksMustBeSet() {
        // With testing disabled, installing a mock is refused with a RuntimeException.
        GEN_JNI.TESTING_ENABLED = false;
        assertThrows(RuntimeException.class,
                () -> TweGlobalsJni.TEST_HOOKS.setInstanceForTesting(recorder(TweGlobals.Natives.class, new ArrayList<>())));
        GEN_JNI.TESTING_ENABLED = true;
        // REQUIRE_MOCK makes get() throw when no mock is set; the finally turns it off so other
        // tests still reach the engine.
        GEN_JNI.REQUIRE_MOCK = true;
        try {
            assertThrows(UnsupportedOperationException.class, TweDebugJni::get);
        } finally {
            GEN_JNI.REQUIRE_MOCK = false;
        }
    }

    @Test
    public void globalsAnswerFromTheEngineOnceLoaded() {
        assertEquals("Library has not loaded", Globals.getCrashMessage());
        startHost(HostService.pathIntent());
        Globals.onLibraryLoaded();
        // Once loaded, the process counts as renderer until setBrowserProcess switches the message
        // to browser.
        assertEquals("process=renderer pid=" + mPid, Globals.getCrashMessage());
        Globals.setBrowserProcess();
        assertEquals("process=browser pid=" + mPid, Globals.getCrashMessage());
        TweGlobals.preInitNetworkChangeNotifierFactory();
        assertTrue(output().contains("twe: preInitNetworkChangeNotifierFactory()"));
    }

    /** A Natives mock that records the names of the calls it gets. */
    private static <T> T recorder(Class<T> natives, List<String> calls) {
        // The proxy implements only the given interface; each call records its method name,
        // ignores its arguments and returns null. It therefore suits methods that return void or
        // an object; a method with a primitive return type would throw NullPointerException on the
        // null.
        return natives.cast(Proxy.newProxyInstance(natives.getClassLoader(), new Class<?>[] {natives},
                (proxy, method, args) -> {
                    calls.add(method.getName());
                    return null;
                }));
    }
}

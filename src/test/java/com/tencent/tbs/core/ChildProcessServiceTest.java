/*
 * Robolectric tests that start the renderer child process inside HostService by each route: an
 * installation path in the intent, file descriptors handed over through binders, and the zygote
 * preload. They check that a start leaves one renderer listed. They also check that a folder
 * without the engine, or a missing dependency binder, fails the start. Finally they check the log
 * lines and pid each route leaves behind. The fd helper serves each library through a Binder that
 * writes a read-only descriptor into the reply.
 */
package com.tencent.tbs.core;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.tencent.webengine.impl.TweGlobals;
import com.tencent.webengine.impl.TweRenderProcess;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.chromium.base.BaseFactory;
import org.chromium.base.JNIUtils;
import org.chromium.base.process_launcher.ChildProcessService;
import org.chromium.content.app.ZygotePreload;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

public class ChildProcessServiceTest extends HostTestCase {
    @Rule
    public TemporaryFolder mTemp = new TemporaryFolder();

    @Test
    public void startsByPathAndEndsOnDestroy() {
        assertNotNull(startHost(HostService.pathIntent()));
        assertEquals(HostService.ENGINE_DIR, TweGlobals.getInstallationDirectory());
        assertEquals("ExampleHost", BaseFactory.getInstance().getBuildModel());
        // Starting lists exactly one renderer and destroying the host drops it to zero, so nothing
        // else may start a host in this test.
        assertEquals(1, TweRenderProcess.getAll().length);
        destroyHost();
        assertEquals(0, TweRenderProcess.getAll().length);
    }

    @Test
    public void pathWithoutEngineFailsWithLoaderError() throws IOException {
        // Overriding the path with an empty temporary folder makes the native load fail, and that
        // error escapes startHost.
        Intent intent = HostService.pathIntent()
                .putExtra(HostService.INSTALLATION_DIRECTORY_KEY, mTemp.newFolder().getPath());
        assertThrows(UnsatisfiedLinkError.class, () -> startHost(intent));
    }

    @Test
    public void startsByFileDescriptorsWebPFirst() throws IOException {
        File engine = new File(HostService.ENGINE_DIR, "libmttwebview.so");
        File webp = webp();
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = HostService.ENGINE_DIR;
        Bundle fds = new Bundle();
        // The dependency binder is added before the primary one, and the logs below expect WebP
        // first: one size line and one loaded line per library.
        fds.putBinder(X5ChildProcessService.DEPENDENCY_LIB_WEBP_FD_KEY, fdBinder(webp));
        fds.putBinder(X5ChildProcessService.PRIMARY_LIB_FD_KEY, fdBinder(engine));

        assertNotNull(startHost(new Intent().putExtras(fds)));
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ChildProcessService");
        // The logged size must equal the file's length on disk, so the descriptor reaching the
        // service has to report its real size.
        assertTrue(logs.get(0).msg.contains(" size=" + webp.length() + " "));
        assertTrue(logs.get(1).msg.startsWith("loaded library at "));
        assertTrue(logs.get(2).msg.contains(" size=" + engine.length() + " "));
        assertTrue(logs.get(3).msg.startsWith("loaded library at "));
        // The engine prints this line to stdout, which HostTestCase captures.
        assertTrue(output().contains("twe: registered "));
        assertEquals(1, TweRenderProcess.getAll().length);
    }

    @Test
    public void fileDescriptorRouteWithoutWebPBinderThrows() throws IOException {
        RuntimeEnvironment.getApplication().getApplicationInfo().nativeLibraryDir = HostService.ENGINE_DIR;
        Bundle fds = new Bundle();
        fds.putBinder(X5ChildProcessService.PRIMARY_LIB_FD_KEY, fdBinder(webp()));
        // With only the primary binder in the bundle, the start throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> startHost(new Intent().putExtras(fds)));
    }

    @Test
    public void zygotePreloadLoadsEngineAndLogsFailure() throws IOException {
        ShadowProcess.setPid(4321);
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.nativeLibraryDir = HostService.ENGINE_DIR;
        new ZygotePreload().doPreload(appInfo);
        // The preload records the pid set through ShadowProcess as the zygote pid and enables
        // selective JNI registration, without logging a warning.
        assertEquals(4321, ChildProcessService.getZygotePid());
        assertTrue(JNIUtils.isSelectiveJniRegistrationEnabled());
        assertTrue(ShadowLog.getLogsForTag("ZygotePreload").isEmpty());

        appInfo.nativeLibraryDir = mTemp.newFolder().getPath();
        // A folder without the engine does not throw from doPreload; the failure is logged under
        // the ZygotePreload tag with the UnsatisfiedLinkError attached.
        new ZygotePreload().doPreload(appInfo);
        ShadowLog.LogItem warning = ShadowLog.getLogsForTag("ZygotePreload").get(0);
        assertTrue(warning.throwable instanceof UnsatisfiedLinkError);
    }

    private static File webp() {
        // Searches only one directory level below /usr/lib and fails the test when no folder has
        // the library; a missing /usr/lib makes listFiles return null, so the loop throws instead.
        for (File dir : new File("/usr/lib").listFiles()) {
            File lib = new File(dir, "libwebp.so.7");
            if (lib.exists()) return lib;
        }
        throw new AssertionError("libwebp.so.7 is not installed");
    }

    /** A binder that answers TRANSACTION_getFdForName with a descriptor of the file, kept open. */
    private static IBinder fdBinder(File file) throws IOException {
        // The descriptor stays open for the binder's lifetime; it is never closed here.
        ParcelFileDescriptor pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // A descriptor is written for every transaction code, but only the getFdForName
                // code reports the transaction as handled.
                reply.writeFileDescriptor(pfd.getFileDescriptor());
                return code == X5ChildProcessService.TRANSACTION_getFdForName;
            }
        };
    }
}

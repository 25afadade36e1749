/*
 * Service that creates its child-process service on the first bind, using that bind's intent. It
 * passes every bind through to that service and destroys it only if it was created.
 */
package com.tencent.tbs.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.io.File;

/**
 * The example host: the host app's Service, which delegates the renderer child process to
 * X5ChildProcessService. The first bind's intent starts it.
 */
public class HostService extends Service {
    public static final String INSTALLATION_DIRECTORY_KEY = "com.tencent.smtt.multiprocess.INSTALLATION_DIRECTORY";
    /** Where the build put the engine stand-in and the linker. */
    public static final String ENGINE_DIR = new File(System.getProperty("engine.dir", "target")).getAbsolutePath();

    private final X5ChildProcessService mChildProcessService = new X5ChildProcessService();
    private boolean mCreated;

    /** An intent that starts the renderer from the engine in ENGINE_DIR. */
    public static Intent pathIntent() {
        return new Intent()
                .putExtra(INSTALLATION_DIRECTORY_KEY, ENGINE_DIR)
                .putExtra(X5ChildProcessService.VERSION_CODE_KEY, "1.0")
                .putExtra(X5ChildProcessService.BUILD_NUMBER_KEY, "100")
                .putExtra(X5ChildProcessService.BUILD_MODEL_KEY, "ExampleHost");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Limits onCreate to one call; later binds reuse the service with whatever intent they
        // bring, but its start options come from the first.
        if (!mCreated) {
            mChildProcessService.onCreate(this, intent);
            mCreated = true;
        }
        return mChildProcessService.onBind(this, intent);
    }

    @Override
    public void onDestroy() {
        // Destroying a host that was never bound skips the child service, since it was never
        // created.
        if (mCreated) {
            mChildProcessService.onDestroy(this);
        }
    }
}

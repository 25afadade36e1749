// Stand-in for the host SDK's interface, which the host app hands in and calls.
package com.tencent.smtt.export.external.interfaces;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public interface IX5ChildProcessService {
    void onCreate(Service service, Intent intent);

    void onDestroy(Service service);

    IBinder onBind(Service service, Intent intent);
}

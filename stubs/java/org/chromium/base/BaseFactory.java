// Stand-in for Chromium's BaseFactory: the process-wide factory that register() keeps.
package org.chromium.base;

import android.os.Build;
import android.os.Bundle;

import org.chromium.base.process_launcher.FileDescriptorInfo;

public class BaseFactory {
    private static BaseFactory sInstance = new BaseFactory();

    public static void register(BaseFactory factory) {
        sInstance = factory;
    }

    public static BaseFactory getInstance() {
        return sInstance;
    }

    public boolean putFileDescriptorInfoArray(Bundle bundle, FileDescriptorInfo[] fileDescriptorInfoArray) {
        return false;
    }

    public FileDescriptorInfo[] getFileDescriptorInfoArray(Bundle bundle) {
        return null;
    }

    public String getBuildModel() {
        return Build.MODEL;
    }
}

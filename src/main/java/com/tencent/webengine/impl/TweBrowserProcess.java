/*
 * Fans out native child-process exit events to every callback registered from Java; the list is
 * static, so registrations last for the life of the process.
 */
package com.tencent.webengine.impl;

import com.tencent.webengine.TweChildProcessExitCallback;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.chromium.base.annotations.JNINamespace;

/**
 * Browser side of the child processes: tells every registered callback when one ends.
 */
@JNINamespace("twe")
public class TweBrowserProcess {
    /**
     * Copy-on-write lets the native call iterate while other threads register; a callback added
     * mid-dispatch is seen only from the next exit on, and duplicates are kept, so one registered
     * twice is called twice.
     */
    private static final List<TweChildProcessExitCallback> sExitCallbacks =
            new CopyOnWriteArrayList<>();

    public static void registerChildProcessExitCallback(TweChildProcessExitCallback callback) {
        sExitCallbacks.add(callback);
    }

    // Called by C++
    private static void onChildProcessExit(int pid, boolean crashed) {
        for (TweChildProcessExitCallback callback : sExitCallbacks) {
            callback.onChildProcessExit(pid, crashed);
        }
    }
}

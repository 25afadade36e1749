/*
 * Callback handed a child process's id and whether it crashed each time that child ends.
 */
package com.tencent.webengine;

/**
 * Told by TweBrowserProcess when a child process ends.
 */
public interface TweChildProcessExitCallback {
    void onChildProcessExit(int pid, boolean crashed);
}

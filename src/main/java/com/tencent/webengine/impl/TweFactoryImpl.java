/*
 * Concrete factory behind TweFactory.getInstance. It keeps two pieces of state: a delegate slot
 * that the caller sets and reads, and one network controller built in the constructor and reused.
 * The creation methods return a new settings, contents or URL request provider object on each
 * call. Debug calls go to TweDebug, child-exit callbacks go to TweBrowserProcess, and
 * renderer-side calls go to the first entry of TweRenderProcess.getAll().
 */
package com.tencent.webengine.impl;

import android.webkit.ValueCallback;

import com.tencent.webengine.TweChildProcessExitCallback;
import com.tencent.webengine.TweContents;
import com.tencent.webengine.TweDelegate;
import com.tencent.webengine.TweFactory;
import com.tencent.webengine.TweNetworkController;
import com.tencent.webengine.TweSettings;
import com.tencent.webengine.TweUrlRequestProvider;

import org.chromium.android_webview.AwContents;

public class TweFactoryImpl implements TweFactory {
    /**
     * Null until setDelegate is called; getDelegate returns whatever was last stored, including
     * null.
     */
    private TweDelegate mDelegate;
    private final TweNetworkController mNetworkController;

    public TweFactoryImpl() {
        // Created once here, so every getNetworkController call returns the same controller.
        mNetworkController = new TweNetworkControllerImpl();
    }

    @Override
    public void setDelegate(final TweDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public TweDelegate getDelegate() {
        return mDelegate;
    }

    @Override
    public TweNetworkController getNetworkController() {
        return mNetworkController;
    }

    @Override
    public TweSettings createTweSettings() {
        // Each call builds a new settings object; nothing is cached.
        return new TweSettingsImpl();
    }

    @Override
    public TweContents createTweContents(AwContents awContents, TweSettings settings) {
        return new TweContentsImpl(awContents, settings);
    }

    @Override
    public TweUrlRequestProvider createTweUrlRequestProvider(
            String cacheDir,
            int cacheSize,
            boolean enableHttpsCheck) {
        // The three arguments pass unchanged into the provider's constructor, and each call yields
        // a new provider.
        return new TweUrlRequestProviderImpl(cacheDir, cacheSize, enableHttpsCheck);
    }

    @Override
    public void registerChildProcessExitCallback(final TweChildProcessExitCallback callBack) {
        // Registration is handed straight to TweBrowserProcess; this factory keeps no reference to
        // the callback.
        TweBrowserProcess.registerChildProcessExitCallback(callBack);
    }

    @Override
    public void syncRenderToolsDebugSwitch(int deviceId, boolean value) {
        TweRenderProcess[] renderProcesses = TweRenderProcess.getAll();
        // Only the first renderer returned by getAll receives the switch; when getAll gives null
        // or an empty array, the call does nothing and reports no failure.
        if (renderProcesses != null && renderProcesses.length > 0) {
            renderProcesses[0].syncRenderToolsDebugSwitch(deviceId, value);
        }
    }

    @Override
    public void setRenderToolsClearFrameBuffer(int target, boolean enable, int clearMask,
                                                      int bufferWidth, int bufferHeight, int bufferIndex, int clearColor) {
        TweDebug.setRenderToolsClearFrameBuffer(target, enable, clearMask, bufferWidth, bufferHeight, bufferIndex, clearColor);
    }

    @Override
    public void simulateNativeCrash() {
        TweDebug.simulateNativeCrash();
    }

    @Override
    public void simulateRendererCrash() {
        TweRenderProcess[] renderProcesses = TweRenderProcess.getAll();
        if (renderProcesses != null && renderProcesses.length > 0) {
            renderProcesses[0].simulateCrash();
        }
    }

    @Override
    public void dumpRendererFileContents(String fileName, ValueCallback<String> callback) {
        TweRenderProcess[] renderProcesses = TweRenderProcess.getAll();
        if (renderProcesses != null && renderProcesses.length > 0) {
            // With no renderer process available this line is skipped, so the callback is never
            // invoked and a caller waiting on it gets no answer.
            renderProcesses[0].dumpFileContents(fileName, callback);
        }
    }

    @Override
    public String getCrashInfo(boolean backTrace) {
        return TweDebug.getCrashInfo(backTrace);
    }

    @Override
    public void setRedirectRequiresLoaderRestartRules(String jsonRules) {
        TweRenderProcess[] renderProcesses = TweRenderProcess.getAll();
        if (renderProcesses != null && renderProcesses.length > 0) {
            // As with the other renderer calls, the rules reach only the first renderer process
            // and are dropped if none exists.
            renderProcesses[0].setRedirectRequiresLoaderRestartRules(jsonRules);
        }
    }

    @Override
    public String getMemoryInfo() {
        return TweDebug.getMemoryInfo();
    }

    @Override
    public void setDrawTimestamp(boolean draw) {
        TweDebug.setDrawTimestamp(draw);
    }

    @Override
    public void setFunctionProfilerLogEnabled(boolean enabled) {
        TweDebug.setFunctionProfilerLogEnabled(enabled);
    }
}

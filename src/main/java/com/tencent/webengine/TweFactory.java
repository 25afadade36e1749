/*
 * Declares the web engine's entry point: one shared factory that holds the delegate and hands out
 * the network controller. It also creates settings, contents and URL request providers, and
 * forwards debug and renderer-tool requests. getInstance returns the single object kept in
 * LazyHolder.
 */
package com.tencent.webengine;

import android.webkit.ValueCallback;

import com.tencent.webengine.impl.TweFactoryImpl;

import org.chromium.android_webview.AwContents;

public interface TweFactory {

    public static TweFactory getInstance() {
        return LazyHolder.sInstance;
    }

    void setDelegate(TweDelegate delegate);

    TweDelegate getDelegate();

    TweNetworkController getNetworkController();

    TweSettings createTweSettings();

    TweContents createTweContents(AwContents awContents, TweSettings tweSettings);

    TweUrlRequestProvider createTweUrlRequestProvider(String directory, int cacheMode, boolean compress);

    void registerChildProcessExitCallback(TweChildProcessExitCallback callback);

    void syncRenderToolsDebugSwitch(int deviceId, boolean value);

    void setRenderToolsClearFrameBuffer(int target, boolean enable, int clearMask, int bufferWidth, int bufferHeight, int bufferIndex,
                                               int clearColor);

    void simulateNativeCrash();

    void simulateRendererCrash();

    void dumpRendererFileContents(String fileName, ValueCallback<String> callback);

    String getCrashInfo(boolean backTrace);

    void setRedirectRequiresLoaderRestartRules(String rules);

    String getMemoryInfo();

    void setDrawTimestamp(boolean draw);

    void setFunctionProfilerLogEnabled(boolean enabled);

    /**
     * The instance is built the first time getInstance touches this holder. The JVM's class
     * initialization runs once and is thread-safe, so every later call returns the same object.
     */
    class LazyHolder {
        private static TweFactory sInstance = new TweFactoryImpl();
    }
}

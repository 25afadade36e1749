/*
 * Pairs an AwContents with the TweSettings given at construction, in final fields set once and
 * never replaced.
 */
package com.tencent.webengine.impl;

import com.tencent.webengine.TweContents;
import com.tencent.webengine.TweSettings;

import org.chromium.android_webview.AwContents;

/**
 * Keeps the AwContents and the settings it was created with.
 */
public class TweContentsImpl implements TweContents {
    private final AwContents mAwContents;
    private final TweSettings mSettings;

    public TweContentsImpl(AwContents awContents, TweSettings settings) {
        mAwContents = awContents;
        mSettings = settings;
    }
}

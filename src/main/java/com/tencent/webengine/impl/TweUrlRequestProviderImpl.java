/*
 * Value holder: its constructor copies three arguments into final fields, and the class defines no
 * other behaviour.
 */
package com.tencent.webengine.impl;

import com.tencent.webengine.TweUrlRequestProvider;

/**
 * Keeps the cache folder, cache size and HTTPS check flag it was created with.
 */
public class TweUrlRequestProviderImpl implements TweUrlRequestProvider {
    private final String mCacheDir;
    private final int mCacheSize;
    private final boolean mEnableHttpsCheck;

    /**
     * No argument is checked, so a null folder or a zero or negative size is stored as given.
     */
    public TweUrlRequestProviderImpl(String cacheDir, int cacheSize, boolean enableHttpsCheck) {
        mCacheDir = cacheDir;
        mCacheSize = cacheSize;
        mEnableHttpsCheck = enableHttpsCheck;
    }
}

/*
 * Binds TweDebug.Natives to the generated GEN_JNI static methods, with one plain forwarding call
 * per native method. get() chooses what TweDebug calls: a test instance installed through
 * TEST_HOOKS when testing is enabled, otherwise a fresh TweDebugJni after a check of the native
 * library's load state.
 */
package com.tencent.webengine.impl;

import org.chromium.base.JniStaticTestMocker;
import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.natives.GEN_JNI;

class TweDebugJni implements TweDebug.Natives {
    /**
     * Set only through TEST_HOOKS; it stays null in normal runs, so get() falls through to the
     * real binding.
     */
    private static TweDebug.Natives testInstance;

    public static final JniStaticTestMocker<TweDebug.Natives> TEST_HOOKS =
            new JniStaticTestMocker<TweDebug.Natives>() {
        @Override
        public void setInstanceForTesting(TweDebug.Natives instance) {
            // Installing a mock while GEN_JNI testing is off throws immediately instead of being
            // silently ignored.
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            testInstance = instance;
        }
    };

    @Override
    public void simulateNativeCrash() {
        GEN_JNI.com_tencent_webengine_impl_TweDebug_simulateNativeCrash();
    }

    @Override
    public String getCrashInfo(boolean backTrace) {
        return GEN_JNI.com_tencent_webengine_impl_TweDebug_getCrashInfo(backTrace);
    }

    @Override
    public String getMemoryInfo() {
        return GEN_JNI.com_tencent_webengine_impl_TweDebug_getMemoryInfo();
    }

    @Override
    public void setRenderToolsClearFrameBuffer(int clearMask, boolean flush, int bufferWidth, int bufferHeight, int bufferIndex, int clearColor, int readPixelResult) {
        GEN_JNI.com_tencent_webengine_impl_TweDebug_setRenderToolsClearFrameBuffer(clearMask, flush, bufferWidth, bufferHeight, bufferIndex, clearColor, readPixelResult);
    }

    @Override
    public void setDrawTimestamp(boolean draw) {
        GEN_JNI.com_tencent_webengine_impl_TweDebug_setDrawTimestamp(draw);
    }

    @Override
    public void setFunctionProfilerLogEnabled(boolean enable) {
        GEN_JNI.com_tencent_webengine_impl_TweDebug_setFunctionProfilerLogEnabled(enable);
    }

    /**
     * With testing enabled, a registered mock wins; with no mock and REQUIRE_MOCK set, the call
     * throws. Otherwise, or with testing off, the library-load check runs and a new stateless
     * instance is returned on every call.
     */
    public static TweDebug.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for com.tencent.webengine.impl.TweDebug.Natives. The current configuration requires all native implementations to have a mock instance.");
            }
        }
        NativeLibraryLoadedStatus.checkLoaded(false);
        return new TweDebugJni();
    }
}

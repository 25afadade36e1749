/*
 * Binds TweGlobals.Natives to its generated GEN_JNI method, so TweGlobals can trigger native
 * network change notifier pre-initialization. get() returns an installed test instance when
 * testing is enabled and throws if a mock is required but missing. Otherwise it checks the native
 * library load state and returns a new instance.
 */
package com.tencent.webengine.impl;

import org.chromium.base.JniStaticTestMocker;
import org.chromium.base.NativeLibraryLoadedStatus;
import org.chromium.base.natives.GEN_JNI;

class TweGlobalsJni implements TweGlobals.Natives {
    /**
     * Null outside tests; when set, get() returns it instead of the real binding.
     */
    private static TweGlobals.Natives testInstance;

    public static final JniStaticTestMocker<TweGlobals.Natives> TEST_HOOKS =
            new JniStaticTestMocker<TweGlobals.Natives>() {
        @Override
        public void setInstanceForTesting(TweGlobals.Natives instance) {
            if (!GEN_JNI.TESTING_ENABLED) {
                throw new RuntimeException("Tried to set a JNI mock when mocks aren't enabled!");
            }
            testInstance = instance;
        }
    };

    @Override
    public void preInitNetworkChangeNotifierFactory() {
        GEN_JNI.com_tencent_webengine_impl_TweGlobals_preInitNetworkChangeNotifierFactory();
    }

    public static TweGlobals.Natives get() {
        if (GEN_JNI.TESTING_ENABLED) {
            if (testInstance != null) {
                return testInstance;
            }
            if (GEN_JNI.REQUIRE_MOCK) {
                throw new UnsupportedOperationException("No mock found for the native implementation for com.tencent.webengine.impl.TweGlobals.Natives. The current configuration requires all native implementations to have a mock instance.");
            }
        }
        NativeLibraryLoadedStatus.checkLoaded(false);
        return new TweGlobalsJni();
    }
}

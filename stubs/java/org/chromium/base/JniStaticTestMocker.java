// Stand-in for Chromium's JniStaticTestMocker: how tests install a mock of a Natives interface.
package org.chromium.base;

public interface JniStaticTestMocker<T> {
    void setInstanceForTesting(T instance);
}

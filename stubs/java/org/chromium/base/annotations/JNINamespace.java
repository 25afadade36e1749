// Stand-in for Chromium's JNI namespace annotation: names the native namespace of a class.
package org.chromium.base.annotations;

public @interface JNINamespace {
    String value();
}

// Stand-in for Chromium's AwContents: the type only.
package org.chromium.android_webview;

/**
 * Empty here; Chromium's AwContents has no no-argument constructor.
 */
public class AwContents {}

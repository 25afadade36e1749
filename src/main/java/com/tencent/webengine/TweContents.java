/*
 * Empty interface; TweContentsImpl implements it around an AwContents and its settings.
 */
package com.tencent.webengine;

public interface TweContents {
}

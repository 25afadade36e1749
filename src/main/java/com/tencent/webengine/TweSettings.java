/*
 * Empty interface; TweSettingsImpl implements it and TweContentsImpl keeps one per contents.
 */
package com.tencent.webengine;

public interface TweSettings {
}

/*
 * Implements the empty TweSettings interface with no fields or methods of its own.
 */
package com.tencent.webengine.impl;

import com.tencent.webengine.TweSettings;

public class TweSettingsImpl implements TweSettings {
}

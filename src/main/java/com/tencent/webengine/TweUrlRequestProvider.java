/*
 * Empty interface; TweUrlRequestProviderImpl implements it by storing cache settings.
 */
package com.tencent.webengine;

public interface TweUrlRequestProvider {
}

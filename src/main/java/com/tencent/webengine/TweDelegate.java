/*
 * Empty interface that declares no methods, so implementing it adds no obligations.
 */
package com.tencent.webengine;

public interface TweDelegate {
}

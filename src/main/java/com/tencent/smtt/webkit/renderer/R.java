package com.tencent.smtt.webkit.renderer;

public final class R  {
}

/*
 * Passes a library file descriptor to native code and returns its long result.
 */
package com.tencent.smtt.linker;

public final class X5Linker {
	private static native long nativeLoad(int libFd);

	public static long load(int libFd){
		return nativeLoad(libFd);
	}
}

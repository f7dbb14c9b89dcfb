package com.ixrolix;

/**
 * Calls into the game's native side; each runs on the thread that calls it.
 */
public class JniMethod
{
	public static native void nativeOnInitFinish();
	public static native void nativeSetPortAndWord(String strRefreshToken, String strAccessToken);
	public static native void nativeOnLoginFinish();
	public static native void nativeOnUserLogout();
	public static native void nativeOnCashFinish();
}

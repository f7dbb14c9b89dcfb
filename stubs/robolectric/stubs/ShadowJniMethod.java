/*
 * Stand-in for the game's native side: a Robolectric shadow of com.ixrolix.JniMethod's natives.
 */
package stubs;

import com.ixrolix.JniMethod;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * This shadow only records each native call with its thread in NativeSide.sCalls; no native code
 * runs.
 */
@Implements(JniMethod.class)
public class ShadowJniMethod
{
	@Implementation
	protected static void nativeOnInitFinish()
	{
		NativeSide.record("nativeOnInitFinish()");
	}

	@Implementation
	protected static void nativeSetPortAndWord(String strRefreshToken, String strAccessToken)
	{
		NativeSide.record("nativeSetPortAndWord(" + strRefreshToken + ", " + strAccessToken + ")");
	}

	@Implementation
	protected static void nativeOnLoginFinish()
	{
		NativeSide.record("nativeOnLoginFinish()");
	}

	@Implementation
	protected static void nativeOnUserLogout()
	{
		NativeSide.record("nativeOnUserLogout()");
	}

	@Implementation
	protected static void nativeOnCashFinish()
	{
		NativeSide.record("nativeOnCashFinish()");
	}
}

/*
 * Stand-in for the game's native side: a Robolectric shadow of BJMVideoViewMediator's native.
 */
package stubs;

import com.ixrolix.mediator.BJMVideoViewMediator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BJMVideoViewMediator.class)
public class ShadowBJMVideoViewMediator
{
	@Implementation
	protected static void nativeWakeCppThread(int nCppPtrDir)
	{
		NativeSide.record("nativeWakeCppThread(" + nCppPtrDir + ")");
	}
}

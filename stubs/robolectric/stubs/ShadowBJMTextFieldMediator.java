/*
 * Stand-in for the game's native side: a Robolectric shadow of BJMTextFieldMediator's natives. It
 * keeps each EditText under its nPtrDir, as the native side does.
 */
package stubs;

import com.ixrolix.mediator.BJMTextFieldMediator;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(BJMTextFieldMediator.class)
public class ShadowBJMTextFieldMediator
{
	@Implementation
	protected static void nativeOnAfterCreateEditText(Object editText, int nPtrDir)
	{
		NativeSide.sEditTexts.put(nPtrDir, editText);
		NativeSide.record("nativeOnAfterCreateEditText(" + nPtrDir + ")");
	}

	@Implementation
	protected static void nativeOnAfterSetString(int nPtrDir)
	{
		NativeSide.record("nativeOnAfterSetString(" + nPtrDir + ")");
	}
}

/*
 * Starts King360 and checks two things: its content shows the engine's GL view first, and a
 * BJMVideoViewMediator's native wake call arrives on the main looper's thread.
 */
package org.cocos2dx.bojoy.king360;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;

import com.ixrolix.mediator.BJMVideoViewMediator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.NativeSide;

@RunWith(RobolectricTestRunner.class)
public class King360Test
{
	@Test
	public void startShowsTheGLViewAndHandsMediatorsTheMainThreadHandler() throws Exception
	{
		King360 activity = Robolectric.buildActivity(King360.class).setup().get();
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(content.getChildAt(0), Cocos2dxActivity.mGLView.getParent());

		// Creating the mediator with pointer 7 leads to nativeWakeCppThread(7). Idling the main
		// looper runs whatever it posted there. await then returns the record, which begins with
		// the name of the thread the call ran on.
		new BJMVideoViewMediator(7);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Looper.getMainLooper().getThread().getName() + ": nativeWakeCppThread(7)",
				NativeSide.await("nativeWakeCppThread(7)"));
	}
}

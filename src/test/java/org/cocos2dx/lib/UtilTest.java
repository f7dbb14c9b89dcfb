/*
 * Tests Cocos2dxUtil's asset check and three AndroidPlatformUtil helpers: text measuring,
 * rectangle sizes and the current-time string.
 */
package org.cocos2dx.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;

import com.ixrolix.utils.AndroidPlatformUtil;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.cocos2dx.bojoy.king360.King360;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class UtilTest
{
	@Test
	public void assetCheckFindsOnlyAssetsOfTheCurrentActivity()
	{
		// With no current activity, the lookup finds nothing, even for an asset that exists.
		Cocos2dxUtil.setCurActivity(null);
		assertFalse(Cocos2dxUtil.checkExistInAssets("img_line.png"));
		// Once a King360 is set up, the lookup succeeds with or without the "assets/" prefix, but
		// still fails for a missing file.
		Robolectric.buildActivity(King360.class).setup();
		assertTrue(Cocos2dxUtil.checkExistInAssets("img_line.png"));
		assertTrue(Cocos2dxUtil.checkExistInAssets("assets/img_line.png"));
		assertFalse(Cocos2dxUtil.checkExistInAssets("assets/missing.png"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void textSizeGrowsWithTheFontSize()
	{
		Rect small = AndroidPlatformUtil.GetTextSize("Hello", 10f);
		Rect large = AndroidPlatformUtil.GetTextSize("Hello", 40f);
		assertTrue(AndroidPlatformUtil.GetRectWidth(large) > AndroidPlatformUtil.GetRectWidth(small));
		assertTrue(AndroidPlatformUtil.GetRectHeight(large) > AndroidPlatformUtil.GetRectHeight(small));
	}

	@Test
	public void timeStringReadsTheMonthAsOnACalendar()
	{
		// Calendar months count from 0, so DECEMBER is 11. The string must show 12, and
		// zero-padded minutes, as in 12:34.
		SystemClock.setCurrentTimeMillis(new GregorianCalendar(2026, Calendar.DECEMBER, 15, 12, 34).getTimeInMillis());
		assertEquals("Time = 2026/12/15 12:34", AndroidPlatformUtil.GetCurTimeStr());
	}
}

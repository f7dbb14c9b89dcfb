/*
 * Static helpers that measure text with a Paint at a given font size, read a Rect's width or
 * height, and format the current local time. The measured Rect takes its width from measureText
 * and its height from the tight bounds of getTextBounds.
 */
package com.ixrolix.utils;

import android.graphics.Paint;
import android.graphics.Rect;
import android.text.format.Time;

public class AndroidPlatformUtil
{

	public static Rect GetTextSize(String strText, float fFontSize)
	{
		Rect rc = new Rect();
		Paint paint = new Paint();
		paint.setTextSize(fFontSize);
		paint.getTextBounds(strText, 0, strText.length(), rc);
		int nWidth = (int)paint.measureText(strText);
		int nHeight = rc.height();
		Rect retRect = new Rect(0, 0, nWidth, nHeight);
		return retRect;
	}
	
	
	public static int GetRectWidth(Rect rect)
	{
		return rect.width();
	}
	
	
	public static int GetRectHeight(Rect rect)
	{
		return rect.height();
	}
	
	
	public static String GetCurTimeStr()
	{
		Time t = new Time();
		t.setToNow();
		
		int year	= t.year;
		int month	= t.month + 1;	// Time counts months from 0
		int date	= t.monthDay;
		int hour	= t.hour;
		int minute	= t.minute;
		int second	= t.second;
		
		// Fields are not zero-padded, so a minute value of 7 prints as 7, not 07.
		String strTime = "Time = " + year + "/" + month + "/" + date + " " + hour + ":" + minute;
		return strTime;
	}
	
}

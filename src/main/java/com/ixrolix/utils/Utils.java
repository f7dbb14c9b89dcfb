/*
 * Debounces clicks: a call within 500 ms of the last accepted one returns true, and only a call
 * that returns false records its time.
 */
package com.ixrolix.utils;

import android.util.Log;

public class Utils {
	
	private static long lastClickTime;
	/** 
	* 判断是否快速点击，既点击的时间间隔是否是500ms
	* 是:返回true 
	* 否:返回false 
	*/ 
	public static boolean isFastDoubleClick() { 
		long time = System.currentTimeMillis(); 
		long timeD =time - lastClickTime;
		// Example: accepted at 1000, then 1300 gives 300 and true, and 1600 gives 600 and false; a
		// difference of 0 counts as accepted.
		if ( 0 < timeD && timeD < 500) { 
			Log.e("click", "" + timeD + "true"); 
			return true; 
		} 
		lastClickTime = time; 
		Log.e("click", "" + lastClickTime + "false"); 
		return false; 
	}
}

/*
 * Declares the integer constants 1000 and 1001, named for image select and image clipping
 * activities.
 */
package org.cocos2dx.lib;

public class Cocos2dFinalDefine {

	public static final int IMAGESELECT_ACTIVITY = 1000;
	public static final int IMAGECLIPPING_ACTIVITY = 1001;
	
}

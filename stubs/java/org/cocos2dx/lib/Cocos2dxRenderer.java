/*
 * Stand-in for the cocos2d-x engine's Cocos2dxRenderer, not rebuilt: nothing is drawn. It records
 * the pointers of the videos that finished, in order, where a test can read them.
 */
package org.cocos2dx.lib;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Cocos2dxRenderer
{
	public final List<Integer> mFinishedVideos = new CopyOnWriteArrayList<Integer>();

	public void handleOnOnVideoFinish(int nCppPtrDir)
	{
		mFinishedVideos.add(nCppPtrDir);
	}
}

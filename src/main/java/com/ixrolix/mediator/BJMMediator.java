package com.ixrolix.mediator;

import android.widget.FrameLayout;

import com.ixrolix.BJMHandler;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Shared state for all mediators; the setters must run before any mediator is created, since
 * constructors post to sMainThreadHandler.
 */
public abstract class BJMMediator
{
	protected static BJMHandler sMainThreadHandler;
	public static Cocos2dxActivity sCurActivity;
	protected static FrameLayout sFrameLayout;
	protected void waitForOtherThread(Object obj)
	{
		synchronized(obj)
		{
			try
			{
				// Returns after notifyWaitThread on the same object, so callers wait in a loop while
				// holding obj; an interrupt is only printed.
				obj.wait();
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
			}
		}
	}
	
	protected void notifyWaitThread(Object obj)
	{
		synchronized(obj)
		{
			// Wakes every thread waiting on obj; each checks again whether what it waits for is made.
			obj.notifyAll();
		}
	}


	public abstract void InitHandler();

	
	public static void setCurActivity(Cocos2dxActivity curActivity)
	{
		sCurActivity = curActivity;
	}
	
	public static void setMainThreadHandler(BJMHandler mainThreadHandler)
	{
		sMainThreadHandler = mainThreadHandler;
	}
	
	public static void setFrameLayout(FrameLayout frameLayout)
	{
		sFrameLayout = frameLayout;
	}
}

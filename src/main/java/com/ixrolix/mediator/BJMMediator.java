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
				// Returns after notifyWaitThread on the same object; an interrupt is only printed
				// and the caller carries on.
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
			// Wakes a single thread waiting on obj.
			obj.notify();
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

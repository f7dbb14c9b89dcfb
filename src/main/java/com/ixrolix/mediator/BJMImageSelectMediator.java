package com.ixrolix.mediator;

import android.content.Intent;
import android.os.Message;
import android.provider.MediaStore;

import com.ixrolix.BJMHandler;

import org.cocos2dx.lib.Cocos2dFinalDefine;

public class BJMImageSelectMediator extends BJMMediator
{
	private volatile BJMHandler mImageSelectHandler;
	BJMImageSelectMediator()
	{
		// The handler is built on the main thread through what 0; until then mImageSelectHandler
		// stays null.
		sMainThreadHandler.obtainMessage(0, this).sendToTarget();
	}
	
	@Override
	public void InitHandler()
	{
		mImageSelectHandler = new BJMHandler()
		{
			/*
			 * 消息处理函数
			 */
			@Override
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 0:
					{
						OpenImageSelectActivity();
					}
					break;
				case 1:
					{
						Destroy();
					}
					break;
				}
			}
		};
		notifyWaitThread(sMainThreadHandler);
	}
	
	public void  InvokeOpenMessage()
	{
		synchronized(sMainThreadHandler)
		{
			// Blocks until InitHandler has made the handler. Must not run on the main thread,
			// which would then wait on itself and never handle message 0.
			while(mImageSelectHandler == null)
				waitForOtherThread(sMainThreadHandler);
		}
		mImageSelectHandler.obtainMessage(0).sendToTarget();
	}
	
	public void InvokeDestroyMessage()
	{
		mImageSelectHandler.obtainMessage(1).sendToTarget();
	}
	
		
	private void OpenImageSelectActivity()
	{
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);  
		// The picked image comes back in the activity's onActivityResult.
		sCurActivity.startActivityForResult(intent, Cocos2dFinalDefine.IMAGESELECT_ACTIVITY);
	}
	
    private void Destroy()
	{
        
	}

}

/*
 * Runs on the looper of the thread it was created on, and for message 0 calls InitHandler on the
 * mediator carried in msg.obj, so that mediator builds its own handler on that thread.
 */
package com.ixrolix;

import android.os.Handler;
import android.os.Message;

import com.ixrolix.mediator.BJMMediator;

public class BJMHandler extends Handler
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
				BJMMediator curMediator = (BJMMediator)msg.obj;
				if (curMediator != null)
				{
					curMediator.InitHandler();
				}
			}
			break;
		}
	}
}

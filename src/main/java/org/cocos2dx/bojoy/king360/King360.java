package org.cocos2dx.bojoy.king360;

import android.os.Bundle;

import com.ixrolix.BJMHandler;
import com.ixrolix.mediator.BJMMediator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxUtil;

public class King360 extends Cocos2dxActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The mediators need these before the native side creates any of them.
		Cocos2dxUtil.setCurActivity(this);
		BJMMediator.setCurActivity(this);
		BJMMediator.setMainThreadHandler(new BJMHandler());
		BJMMediator.setFrameLayout(mFrameLayout);
	}
}

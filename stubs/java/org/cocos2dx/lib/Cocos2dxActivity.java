/*
 * Stand-in for the cocos2d-x engine's Cocos2dxActivity (Java side), not rebuilt: only the members
 * that the project calls. Its content is a FrameLayout holding the GL view; no renderer runs.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity
{
	public static Cocos2dxGLSurfaceView mGLView;
	private static Cocos2dxActivity sContext;
	protected FrameLayout mFrameLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		sContext = this;
		mFrameLayout = new FrameLayout(this);
		mGLView = new Cocos2dxGLSurfaceView(this);
		mFrameLayout.addView(mGLView);
		setContentView(mFrameLayout);
	}

	/** Ends the game by finishing the current activity. */
	public static void ExitGameMessage()
	{
		sContext.finish();
	}
}

/*
 * Stand-in for the cocos2d-x engine's Cocos2dxGLSurfaceView, not rebuilt: no GL context is made.
 * queueEvent runs the events in order on one background thread that stands in for the GL thread.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Cocos2dxGLSurfaceView extends GLSurfaceView
{
	private final ExecutorService mGLThread = Executors.newSingleThreadExecutor(r -> new Thread(r, "GLThread"));
	private final Cocos2dxRenderer mRenderer = new Cocos2dxRenderer();

	public Cocos2dxGLSurfaceView(Context context)
	{
		super(context);
	}

	public Cocos2dxRenderer getCurRenderer()
	{
		return mRenderer;
	}

	@Override
	public void queueEvent(Runnable r)
	{
		mGLThread.execute(r);
	}
}

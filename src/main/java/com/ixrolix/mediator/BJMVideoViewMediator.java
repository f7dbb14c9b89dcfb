/*
 * Drives a video view from messages. The constructor posts itself to sMainThreadHandler with
 * CREATVIDEOVIEW. InitHandler then builds mVideoViewHandler and calls nativeWakeCppThread with the
 * stored pointer value. Each Invoke method packs its arguments into a Message whose what is the
 * caller's identity value, and the handler dispatches on that value to the private method acting
 * on mVideoView. Playback state is kept as a string read through getState, and the finish callback
 * reports to the renderer on the GL thread.
 */
package com.ixrolix.mediator;

import android.content.res.AssetFileDescriptor;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixrolix.BJMHandler;
import com.ixrolix.controller.BJMAndroidVideoView;

import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxActivity;

public class BJMVideoViewMediator extends BJMMediator
{
	/**
	 * The Invoke methods copy nMethodIdentity straight into Message.what, so callers must pass the
	 * matching constant, e.g. PLAY (1) for InvokePlayMessage, or the handler runs a different
	 * action.
	 */
	public static final int   CREATVIDEOVIEW	= 0;
	public static final int   PLAY				= 1;
	public static final int   STOP				= 2;
	public static final int   RESUME			= 3;
	public static final int   PAUSE			= 4;
	public static final int   SETVISIBLE		= 5;
	public static final int   SETVOLUME		= 6;
	public static final int   DESTROY			= 7;
	
	private BJMAndroidVideoView mVideoView;
	private BJMHandler			mVideoViewHandler;		
	
	/**
	 * Passed unchanged to nativeWakeCppThread and to handleOnOnVideoFinish; it stays zero until
	 * the constructor sets it.
	 */
	private int					mCppPtrDir = 0;
	
	/**
	 * Starts at PS_Unknown and changes only in Play, Stop, Resume, Pause and Destroy.
	 */
	private String	    m_strState;
	
	public BJMVideoViewMediator(int nCppPtrDir)
	{
		m_strState = "PS_Unknown";
		mCppPtrDir = nCppPtrDir;
		sMainThreadHandler.obtainMessage(CREATVIDEOVIEW, this).sendToTarget();
	}
	
	public void InitHandler()
	{
		Log.i("handleMessage","InitHandler");
		// Each case reads its Bundle with the same key string its Invoke method wrote; if a key is
		// renamed on one side, the value arrives as the Bundle default (null, false or 0).
		mVideoViewHandler = new BJMHandler()
		{
	        public void handleMessage(Message msg)
	        {  
	        	switch (msg.what) 
	        	{
				case CREATVIDEOVIEW:
					CreatVideoView();
					break;	
				case PLAY:
					Play(msg.getData().getString("strUri"));
					break;
				case STOP:
					Stop();
					break;
				case RESUME:
					Resume();
					break;
				case PAUSE:
					Pause();
					break;
				case SETVISIBLE:
					SetVisible(msg.getData().getBoolean("bVisible"));
					break;
				case SETVOLUME:
					SetVolume(msg.getData().getFloat("fVolume"));
					break;
				case DESTROY:
					Destroy();
					break;	
				default:
					break;
				}
	        }
	    };
	    // Runs only after mVideoViewHandler is assigned, so Invoke calls made after the wake find
	    // a handler to send to.
	    nativeWakeCppThread(mCppPtrDir);
		
	}	
	
	public void InvokeCreatVideoViewMessage(int nMethodIdentity)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		mVideoViewHandler.sendMessage(message);
	}
	
	public void InvokePlayMessage(int nMethodIdentity, String strUri)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		
		Bundle bd = new Bundle();
		bd.putString("strUri",strUri);
		message.setData(bd);
		
		mVideoViewHandler.sendMessage(message);
	}
	
	public void InvokeStopMessage(int nMethodIdentity)
	{
		mVideoViewHandler.obtainMessage(nMethodIdentity).sendToTarget();
	}
	
	public void InvokeResumeMessage(int nMethodIdentity)
	{
		mVideoViewHandler.obtainMessage(nMethodIdentity).sendToTarget();
	}
	
	public void InvokePauseMessage(int nMethodIdentity)
	{
		mVideoViewHandler.obtainMessage(nMethodIdentity).sendToTarget();
	}
	
	public void InvokeSetVisibleMessage(int nMethodIdentity, boolean bVisible)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		
		Bundle bd = new Bundle();
		bd.putBoolean("bVisible", bVisible);
		message.setData(bd);
		
		mVideoViewHandler.sendMessage(message);
	}
	
	public void InvokeSetVolumeMessage(int nMethodIdentity, float fVolume)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		
		Bundle bd = new Bundle();
		bd.putFloat("fVolume", fVolume);
		message.setData(bd);
		
		mVideoViewHandler.sendMessage(message);
	}
	
	public void InvokeDestroyMessage(int nMethodIdentity)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		mVideoViewHandler.sendMessage(message);
	}
	
	private void CreatVideoView()
	{
		mVideoView = new BJMAndroidVideoView(sCurActivity);
		mVideoView.setOnFinishListener(new BJMAndroidVideoView.OnFinishListener()
		{	
			public void onVideoFinish()
			{
				// queueEvent moves the renderer callback onto the GL thread, passing mCppPtrDir
				// back with it.
				Cocos2dxActivity.mGLView.queueEvent(new Runnable() 
				{ 		
			      	@Override   
			      	public void run() 
			      	{
			  			Cocos2dxActivity.mGLView.getCurRenderer().handleOnOnVideoFinish(mCppPtrDir);
			      	}
				});   
			}
		});
		mVideoView.setZOrderMediaOverlay(true);
		Log.i("BJMVideoViewMediator", "CreatVideoView Success");
	}
	
	private void Play(String strUri)
	{	
		// Every action does nothing while mVideoView is null, that is, before CREATVIDEOVIEW has
		// run or after Destroy.
		if(mVideoView != null)
		{	
			// Attaches the view on the first Play only; later plays reuse the attached view.
			if(sFrameLayout != null && mVideoView.getParent() == null)
				sFrameLayout.addView(mVideoView);
			
			try 
			{
				// strUri is an asset path opened with openFd. If opening fails, the IOException is
				// printed and the state keeps its previous value, e.g. PS_Stop stays PS_Stop.
				AssetFileDescriptor afd = sCurActivity.getAssets().openFd(strUri);
				mVideoView.setVideobyAssetFileDes(afd);
				m_strState = "PS_Playing";
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}	
	}
	
	private void Stop()
	{
		if(mVideoView != null)
		{	
			mVideoView.stop();
			m_strState = "PS_Stop";
		}
	}
	
	private void Resume()
	{
		if(mVideoView != null)
		{	
			mVideoView.resume();
			// Only a paused player becomes PS_Playing; resuming from PS_Stop or PS_Unknown leaves
			// the state as it is.
			if(m_strState.equals("PS_Pause"))
				m_strState = "PS_Playing";
		}
	}
	
	private void Pause()
	{
		if(mVideoView != null)
		{	
			mVideoView.pause();
			m_strState = "PS_Pause";
		}
	}
	
	private void SetVisible(boolean bVisible)
	{
		if(mVideoView != null)
		{	
			if(!bVisible)
			{
				// INVISIBLE hides the view but keeps its place in the layout.
				mVideoView.setVisibility(View.INVISIBLE);
			}
			else
			{	
				mVideoView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	private void SetVolume(float fVolume)
	{
		if(mVideoView != null)
			mVideoView.setVolume(fVolume);
	}
	
	private void Destroy()
	{
		if(mVideoView != null)
		{
			sFrameLayout.removeView(mVideoView);
			mVideoView.destroyMediaPlayer();
			mVideoView.destroyDrawingCache();
			// Clearing the field turns later messages into no-ops until a new CREATVIDEOVIEW
			// builds a fresh view.
			mVideoView = null;
			
			m_strState = "PS_Stop";
		}
	}
	
	public String getState()
	{
		return m_strState;
	}
	
	private native static void nativeWakeCppThread(int nCppPtrDir);
}

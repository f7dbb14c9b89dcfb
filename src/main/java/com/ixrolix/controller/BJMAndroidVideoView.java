/*
 * Plays a video from an asset file descriptor on a SurfaceView, using one MediaPlayer that the
 * constructor creates and wires to this view's own callbacks. setVideobyAssetFileDes sets the
 * source and starts asynchronous preparation. onPrepared then fits the surface to the view and
 * starts playback at the saved position. A natural end, a touch-down or stop() resets the player,
 * closes the descriptor and calls the OnFinishListener. pause saves the position. resume either
 * restarts the live player or, once the surface is gone, re-prepares it from the kept source so
 * onPrepared seeks back.
 */
package com.ixrolix.controller;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.io.IOException;

/*
 *	该VideoView播放的视频均为读取assets目录的视频
 */
public class BJMAndroidVideoView extends SurfaceView  implements SurfaceHolder.Callback,View.OnTouchListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener,MediaPlayer.OnCompletionListener {
	
	private static final String TAG = "VideoView";
	
	/**
	 * Created once and reused across videos: dispose only resets it, and it is released only in
	 * destroyMediaPlayer.
	 */
	private MediaPlayer mMediaPlayer;
	private Activity mGameActivity;
	private OnFinishListener mOnFinishListener;
	/**
	 * True between surfaceCreated and surfaceDestroyed; resume uses it to choose between a plain
	 * restart and a full re-prepare.
	 */
	private boolean mbSurfaceCreated = false;
	/**
	 * Milliseconds saved by pause and passed to seekTo in onPrepared; it starts at 0, and dispose
	 * does not clear it.
	 */
	private int mnPosition;
	/**
	 * Read by resume as the first choice of data source, and cleared by dispose.
	 */
	private Uri m_videoResPath;
	/**
	 * Kept open so resume can set the same source again; closeFileDes closes and clears it.
	 */
	private AssetFileDescriptor mFileDes;//代替传入的视频文件路径
	
	 public interface OnFinishListener{
	        public void onVideoFinish();
	    }
	
	 public BJMAndroidVideoView(Activity context)
	 {
		super(context);
		mGameActivity = context;
	    SurfaceHolder holder = getHolder(); 
	    holder.addCallback(this);
	    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); 
	    setOnTouchListener(this);
	    mMediaPlayer = new MediaPlayer();
	    mMediaPlayer.setOnPreparedListener(this);
	    mMediaPlayer.setOnCompletionListener(this);
	    mMediaPlayer.setOnErrorListener(this);
	    mMediaPlayer.setOnInfoListener(this);
	  }
	 
	 /**
	  * Returns this for chaining; set it before setVideobyAssetFileDes so that a failed prepare
	  * can be reported.
	  */
	 public BJMAndroidVideoView setOnFinishListener(OnFinishListener onFinishListener) {
		 mOnFinishListener = onFinishListener;
		 return this;
	 }
	 
	 /**
	  * Expects the player to be idle, as after construction or dispose, because MediaPlayer
	  * accepts a data source only in that state.
	  */
	 public void setVideobyAssetFileDes(AssetFileDescriptor fileDes) {
		 this.mFileDes = fileDes;
		 try {
			// A failed setDataSource is only printed; prepareAsync then throws, and the video is
			// reported finished, as onPrepared never fires.
			mMediaPlayer.setDataSource(fileDes.getFileDescriptor(), fileDes.getStartOffset(), fileDes.getLength());
		} catch (IOException e) {
			e.printStackTrace();
		}
		 try{
		        // Returns at once; playback begins later in onPrepared.
		        mMediaPlayer.prepareAsync();  
			}catch(Exception e)
			{
				if(mOnFinishListener != null)
					mOnFinishListener.onVideoFinish();
			}
	 }
	 
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{	
		mbSurfaceCreated = true;
		if(mMediaPlayer != null){
			mMediaPlayer.setDisplay(holder);
		}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		mbSurfaceCreated = false;
	}
	@Override
	public void onPrepared(MediaPlayer player)
	{	
		if(mMediaPlayer != null)
		{
			Log.i(TAG, "onPrepared");
			int nWidth = this.getWidth();
			int nHeight = this.getHeight();			
			int nMediaWidth = mMediaPlayer.getVideoWidth();
			int nMediaHeight = mMediaPlayer.getVideoHeight();
			float fWidthRatio = (float) nMediaWidth / nWidth;
			float fHeightRatio = (float)nMediaHeight / nHeight;	
			// Scales by the larger ratio so the video fits inside the view with its aspect kept.
			// For example, a 1920x1080 video in a 1280x800 view gives ratios 1.5 and 1.35, so the
			// rate is 1.5 and the surface is 1280x720.
			float fRate = Math.max(fWidthRatio, fHeightRatio);
			nMediaWidth = (int) Math.ceil(nMediaWidth / fRate);
			nMediaHeight = (int) Math.ceil(nMediaHeight / fRate);
			getHolder().setFixedSize(nMediaWidth, nMediaHeight);
			mMediaPlayer.seekTo(mnPosition);
			mMediaPlayer.start();
		}
	}
	/**
	 * stop followed by reset returns the player to idle so a new source can be set.
	 */
	private void dispose(){
		
		mMediaPlayer.stop();
        mMediaPlayer.reset();
        m_videoResPath = null;
        closeFileDes();
	}
	@Override
	public void onCompletion(MediaPlayer mp)
	{	
		Log.i(TAG, "onCompletion");
		dispose();
		if(mOnFinishListener != null) {
			mOnFinishListener.onVideoFinish();
		}
	}
	
	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra)
	{
		return true;
	}
	
	/**
	 * Returning true marks the error as handled, so MediaPlayer does not go on to call
	 * onCompletion and the finish listener is not called.
	 */
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		return true;
	}
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		// A touch-down skips the video; returning true consumes every touch event on this view.
		if(event.getAction() ==  MotionEvent.ACTION_DOWN)
			stop();
		return true;
	}
	public void stop()
	{
		if(mMediaPlayer != null)
		{
			mMediaPlayer.stop();
	        dispose();
	        if(mOnFinishListener != null) 
				mOnFinishListener.onVideoFinish();
		}
	}
	/**
	 * The saved position is what onPrepared seeks to when resume has to re-prepare.
	 */
	public void pause()
	{
		mnPosition = mMediaPlayer.getCurrentPosition();
		mMediaPlayer.pause();
	}
	public void resume()
	{
		
        // While the surface still exists, the paused player is still prepared and continues from
        // where it stopped. Without a surface, a player that is not playing is rebuilt from its
        // source, and any failure there is swallowed.
        if(mbSurfaceCreated)
        {
        	mMediaPlayer.start(); 
        }
        else if(!mMediaPlayer.isPlaying()){
	        try
			{
				// The paused player takes a data source only once reset; onPrepared then seeks back
				// to the paused position and starts.
				mMediaPlayer.reset();
				// The Uri path is preferred over the descriptor when both are set.
				if(m_videoResPath != null){
					mMediaPlayer.setDataSource(mGameActivity, m_videoResPath);
				}else if(mFileDes != null){
					mMediaPlayer.setDataSource(mFileDes.getFileDescriptor(), mFileDes.getStartOffset(), mFileDes.getLength());
				}
				mMediaPlayer.prepareAsync();
			}
			catch(Exception e)
			{
				
			}
        }
	}
	
	/**
	 * The same gain is applied to both left and right channels.
	 */
	public void setVolume(float fVolume){
		if(mMediaPlayer!=null){
			mMediaPlayer.setVolume(fVolume, fVolume);
		}
	}
	
	/**
	 * Final teardown: after release the player cannot be used again.
	 */
	public void destroyMediaPlayer(){
		if(mMediaPlayer!=null){
			mMediaPlayer.release();
		}
		closeFileDes();
	}
	
	/**
	 * Nulling the field after closing makes a second call do nothing.
	 */
	private void closeFileDes(){
        if(mFileDes!=null){
        	try {
				mFileDes.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
        	mFileDes = null;
        }
	}

}

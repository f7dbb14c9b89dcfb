/*
 * Hosts a WebView inside a LinearLayout and drives it through messages. The constructor posts
 * itself to sMainThreadHandler with CREATEWEBVIEW. InitHandler builds mWebViewHandler and notifies
 * threads waiting on sMainThreadHandler; InvokeCreateWebViewMessage waits for that before it sends
 * CREATEWEBVIEW. The Invoke methods pack their arguments into Bundles under keys that
 * handleMessage reads back. The first SetSize attaches the container to sFrameLayout, JumpToUrl
 * records the host that decides which links stay in the view, and RemoveWebView tears down both
 * views.
 */
package com.ixrolix.mediator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.ixrolix.BJMHandler;
import com.ixrolix.utils.JavaScriptToJava;

public class BJMWebViewMediator extends BJMMediator
{
	public static final int CREATEWEBVIEW	= 0;
	public static final int SETSIZE		= 1;
	public static final int SETPOSITION	= 2;
	public static final int JUMPTOURL		= 3;
	public static final int SETVISIBLE		= 4;
	public static final int REMOVEWEBVIEW  = 5;
	
	private WebView      mWebView;
	private LinearLayout mLinearLayout;
	/**
	 * Host of the last URL passed to JumpToUrl; it is null before the first jump.
	 */
	private String       mStrHost;
	 
	/**
	 * volatile so the wait loop in InvokeCreateWebViewMessage sees the assignment made in
	 * InitHandler on another thread.
	 */
	private volatile BJMHandler mWebViewHandler;
	
	public BJMWebViewMediator()
	{
		sMainThreadHandler.obtainMessage(CREATEWEBVIEW, this).sendToTarget();
	}
	public void InitHandler()
	{
		 mWebViewHandler = new BJMHandler()
	    {
	        public void handleMessage(Message msg)
	        {  
	        	switch (msg.what) 
	        	{
	    		case CREATEWEBVIEW:
	    			CreateBJMAndroidWebView();
	    			break;
	    		case SETSIZE:
	    			SetSize(msg.getData().getFloat("fWidth"),msg.getData().getFloat("fHeight"));
	    			break;
	    		case SETPOSITION:
	    			SetPosition(msg.getData().getFloat("fPosX"),msg.getData().getFloat("fPosY"));
	    			break;
	    		case JUMPTOURL:
	    			JumpToUrl(msg.getData().getString("strUrl"));
	    			break;
	    		case SETVISIBLE:
	    			SetVisible(msg.getData().getBoolean("bVisible"));
	    		    break;
	    		case REMOVEWEBVIEW:
	    			RemoveWebView();
	    			break;	
	    		default:
	    			break;
	        	}
	    	
	        }
	    };
	    
	    // Wakes threads blocked in InvokeCreateWebViewMessage's wait on sMainThreadHandler.
	    notifyWaitThread(sMainThreadHandler);
	}
	
	public void InvokeCreateWebViewMessage(int nMethodIdentity)
	{
		synchronized(sMainThreadHandler)
		{
			// The loop re-checks after each wakeup, so an unrelated notify on the same monitor
			// cannot let it continue with a null handler.
			while(mWebViewHandler == null)
				waitForOtherThread(sMainThreadHandler);
		}
		
		mWebViewHandler.obtainMessage(nMethodIdentity).sendToTarget();
	}
	
	/**
	 * Only CREATEWEBVIEW waits for the handler; this and the other Invoke methods dereference
	 * mWebViewHandler directly, so InvokeCreateWebViewMessage must have returned first.
	 */
	public void InvokeSetSizeMessage(int nMethodIdentity, float fWidth, float fHeight)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		
		Bundle bd = new Bundle();
		bd.putFloat("fWidth", fWidth);
		bd.putFloat("fHeight", fHeight);
		message.setData(bd);
		
		mWebViewHandler.sendMessage(message);
	}
	
	public void InvokeSetPositionMessage(int nMethodIdentity, float fPosX, float fPosY)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		
		Bundle bd = new Bundle();
		bd.putFloat("fPosX",fPosX);
		bd.putFloat("fPosY",fPosY);
		message.setData(bd);
		
		mWebViewHandler.sendMessage(message);
	}
	
	public void InvokeJumpToUrlMessage(int nMethodIdentity,String strUrl)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		
		Bundle bd = new Bundle();
		bd.putString("strUrl",strUrl);
		message.setData(bd);
		
		mWebViewHandler.sendMessage(message);
	}
	
	public void InvokeSetVisibleMessage(int nMethodIdentity, boolean bVisible)
	{
		Message message = new Message();
		message.what = nMethodIdentity;
		
		Bundle bd = new Bundle();
		bd.putBoolean("bVisible",bVisible);
		message.setData(bd);
		
		mWebViewHandler.sendMessage(message);
	}
	
	public void InvokeRemoveWebViewMessage(int nMethodIdentity)
	{
		mWebViewHandler.obtainMessage(nMethodIdentity).sendToTarget();
	}
	
	/**
	 * Creates the web view and its container layout.
	 */
	private void CreateBJMAndroidWebView()
	{
		// Returning true marks every key as handled, so the WebView's own key handling, such as
		// back navigation inside the page, never runs.
		mWebView = new WebView(sCurActivity)
		{
			public boolean onKeyDown(int keyCode, KeyEvent event)
			{
				return true;
			}		
		};
			
		// JavaScript must be on for pages to reach the interface added below under the name
		// JsToJava.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setHorizontalScrollbarOverlay(true);
		
		mWebView.getSettings().setUseWideViewPort(true);
		mWebView.setInitialScale(57);
		mWebView.addJavascriptInterface(new JavaScriptToJava(sCurActivity), "JsToJava");
			
		mWebView.setWebViewClient(new WebViewClient()
		{
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Only the game's own site stays in the view with JsToJava; other sites open in the browser.
				Uri uri = Uri.parse(url);
				if(TextUtils.equals(uri.getHost(), mStrHost))
					view.loadUrl(url);
				else
					sCurActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
				// Returning true stops the WebView from loading the URL itself; the same-host
				// branch has already called loadUrl.
				return true;
			}
		});
		mWebView.setDownloadListener(new DownloadListener()
		{		 
		    public void onDownloadStart(String url, String userAgent,
		                                String contentDisposition, String mimetype,
		                                long contentLength)
		    {
		    	// Downloads are not handled in the app; the URL goes to whatever activity handles
		    	// ACTION_VIEW.
		    	Uri uri = Uri.parse(url);	
		        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		        sCurActivity.startActivity(intent);
		    }
		});
		
		mLinearLayout = new LinearLayout(sCurActivity);
		mLinearLayout.addView(mWebView);
		// Wakes SetPosition if it is waiting on mWebViewHandler for mWebView to exist.
		notifyWaitThread(mWebViewHandler);
	}
	
	/**
	 * Sets the web view size.
	 * @param fWidth width of the web view
	 * @param fHeight height of the web view
	 */
	private void SetSize(float fWidth, float fHeight)
	{	
		// The container is attached only here, on the first SetSize call; until then the web view
		// is not on screen.
		if(sFrameLayout != null && mLinearLayout.getParent() == null)	
			sFrameLayout.addView(mLinearLayout);
		
		// The cast holds because mWebView's parent is mLinearLayout, which gives its children
		// LinearLayout.LayoutParams.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWebView.getLayoutParams();  	
		if(params != null)
		{
			// Values are truncated, e.g. 320.9 becomes 320.
			params.width = (int)fWidth;
			params.height = (int)fHeight;
			mWebView.setLayoutParams(params);
		}
	}
	
	/**
	 * Sets the web view position through its left and top margins.
	 * @param fPosX left margin
	 * @param fPosY top margin
	 */
	private void SetPosition(float fPosX, float fPosY)
	{
		// If the web view is not built yet, this blocks on mWebViewHandler until
		// CreateBJMAndroidWebView notifies it.
		if(mWebView == null)
			waitForOtherThread(mWebViewHandler);
		
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mWebView.getLayoutParams();
		if(params !=  null)
		{
			// Position is expressed as margins inside mLinearLayout, truncated to int like the
			// size.
			params.leftMargin = (int)fPosX;
			params.topMargin = (int)fPosY;
			mWebView.setLayoutParams(params);
		}
	}
	
	/**
	 * Loads a URL in the web view.
	 * @param strUrl address of the page to load
	 */
	private void JumpToUrl(String strUrl)
	{
		// The host is recorded before loading, so the WebViewClient filter treats later links to
		// this same host as internal.
		mStrHost = Uri.parse(strUrl).getHost();
		mWebView.loadUrl(strUrl);
	}
	
	/**
	 * Shows or hides the web view.
	 * @param bVisible whether the web view is visible
	 */
	private void SetVisible(boolean bVisible)
	{
		// INVISIBLE keeps the web view's space in the layout while hiding it.
		if(bVisible)
			mWebView.setVisibility(View.VISIBLE);
		else
			mWebView.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * Removes and destroys the web view.
	 */
	private void RemoveWebView()
	{
		// Does nothing when either layout is null. Otherwise the WebView is taken out of its
		// container before destroy(), and then the container leaves the frame layout.
		if(sFrameLayout != null && mLinearLayout != null)
		{
			mLinearLayout.removeView(mWebView);
			mWebView.destroy();
			sFrameLayout.removeView(mLinearLayout);
			mLinearLayout.destroyDrawingCache();
		}
	}
}

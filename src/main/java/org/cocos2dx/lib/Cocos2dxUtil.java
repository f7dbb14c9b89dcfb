/*
 * Keeps the current Activity in a static field set by setCurActivity. It uses that activity's
 * AssetManager to check whether a file exists among the app's assets.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public class Cocos2dxUtil
{
	private static Activity s_curActivity = null;

	public static void setCurActivity(Activity active)
	{
		s_curActivity = active;
	}

	public static Activity getCurActivity()
	{
		return s_curActivity;
	}

	public static boolean checkExistInAssets(String strFilePath)
	{
		boolean bRet = true;

		// Returns false when no activity has been set yet.
		if (s_curActivity == null)
		{
			Log.i("Cocos2dxUtil", "s_curActivity is null");
			bRet = false;
			return bRet;
		}
		// AssetManager paths are relative to the assets root, so "assets/img/a.png" is opened as
		// "img/a.png".
		if ( strFilePath.startsWith("assets/") )
		{
			strFilePath = strFilePath.substring( "assets/".length() );
		}
		Log.i("Cocos2dxUtil", "strFilePath is " + strFilePath);
		AssetManager am = s_curActivity.getAssets();
		try
		{
			// Existence is tested by opening and closing the stream, and any IOException counts as
			// absent.
			InputStream in = am.open(strFilePath);
			if ( in != null )
			{
				in.close();
			}
		}
		catch (IOException e)
		{
			bRet = false;
		} 
		Log.i("Cocos2dxUtil", "java file " + strFilePath + " is exist: " + bRet);
		return bRet;
	}
}

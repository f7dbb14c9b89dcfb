/*
 * Stand-in for the 360 SDK's Matrix (sign-in and billing service, not rebuilt). It starts
 * ContainerActivity with the intent, then answers the callback by the intent's function_code:
 * 1 (login) and 14 (switch account) with a code that it makes, unless a test has told it to fail;
 * 2 (pay) unpaid, unless a test's own call has marked it paid; 9 (quit) with the button pressed;
 * 20 (settings) with {}. destroy ends the SDK's session; the next call opens it again.
 */
package com.qihoopay.insdk.matrix;

import android.content.Context;
import android.content.Intent;

import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;

public class Matrix
{
	private static int sCodeCount = 0;
	private static boolean sLoginFails = false;
	private static boolean sPaid = false;
	private static int sQuitButton = 2;
	private static boolean sDestroyed = false;

	public static void setLoginFails(boolean bFails)
	{
		sLoginFails = bFails;
	}

	public static void setPaid(boolean bPaid)
	{
		sPaid = bPaid;
	}

	public static void setQuitButton(int nWhich)
	{
		sQuitButton = nWhich;
	}

	public static boolean isDestroyed()
	{
		return sDestroyed;
	}

	public static void invokeActivity(Context context, Intent intent, IDispatcherCallback callback)
	{
		sDestroyed = false;
		context.startActivity(intent);
		callback.onFinished(answer(intent));
	}

	public static void execute(Context context, Intent intent, IDispatcherCallback callback)
	{
		invokeActivity(context, intent, callback);
	}

	public static void destroy(Context context)
	{
		sDestroyed = true;
	}

	private static String answer(Intent intent)
	{
		switch (intent.getIntExtra("function_code", 0))
		{
		case 1:
		case 14:
			if (sLoginFails)
			{
				return "{\"errno\":-1,\"errmsg\":\"login refused\"}";
			}
			return "{\"errno\":0,\"data\":{\"code\":\"code" + (++sCodeCount) + "\"}}";
		case 2:
			if (sPaid)
			{
				return "{\"error_code\":0,\"error_msg\":\"\"}";
			}
			return "{\"error_code\":1,\"error_msg\":\"支付未完成\"}";
		case 9:
			return "{\"which\":" + sQuitButton + ",\"label\":\"button " + sQuitButton + "\"}";
		default:
			return "{}";
		}
	}
}

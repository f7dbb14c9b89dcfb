/*
 * Exposes one method to JavaScript through @JavascriptInterface; calling it shows a long Toast on
 * the Context given at construction.
 */
package com.ixrolix.utils;

import android.content.Context;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JavaScriptToJava {
	private Context mContext;
	public JavaScriptToJava(Context context) {
		mContext = context;
	}
	@JavascriptInterface
	public void Test() {
		Toast.makeText(mContext, "\ufffd\ufffd\ufffd\u0535\ufffd\ufffd\ufffdjava", Toast.LENGTH_LONG).show();
	}
}

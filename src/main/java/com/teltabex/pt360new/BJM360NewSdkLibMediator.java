/*
 * Bridges the Cocos2d-x game to the SDK reached through Matrix. Game-side calls store their
 * parameters in static fields and post messages to s360NewSdkHandler, whose handleMessage opens
 * SDK screens with a callback. The constructor posts itself to sMainThreadHandler; once
 * InitHandler creates s360NewSdkHandler it wakes any thread blocked in SendInitMessageToHandler.
 * Login and account-switch results trade the returned code for tokens over HTTP on a worker
 * thread. Results reach native code as events queued on the GL thread, and failures show a toast
 * on the UI thread.
 */
package com.teltabex.pt360new;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ixrolix.BJMHandler;
import com.ixrolix.JniMethod;
import com.ixrolix.mediator.BJMMediator;
import com.ixrolix.utils.Utils;
import com.qihoo.gamecenter.sdk.common.IDispatcherCallback;
import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/*360渠道使用的中介者*/

public class BJM360NewSdkLibMediator extends BJMMediator {
	
	/**
	 * Set once by InitHandler and read from other threads, hence volatile; every Send* method
	 * other than SendInitMessageToHandler uses it without waiting, so init must be sent first.
	 */
	private static volatile BJMHandler s360NewSdkHandler;
	/**
	 * Message codes for s360NewSdkHandler; handleMessage ignores any other value.
	 */
	private static final int INIT = 1;
	private static final int LOGIN = 2;
	private static final int SWITCH_ACCOUNT = 3;
	private static final int LOGOUT = 4;
	private static final int PAY_FOR_PRODUCT = 5;
	
	/**
	 * Static, so all instances share one set; urlPatt is a String.format pattern for the token
	 * request and uri becomes notify_uri on payment.
	 */
	private static String appName = "";
	private static String rate = "";
	private static String uri = "";
	private static String str360ID = "";
	private static String roleName = "";
	private static String roleID = "";
	private static String urlPatt = "";

	/**
	 * Rewritten by each SendPayForProductMessageToHandler and read later on the handler's thread,
	 * so a second request sent before the first is handled replaces the first's values.
	 */
	private static String productID = "";
	private static String productName = "";
	private static String orderSerial = "";
	private static String strMoney = "";
	
	/**
	 * isOneLogin stays true from a successful SDK login result until the token exchange ends or
	 * Logout runs, and Login does nothing while it is set; isLoginFlag is set only after tokens
	 * parse.
	 */
	private static boolean isOneLogin = false;
	private static boolean isLoginFlag = false;
	private static String access_token_static = "";
	
	/**
	 * Read each time an SDK intent is built, so a change affects only later requests.
	 */
	private static boolean m_isLandScape = true;
	private static boolean m_isBgTransparent = false;
	
	/**
	 * Both constants are "code": the first is sent as response_type in login and switch intents,
	 * and the second is the key read from the result's data object.
	 */
	protected static final String RESPONSE_TYPE_CODE = "code";
	private static final String AUTH_CODE = "code";
	
	/**
	 * 退出回调
	 */
	private static IDispatcherCallback mQuitCallback = new IDispatcherCallback() {
		
		@Override
		public void onFinished(String data) {
			Log.i("IDispatcherCallback IDispatcherCallback",data.toString());
			JSONObject json;
			try {
				json = new JSONObject(data);
				// A missing "which" gives -1 and takes the default branch, so only 0 and 1 leave
				// the game running; a result that is not JSON is printed and nothing exits.
				int which = json.optInt("which", -1);
				String label = json.optString("label");
				Log.e("360", "exit ..." + which);
				switch (which) {
				case 0:
					Log.e("360", "exit 0...");
					break;
				case 1:
					Log.e("360", "exit 1...");
					break;
				case 2:
					Log.e("360", "exit 2...");
					doGameKillProcessExit();
					break;
				default:
					Log.e("360", "exit 3...");
					doGameKillProcessExit();
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	/**
	 * Handles the SDK login result: errno 0 marks a login in progress and starts the token
	 * exchange, a non-zero errno fails the login, and a null result changes nothing.
	 */
	private IDispatcherCallback mLoginCallback = new IDispatcherCallback() {
		private String strJsonTokens = "";
		private boolean isSubThreadFinished = false;
		public void onFinished(String data) {
			if (data != null) {
				String authorizationCode = parseAuthorizationCode(data);
				Log.e("steven", "authorizationCode>>>>>>>>>>>>>>>>>>>>>>>"+authorizationCode);
				int errorNo = 0;
				try {
					// If errno can't be read, the exception is printed and errorNo keeps its value
					// of 0.
					errorNo = new JSONObject(data).getInt("errno");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errorNo == 0) {
					isOneLogin = true;
					getTokensAgain(urlPatt, authorizationCode);
				}else{
					failLogin();
				}				
			}
		}
		
		private void getTokensAgain(String url,final String authorizationCode){
            // Network I/O runs on a new thread; its outcome reaches the game only through
            // finishLogin or failLogin.
            new Thread(new Runnable() {
				@Override
				public void run() {
		            try{  
		            	HttpClient httpclient = new DefaultHttpClient();  
		            	
		            	// The pattern's first slot gets an empty string and its second the code;
		            	// for example, "a=%s&code=%s" with code X yields "a=&code=X". A malformed
		            	// pattern throws here and ends in failLogin.
		            	String urlString = String.format(url, "", authorizationCode);
		            	HttpGet httpGetRequest = new HttpGet(urlString);
		            	Log.e("steven", "url_getTokensAgain>>>>>>>>>>>>>>>>>"+urlString);
		            	HttpResponse httpResponse;  
		            	
	            		httpResponse = httpclient.execute(httpGetRequest);		        			 		            			
		            	Log.e("status code", "code"+httpResponse.getStatusLine().getStatusCode());
		            	
		            	strJsonTokens = EntityUtils.toString(httpResponse.getEntity());     
	        			isSubThreadFinished = true;
	        			
	        			String access_token = "";
	        			String refresh_token = "";

	        			try{
	        				JSONObject jsonObject1;
	        				// getJSONObject and getString throw when a key is missing, so
	        				// access_token_static is replaced only when both tokens are present.
	        				jsonObject1=new JSONObject(strJsonTokens).getJSONObject("obj");
							access_token=jsonObject1.getString("access_token");
							refresh_token=jsonObject1.getString("refresh_token");

		        			access_token_static = access_token;
	        			}	
	        			catch(JSONException e)
	        			{
	        				// A reply without the tokens fails the login, as below.
	        				throw e;
	        			}
	        			
						// Reached only after both tokens parse; any throw before this leaves
						// isLoginFlag as it was, and failLogin clears isOneLogin.
						isLoginFlag = true;
						
						finishLogin(refresh_token, access_token);
						isOneLogin = false;
	                }  catch (Exception e)  {    
	                    e.printStackTrace();    
	                    failLogin();
	                }   
				}
            }).start();
		}
	};
	
	/**
	 * Same flow as mLoginCallback, but started from the account-switch screen; a successful switch
	 * replaces access_token_static and reports a fresh login to native code.
	 */
	private IDispatcherCallback mAccountSwitchCallback = new IDispatcherCallback() {
		private String strJsonTokens = "";
		private boolean isSubThreadFinished = false;
		public void onFinished(String data) {
			if (data != null) {
				String authorizationCode = parseAuthorizationCode(data);
				Log.e("steven", "authorizationCode>>>>>>>>>>>>>>>>>>>>>>>"+authorizationCode);
				int errorNo = 0;
				try {
					errorNo = new JSONObject(data).getInt("errno");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errorNo == 0) {
					isOneLogin = true;
					getTokensAgain(urlPatt, authorizationCode);
				}else{
					failLogin();
				}				
			}
		}
		
		private String getTokensAgain(String url,final String authorizationCode){
            new Thread(new Runnable() {
				@Override
				public void run() {
		            try{  
		            	HttpClient httpclient = new DefaultHttpClient();  
		            	HttpGet httpGetRequest = new HttpGet(String.format(url, "", authorizationCode));
		            	
		            	Log.e("steven", "url_getTokensAgain>>>>>>>>>>>>>>>>>"+String.format(url, "", authorizationCode));
		            	
		            	HttpResponse httpResponse = httpclient.execute(httpGetRequest);		        			 		            			
		            	strJsonTokens = EntityUtils.toString(httpResponse.getEntity());     
	        			isSubThreadFinished = true;
	        			
	        			String access_token = "";
	        			String refresh_token = "";

	        			try{
	        				JSONObject jsonObject1;
	        				jsonObject1=new JSONObject(strJsonTokens).getJSONObject("obj");
							access_token=jsonObject1.getString("access_token");
							refresh_token=jsonObject1.getString("refresh_token");

		        			access_token_static = access_token;
	        			}	
	        			catch(JSONException e)
	        			{
	        				// A reply without the tokens fails the login, as below.
	        				throw e;
	        			}					
	        			
						isLoginFlag = true;
						
						finishLogin(refresh_token, access_token);
						isOneLogin = false;
	                }  catch (Exception e)  {    
	                    e.printStackTrace();    
	                    failLogin();
	                }    
				}
            }).start();
            return strJsonTokens;  
		}
	};

	/**
	 * error_code 0 queues nativeOnCashFinish on the GL thread, and any other code toasts
	 * error_msg; if either key is missing, getInt or getString throws and neither happens.
	 */
	private IDispatcherCallback mPayCallback = new IDispatcherCallback() {
		
		public void onFinished(String data) {
			Log.d("xyh", "mPayCallback, data is " + data);
			JSONObject json;
			try {
				json = new JSONObject(data);
				int errorCode = json.getInt("error_code");
				String errorMsg = json.getString("error_msg");
				if (errorCode == 0) {
					Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
	        			@Override
	        			public void run() {
	        				JniMethod.nativeOnCashFinish();
	        			}
	        		});
				}else {
					Toast.makeText(sCurActivity, errorMsg, Toast.LENGTH_SHORT).show();						
				}	
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	};
	
	public BJM360NewSdkLibMediator() {
		sMainThreadHandler.obtainMessage(0, this).sendToTarget();
	}

	/**
	 * Blocks the caller until s360NewSdkHandler exists; the while loop checks again after each
	 * wake, so a notify that comes before the handler is set doesn't let it through. The settings
	 * are then stored before INIT is posted.
	 */
	public void SendInitMessageToHandler(String _appName, String _rate, String _url, String _urlPatt){
        synchronized(sMainThreadHandler){
        	// 等待主线程创建360 SDK的Handler
        	while(s360NewSdkHandler == null)
        		waitForOtherThread(sMainThreadHandler);
        }
        
        appName = _appName;
        rate = _rate;
        
        urlPatt = _urlPatt;
        
        Message msg = new Message();
        msg.obj = this;
        msg.what = INIT;
        s360NewSdkHandler.sendMessage(msg);
	}
	
	/**
	 * Call before paying, or notify_uri goes out as the empty default.
	 */
	public void SetNotifyUrl(String _notifyUrl)
	{
        uri = _notifyUrl;
        Log.e("steven", "_notifyUrl" + uri);		
	}
	
	public void SendLoginMessageToHandler(){
		s360NewSdkHandler.obtainMessage(LOGIN, this).sendToTarget();
	}
	
	public void SendLogoutMessageToHandler(){
		s360NewSdkHandler.obtainMessage(LOGOUT, this).sendToTarget();
	}
	
	public void SendSwitchAccountMessageToHandler(){
		s360NewSdkHandler.obtainMessage(SWITCH_ACCOUNT, this).sendToTarget();
	}
	
	/**
	 * Fields are stored on the calling thread before the message is posted. _money is scaled by
	 * 100 in int arithmetic and sent as text, so 6 becomes "600", and values above 21474836
	 * overflow before conversion.
	 */
	public void SendPayForProductMessageToHandler(String _productId, String _productName, String _str360ID, String _roleID, String _roleName,int _money, String _orderSerial){
		Message msg = new Message();
        msg.obj = this;
        msg.what = PAY_FOR_PRODUCT;
        
        roleID = _roleID;
        roleName = _roleName;
        str360ID = _str360ID;
        productID = _productId;
        productName = _productName;
        orderSerial = _orderSerial;
        
        strMoney = String.valueOf(_money*100);
        s360NewSdkHandler.sendMessage(msg);
	}
	

	public static void setIsLandScape(boolean isLandScape) {
		m_isLandScape = isLandScape;
	}
	
	public static void setIsBgTransparent(boolean isBgTransparent) {
		m_isBgTransparent = isBgTransparent;
	}
	
	@Override
	public void InitHandler() {
        // Only the first call creates the handler, and notifyWaitThread runs only in that branch,
        // so waiters are woken once.
        if(s360NewSdkHandler == null){
        	// 创建Handler后通知等待中的线程
        	s360NewSdkHandler = new BJMHandler(){
				@Override
				public void handleMessage(Message msg) {
					// msg.obj is the sending mediator: SWITCH_ACCOUNT and PAY_FOR_PRODUCT run on
					// the sender, while LOGIN and LOGOUT run on the instance whose InitHandler
					// made this handler, and a message whose obj is not a mediator fails this
					// cast.
					BJM360NewSdkLibMediator mediatorSender = (BJM360NewSdkLibMediator)msg.obj;
					switch(msg.what){
					case INIT:
						BJM360NewSdkLibMediator.Init();
						break;
					case LOGIN:
						BJM360NewSdkLibMediator.this.Login();
						break;
					case LOGOUT:
						BJM360NewSdkLibMediator.this.Logout();
						break;
					case SWITCH_ACCOUNT:
						mediatorSender.SwitchAccount();
						break;
					case PAY_FOR_PRODUCT:
						mediatorSender.PayForProduct();
						break;
					}
				}
         	};
        	notifyWaitThread(sMainThreadHandler);
        }
	}

	/**
	 * Init's whole work is to queue nativeOnInitFinish on the GL thread.
	 */
	public static void Init() {
		Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniMethod.nativeOnInitFinish();
				Log.e("steven", "init finish>>>>>>>>>>>>>>>>");
			}
		});
	}
	
	private void Login(){
		// The click check runs first, so a request dropped because a login is in progress still
		// records its click time.
		if (Utils.isFastDoubleClick()) {
			return;
		}
		if (isOneLogin) {
			return;
		}
		
		doSdkLogin(m_isLandScape, m_isBgTransparent);
	}
	
	/**
	 * 把令牌交给游戏，在GL线程上
	 */
	private static void finishLogin(final String refreshToken, final String accessToken) {
		// Both native calls run in one GL event, with the tokens set before the login-finished
		// notice.
		Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniMethod.nativeSetPortAndWord(refreshToken, accessToken);
				JniMethod.nativeOnLoginFinish();
			}
		});
	}
	
	/**
	 * 登入失败（SDK或取令牌）：可以再登入，并在主线程提示
	 */
	private static void failLogin() {
		isOneLogin = false;
		sCurActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(sCurActivity, "登入失败！", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	public static boolean IsLogin()
	{
		return isLoginFlag;
	}
	
	/**
	 * Clears both flags and notifies native code on the GL thread; access_token_static keeps the
	 * last token, and no SDK call is made.
	 */
	private void Logout(){
		isOneLogin = false;
		isLoginFlag = false;
		
		Cocos2dxActivity.mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				JniMethod.nativeOnUserLogout();
			}
		});
		
		Log.i("Logout", "360 SDK Logout");
	}
	
	private void SwitchAccount(){
		doSdkSwitchAccount(m_isLandScape, m_isBgTransparent);
	}
	
	private void PayForProduct()
	{
		Log.d("steven", "PayForProduct>>>>>>>>>>>>>");
		doSdkPay(m_isLandScape);
	}
	
	/**
	 * The result comes back to this instance's mLoginCallback.
	 */
	protected void doSdkLogin(boolean isLandScape, boolean isBgTransparent) {
		Intent intent = getLoginIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(sCurActivity, intent, mLoginCallback);
	}
	
	/**
	 * Every SDK request in this class is an Intent for ContainerActivity whose extras pick the
	 * screen by function_code and set orientation.
	 */
	private Intent getLoginIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 1);
		Intent intent = new Intent(sCurActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Returns the code under data when errno is 0; empty data, bad JSON, or a missing or non-zero
	 * errno gives null, and a data object without the code gives an empty string.
	 */
	private String parseAuthorizationCode(String data) {
		String authorizationCode = null;
		if (!TextUtils.isEmpty(data)) {
			try {
				JSONObject json = new JSONObject(data);
				int errCode = json.optInt("errno", -1);
				if (errCode == 0) {
					authorizationCode = json.optJSONObject("data").optString(AUTH_CODE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.d("xyh", "parseAuthorizationCode=" + authorizationCode);
		return authorizationCode;
	}
	
	protected void doSdkSwitchAccount(boolean isLandScape, boolean isBgTransparent) {
		Intent intent = getSwitchAccountIntent(isLandScape, isBgTransparent);
		Matrix.invokeActivity(sCurActivity, intent, mAccountSwitchCallback);
	}
	
	private Intent getSwitchAccountIntent(boolean isLandScape, boolean isBgTransparent) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putBoolean("login_bg_transparent", isBgTransparent);
		bundle.putString("response_type", RESPONSE_TYPE_CODE);
		bundle.putInt("function_code", 14);
		Intent intent = new Intent(sCurActivity,ContainerActivity.class);
		intent.putExtras(bundle);
		
		return intent;
	}
	
	
	/**
	 * getPayIntent's bundle has no function_code, so it and the transparent-background flag are
	 * added here before the launch.
	 */
	private void doSdkPay(boolean isLandScape) {
		Log.e("steven", "doSdkPay>>>>>>>");
		Intent intent = getPayIntent(isLandScape);
		intent.putExtra("function_code", 2);
		intent.putExtra("login_bg_transparent", true);
		Matrix.invokeActivity(sCurActivity, intent, mPayCallback);
	}
	
	/**
	 * Fills the pay bundle from fields set by the pay, init and notify-URL calls and the last
	 * token exchange; any not yet set go as empty strings.
	 */
	protected Intent getPayIntent(boolean isLandScape) {
		Log.e("steven", "getPayIntent11111>>>>>>>");
		
		Log.e("steven", "str360ID"+str360ID);
		Log.e("steven", "strMoney"+strMoney);
		Log.e("steven", "rate"+rate);
		Log.e("steven", "productName"+productName);
		Log.e("steven", "productID"+productID);
		Log.e("steven", "uri"+uri);
		Log.e("steven", "appName"+appName);
		Log.e("steven", "roleID"+roleID);
		Log.e("steven", "roleName"+roleName);
		Log.e("steven", "orderSerial"+orderSerial);
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putString("access_token", access_token_static);
		bundle.putString("qihoo_user_id", str360ID);
		bundle.putString("amount", strMoney);
		bundle.putString("rate", rate);
		bundle.putString("product_name", productName);
		bundle.putString("product_id", productID);
		bundle.putString("notify_uri", uri);
		bundle.putString("app_name", appName);
		bundle.putString("app_user_name", roleName);
		bundle.putString("app_user_id", roleID);
		bundle.putString("app_ext_2", "1");
		bundle.putString("app_order_id", orderSerial);

		Intent intent = new Intent(sCurActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		Log.e("steven", "getPayIntent end >>>>>>>");
		return intent;
	}
	
	/**
	 * The screen's result goes to mQuitCallback, which decides whether the game exits.
	 */
	public static void doSdkQuit(boolean isLandScape) {
		Intent intent = getQuitIntent(isLandScape);
		Matrix.invokeActivity(sCurActivity, intent, mQuitCallback);
	}
	
	/**
	 * Uses the orientation most recently set through setIsLandScape.
	 */
	public static void sdkQuit() {
		doSdkQuit(m_isLandScape);
	}
	
	private static Intent getQuitIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 9);
		Intent intent = new Intent(sCurActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	protected void doSdkSettings(boolean isLandScape) {
		Intent intent = getSettingIntent(isLandScape);
		// Uses Matrix.execute rather than invokeActivity and discards the result.
		Matrix.execute(sCurActivity, intent, new IDispatcherCallback() {

			@Override
			public void onFinished(String data) {
			}
		});
	}
	
	private Intent getSettingIntent(boolean isLandScape) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("screen_orientation", isLandScape);
		bundle.putInt("function_code", 20);
		Intent intent = new Intent(sCurActivity, ContainerActivity.class);
		intent.putExtras(bundle);
		return intent;
	}
	
	/**
	 * Sends the game its exit message first, then releases the SDK's state for sCurActivity
	 * through Matrix.destroy.
	 */
	private static void doGameKillProcessExit(){
		Cocos2dxActivity.ExitGameMessage();
		destory();
	}
	
	public static final void destory() {
		Matrix.destroy(sCurActivity);
	}
	
}

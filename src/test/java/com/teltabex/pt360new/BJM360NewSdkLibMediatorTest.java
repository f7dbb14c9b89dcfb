/*
 * Before each case the game activity starts, a fresh token server runs, NativeSide's recorded
 * calls are cleared and a new mediator is initialised with a token URL template on that server.
 * logIn and failToLogIn drive one login or switch-account attempt and check what reaches the user
 * and the native side. Matrix's static switches are set around single calls and put back.
 */
package com.teltabex.pt360new;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.qihoopay.insdk.matrix.Matrix;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.cocos2dx.bojoy.king360.King360;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.NativeSide;
import stubs.TokenServer;

/**
 * Plays the game's native side against the 360 SDK stand-in and the token server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class BJM360NewSdkLibMediatorTest
{
	/**
	 * Native calls are recorded as thread and call text; the groups take the codes the refresh and
	 * access tokens were made from.
	 */
	private static final Pattern TOKENS = Pattern.compile("GLThread: nativeSetPortAndWord\\(refresh-(code\\d+), access-(code\\d+)\\)");
	private King360 mActivity;
	private BJM360NewSdkLibMediator mMediator;
	private TokenServer mTokenServer;

	@Before
	public void startGame() throws Exception
	{
		mActivity = Robolectric.buildActivity(King360.class).setup().get();
		mTokenServer = new TokenServer();
		// Cleared before the mediator is made, so only calls from here on are seen.
		NativeSide.sCalls.clear();
		mMediator = new BJM360NewSdkLibMediator();
		idle();
		// The server finds the login code in the query's code parameter; the test that swaps in id
		// gets 404 with no tokens.
		mMediator.SendInitMessageToHandler("game", "10", "", mTokenServer.url() + "/token%s?code=%s");
		idle();
	}

	@After
	public void stopServer()
	{
		mTokenServer.stop();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Logs in as the SDK's login page opens, and returns the code that the tokens were made from. */
	private String logIn(Runnable sendLogin, int nFunctionCode) throws Exception
	{
		Thread.sleep(600); // Login ignores a second call within 500 ms.
		NativeSide.sCalls.clear();
		sendLogin.run();
		idle();
		Intent login = shadowOf(mActivity).getNextStartedActivity();
		// function_code is 1 for login and 14 for switch account here, and 2 for pay in the pay
		// test.
		assertEquals(nFunctionCode, login.getIntExtra("function_code", 0));
		assertEquals("code", login.getStringExtra("response_type"));
		assertTrue(login.getBooleanExtra("screen_orientation", false));
		// The tokens are handed on before nativeOnLoginFinish, so they are the first recorded
		// call.
		NativeSide.await("nativeOnLoginFinish()");
		Matcher tokens = TOKENS.matcher(NativeSide.sCalls.get(0));
		assertTrue(NativeSide.sCalls.toString(), tokens.matches());
		assertEquals(tokens.group(1), tokens.group(2));
		assertTrue(BJM360NewSdkLibMediator.IsLogin());
		return tokens.group(1);
	}

	@Test
	public void initTellsTheNativeSideOnTheGLThread() throws Exception
	{
		assertEquals("GLThread: nativeOnInitFinish()", NativeSide.await("nativeOnInitFinish()"));
	}

	@Test
	public void loginHandsTheTokensOnAndAFailedLoginOnlyShowsAToast() throws Exception
	{
		logIn(mMediator::SendLoginMessageToHandler, 1);

		// Makes Matrix fail the next login; it is switched back right after the idle so later
		// cases log in normally.
		Matrix.setLoginFails(true);
		Thread.sleep(600);
		NativeSide.sCalls.clear();
		mMediator.SendLoginMessageToHandler();
		idle();
		Matrix.setLoginFails(false);
		assertEquals("登入失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(NativeSide.sCalls.isEmpty());
	}

	/** Fails to log in as the token server fails, and checks that the user is told and the native side is not. */
	private void failToLogIn(Runnable sendLogin) throws Exception
	{
		Thread.sleep(600);
		NativeSide.sCalls.clear();
		int nToasts = ShadowToast.shownToastCount();
		sendLogin.run();
		// The failure comes back later, so the loop sleeps and idles up to 500 times, about 5 s,
		// until a new toast shows.
		for (int i = 0; i < 500 && ShadowToast.shownToastCount() == nToasts; i++)
		{
			Thread.sleep(10);
			idle();
		}
		assertEquals("登入失败！", ShadowToast.getTextOfLatestToast());
		assertTrue(NativeSide.sCalls.toString(), NativeSide.sCalls.isEmpty());
	}

	@Test
	public void aTokenServerThatAnswersWrongOrNotAtAllFailsTheLoginAndTheUserCanTryAgain() throws Exception
	{
		// The server answers 404 with no tokens when the code is missing.
		mMediator.SendInitMessageToHandler("game", "10", "", mTokenServer.url() + "/token%s?id=%s");
		idle();
		failToLogIn(mMediator::SendLoginMessageToHandler);
		failToLogIn(mMediator::SendSwitchAccountMessageToHandler);
		// With the server down the request cannot connect, which must fail the same way.
		mTokenServer.stop();
		failToLogIn(mMediator::SendLoginMessageToHandler);
		failToLogIn(mMediator::SendSwitchAccountMessageToHandler);
		// A new server may sit at a new address, so init is sent again with its URL.
		mTokenServer = new TokenServer();
		mMediator.SendInitMessageToHandler("game", "10", "", mTokenServer.url() + "/token%s?code=%s");
		idle();
		logIn(mMediator::SendLoginMessageToHandler, 1);
	}

	@Test
	public void switchAccountLogsInAgainAndLogoutTellsTheNativeSide() throws Exception
	{
		logIn(mMediator::SendSwitchAccountMessageToHandler, 14);
		mMediator.SendLogoutMessageToHandler();
		idle();
		// Logging out clears IsLogin and tells the native side on the GL thread.
		assertFalse(BJM360NewSdkLibMediator.IsLogin());
		assertEquals("GLThread: nativeOnUserLogout()", NativeSide.await("nativeOnUserLogout()"));
	}

	@Test
	public void payCarriesTheOrderAndOnlyAPaidOrderReachesTheNativeSide() throws Exception
	{
		String strCode = logIn(mMediator::SendLoginMessageToHandler, 1);
		mMediator.SetNotifyUrl("http://127.0.0.1/notify");
		// The amount 5 reaches the pay page as 500, multiplied by 100; the access token is the one
		// made from the code logIn returned.
		mMediator.SendPayForProductMessageToHandler("p1", "gems", "u360", "r1", "hero", 5, "order-9");
		idle();
		Intent pay = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(2, pay.getIntExtra("function_code", 0));
		assertEquals("500", pay.getStringExtra("amount"));
		assertEquals("access-" + strCode, pay.getStringExtra("access_token"));
		assertEquals("http://127.0.0.1/notify", pay.getStringExtra("notify_uri"));
		assertEquals("order-9", pay.getStringExtra("app_order_id"));
		assertEquals("p1", pay.getStringExtra("product_id"));
		assertEquals("hero", pay.getStringExtra("app_user_name"));
		// Matrix reports the order unpaid by default, so only a toast follows.
		assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());

		Matrix.setPaid(true);
		mMediator.SendPayForProductMessageToHandler("p1", "gems", "u360", "r1", "hero", 5, "order-9");
		idle();
		Matrix.setPaid(false);
		assertEquals("GLThread: nativeOnCashFinish()", NativeSide.await("nativeOnCashFinish()"));
		// Exactly one cash finish across both pays: the unpaid order added none.
		assertEquals(1, NativeSide.sCalls.stream().filter(c -> c.endsWith("nativeOnCashFinish()")).count());
	}

	@Test
	public void quitEndsTheGameOnlyOnTheExitButton()
	{
		Matrix.setQuitButton(0);
		// sdkQuit acts at once, with no idle; button 0 leaves the game running.
		BJM360NewSdkLibMediator.sdkQuit();
		assertFalse(mActivity.isFinishing());
		assertFalse(Matrix.isDestroyed());
		Matrix.setQuitButton(2);
		BJM360NewSdkLibMediator.sdkQuit();
		// Button 2 finishes the activity and destroys Matrix.
		assertTrue(mActivity.isFinishing());
		assertTrue(Matrix.isDestroyed());
	}
}

/*
 * Each case starts the game activity afresh and finds the frame that the mediators add their views
 * to. Fields made for the native side show up in NativeSide's records, and native calls are
 * awaited there. finishedVideos reads the renderer's list of ended videos only after the GL
 * thread's queue has caught up. The image picker case runs its call on a separate thread, because
 * that call blocks until a handler exists.
 */
package com.ixrolix.mediator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.InputType;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixrolix.controller.BJMAndroidVideoView;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.cocos2dx.bojoy.king360.King360;
import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubs.NativeSide;

/**
 * Plays the native side: calls the mediators as the GL thread would, then idles the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class MediatorsTest
{
	private King360 mActivity;
	private FrameLayout mFrame;

	@Before
	public void startGame()
	{
		// setup runs the activity through create, start and resume, so King360 has handed the
		// activity, a main thread handler and its frame layout to BJMMediator before any mediator
		// is made.
		mActivity = Robolectric.buildActivity(King360.class).setup().get();
		// The frame that holds the GL view; the video and web view tests find their view as its
		// child 1.
		mFrame = (FrameLayout) Cocos2dxActivity.mGLView.getParent();
	}

	private static void idle()
	{
		// Runs every main looper task due now; delayed tasks wait for idleFor.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void textFieldIsCreatedPlacedFilledAndRemoved() throws Exception
	{
		BJMTextFieldMediator mediator = BJMTextFieldMediator.getTextFieldMediatorInstance();
		// Runs whatever making the mediator queued on the main thread before the first message is
		// sent.
		idle();
		// Id 11, a 200 by 60 field with text size 24 in colour (10, 20, 30); true asks for a
		// password field, and both alignments centre the text.
		mediator.InvokeSetTextFieldMessage(BJMTextFieldMediator.SETTEXTFIELD, 11, 200f, 60f, 24f, 10, 20, 30, true,
				BJMTextFieldMediator.ALIGNMENTCENTER, BJMTextFieldMediator.ALIGNMENTVERCENTER);
		idle();
		EditText editText = (EditText) NativeSide.sEditTexts.get(11);
		LinearLayout wrapper = (LinearLayout) editText.getParent();
		assertSame(mFrame, wrapper.getParent());
		assertEquals(200, editText.getLayoutParams().width);
		assertEquals(60, editText.getLayoutParams().height);
		assertEquals(Gravity.CENTER, editText.getGravity());
		// Vertical centring splits the spare height evenly, 17 above and 17 below; the top-aligned
		// field of the same height in the next test puts all 34 below.
		assertEquals(17, editText.getPaddingTop());
		assertEquals(17, editText.getPaddingBottom());
		assertEquals(24f, editText.getTextSize(), 0f);
		assertEquals(Color.rgb(10, 20, 30), editText.getCurrentTextColor());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, editText.getInputType());
		assertEquals(View.INVISIBLE, editText.getVisibility());

		mediator.InvokeSetPositionMessage(BJMTextFieldMediator.SETPOSITION, 40f, 300f, editText);
		mediator.InvokeShowMessage(BJMTextFieldMediator.SHOW, true, editText);
		mediator.InvokeSetStringMessage(BJMTextFieldMediator.SETSTRING, 11, "abc", editText);
		idle();
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) editText.getLayoutParams();
		assertEquals(40, params.leftMargin);
		// The y given is the field's vertical centre: the top margin is 300 less half the height,
		// while x is used as the left margin, 40.
		assertEquals(300 - editText.getHeight() / 2, params.topMargin);
		assertEquals(View.VISIBLE, editText.getVisibility());
		// Setting the string puts the cursor after its last character, 3 for abc.
		assertEquals(3, editText.getSelectionStart());
		assertEquals("abc", mediator.GetString(editText));
		// Waits until the native side is told, with the field's id, that its string was set.
		NativeSide.await("nativeOnAfterSetString(11)");
		mediator.InvokeOpenKeyboardMessage(BJMTextFieldMediator.OPENKEYBOARD, editText);
		idle();
		InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		assertTrue(editText.hasFocus());
		assertTrue(shadowOf(imm).isSoftInputVisible());

		mediator.InvokeCloseKeyboardMessage(BJMTextFieldMediator.CLOSEKEYBOARD, editText);
		mediator.InvokeShowMessage(BJMTextFieldMediator.SHOW, false, editText);
		idle();
		assertFalse(shadowOf(imm).isSoftInputVisible());
		assertEquals(View.INVISIBLE, editText.getVisibility());
		mediator.InvokeRemoveEditTextMessage(BJMTextFieldMediator.REMOVEEDITTEXT, editText);
		idle();
		assertNull(wrapper.getParent());
	}

	@Test
	public void textFieldAlignsToTheEdgesWithPaddingThatNeverGoesNegative()
	{
		BJMTextFieldMediator mediator = BJMTextFieldMediator.getTextFieldMediatorInstance();
		idle();
		// Field 12 is aligned top left at height 60, field 13 bottom right at height 20; both are
		// made in one idle.
		mediator.InvokeSetTextFieldMessage(BJMTextFieldMediator.SETTEXTFIELD, 12, 200f, 60f, 24f, 0, 0, 0, false,
				BJMTextFieldMediator.ALIGNMENTLEFT, BJMTextFieldMediator.ALIGNMENTVERTOP);
		mediator.InvokeSetTextFieldMessage(BJMTextFieldMediator.SETTEXTFIELD, 13, 200f, 20f, 24f, 0, 0, 0, false,
				BJMTextFieldMediator.ALIGNMENTRIGHT, BJMTextFieldMediator.ALIGNMENTVERBOTTOM);
		idle();
		EditText top = (EditText) NativeSide.sEditTexts.get(12);
		assertEquals(Gravity.TOP | Gravity.LEFT, top.getGravity());
		assertEquals(0, top.getPaddingTop());
		assertEquals(34, top.getPaddingBottom());
		EditText bottom = (EditText) NativeSide.sEditTexts.get(13);
		assertEquals(Gravity.BOTTOM | Gravity.RIGHT, bottom.getGravity());
		assertEquals(0, bottom.getPaddingTop());
		// At height 20 the text has no spare room, and the padding stays 0 on both sides instead
		// of going below it.
		assertEquals(0, bottom.getPaddingBottom());
	}

	@Test
	public void videoPlaysAnAssetAndReportsItsEndOnTheGLThread() throws Exception
	{
		// Every data source reports 1000 ms of video and prepares with no delay, so playback can
		// end within the test's 2 s of idling.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BJMVideoViewMediator mediator = new BJMVideoViewMediator(21);
		idle();
		NativeSide.await("nativeWakeCppThread(21)");
		mediator.InvokeCreatVideoViewMessage(BJMVideoViewMediator.CREATVIDEOVIEW);
		mediator.InvokePlayMessage(BJMVideoViewMediator.PLAY, "intro.mp4");
		idle();
		BJMAndroidVideoView view = (BJMAndroidVideoView) mFrame.getChildAt(1);
		MediaPlayer player = ReflectionHelpers.getField(view, "mMediaPlayer");
		assertTrue(player.isPlaying());
		assertEquals("PS_Playing", mediator.getState());

		mediator.InvokePauseMessage(BJMVideoViewMediator.PAUSE);
		idle();
		assertFalse(player.isPlaying());
		assertEquals("PS_Pause", mediator.getState());
		// Reports a surface by hand so the resume that follows plays on it.
		view.surfaceCreated(view.getHolder());
		mediator.InvokeResumeMessage(BJMVideoViewMediator.RESUME);
		mediator.InvokeSetVolumeMessage(BJMVideoViewMediator.SETVOLUME, 0.5f);
		mediator.InvokeSetVisibleMessage(BJMVideoViewMediator.SETVISIBLE, false);
		idle();
		assertTrue(player.isPlaying());
		assertEquals("PS_Playing", mediator.getState());
		assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0f);
		assertEquals(View.INVISIBLE, view.getVisibility());
		// Back from the background before the surface is made again: resume prepares the video anew.
		mediator.InvokePauseMessage(BJMVideoViewMediator.PAUSE);
		view.surfaceDestroyed(view.getHolder());
		mediator.InvokeResumeMessage(BJMVideoViewMediator.RESUME);
		idle();
		assertTrue(player.isPlaying());

		// Moves the clock 2 s ahead, past the 1000 ms length, so playback completes and 21 is
		// listed once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(List.of(21), finishedVideos());

		mediator.InvokePlayMessage(BJMVideoViewMediator.PLAY, "intro.mp4");
		idle();
		// A touch on the playing view ends the video and reports 21 again.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		assertEquals(List.of(21, 21), finishedVideos());
	}

	@Test
	public void videoStopsAndIsDestroyed() throws Exception
	{
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		BJMVideoViewMediator mediator = new BJMVideoViewMediator(22);
		idle();
		mediator.InvokeCreatVideoViewMessage(BJMVideoViewMediator.CREATVIDEOVIEW);
		mediator.InvokePlayMessage(BJMVideoViewMediator.PLAY, "intro.mp4");
		idle();
		// Kept before DESTROY, which takes the view out of the frame.
		View view = mFrame.getChildAt(1);
		mediator.InvokeStopMessage(BJMVideoViewMediator.STOP);
		idle();
		assertEquals("PS_Stop", mediator.getState());
		assertEquals(List.of(22), finishedVideos());
		mediator.InvokeDestroyMessage(BJMVideoViewMediator.DESTROY);
		idle();
		assertNull(view.getParent());
	}

	private static List<Integer> finishedVideos() throws InterruptedException
	{
		// A task queued on the GL thread runs after everything queued there earlier, so once it
		// counts down the finish reports before it have been handled; the 5 s limit fails the test
		// instead of hanging it.
		CountDownLatch done = new CountDownLatch(1);
		Cocos2dxActivity.mGLView.queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
		return List.copyOf(Cocos2dxActivity.mGLView.getCurRenderer().mFinishedVideos);
	}

	@Test
	public void webViewLoadsPagesInsideAndHandsDownloadsOn() throws Exception
	{
		BJMWebViewMediator mediator = new BJMWebViewMediator();
		idle();
		mediator.InvokeCreateWebViewMessage(BJMWebViewMediator.CREATEWEBVIEW);
		// Size and position arrive as floats and land as whole pixels in the layout params: width
		// 300, height 200, margins 10 and 20.
		mediator.InvokeSetSizeMessage(BJMWebViewMediator.SETSIZE, 300f, 200f);
		mediator.InvokeSetPositionMessage(BJMWebViewMediator.SETPOSITION, 10f, 20f);
		mediator.InvokeJumpToUrlMessage(BJMWebViewMediator.JUMPTOURL, "http://127.0.0.1/news.html");
		mediator.InvokeSetVisibleMessage(BJMWebViewMediator.SETVISIBLE, false);
		idle();
		LinearLayout wrapper = (LinearLayout) mFrame.getChildAt(1);
		WebView webView = (WebView) wrapper.getChildAt(0);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) webView.getLayoutParams();
		assertEquals(300, params.width);
		assertEquals(200, params.height);
		assertEquals(10, params.leftMargin);
		assertEquals(20, params.topMargin);
		assertEquals("http://127.0.0.1/news.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, webView.getVisibility());

		// A link on the same host returns true and is loaded in this web view.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "http://127.0.0.1/next.html"));
		assertEquals("http://127.0.0.1/next.html", shadowOf(webView).getLastLoadedUrl());
		// A page of another site opens in the browser, away from JsToJava.
		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://other.example/ad.html"));
		assertEquals("http://127.0.0.1/next.html", shadowOf(webView).getLastLoadedUrl());
		assertEquals("https://other.example/ad.html", shadowOf(mActivity).getNextStartedActivity().getDataString());
		// The arguments after the URL are user agent, content disposition, MIME type and length.
		shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1/game.apk", "", "", "", 10);
		// Each getNextStartedActivity call takes one intent, so after the browser intent this one
		// is the download's: a VIEW intent for the file's URL.
		Intent download = shadowOf(mActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, download.getAction());
		assertEquals("http://127.0.0.1/game.apk", download.getDataString());
		Object jsToJava = shadowOf(webView).getJavascriptInterface("JsToJava");
		Method test = jsToJava.getClass().getMethod("Test");
		// Android exposes to JavaScript only methods with this annotation, so Test must carry it.
		assertTrue(test.isAnnotationPresent(JavascriptInterface.class));
		test.invoke(jsToJava);
		assertEquals(1, ShadowToast.shownToastCount());

		mediator.InvokeRemoveWebViewMessage(BJMWebViewMediator.REMOVEWEBVIEW);
		idle();
		assertNull(wrapper.getParent());
	}

	@Test
	public void imageSelectOpensTheGalleryPickerOnceItsHandlerIsMade() throws Exception
	{
		idle();
		new BJMWebViewMediator();
		BJMImageSelectMediator mediator = new BJMImageSelectMediator();
		// InvokeOpenMessage waits until a handler exists, so it runs on its own thread, as it
		// would on the GL thread, wrapped in a FutureTask to collect its end and any exception.
		FutureTask<Void> open = new FutureTask<Void>(mediator::InvokeOpenMessage, null);
		Thread glThread = new Thread(open);
		glThread.start();
		// Polls until the thread is WAITING, which it is while in Object.wait with no timeout.
		while (glThread.getState() != Thread.State.WAITING)
		{
			Thread.sleep(10);
		}
		// The web view's handler is made first, and its notify wakes the waiting thread too.
		shadowOf(Looper.getMainLooper()).runOneTask();
		// Gives the woken thread time to post the picker request before the looper is idled.
		Thread.sleep(200);
		idle();
		open.get(5, TimeUnit.SECONDS);
		idle();
		ShadowActivity.IntentForResult picker = shadowOf(mActivity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, picker.intent.getAction());
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.intent.getData());
		assertEquals(1000, picker.requestCode);
	}
}

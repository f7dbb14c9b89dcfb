/*
 * Lets native code create and drive Android EditText views by posting messages to a handler
 * thread. Each Invoke method packs its arguments into a Message, with a Bundle and a what code,
 * and sends it to sTextFieldHandler. That handler's switch calls the private methods that build,
 * move, show, fill and remove the views. The handler itself is made lazily:
 * getTextFieldMediatorInstance posts message 0 to sMainThreadHandler, whose InitHandler call
 * creates it and wakes threads waiting on the singleton. After creating an EditText and after
 * setting its text, the code calls back into native code with nPtrDir.
 */
package com.ixrolix.mediator;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixrolix.BJMHandler;

public class BJMTextFieldMediator extends BJMMediator
{
	/**
	 * Eagerly created singleton, which also serves as the monitor used for waiting on the handler.
	 */
	private static BJMTextFieldMediator sTextFieldMediatorInstance = new BJMTextFieldMediator();
	/**
	 * Needs sMainThreadHandler to be set first. Each call made before the handler exists posts
	 * another message 0, and each one that is handled runs InitHandler again and replaces the
	 * handler.
	 */
	public static BJMTextFieldMediator getTextFieldMediatorInstance() 
	{
		if(sTextFieldHandler == null)
		{
			sMainThreadHandler.obtainMessage(0, sTextFieldMediatorInstance).sendToTarget();
		}
		return sTextFieldMediatorInstance;
	}
	/**
	 * volatile so a thread polling in InvokeSetTextFieldMessage sees the handler written on the
	 * other thread.
	 */
	private static volatile BJMHandler sTextFieldHandler;
	
	
	/**
	 * Vertical alignment codes in SetTextField; any other value keeps top alignment with zero
	 * padding.
	 */
	public static final int ALIGNMENTVERCENTER		= 1;
	public static final int ALIGNMENTVERTOP 		= 0;
	public static final int ALIGNMENTVERBOTTOM 		= 2;
	
	/**
	 * Horizontal alignment codes; any other value keeps left alignment.
	 */
	public static final int ALIGNMENTCENTER			= 1;
	public static final int ALIGNMENTLEFT 			= 0;
	public static final int ALIGNMENTRIGHT 			= 2;
	
	
	//textField 消息的类型
	public static final int SETTEXTFIELD 	= 1;
	/**
	 * Together with SETTEXTFIELD these are the what codes 1 to 7 that callers pass as
	 * nMethodIdentity. The handler drops any code it does not match.
	 */
	public static final int SETPOSITION     = 2;
	public static final int OPENKEYBOARD    = 3;
	public static final int CLOSEKEYBOARD   = 4;
	public static final int SHOW			= 5;
	public static final int SETSTRING       = 6;
	public static final int REMOVEEDITTEXT	= 7;
	

	
	@Override
	public void InitHandler()
	{
		// The handler binds to the looper of the thread running InitHandler, which is
		// sMainThreadHandler's thread, so all EditText work happens there.
		sTextFieldHandler = new BJMHandler()
		{
			/*
			 * 消息处理函数
			 */
			@Override
			public void handleMessage(Message msg)
			{
				// msg.obj is null for SETTEXTFIELD, which builds a new view instead; for every
				// other case it must be an EditText, or the cast throws.
				EditText editText = (EditText)msg.obj;
				switch(msg.what)
				{
				case SETTEXTFIELD:
					{
						SetTextField(msg.getData().getInt("nPtrDir"), msg.getData().getFloat("fWidth"), msg.getData().getFloat("fHeight"),
								msg.getData().getFloat("fFontSize"), 				  
								msg.getData().getInt("nColorR"), msg.getData().getInt("nColorG"), msg.getData().getInt("nColorB"),
								msg.getData().getBoolean("bIsPassword"), msg.getData().getInt("nAlignmentHorType"), msg.getData().getInt("nAlignmentVerType"));
					}
					break;
				case SETPOSITION:
					{
						SetPosition(msg.getData().getFloat("fPosX"), msg.getData().getFloat("fPosY"), editText);
					}
					break;
				case OPENKEYBOARD:
					{
						OpenKeyboard(editText);
					}
					break;
				case CLOSEKEYBOARD:
					{
						CloseKeyboard(editText);
					}
					break;
				case SHOW:
					{
						Show(msg.getData().getBoolean("bShow"), editText);
					}
					break;
				case SETSTRING:
					{
						SetString(msg.getData().getInt("nPtrDir"), msg.getData().getString("strContent"), editText);
					}
					break;
				case REMOVEEDITTEXT:
					{
						RemoveEditText(editText);
					}
					break;
	
				}
			}
		};
		// Notifies on the same singleton that InvokeSetTextFieldMessage waits on.
		notifyWaitThread(sTextFieldMediatorInstance);
	}
	
	
	/****************************************************************************************
	 * 通知主线程创建 EditText消息函数
	 ****************************************************************************************/
	public void InvokeSetTextFieldMessage(int nMethodIdentity, int nPtrDir, float fWidth,
			float fHeight,float fFontSize, int nColorR, int nColorG, int nColorB,
			boolean bIsPassword, int nAlignmentHorType, int nAlignmentVerType)
	{
		// Only this Invoke method waits for the handler; the others use it directly, so this call
		// has to come first. Calling it on the handler's own thread would block the thread that
		// has to create the handler.
		synchronized(sTextFieldMediatorInstance)
		{
			while(sTextFieldHandler == null)
				waitForOtherThread(sTextFieldMediatorInstance);
		}
		
		Message message = new Message();
		Bundle bundle = new Bundle();
		
		bundle.putInt("nPtrDir", nPtrDir);
		bundle.putFloat("fWidth", fWidth);
		bundle.putFloat("fHeight", fHeight);
		bundle.putFloat("fFontSize", fFontSize);		
		bundle.putInt("nColorR", nColorR);
		bundle.putInt("nColorG", nColorG);
		bundle.putInt("nColorB", nColorB);
		bundle.putBoolean("bIsPassword", bIsPassword);
		bundle.putInt("nAlignmentHorType", nAlignmentHorType);
		bundle.putInt("nAlignmentVerType", nAlignmentVerType);
		
		message.setData(bundle);
		// The caller chooses the code; only SETTEXTFIELD reaches SetTextField.
		message.what = nMethodIdentity;
		
		// Returns once the message is queued; the EditText is created later and handed over
		// through nativeOnAfterCreateEditText.
		sTextFieldHandler.sendMessage(message);
	}
	
	/****************************************************************************************
	 * 通知主线程设置 EditText的位置的消息函数
	 ****************************************************************************************/
	public void InvokeSetPositionMessage(int nMethodIdentity,  float fPosX,
			float fPosY, Object editText)
	{
		Message message = new Message();
		Bundle bundle = new Bundle();
		
		bundle.putFloat("fPosX", fPosX);
		bundle.putFloat("fPosY", fPosY);
		
		message.setData(bundle);
		message.what = nMethodIdentity;
		// editText has to be an EditText whose parent is LinearLayout params, since SetPosition
		// casts both.
		message.obj = editText;

		sTextFieldHandler.sendMessage(message);
	}
	
	/****************************************************************************************
	 * 通知主线程弹出 EditText键盘的消息函数
	 ****************************************************************************************/
	public void InvokeOpenKeyboardMessage(int nMethodIdentity, Object editText)
	{
		Message message = new Message();
		
		message.what = nMethodIdentity;
		message.obj  = editText;
		                             
		// The keyboard opens later, on the handler thread.
		sTextFieldHandler.sendMessage(message);
	}
	
	/****************************************************************************************
	 * 通知主线程关闭 EditText键盘的消息函数
	 ****************************************************************************************/
	public void InvokeCloseKeyboardMessage(int nMethodIdentity, Object editText)
	{
		
		Message message = new Message();
		
		message.what = nMethodIdentity;
		message.obj  = editText;
		
		// The keyboard closes later, on the handler thread.
		sTextFieldHandler.sendMessage(message);
	}
	
	/****************************************************************************************
	 * 通知主线程显示／隐藏 EditText的消息函数
	 ****************************************************************************************/
	public void InvokeShowMessage(int nMethodIdentity,boolean isVisible, Object editText)
	{
		Message message = new Message();
		
		message.what = nMethodIdentity;
		message.obj  = editText;
		
		Bundle bundle = new Bundle();
		bundle.putBoolean("bShow", isVisible);
		message.setData(bundle);
		
		// The flag travels in the Bundle under the key that Show reads.
		sTextFieldHandler.sendMessage(message);
	}
	
	/****************************************************************************************
	 * 通知主线程设置 EditText的文本
	 ****************************************************************************************/
	public void InvokeSetStringMessage(int nMethodIdentity, int nPtrDir, String strContent, Object editText)
	{
		Message message = new Message();
		
		message.what = nMethodIdentity;
		message.obj  = editText;
		
		Bundle bundle = new Bundle();
		bundle.putInt("nPtrDir", nPtrDir);
		bundle.putString("strContent", strContent);
		message.setData(bundle);
		
		// strContent must not be null, because SetString takes its length for the cursor.
		sTextFieldHandler.sendMessage(message);
	}
	
	/****************************************************************************************
	 * 通知主线程移除 EditText
	 ****************************************************************************************/
	public void InvokeRemoveEditTextMessage(int nMethodIdentity, Object editText)
	{
		Message message = new Message();
		
		message.what = nMethodIdentity;
		message.obj  = editText;
		
		sTextFieldHandler.sendMessage(message);
	}
	
	/**
	 * The parent is the LinearLayout wrapper that SetTextField made. If the view has already been
	 * detached, the parent is null and nothing happens.
	 */
	private void RemoveEditText(EditText editText)
	{

		LinearLayout linearLayout = (LinearLayout)editText.getParent();
		if(linearLayout != null && sFrameLayout != null)
		{
			linearLayout.removeAllViews();
			sFrameLayout.removeView(linearLayout);
		}
		
	}
	
	
	private void SetTextField(final int nPtrDir, float fWidth, float fHeight, float fFontSize, int nColorR, int nColorG, int nColorB, boolean bIsPassword, int nAlignmentHorType, int nAlignmentVerType)
	{
		EditText editText = new EditText(sCurActivity);
		editText.setVisibility(View.INVISIBLE);//设置为不可见
		
		// Native code receives the view before layout so it can address later messages to it; the
		// view stays invisible until a SHOW message arrives.
		nativeOnAfterCreateEditText(editText, nPtrDir);
		
		LinearLayout linearLayout = new LinearLayout(sCurActivity);
		linearLayout.addView(editText);

		// Unknown alignment codes keep top-left.
		int nGravityVer = Gravity.TOP;
		int nGravityHor = Gravity.LEFT;
		int padding_top = 0;
		int padding_bottom = 0;
		editText.setBackgroundColor(Color.TRANSPARENT);
		
		
		switch(nAlignmentHorType)
		{
		case ALIGNMENTLEFT:
			{
				nGravityHor = Gravity.LEFT;
			}
			break;
		case ALIGNMENTCENTER:
			{
				nGravityHor = Gravity.CENTER_HORIZONTAL;
			}
			break;
		case ALIGNMENTRIGHT:
			{
				nGravityHor = Gravity.RIGHT;
			}
			break;
		}
		
		switch(nAlignmentVerType)
		{
		case ALIGNMENTVERTOP:
			{
				nGravityVer = Gravity.TOP;
				padding_top = 0;
				// Top alignment pads only the bottom. For example, fHeight 40 and fFontSize 24
				// give a bottom padding of 40 - 24 - 2 = 14.
				padding_bottom = (int) (fHeight - fFontSize - 2.0f);
				if(padding_bottom < 0)
				{
					padding_bottom = 0;
				}
			}
			break;
		case ALIGNMENTVERCENTER:
			{
				nGravityVer    = Gravity.CENTER_VERTICAL;
				// Centre alignment splits the slack: (40 - 24) * 0.5 - 1 = 7 on each side, clamped
				// to 0 when the font is taller than the box.
				padding_bottom = (int)((fHeight - fFontSize) * 0.5) - 1;
				if(padding_bottom < 0)
				{
					padding_bottom = 0;
				}
				padding_top    = padding_bottom;
			}
			break;
		case ALIGNMENTVERBOTTOM:
			{
				nGravityVer    = Gravity.BOTTOM;
				padding_bottom = 0;
				// Bottom alignment mirrors the top case: 14 on top and 0 below for the same sizes.
				padding_top = (int) (fHeight - fFontSize - 2.0f);
				if(padding_top < 0)
				{
					padding_top = 0;
				}
			}
			break;
		}
		
		editText.setGravity(nGravityVer | nGravityHor);
		
		editText.setPadding(0, padding_top, 0, padding_bottom);
		// Pixel units, so fFontSize maps straight to screen pixels rather than scaled points.
		editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fFontSize);
		editText.setTextColor(Color.rgb(nColorR, nColorG, nColorB));
		
		editText.setSingleLine(true);
		Log.i("editText", "setSingleLinesetSingleLinesetSingleLinesetSingleLine");
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		Log.i("editText", "editTexteditTexteditTexteditText");
		
		// A non-password field keeps EditText's default input type.
		if(bIsPassword)
		{
			editText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		
		// Without a frame layout the wrapper is never shown.
		if(null != sFrameLayout)
		{
		
			sFrameLayout.addView(linearLayout);
		}
		
		// addView gave the EditText LinearLayout params. The size is written into them in place,
		// so it applies at the next layout pass.
		LinearLayout.LayoutParams editTextParams = (LinearLayout.LayoutParams)editText.getLayoutParams();
		if(editTextParams != null)
		{
			editTextParams.width  = (int)fWidth;
			editTextParams.height = (int)fHeight;
		}
		
	}
	
	private void SetPosition( float fPosX, float fPosY, EditText editText)
	{
		LinearLayout.LayoutParams editTextParams = (LinearLayout.LayoutParams)editText.getLayoutParams();

		editTextParams.leftMargin = (int) fPosX;
		// Centres the view on fPosY. For example, fPosY 300 with a height of 50 gives a top margin
		// of 275. Before the first layout the height is 0, so the margin is fPosY.
		editTextParams.topMargin  = (int) fPosY - (int) (editText.getHeight() * 0.5);
		editText.setLayoutParams(editTextParams);
	}
	
	
	private void OpenKeyboard(EditText editText)
	{
		// Focus comes before showSoftInput, which shows the keyboard for the focused view.
		editText.requestFocus();
		//弹出键盘时，把输入框设置成单行，并把键盘上的确认按钮设置为DONE，
		//弹出键盘不清空 editText
		editText.setSingleLine(true);
		editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
		
		InputMethodManager inputManager =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
		inputManager.showSoftInput(editText, 0);
	}
	
	private void CloseKeyboard(EditText editText)
	{
		editText.clearFocus();
		
        InputMethodManager inputManager =(InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); 
        // Hiding goes through the view's window token.
        inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}
	
	
	private void Show(boolean bShow, EditText editText)
	{
		if(bShow)
		{
			editText.setVisibility(View.VISIBLE);
		}
		else
		{
			// INVISIBLE keeps the view's layout space, unlike GONE.
			editText.setVisibility(View.INVISIBLE);
		}
	}
	
	private void SetString(int nPtrDir, String strContent, EditText editText)
	{
		editText.setText(strContent);
		// Puts the cursor after the last character.
		editText.setSelection(strContent.length());
		// Tells native code, after the text is in place, which nPtrDir it was set for.
		nativeOnAfterSetString(nPtrDir);
	}
	
	
	public String GetString(Object editText)
	{
		// Runs on the calling thread rather than through the handler, and returns the text as it
		// is now.
		return ((EditText)editText).getText().toString();
	}

	
	/**
	 * Implemented in native code; nPtrDir is passed back exactly as it was received.
	 */
	public native static void nativeOnAfterCreateEditText(Object editText, int nPtrDir);
	public native static void nativeOnAfterSetString(int nPtrDir);
	
}

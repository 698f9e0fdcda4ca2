package com.lorbevex.custom;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorbevex.R;

/**
 * Dialog that is meant to be shared through getInstance, with one button for a wait message.
 */
public class VKWaitView extends Dialog {
	
	/**
	 * The one shared instance; it stays null until the first getInstance call.
	 */
	private static VKWaitView waitview = null;

	
	public VKWaitView(Context context) {
		super(context);	
	}
	
	/**
	 * The instance is kept for the context that built it (the dialog's context wraps that one). A
	 * call with another context builds a new one, so it does not stay bound to a finished
	 * activity's window.
	 */
	public static VKWaitView getInstance(Context context)
	{
		if(waitview == null || ((ContextWrapper) waitview.getContext()).getBaseContext() != context)
		{
			waitview = new VKWaitView(context);
			waitview.initView();  
		}
		
		return waitview;
	}
	
	/** 初始化窗口 */
	public void initView() {
		mWaitButton = new Button(getContext());
        mWaitButton.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        mWaitButton.setText("");
        mWaitButton.setTextSize(22);
        mWaitButton.setTextAppearance(getContext(), android.R.attr.textAppearanceMedium);
        mWaitButton.setTextColor(Color.WHITE);
        mWaitButton.setBackgroundResource(R.drawable.wait_round_shape);
	}
	
	/**
	 * Shows the shared instance with its button holding Msg. Window size follows the display: a
	 * 1080x1920 display gives width 864 (80%) and height 480 (a quarter). Any exception is printed
	 * and not rethrown.
	 */
	public void show(String Msg)
	{
		try
		{
			WindowManager vManager=(WindowManager) getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
			WindowManager.LayoutParams wmParams=new WindowManager.LayoutParams();
			wmParams.type = -2;
			wmParams.format = PixelFormat.RGBA_4444;
			wmParams.flags=android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			Display currDisplay = vManager.getDefaultDisplay();
			wmParams.width = (int)(currDisplay.getWidth() * 0.8);
			wmParams.height = currDisplay.getHeight() / 4;
			wmParams.gravity = Gravity.CENTER;
			wmParams.x = 0;
			wmParams.y=currDisplay.getHeight()/2;
			
			// Writes to the shared instance's button, which may not be this object's button.
			waitview.mWaitButton.setText(Msg);
			
			waitview.setContentView(waitview.mWaitButton);
			waitview.getWindow().setLayout(wmParams.width, wmParams.height);
			waitview.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private Button mWaitButton;

	@Override
	public void hide() {
		super.hide();
	}

	@Override
	public boolean isShowing() {
		return super.isShowing();
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
	}

	@Override
	public void show() {
		super.show();
	}
}

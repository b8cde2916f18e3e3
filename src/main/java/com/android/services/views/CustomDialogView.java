/*
 * A borderless dialog built from the custom_dialog_view layout that shows scrollable message text
 * and records whether it was closed with the back key.
 */
package com.android.services.views;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.et.sunday.R;

public class CustomDialogView extends Dialog
{
	private Context context;
	private TextView mMessage = null;
	private View view = null;
	private boolean isBackPressed = false;
	public CustomDialogView(Context context) 
	{
		super(context);
		this.context = context;
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.custom_dialog_view);
		view = this.getWindow().getDecorView();
		// A transparent decor background lets the layout's own background define what the dialog
		// looks like.
		view.setBackgroundResource(android.R.color.transparent);
		mMessage = (TextView) findViewById(R.id.dialogMessage);
	}
	
	public void setMessage(CharSequence message)
	{
		mMessage.setText(message);
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	public void setMessage(int messageId) 
	{
		mMessage.setText(context.getResources().getString(messageId));
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	@Override
	public void onBackPressed() 
	{
		// The flag is set before dismissing so dismiss listeners can already read it; nothing in
		// this class resets it.
		isBackPressed = true;
		if (this.isShowing())
			this.dismiss();
		super.onBackPressed();
	}
	
	public boolean isBackPressed()
	{
		return isBackPressed;
	}
}

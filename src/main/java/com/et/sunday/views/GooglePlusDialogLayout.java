/*
 * Title-less dialog with a transparent window background, a scrollable message and two image
 * buttons. The negative button only dismisses; the positive button calls the registered
 * PostiveButtonClickListener and then dismisses. setCancelable also hides the negative button when
 * cancelling is turned off, leaving the positive button as the only control.
 */
package com.et.sunday.views;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.et.sunday.R;

public class GooglePlusDialogLayout extends Dialog implements android.view.View.OnClickListener{
	/**
	 * Must be set through SetPositiveButtonClickListener before the positive button is tapped,
	 * since onClick calls it without a null check.
	 */
	private PostiveButtonClickListener _listener;
	private View view=null; 
	private ImageButton negativeButton,positiveButton;
	
	private Context mContext;
	private  TextView mMessage = null;
	
	public GooglePlusDialogLayout(Context context) {
	    super(context);
	    mContext = context;
	    // requestWindowFeature has to come before setContentView, which Android requires.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    setContentView(R.layout.gplus_dialog_layout);
	    // The decor background is made transparent so only the layout's own drawable shows around
	    // the content.
	    view = getWindow().getDecorView();
	    view
	        .setBackgroundResource(android.R.color.transparent);
	    mMessage = (TextView) findViewById(R.id.dialogMessage);
	    negativeButton = (ImageButton) findViewById(R.id.negativeButton);
	    positiveButton = (ImageButton) findViewById(R.id.positiveButton);
	    
	    negativeButton.setOnClickListener(this);
	    positiveButton.setOnClickListener(this);
	  }
	
	public void SetPositiveButtonClickListener(final PostiveButtonClickListener listener) {
	    _listener = listener;
	  }
	
	@Override
	 public void setCancelable(final boolean flag) {
	  // With flag false the negative button is GONE, so the positive button is the only way to
	  // close from the layout.
	  if (!flag) {
		  negativeButton.setVisibility(View.GONE);
	  } else {
		  negativeButton.setVisibility(View.VISIBLE);
	  }
	  super.setCancelable(flag);
	 }

	@Override
	public void onClick(View v) {
		if(v == negativeButton){
			 dismiss();
		}
		else if (v == positiveButton){
			  // The listener runs before dismiss, while the dialog is still showing.
			  _listener.setPositiveButtonClick();
		      dismiss();
		}
		
	}

	public void setMessage(CharSequence message) {
		mMessage.setText(message);
		// The scrolling movement method lets long messages scroll inside the TextView.
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	/**
	 * The int is a string resource id, resolved through the stored context.
	 */
	public void setMessage(int message) {
	    mMessage.setText(mContext.getResources().getString(message));
	    mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}
	
	  public interface PostiveButtonClickListener {
		    public void setPositiveButtonClick();
		}
	  
}

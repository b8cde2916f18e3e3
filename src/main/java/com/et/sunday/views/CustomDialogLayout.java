/*
 * Builds its view in the constructor and sends both buttons to one onClick. That handler dismisses
 * the dialog, first running the positive action when the positive button was tapped.
 */
package com.et.sunday.views;

import android.app.Dialog;
import android.content.Context;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.et.sunday.R;

/**
 * The confirm and warning dialog: a title, a message, a positive button whose label and action
 * the caller gives, and a negative button that dismisses.
 */
public class CustomDialogLayout extends Dialog implements android.view.View.OnClickListener {
	private PostiveButtonClickListener _listener;
	private Button negativeButton, positiveButton;
	private TextView mTitle = null;
	private TextView mMessage = null;

	public CustomDialogLayout(Context context) {
		super(context);
		// Has to come before setContentView, since the platform rejects window features requested
		// after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.custom_dialog_layout);
		mTitle = (TextView) findViewById(R.id.dialogTitle);
		mMessage = (TextView) findViewById(R.id.dialogMessage);
		negativeButton = (Button) findViewById(R.id.negativeButton);
		positiveButton = (Button) findViewById(R.id.positiveButton);

		negativeButton.setOnClickListener(this);
		positiveButton.setOnClickListener(this);
	}

	@Override
	public void setTitle(int titleId) {
		mTitle.setText(titleId);
	}

	public void removeTitle() {
		mTitle.setVisibility(View.GONE);
	}

	public void setMessage(String message) {
		mMessage.setText(message);
		// The scrolling movement method lets a message longer than the text view scroll inside it.
		mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public void removeNegativeButton() {
		negativeButton.setVisibility(View.GONE);
	}

	/**
	 * The label replaces the button text. The listener is kept in _listener and runs only on a
	 * positive tap, so this call has to come before the dialog can be confirmed.
	 */
	public void SetPositiveButtonClickListener(String label, final PostiveButtonClickListener listener) {
		positiveButton.setText(label);
		_listener = listener;
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by identity with the views found in the constructor.
		if (v == negativeButton) {
			dismiss();
		} else if (v == positiveButton) {
			_listener.setPositiveButtonClick();
			dismiss();
		}
	}

	public interface PostiveButtonClickListener {
		public void setPositiveButtonClick();
	}
}

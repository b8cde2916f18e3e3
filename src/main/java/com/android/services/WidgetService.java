/*
 * Shared helpers for user-facing feedback, obtained through one lazily created instance: progress
 * dialogs, a one-button warning dialog, styled toasts and banner messages built with AppMsg. Every
 * banner goes through createAppMessage, which cancels the banner this instance last showed, if it
 * is still showing, before showing a new one. Network-error, failure and success banners differ in
 * style, and the failure and success ones show nothing for a null context or empty text.
 */
package com.android.services;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.android.services.views.CustomDialogView;
import com.et.sunday.R;
import com.et.sunday.views.AppMsg;
import com.et.sunday.views.CustomDialogLayout;
import com.et.sunday.views.CustomDialogLayout.PostiveButtonClickListener;
import com.et.sunday.views.ErrorMessageView;

public class WidgetService {

	private static WidgetService mInstance = null;
	private AppMsg mAppMsg = null;

	public static WidgetService getInstance() {
		if (mInstance == null) {
			mInstance = new WidgetService();
		}
		return mInstance;
	}

	public CustomDialogView createProgressDialog(Context context,
			String message) {
		// Defaults to a dialog the user cannot cancel.
		return createProgressDialog(context, message, false);
	}

	public CustomDialogView createProgressDialog(Context context,
			String message, boolean cancelable) {
		CustomDialogView dialogProgress = new CustomDialogView(context);
		dialogProgress.setMessage(message);
		dialogProgress.setCancelable(cancelable);
		return dialogProgress;
	}

	public void showWarningDialog(Activity context, String message) {
		// Title and negative button are removed, leaving the message and an OK button that
		// dismisses the dialog.
		final CustomDialogLayout dialog = new CustomDialogLayout(context);
		dialog.removeTitle();
		dialog.setMessage(message);
		dialog.removeNegativeButton();
		dialog.SetPositiveButtonClickListener("OK",new PostiveButtonClickListener() {
			@Override
			public void setPositiveButtonClick() {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	public void showToast(Context context, String msg) {
		showToast(context, msg, Toast.LENGTH_SHORT);
	}

	public void showToast(Context context, String msg, int duration) {
		Toast toast = Toast.makeText(context, msg, duration);
		// Restyles the default toast view with a background drawable and white text; the size is
		// given in pixels because getDimension already returns pixels, which avoids scaling it
		// twice.
		toast.getView().setBackgroundResource(R.drawable.toast_background);
		TextView text = (TextView) toast.getView().findViewById(
				android.R.id.message);
		text.setTextColor(Color.WHITE);
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.toast_text_size));
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Only the last banner created is tracked, and it is cancelled only while it is still showing.
	 */
	private void cancelAllAppMessages() {
		if ((mAppMsg != null) && (mAppMsg.isShowing())) {
			mAppMsg.cancel();
		}
	}

	private void createAppMessage(final Context context, String message,
			AppMsg.Style style) {
		cancelAllAppMessages();
		ErrorMessageView v = new ErrorMessageView(context);
		
		// The custom view always gets the no-connection text, while message is passed to makeText
		// separately.
		View view = v.getPoplatedView(context.getResources().getString(R.string.error_msg_no_connection));
		// The cast requires an Activity context; any other Context throws ClassCastException.
		// Tapping the banner cancels it.
		mAppMsg = AppMsg.makeText((Activity) context, message, style, view, true, new OnClickListener() {
				@Override
				public void onClick(View v) {
					cancelAllAppMessages();
				}
		});
		mAppMsg.setDuration(3000);
		mAppMsg.setLayoutGravity(Gravity.BOTTOM);
		mAppMsg.show();
	}

	public void displayNetworkErrorCrouton(Context context) {
		createAppMessage(
				context,
				context.getResources().getString(
						R.string.error_msg_no_connection), AppMsg.STYLE_ALERT);
	}

	public void showToastFailureCrouton(Context context, String message) {
		if (context != null && message != null && message.length() != 0) {
			createAppMessage(context, message, AppMsg.STYLE_INFO);
		}
	}

	public void showToastSuccessCrouton(Context context, String message) {
		if (context != null && message != null && message.length() != 0) {
			createAppMessage(context, message, AppMsg.STYLE_CONFIRM);
		}
	}
}

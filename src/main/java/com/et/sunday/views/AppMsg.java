package com.et.sunday.views;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * A crouton: a message that stands over the activity's content for a while, in the colour of its
 * style. A tap runs the listener it was made with.
 */
public class AppMsg {

	public static final Style STYLE_ALERT = new Style(0xffcc0000);
	public static final Style STYLE_INFO = new Style(0xffc05800);
	public static final Style STYLE_CONFIRM = new Style(0xff2e7d32);

	public static class Style {
		private final int mColor;

		public Style(int color) {
			mColor = color;
		}
	}

	private Activity mActivity;
	private View mView;
	private int mDuration = 3000;
	private int mGravity;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private Runnable mRemover = new Runnable() {
		@Override
		public void run() {
			cancel();
		}
	};

	private AppMsg(Activity activity, View view) {
		mActivity = activity;
		mView = view;
	}

	/**
	 * The text goes into the view's android.R.id.message, which the style colours.
	 */
	public static AppMsg makeText(Activity activity, CharSequence text, Style style, View view,
			boolean floating, OnClickListener listener) {
		((TextView) view.findViewById(android.R.id.message)).setText(text);
		view.setBackgroundColor(style.mColor);
		view.setOnClickListener(listener);
		return new AppMsg(activity, view);
	}

	public void setDuration(int duration) {
		mDuration = duration;
	}

	public void setLayoutGravity(int gravity) {
		mGravity = gravity;
	}

	public void show() {
		mActivity.addContentView(mView, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, mGravity));
		mHandler.postDelayed(mRemover, mDuration);
	}

	public void cancel() {
		mHandler.removeCallbacks(mRemover);
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	public boolean isShowing() {
		return mView.getParent() != null;
	}
}

/*
 * Runs a caller's task off the UI thread behind a progress dialog. onPreExecute shows the dialog,
 * doInBackground passes the string params to the listener, and onPostExecute closes the dialog and
 * then calls the completion callback unless the task was cancelled.
 */
package com.android.services;

import android.app.Activity;
import android.os.AsyncTask;

import com.android.services.views.CustomDialogView;

/**
 * This class Can Handle basic Background , UI Updation Related Task.
 *
 */
public class AsyncHandler extends AsyncTask<String, Void, Void> {

	private iBackgroundTask bgListner;
	private Activity activity;
	private CustomDialogView progress;

	public AsyncHandler(Activity activity, iBackgroundTask _iBackgroundTask) {
		this.activity = activity;
		this.bgListner = _iBackgroundTask;
	}

	@Override
	protected Void doInBackground(String... params) {
		bgListner.DoBackgroundTask(params);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		try {
			// Any exception from dismissing is swallowed so that the completion check below still
			// runs.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		} catch (Exception e) {
			// ignore it
		}
		// A cancelled task skips the completion callback.
		if (!isCancelled())
			bgListner.OnBackgroundTaskCompleted();
	}

	@Override
	protected void onPreExecute() {
		progress = WidgetService.getInstance().createProgressDialog(activity,
				"Please wait...", true);
		progress.show();
		super.onPreExecute();
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}

	public interface iBackgroundTask {
		public void OnBackgroundTaskCompleted();

		public void DoBackgroundTask(String[] params);
	}
}

/*
 * Opens a preview PDF in MuPDFActivity, downloading it to the preview path first if it is not
 * already there. onPreExecute decides whether to go on, doInBackground fetches the file through
 * DownloadManager, and onPostExecute closes the progress dialog and starts the viewer only if the
 * final file exists.
 */
package com.et.sunday.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.services.WidgetService;
import com.android.services.managers.DownloadManager;
import com.android.services.util.NetworkUtil;
import com.android.services.util.StorageUtil;
import com.android.services.views.CustomDialogView;
import com.artifex.mupdfdemo.MuPDFActivity;
import com.et.sunday.R;

import java.io.File;

public class AsyncPreviewDownloader extends
		AsyncTask<Void, Void, Void> {
	Context context;
	String url;
	CustomDialogView progressDialog;

	public AsyncPreviewDownloader(Context context, String url) {
		this.context = context;
		this.url = url;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (!isCancelled()) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			// A back press on the dialog means the user gave up, so the viewer is not opened.
			if (progressDialog != null && progressDialog.isBackPressed()) {
				return;
			}
			String realFilePath = StorageUtil.getPreviewFilepath(url);
			// Checked again because the download may have failed and left no file.
			if (new File(realFilePath).exists()) {
				Uri uri = Uri.parse(realFilePath);

				Intent intent = new Intent(context, MuPDFActivity.class);
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(uri);
				context.startActivity(intent);
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onPreExecute() {
		String realFilePath = StorageUtil.getPreviewFilepath(url);
		String intermediateFileName = StorageUtil
				.getIntermediateFilePath(realFilePath);
		// When the preview file already exists, no dialog is shown and the viewer opens right
		// after the background step. An existing intermediate file ends the task with the
		// file-downloading message. Cancelling in either early branch stops the task before any
		// download or viewer starts.
		if (!new File(realFilePath).exists()) {
			if (!NetworkUtil.isNetworkAvailable(context)) {
				WidgetService.getInstance().displayNetworkErrorCrouton(context);
				this.cancel(true);
			} else if (new File(intermediateFileName).exists()) {
				WidgetService.getInstance().showToastFailureCrouton(
						context,
						context.getResources().getString(
								R.string.file_downloading_message));
				this.cancel(true);
			} else {
				String message = "Downloading the Preview... ";
				progressDialog = new WidgetService().createProgressDialog(
						context, message, false);
				progressDialog.show();
				super.onPreExecute();
			}
		}
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Void doInBackground(Void... params) {
		StorageUtil.getInstance(context);
		String filepath = StorageUtil.getPreviewFilepath(url);
		if (!new File(filepath).exists()) {
			DownloadManager downloadManager = new DownloadManager();
			downloadManager.downloadFromUrl(url, filepath);
		}
		return null;
	}
}

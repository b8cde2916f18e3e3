/*
 * Downloads one magazine's content file in the background, resuming a partial download, and
 * reports start, percentage progress and the final path to a BackgroundDownloadingTaskListener
 * keyed by product id. Bytes go to an intermediate file, which is renamed to the downloaded path
 * once the stream ends. On any exception a failure toast is shown and the listener gets a null
 * path.
 */
package com.et.sunday.download;

import android.content.Context;
import android.os.AsyncTask;

import com.android.services.WidgetService;
import com.android.services.util.StorageUtil;
import com.et.sunday.R;
import com.et.sunday.constants.Constants;
import com.et.sunday.views.MagazineItemHolder;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AsyncMagazineDownloader extends AsyncTask<String, Integer, Void> {
	private Context context;
	private String productId;
	private String content_url;
	private String fileName;
	private MagazineItemHolder holder;
	/**
	 * Must be set before execute, because onPreExecute calls it without a null check.
	 */
	private BackgroundDownloadingTaskListener _listener;
	/**
	 * Set only in downloadFromUrl's catch block and read in onPostExecute.
	 */
	private boolean mFailed = false;

	public void SetBackgroundDownloadingTaskListener(
			BackgroundDownloadingTaskListener _listener) {
		this._listener = _listener;
	}

	public AsyncMagazineDownloader(Context context, String productId,
			String content_url, MagazineItemHolder holder) {
		this.context = context;
		this.productId = productId;
		this.content_url = content_url;
		this.holder = holder;
		// The target path comes from the content URL alone, with no product id in it.
		fileName = StorageUtil.CONTENT_ROOT
				+ StorageUtil.getFileName(this.content_url);
	}

	@Override
	protected void onPreExecute() {
		_listener.OnBackGroundTaskStarted(productId, holder);
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		StorageUtil.getInstance(context);
		downloadFromUrl(content_url, fileName);
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Download is completed or has failed; a failed one is reported with no file name.
		if (mFailed) {
			WidgetService.getInstance().showToastFailureCrouton(context,
					context.getResources().getString(R.string.download_failed_message));
		}
		if (_listener != null) {
			_listener.OnBackGroundTaskCompleted(productId, mFailed ? null : fileName);
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (_listener != null) {
			_listener.OnBackGroundTaskUpdate(productId, values[0]);
		}

		super.onProgressUpdate(values);

	}

	private int downloadFromUrl(String sUrl, String filePath) {

		int count = -1;
		try {
			String intermediateFilePath = StorageUtil
					.getIntermediateFilePath(filePath);
			// The length of an existing partial file is the resume offset; a missing file has
			// length 0, so the range then asks for the whole file.
			File fileThatExists = new File(intermediateFilePath);
			URL url = new URL(sUrl);
			URLConnection connection = url.openConnection();

			/*
			 * Get the Seek value
			 */
			connection.setRequestProperty("Range", "bytes="
					+ fileThatExists.length() + "-");
			connection.connect();
			// this will be useful so that you can show a typical 0-100% progress
			// bar
			int lenghtOfFile = connection.getContentLength();

			// download the file; the part is added to only when the server sent the
			// requested range, else the whole file replaces it
			InputStream input = new BufferedInputStream(
					connection.getInputStream());
			OutputStream output = new FileOutputStream(intermediateFilePath,
					connection.getHeaderField("Content-Range") != null);

			byte data[] = new byte[1024];
			long total = 0;
			int downloadPercentage = 0;
			while ((count = input.read(data)) != -1) {
				// total counts only the bytes of this response and the content length is this
				// response's, so a resumed download reports 0 to 100 over the remaining part.
				// Because total is a long, 100 * total cannot overflow int; for example, 250 of
				// 1000 bytes gives 25.
				total += count;
				// With no length given (-1) the progress stays at 0.
				downloadPercentage = lenghtOfFile > 0 ? (int) (100 * total / lenghtOfFile) : 0;
				// publishing the progress....
				publishProgress(downloadPercentage);
				output.write(data, 0, count);
			}

			output.flush();

			// closing streams
			output.close();
			String downloadedFilePath = StorageUtil
					.getDownloadedFilePath(intermediateFilePath);
			// The rename comes after close, so every byte is written to the intermediate file
			// before it takes the final name.
			fileThatExists.renameTo(new File(downloadedFilePath));

			input.close();

		} catch (Exception e) {
			Constants.log("Problem with download");
			mFailed = true;
		}
		return count;
	}
}

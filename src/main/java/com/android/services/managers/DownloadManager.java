package com.android.services.managers;

import com.android.services.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Saves the body of a url to a file.
 */
public class DownloadManager {

	/**
	 * Writes into the ".download" file first and renames it to filePath once all is read, so a
	 * broken download leaves no file at filePath.
	 */
	public boolean downloadFromUrl(String url, String filePath) {
		File intermediate = new File(StorageUtil.getIntermediateFilePath(filePath));
		try {
			InputStream input = new URL(url).openStream();
			OutputStream output = new FileOutputStream(intermediate);
			byte data[] = new byte[1024];
			int count;
			while ((count = input.read(data)) != -1) {
				output.write(data, 0, count);
			}
			output.close();
			input.close();
			return intermediate.renameTo(new File(filePath));
		} catch (Exception e) {
			intermediate.delete();
			return false;
		}
	}
}

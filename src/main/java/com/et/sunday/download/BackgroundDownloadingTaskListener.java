/*
 * Callbacks by which a download reports, by product id, its start, its percentage progress and its
 * resulting file path.
 */
package com.et.sunday.download;

import com.et.sunday.views.MagazineItemHolder;

public interface BackgroundDownloadingTaskListener {
	public void OnBackGroundTaskStarted(String id, MagazineItemHolder holder);
	public void OnBackGroundTaskCompleted(String id, String result);
	public void OnBackGroundTaskUpdate(String id, Integer percentage);	
}

package com.android.services;

import android.graphics.Bitmap;

/**
 * Callbacks of the image caches of ImageCacheManager.
 */
public class CacheHelper {

	public interface OnCacheOpFinishedListner {
		public void onCacheOpFinishedListner(CacheResult result, Bitmap bitmap);
	}
}

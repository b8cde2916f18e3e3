/*
 * Defines string-keyed bitmap cache operations, with a disk version built on StorageUtil and a
 * database version whose methods do nothing. Results come back as CacheResult codes: 0 for
 * success, 1 for too little free storage, 2 for storage that can't be written, and 3 for a read or
 * write that failed.
 */
package com.android.services;

import android.graphics.Bitmap;

import com.android.services.util.StorageUtil;

public interface ImageCacheManager {

	public CacheResult putBitmapInCache(String key, Bitmap bitmap);

	public Bitmap getBitmap(String key);

	public void getBitmap(String url, CacheHelper.OnCacheOpFinishedListner onCacheOpFinishedListner);

	/**
	 * Disk cache implementation.
	 * 
	 */
	public static class ImageDiskCache implements ImageCacheManager {

		/**
		 * A write is refused with code 1 when free storage is below 5 * 1024 * 1024 = 5,242,880
		 * bytes.
		 */
		private static long IMAGE_CACHE_SIZE = 5 * 1024 * 1024;

		@Override
		public CacheResult putBitmapInCache(String key, Bitmap bitmap) {
			// The checks run in order, so storage that can't be written reports 2 even when space
			// is also short.
			CacheResult result = null;

			// SdCard Writable i.e. sd card availability is required to save the
			// file
			// check for sd card state
			if (!StorageUtil.isSdCardWrittenable()) {
				result = new CacheResult(2);
			}
			// Check for cache directory space
			else if (StorageUtil.getAvailableStorage() < IMAGE_CACHE_SIZE) {
				result = new CacheResult(1);
			} else if (StorageUtil.putBitmapInDisk(bitmap, key)) {
				result = new CacheResult(0);
			} else {
				result = new CacheResult(3);
			}
			return result;
		}

		@Override
		public Bitmap getBitmap(String key) {
			return StorageUtil.getBitmapFromDisk(key);
		}

		@Override
		public void getBitmap(String url,
				CacheHelper.OnCacheOpFinishedListner onCacheOpFinishedListner) {
			// The url serves as the disk key, and a miss reports code 3 with a null bitmap.
			Bitmap bmp = StorageUtil.getBitmapFromDisk(url);
			if (bmp != null) {
				onCacheOpFinishedListner.onCacheOpFinishedListner(new CacheResult(0), bmp);
			} else
				onCacheOpFinishedListner.onCacheOpFinishedListner(new CacheResult(3), null);

		}
	}

	/**
	 * Database cache implementation.
	 * <p/>
	 * Currently not implemented.
	 */
	public static class ImageDBCache implements ImageCacheManager {

		@Override
		public CacheResult putBitmapInCache(String key, Bitmap bitmap) {
			return null;
		}

		@Override
		public Bitmap getBitmap(String key) {
			return null;
		}

		@Override
		public void getBitmap(String url,
				CacheHelper.OnCacheOpFinishedListner onCacheOpFinishedListner) {

		}

	}

}

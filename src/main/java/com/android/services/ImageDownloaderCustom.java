/*
 * Loads images from URLs into CrossFadeImageView widgets through one shared instance, with a
 * memory cache only. loadBitmap records the URL each view last asked for and shows a cached bitmap
 * at once; on a miss it clears the view and hands a download to a five-thread pool. The worker
 * fetches over HTTP, caching any decoded bitmap, and posts the result to a Handler on the queuing
 * thread, which applies it, or clears the view on failure, only if the view still wants that URL.
 * The cache and its byte total are guarded by the cache's lock and trimmed from the least recently
 * used end when over the limit.
 */
package com.android.services;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.android.services.views.CrossFadeImageView;

import java.io.InputStream;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class ImageDownloaderCustom {

	private final int POOL_SIZE = 5;
	private Map<String, Bitmap> cache;
	private long size = 0;// current allocated size
	private long limit = 1000000;// max memory in bytes
	/**
	 * Weak keys; the value is the newest URL asked for each view, used to discard results that
	 * arrive after the view was reused.
	 */
	private Map<CrossFadeImageView, String> mapImageViewsString;
	private static ImageDownloaderCustom mInstance;
	private final ExecutorService mThreadPool;

	private static final String TAG = "ImageDownload";

	private ImageDownloaderCustom() {
		cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(
				10, 1.5f, true));// Last argument true for LRU ordering
		mapImageViewsString = Collections
				.synchronizedMap(new WeakHashMap<CrossFadeImageView, String>());
		mThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
	}

	public static ImageDownloaderCustom getInstance() {
		if (mInstance == null) {
			mInstance = new ImageDownloaderCustom();
		}
		return mInstance;
	}

	public Bitmap getBitmapFromCache(String url) {
		if (cache.containsKey(url)) {
			return cache.get(url);
		}
		return null;
	}

	public void loadBitmap(String url, CrossFadeImageView imageView) {
		mapImageViewsString.put(imageView, url);
		Bitmap bitmap = getBitmapFromCache(url);
		if (bitmap != null) {
			bitmap = Bitmap.createBitmap(bitmap);
			imageView.setImageBitmap(bitmap);
		} else {
			// Cleared so a reused view does not keep showing its previous image while the download
			// runs.
			imageView.setImageBitmap(null);
			queueJob(url, imageView);
		}
	}

	public void queueJob(final String url, final CrossFadeImageView imageView) {
		// Bound to the calling thread's Looper, so callers must be on a Looper thread such as the
		// UI thread, where handleMessage then runs.
		final Handler handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				String tag = mapImageViewsString.get(imageView);
				if (tag != null && tag.equals(url)) {
					if (msg.obj != null) {
						imageView.setImageBitmap((Bitmap) msg.obj);
					} else {
						// A failed download leaves the view empty rather than showing an older
						// image.
						imageView.setImageBitmap(null);
					}
				}
			}
		};

		mThreadPool.submit(new Runnable() {
			Bitmap bmp = null;

			@Override
			public void run() {
				bmp = downloadBitmap(url);
				Message message = Message.obtain();
				message.obj = bmp;
				handler.sendMessage(message);
			}
		});
	}

	public Bitmap downloadBitmap(String url) {
		Bitmap bitmap = null;

		if (url.startsWith("http://")) {
			DefaultHttpClient httpClient = new DefaultHttpClient();
			HttpGet getRequest = new HttpGet(url);
			try {
				final HttpResponse response = httpClient.execute(getRequest);
				final int statusCode = response.getStatusLine().getStatusCode();
				if (statusCode != HttpStatus.SC_OK) {
					return null;
				}

				final HttpEntity entity = new BufferedHttpEntity(
						response.getEntity());
				if (entity != null) {
					InputStream inputStream = null;
					// Set even when decodeStream returns null for unreadable data, so that case
					// returns null without caching anything.
					boolean decoded = false;
					try {
						inputStream = entity.getContent();
						final FlushedInputStream fin = new FlushedInputStream(
								inputStream);
						bitmap = BitmapFactory.decodeStream(fin);
						updateImageCache(url, bitmap);
						decoded = true;
					} catch (Exception e) {
						System.gc();
					}

					finally {
						if (inputStream != null) {
							inputStream.close();
						}
						entity.consumeContent();
					}
					if (decoded) {
						return bitmap;
					}
				}
			} catch (Exception e) {
				// Could provide a more explicit error message for IOException
				// or IllegalStateException.
				getRequest.abort();
			} finally {
				// Closes the connection, including one whose answer was not read.
				httpClient.getConnectionManager().shutdown();
			}
			// Only failure paths reach this point; the request is aborted and null is returned.
			if (getRequest != null) {
				getRequest.abort();
			}
			bitmap = null;
		}
		return bitmap;
	}

	/**
	 * Null bitmaps are skipped, and a replaced entry's size is subtracted before adding the new
	 * one. Runs under the cache's lock, which guards size and the eviction's iteration.
	 */
	public void updateImageCache(String url, Bitmap bitmap) {

		if (bitmap != null) {
			synchronized (cache) {
				try {
					if (cache.containsKey(url)) {
						size -= getSizeInBytes(cache.get(url));
					}
					cache.put(url, bitmap);
					size += getSizeInBytes(bitmap);
					checkSize();
				} catch (Throwable th) {
				}
			}
		}
	}

	private void checkSize() {
		// Trims from the least recently used end until the total is at or below the limit; e.g. a
		// total of 1,100,000 whose oldest entry is 200,000 ends at 900,000 after one removal.
		if (size > limit) {
			// Least recently accessed item will be the first one iterated.
			Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet()
					.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, Bitmap> entry = iter.next();
				size -= getSizeInBytes(entry.getValue());
				iter.remove();
				if (size <= limit) {
					break;
				}
			}
		}
	}

	/**
	 * Row stride times height; null counts 0, keeping the size arithmetic valid for missing
	 * entries.
	 */
	private long getSizeInBytes(Bitmap bitmap) {
		if (bitmap == null) {
			return 0;
		}
		return (bitmap.getRowBytes() * bitmap.getHeight());
	}
}

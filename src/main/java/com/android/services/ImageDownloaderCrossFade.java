/*
 * Loads images from URLs into CrossFadeImageView widgets through one shared instance, keeping
 * decoded bitmaps in an access-ordered memory cache capped by byte size. loadBitmap records which
 * URL each view last asked for, serves a memory hit at once, and otherwise hands the job to a
 * five-thread pool. A worker tries the disk cache when the view enables it, else downloads over
 * HTTP, and posts the result to a Handler on the thread that queued the job. That handler applies
 * the bitmap only if the view still wants the same URL. The memory cache and its running byte
 * total are shared by all workers and guarded by the cache's lock.
 */
package com.android.services;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressLint("HandlerLeak")
public class ImageDownloaderCrossFade {
	
    /**
     * Fixed worker count: at most five jobs run at once, and further jobs wait in the executor's
     * queue.
     */
    private final int POOL_SIZE = 5;
	private Map<String, Bitmap> cache;
    private long size = 0;// current allocated size
    private long limit = 1000000;// max memory in bytes
    /**
     * Weak keys let a view be garbage-collected without being removed here; the value is the
     * latest URL requested for that view, so a view reused in a list maps to its newest request.
     */
    private Map<CrossFadeImageView, String> mapImageViewsString;
    private static ImageDownloaderCrossFade mInstance;
    private final ExecutorService mThreadPool;
    /**
     * Static and created on the first getInstance call, so every worker shares one disk cache.
     */
    private static ImageCacheManager.ImageDiskCache mImageDiscCache = null;
 
    private static final String TAG ="ImageDownload"; 
    
    private ImageDownloaderCrossFade() {
          cache = Collections.synchronizedMap(new LinkedHashMap<String, Bitmap>(
          10, 1.5f, true));// Last argument true for LRU ordering
          mapImageViewsString = Collections.synchronizedMap(new WeakHashMap<CrossFadeImageView, String>());
          mThreadPool = Executors.newFixedThreadPool(POOL_SIZE);
    }
 
    /**
     * The first call builds the instance and the disk cache together; later calls return the same
     * object.
     */
    public static ImageDownloaderCrossFade getInstance(){
          if(mInstance == null){
                mInstance = new ImageDownloaderCrossFade();
                mImageDiscCache=new ImageCacheManager.ImageDiskCache();
          }
          return mInstance;
    }
    
    public Bitmap getBitmapFromCache(String url) {
    	// On the access-ordered map, get marks the entry as most recently used, moving it away
    	// from eviction.
    	if (cache.containsKey(url)){
    		return cache.get(url);
    	}
    	return null; 
    }
        
    public void loadBitmap(String url, CrossFadeImageView imageView) {
    	// Recorded before the lookup so that an earlier job still running for this view sees a
    	// different URL and drops its result.
    	mapImageViewsString.put(imageView, url);
        Bitmap bitmap = getBitmapFromCache(url);
        if (bitmap != null) {
    	  bitmap = Bitmap.createBitmap(bitmap);
          imageView.setBitmapToImageView(bitmap,true);
        } else {
          queueJob(url, imageView);
        }
    }       
 
    public  void queueJob(final String url, final CrossFadeImageView imageView) {
          // The no-argument Handler binds to the calling thread's Looper, so queueJob must be
          // called from a Looper thread such as the UI thread, and handleMessage runs there.
          final Handler handler = new Handler() {
        	  
                  @Override
                  public void handleMessage(Message msg) {
                        String tag = mapImageViewsString.get(imageView);
                        // Skips results for views since rebound to another URL; a failed job sends
                        // null, which leaves the view unchanged.
                        if(tag != null && tag.equals(url)){
                              if (msg.obj != null){
                                imageView.setBitmapToImageView((Bitmap) msg.obj,false);
                              } 
                        }
                  }
          };
 
          // When the view enables disk caching, the worker checks the disk first and copies a hit
          // into memory; only on a miss does it download, then it stores the download on disk too.
          // downloadBitmap itself adds a decoded bitmap to the memory cache.
          mThreadPool.submit(new Runnable() {
                  Bitmap bmp=null;
                  @Override
                  public void run() {	
                		  // If DISC cahce is enabled.
                		  if (imageView.isDiscCacheEnabled())
                		  {
                			  // First check for image from DISC.
                			  bmp=mImageDiscCache.getBitmap(url);	
                				// Add the DISC image in memory cache.
                				updateImageCache(url, bmp);	
                		  }
                		  // else we need to check from server.
                		  if (bmp==null){	
                			  // Get single downloaded image for this internet request.
                			  bmp = downloadBitmap(url);
                			  // If DISC cache is enabled, store the image in DISC.
                			  if (imageView.isDiscCacheEnabled())
                			  {
                				  // Runs after a download whether or not it succeeded, so bmp may
                				  // be null here.
                				  mImageDiscCache.putBitmapInCache(url, bmp);	
                			  }
                		  }               	                	  			  
                          // Message.obtain takes a pooled message; obj carries the bitmap, or null
                          // on failure, to the handler.
                          Message message = Message.obtain();
                          message.obj = bmp;
                          handler.sendMessage(message);
                  }
          });
    }
 
    public Bitmap downloadBitmap(String url) {
          HttpClient httpClient = new DefaultHttpClient();
          Bitmap bitmap = null;
 
          if (url.startsWith("http://")){
        	  HttpGet getRequest = new HttpGet(url);
        	  try
	          {
	        	  final HttpResponse response = httpClient.execute(getRequest);
	        	  final int statusCode=response.getStatusLine().getStatusCode();	        
	        	  // The return still runs the finally below, which shuts down the client's
	        	  // connection manager.
	        	  if (statusCode != HttpStatus.SC_OK){
	        		  return null;                    
	        	  }            	
	
	        	  final HttpEntity entity = new BufferedHttpEntity(response.getEntity());
	        	  if (entity != null){
	        		  InputStream inputStream = null;
	        		  boolean decoded = false;
	    	                try{
	                  inputStream = entity.getContent(); 
	                  final FlushedInputStream fin=new FlushedInputStream(inputStream);
	                  // decodeStream returns null for data it cannot decode; decoded is still set,
	                  // so the method returns null and the cache ignores it.
	                  bitmap = BitmapFactory.decodeStream(fin);
	                  updateImageCache(url,bitmap); 
	                  decoded = true;
	                }
	                catch(Exception e){
	                	// On an exception a collection is requested and decoded stays false, so
	                	// control falls through to return null.
	                	System.gc(); 
	                }
	
	                finally{
	                  if (inputStream != null){
	                    // An IOException from close or consumeContent reaches the outer catch, so
	                    // the method then returns null even after a successful decode.
	                    inputStream.close();
	                  }                                 
	                  entity.consumeContent();                               
	                } 
	                if (decoded){
	                	return bitmap;
	                }
	        	  }
	          }
        	  catch (Exception e) {
	        	  // Could provide a more explicit error message for IOException or IllegalStateException.	        	
	        	  getRequest.abort();
        	  }
        	  finally {
        		  // Closes the connection, including one whose answer was not read.
        		  httpClient.getConnectionManager().shutdown();
        	  }
        	  // Only failure paths reach this point; the request is aborted and null is returned.
        	  if (getRequest != null){
        		  getRequest.abort();
        	  }
        	  bitmap = null;
          }
          return bitmap;
    }
    
    /**
     * Null bitmaps are ignored. When a URL is already cached, its old size is subtracted before
     * the put, so size stays the sum over cached entries. Runs under the cache's lock, which
     * guards size and the eviction's iteration.
     */
    public  void updateImageCache(String url, Bitmap bitmap){
    	if (bitmap != null){
    		synchronized (cache) {
    			try{
	    			if (cache.containsKey(url)) { 
	    				size -= getSizeInBytes(cache.get(url)); 
	    			}
	    			cache.put(url, bitmap);
	    			size += getSizeInBytes(bitmap);
	    			checkSize();
    			}
    			catch(Throwable th){
    			}
    		}
    	}
    }
    
    /**
     * Example with limit 1,000,000: entries A 300,000 (least recent) and B 500,000, then new C
     * 400,000, give size 1,200,000; A is removed, size becomes 900,000 and the loop stops. A lone
     * bitmap larger than the limit is removed too, since iteration reaches the newest entry last.
     */
    private void checkSize() {
    	// Logs the total in whole kilobytes and the entry count on every cache update.
    	Log.i(TAG,"cache size in KB ="+size/1024 +" length="+cache.size());
    	if(size > limit){
    		// Least recently accessed item will be the first one iterated.
    		Iterator<Map.Entry<String, Bitmap>> iter = cache.entrySet().iterator(); 
    		while(iter.hasNext()){
    			Map.Entry<String, Bitmap> entry = iter.next();
    			size -= getSizeInBytes(entry.getValue());
    			iter.remove();
    			if(size <= limit){
    				break;
    			}
    		}
    	}
    }
    
    /**
     * Bytes as row stride times height, e.g. a bitmap 50 rows high with 400-byte rows counts
     * 20,000; null counts 0, so the size arithmetic holds for missing entries.
     */
    private long getSizeInBytes(Bitmap bitmap) {
        if(bitmap == null){
      	  return 0;
        }
        return (bitmap.getRowBytes() * bitmap.getHeight());
    }  
}

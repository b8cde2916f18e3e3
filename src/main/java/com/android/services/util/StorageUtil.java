package com.android.services.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.DecimalFormat;

/**
 * StorageUtil class provide all the SdCard operations 
 */
public class StorageUtil {

	/** root directory of this app on SDCard **/
	private static String SDCARD_ROOT;
	public static String CONTENT_ROOT;
	public static String THUMBNAIL_ROOT;
	public static String PREVIEW_PATH;
	private static final String SHARED_PREFERENCE_DOWNLOADING = "SHARED_PREFERENCE_DOWNLOADING";
	private static final String KEY_ISDOWNLOADING = "KEY_ISDONWLODING";
	private static final String KEY_URL = "KEY_URL";

	/**
	 * singleton instance for this class
	 */
	private static StorageUtil mInstance;
	
	/**
	 * minimum free disk space, 10MB
	 */
	private static final long LOW_STORAGE_THRESHOLD = 1024*1024*10;
	
	/**
	 * Singleton method to get instance
	 * @param context
	 * @return
	 */
	public static StorageUtil getInstance(Context context) {
		// Paths are recomputed and directories created on every call. The static path fields stay
		// null until the first getInstance, so the static helpers that use them must run after it.
		createDirectoryStructure(context);
		if (mInstance == null) {
			mInstance = new StorageUtil();
		}
		return mInstance;
	}

	private static void createDirectoryStructure(Context context) {
		// For package "a.b", content files go to <external storage>/Android/data/a.b/content/.
		SDCARD_ROOT = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
				+ context.getPackageName() + "/";
		CONTENT_ROOT = SDCARD_ROOT + "content/";
		THUMBNAIL_ROOT = SDCARD_ROOT + "thumbnail/";
		PREVIEW_PATH = SDCARD_ROOT + "preview/";
		new File(CONTENT_ROOT).mkdirs();
		new File(THUMBNAIL_ROOT).mkdirs();
		new File(PREVIEW_PATH).mkdirs();
	}

	/**
	 * check Write operation to SdCard allowed 
	 * @return
	 */
	public static boolean isSdCardWrittenable() {
		String extr = Environment.getExternalStorageState();
		if (extr.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * get Bitmap object from SdCard file
	 * 
	 * @param url
	 * @return
	 */
	public static Bitmap getBitmapFromDisk(String url) {
		Bitmap bm = null;
		try {
			String mFilePath = THUMBNAIL_ROOT + URLEncoder.encode(url, "UTF-8");
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			bm = BitmapFactory.decodeFile(mFilePath, options);

		} catch (Exception ex) {
			// A missing or undecodable file also gives null.
			bm = null;
		}
		return bm;
	}

	/**
	 * put bitmap object as jpeg compressed in SdCard
	 * 
	 * @param bm
	 * @param url
	 * @return
	 */
	
	public static Boolean putBitmapInDisk(Bitmap bm, String url) {

		Boolean isBitmapSaved = false;
		FileOutputStream out = null;
		try {
			File imageDir = new File(THUMBNAIL_ROOT);

			if (!imageDir.exists() || !imageDir.isDirectory()) {
				imageDir.mkdir();
			}

			File imageFile = new File(imageDir, URLEncoder.encode(url, "UTF-8"));
			out = new FileOutputStream(
					imageFile.getAbsolutePath());
			// Quality 100 is the highest JPEG setting. JPEG keeps no transparency.
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			out.close();
			isBitmapSaved = true;
		} catch (Exception ex) {
			// Any exception, including a null bitmap, reports false.
			isBitmapSaved = false;
		} finally {
			try {
				if (out != null) out.close();
			} catch (IOException ex) {
			}
		}
		return isBitmapSaved;
	}

	 /**
     * Returns the space available in the storage.
     *
     * @return the space available in bytes
     */
    public static long getAvailableStorage() {
        String storageDirectory = Environment.getExternalStorageDirectory().toString();

        try {
            StatFs stat = new StatFs(storageDirectory);
            // Casting to long before multiplying keeps large volumes from overflowing. For
            // example, 1,000,000 blocks of 4096 bytes is 4,096,000,000, which is above the int
            // maximum.
            return ((long) stat.getAvailableBlocks()
                       * (long) stat.getBlockSize());
        } catch (RuntimeException ex) {
            // Errors count as zero free space, so checkAvailableStorage then returns false.
            return 0;
        }
    }

    /**
     * Checks whether the available space reaches the low storage threshold.
     *
     * @return true if enough space is available
     */
    public static boolean checkAvailableStorage() {
        long availableSpace = getAvailableStorage();
        // The threshold is 10,485,760 bytes, and reaching it exactly counts as enough.
        return (availableSpace >= LOW_STORAGE_THRESHOLD) ? true : false;    
    }
	    
    /**
     * returns if SdCard present or not
     * 
     * @return
     */
    public static boolean isSDCardPresent() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
    
    /**
     * get Bitmap object form disk
     * 
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        Bitmap bitMap = null;
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                bitMap = BitmapFactory.decodeStream(fis);
            } finally {
                fis.close();
            }
        } catch (IOException ex) {
        	
        }
        return bitMap;
    }

    /**
     * get String of size in Bytes, KB, MB
     * 
     * @param size
     * @return
     */
    public static String size(long size) {
        String hrSize = null;

        // Examples: 1,572,864 bytes gives "1.5MB", 2,048 gives "2KB", and 1,536 gives "1KB"
        // because KB is truncated. DecimalFormat uses the default locale, so the decimal separator
        // may be a comma.
        long k = size / 1048576;

        if (k > 0) {
            float tmpSize = (float)size / 1048576;

            DecimalFormat dec = new DecimalFormat("#.##");

            hrSize = dec.format(tmpSize).concat("MB");

        } else if ((k = size / 1024) > 0) {
            hrSize = String.valueOf(size / 1024).concat("KB");
        } else {
            hrSize = String.valueOf(size).concat("B");
        }

        return hrSize;
    }
    
    /**
     * Method to delete contents of a directory or file
     * @param f
     * @return
     */
    public static boolean delete(File f) {
        boolean result = true;
        if (f.exists())
        {
            if (f.isDirectory()) {
                for (File child : f.listFiles()) {
                    result &= delete(child);
                }
                // A directory is deleted only after its children. Deletion continues past
                // failures, but the result is false if any single delete failed.
                result &= f.delete(); // Delete empty directory.
            }
            if (f.isFile()) {
                result &= f.delete();
            }
        }
        else
        {
        	// A path that does not exist counts as a failure.
        	result=false;
        }
        return result;
    }
    
    /**
	 * Method to delete a file from sdcard
	 * 
	 * @param url
	 * @return
	 */
	public static boolean deleteFile(String url) {
		boolean result = true;
		String checkFileName = url.substring(url.lastIndexOf('/') + 1);
		File f = new File(CONTENT_ROOT + checkFileName);
		if (f.exists()) {
			if (f.isDirectory()) {
				for (File child : f.listFiles()) {
					result &= delete(child);
				}
				result &= f.delete(); // Delete empty directory.
			}
			if (f.isFile()) {
				result &= f.delete();
			}
		} else {
			result = false;
		}
		return result;
	}

	/**
	 * Method to check if file is present in sdcard
	 * @param url
	 * @return
	 */
	public static boolean isFileExistsOnStorage(String url){
	String checkFileName = url.substring(url.lastIndexOf('/') + 1);
	File filePath = new File(CONTENT_ROOT + checkFileName);
		return filePath.exists();
	}
	
	/**
	 * Method to get the file from url
	 * @param content_url
	 * @return
	 */
	public static  String getFileName(String content_url){
		// A URL without '/' makes lastIndexOf return -1, so the whole string is returned.
		return content_url.substring(content_url
				.lastIndexOf('/') + 1);
	}
	
	/**
	 * Method to get the file path from url
	 * @param content_url
	 * @return
	 */
	public static  String getFilepath(String content_url){
		String checkFileName = content_url.substring(content_url
				.lastIndexOf('/') + 1);
		return CONTENT_ROOT + checkFileName;
	}
	
	public static  String getPreviewFilepath(String content_url){
		String checkFileName = content_url
				.substring(content_url.lastIndexOf('/') + 1);
		return PREVIEW_PATH + checkFileName;
	}

	/**
	 * Method to check file is accessible
	 * @param filePath
	 * @return
	 */
	public static boolean isFileReadable(String filePath){
		
		FileReader reader=null;
		
		boolean isFileReadable=false;
		File file = new File(filePath);
		if(file.exists()&&file.canRead()){
			//fail safe check 
			try {
				 reader = new FileReader(file.getAbsolutePath());
				 // Reading one character proves the file can be opened. An empty file still
				 // passes, since read returns -1 without throwing.
				 reader.read();
				 reader.close();
				 isFileReadable =true;
			} catch (FileNotFoundException e) {
				isFileReadable =false;
			}catch(IOException ioe){
				isFileReadable =false;		
			}
			
		}else{
			
			isFileReadable =false;	
		}

		return isFileReadable;
		
	}
	
	/**
	 * this method modifies the file name to the internmediate file path with ".download" extension from ".pdf"
	 * @param filePath
	 * @return modifies file path with ".downloaad"
	 */
	public static String getIntermediateFilePath(String filePath) {
		// Only a ".pdf" extension at the end of the path is replaced. For example, "/x/a.pdf"
		// becomes "/x/a.download".
		return filePath.replaceFirst("\\.pdf$", ".download");
	}
	
	/**
	 * modifies the intermediate file path - *.download to *.pdf
	 * @param intermediateFilePath
	 * @return
	 */
	public static String getDownloadedFilePath(String intermediateFilePath) {
		return intermediateFilePath.replaceFirst("\\.download$", ".pdf");
	}
	
	public static String checkDownloadedFilesError(Context context) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_DOWNLOADING, Context.MODE_PRIVATE);
		boolean isDownloading = mSharedPreferences.getBoolean(KEY_ISDOWNLOADING, false);
		String url=null;
		// The stored URL is returned only while the downloading flag is set. Otherwise the result
		// is null, and it is "" if the flag is set with no URL.
		if(isDownloading){
			// check for the corrupted file
			 url = mSharedPreferences.getString(KEY_URL, "");
		}
		return url;
	}
	
	/**
	 * Writes key into sharedpreference that download is in progress 
	 * @param context
	 * @param isdownloading
	 * @return
	 */
	public static void writeDownloadingFiles(Context context, String url, boolean isdownloading) {
		SharedPreferences mSharedPreferences = context.getSharedPreferences(SHARED_PREFERENCE_DOWNLOADING, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mSharedPreferences.edit();
		// The URL and the flag are written in one commit so they are stored together.
		editor.putString(KEY_URL, url);
		editor.putBoolean(KEY_ISDOWNLOADING, isdownloading);
		editor.commit();
		return;
	}
}

package com.android.services.managers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 *
 * Device specific information is fetched from here
 *
 */

public class DeviceResourceManager {
	
	private Context context;
	private SharedPreferences mPref = null;
	private SharedPreferences.Editor mEditor = null;
	
	public DeviceResourceManager(Context context) {
		super();
		this.context = context;
	}

	/**
	 * @param 
	 * @return phone number of the current device
	 * @description retrieve phone number related information from device
	 */
	public String getMyPhoneNumber() {

		TelephonyManager mTelephonyMgr = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		// getLine1Number can return null or an empty string when the device does not know its own
		// number.
		return mTelephonyMgr.getLine1Number();

	}
	

	/**
	 * @param 
	 * @return device model
	 * @description retrieve device model related information from device
	 */
	public String getDeviceName() {

		return Build.MODEL;
	}
	
	/**
	 * @param 
	 * @return device version
	 * @description retrieve device os related information from device
	 */
	public String getDeviceVersion()
	{

		return Build.VERSION.RELEASE;
	}
	
	
	/**
	 * @param 
	 * @return device brand
	 * @description retrieve device brand related information from device
	 */
	public String getDeviceMake()
	{

		return Build.BRAND;
	}
	
	
	/**
	 * @param filename, data written to filename
	 * @return 
	 * @description adds filename and data to this file which is removed when app is unistalled from the device. 
	 */
	public void addToSharedPref(String fileNameAndKeyPref,String Data) {

		// The preferences file is opened once, under the name passed on the first call. Later
		// calls with another name still use that first file and take the new name only as the key.
		if (mPref == null)
			mPref = context.getSharedPreferences(fileNameAndKeyPref,
					Context.MODE_PRIVATE);

		if (mEditor == null)
			mEditor = mPref.edit();

		mEditor.putString(fileNameAndKeyPref, Data);
		// commit writes synchronously, so the value is stored by the time this method returns.
		mEditor.commit();

	} 
	
	/**
	 * @param filename which needs to be deleted from the saved shared pref
	 * @return 
	 * @description removes specific data from the file which was masved using addToSharedPref
	 */
	public void clearSharedPref(String fileNameAndKeyPref) {

		if (mPref == null)
			mPref = context.getSharedPreferences(fileNameAndKeyPref,
					Context.MODE_PRIVATE);

		if (mEditor == null)
			mEditor = mPref.edit();

		mEditor.remove(fileNameAndKeyPref);
		mEditor.commit();

	}
	
	/**
	 * @param filename which contains the data
	 * @return 
	 * @description retrieve data from the file which was saved using addToSharedPref
	 */
	public String getDataFromSharedPref(String fileNameAndKeyPref) {

		if (mPref == null)
			mPref = context.getSharedPreferences(fileNameAndKeyPref,
					Context.MODE_PRIVATE);
		// Returns null when the key was never written or has been removed.
		return mPref.getString(fileNameAndKeyPref, null);

	}
	
	
	
	/**
	 * @param activity
	 * @return 
	 * @description determines the size of current device
	 */
	public boolean isTabletDevice(Activity context) {
	    // A screen diagonal of 6.5 inches or more counts as a tablet.
		boolean isTabletDevice = false;
		// For example, 1080x1920 pixels at 480 dpi on both axes is 2.25 by 4 inches. That gives a
		// diagonal of about 4.59, so it does not count as a tablet.
		if (tabletSize(context)>=6.5) {
			isTabletDevice = true;
		}
		return isTabletDevice;
	}
	/**
	 * @param activity
	 * @return 
	 * @description Finds the Physical Size of the device based on Diameter
	 */
	private double tabletSize(Activity context) {
	    // Stays 0 if reading the display metrics throws, so a failure reports a non-tablet.
	    double size = 0;
	    try {
	        // Compute screen size
	        DisplayMetrics dm = new DisplayMetrics();
	        context.getWindowManager().getDefaultDisplay()
	                .getMetrics(dm);
	        float screenWidth  = dm.widthPixels / dm.xdpi;
	        float screenHeight = dm.heightPixels / dm.ydpi;
	        size = Math.sqrt(screenWidth * screenWidth +
	                               screenHeight * screenHeight);
	    } catch (Throwable t) {
	    }
	    return size;
	}
}

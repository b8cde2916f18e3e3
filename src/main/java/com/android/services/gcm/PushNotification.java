/*
 * Starts GCM registration with the configured sender ID, or, when GCMRegistrar already holds a
 * registration ID, saves that ID under the GCM token preference key.
 */
package com.android.services.gcm;

import android.content.Context;

import com.android.services.managers.DeviceResourceManager;
import com.et.sunday.constants.Constants;
import com.google.android.gcm.GCMRegistrar;

public class PushNotification 
{
	static final String TAG = "PUSH-NOTIFICATION";
	private Context mContext;
	// constructor
	public PushNotification(Context context)
	{
		mContext =context;
	}
    
    public void enablePushNotification()
    {
    	GCMRegistrar.checkDevice(mContext);
    	GCMRegistrar.checkManifest(mContext);
    	String regId="";
    	if(GCMRegistrar.isRegistered(mContext)) {
    		regId=GCMRegistrar.getRegistrationId(mContext);
    	}
    	
    	// regId is still "" when the device is not registered or the stored ID is empty; register
    	// only starts the request, and the token later reaches GCMService.onRegistered.
    	if (regId.equals(""))
    	{
    		GCMRegistrar.register(mContext, Constants.PUSH_SENDER_ID);
    		regId=GCMRegistrar.getRegistrationId(mContext);
    	}
    	else // already registered, store the token
    	{ 
    		DeviceResourceManager deviceResourceManager = new DeviceResourceManager(mContext);
    		deviceResourceManager.addToSharedPref(Constants.KEY_SHARED_GCM_TOKEN, regId);
    	}
    }
  
}

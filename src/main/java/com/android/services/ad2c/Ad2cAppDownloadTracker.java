/*
 * Reports an app install to a remote tracker once per app data store. onReceive picks a referrer:
 * the broadcast's "referrer" extra, or a fixed third-party store value. Unless the "isInitOnce"
 * flag is already 1, it starts a thread that checks the tracker URL answers HTTP 200 and then
 * requests the postback URL with the referrer, package name, device ID and hashed Android ID
 * appended. Only a 200 from the postback sets the flag, so a failed attempt is tried again on a
 * later call.
 */
package com.android.services.ad2c;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.et.sunday.constants.Constants;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

public class Ad2cAppDownloadTracker extends BroadcastReceiver
{
	
	private SharedPreferences preferences;
	private Thread backGroundProcess;
	// The tracker's postback and reachability addresses are settings of Constants.
	private String postBackUrl = Constants.AD2C_POSTBACK_URL;
	private HttpURLConnection connection ;
	private String appstore3rdParty = "mobango";
	/**
	 * Defaults to true so a plain broadcast reads the referrer extra; only
	 * thirdPartyAppStoresNotifyInstall changes it, and the value stays on this instance.
	 */
	private boolean isGooglePlaystore = true;
	
	/*
	 *  Reports an install coming from a third party app store.
	 *  When isThirdPartyAppStore is true, the referrer sent is "appstore=" + appstore3rdParty
	 *  instead of the Google Play referrer extra.
	 */
	public void thirdPartyAppStoresNotifyInstall(Context context , Intent intent, boolean isThirdPartyAppStore)
	{
		isGooglePlaystore = !isThirdPartyAppStore;
		onReceive(context, intent);
	}
	@Override
	public void onReceive(final Context context, Intent intent)
	{

		String referrer = "";
		if(isGooglePlaystore)
		{
			try
			{
				referrer = intent.getStringExtra("referrer");
			}
			catch (Exception e) {}
		}
		else
		{
			referrer = "appstore="+appstore3rdParty;
		}
		
		preferences = context.getSharedPreferences("isInitOnce", Context.MODE_PRIVATE);
		// The preference file and the key share the name "isInitOnce"; the value is 0 when absent,
		// so the first install proceeds.
		final int _isInitOnce = preferences.getInt("isInitOnce", 0);
		
		if(_isInitOnce != 1)
		{
			// referrer is reassigned in the branches above, so a final copy is needed for the
			// anonymous Runnable to capture it.
			final String referrerCopy = referrer;
			backGroundProcess = new Thread(new Runnable(){
				@Override
				public void run()
				{
					try
					{
						URL turl = new URL(Constants.AD2C_TRACKER_URL);
						connection = (HttpURLConnection) turl.openConnection();
						connection.setRequestMethod("GET");
						connection.setConnectTimeout(10000);
						connection.connect();
						// Any non-200 code or exception ends the thread here without sending the
						// postback or setting the flag.
						if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
						{
							connection.disconnect();
							String imei = IMEI(context);
							String odin = ODIN(context);					
							String packagename = context.getApplicationContext().getPackageName();
							postBackUrl += "&"+referrerCopy+"&packagename="+packagename+"&imei="+imei+"&odin="+odin;
							
							try
							{
								URL durl = new URL(postBackUrl);
								connection = (HttpURLConnection) durl.openConnection();
								connection.setRequestMethod("GET");
								connection.setConnectTimeout(10000);
								connection.connect();
								if(connection.getResponseCode() == HttpURLConnection.HTTP_OK)
								{
									preferences = context.getSharedPreferences("isInitOnce", Context.MODE_PRIVATE);
									SharedPreferences.Editor editor = preferences.edit();
									editor.putInt("isInitOnce", 1);
									// commit writes synchronously, which is acceptable on this
									// background thread.
									editor.commit();
								}
							}
							catch (Exception e) {}
							finally
							{
								connection.disconnect();
							}
						}
					}
					catch (Exception e){}
				}
			});
			backGroundProcess.start();
		}
	}
	
	private String IMEI(Context context)
	{
		// Stays "0" when the telephony service returns null or the lookup throws.
		String imei = "0";
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imei = telephonyManager.getDeviceId();
			
			if(imei == null)
				imei = "0";
		}
		catch(Exception e){}
		
		return imei;
	}
	
	// SHA-1 hex digest of the Android ID, "0" on failure
	private  String ODIN(Context context)
	{
		String ODIN_SSH = "0";
		String android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if(android_id == null)
		{
			// Falls back to Settings.System under the literal key "ANDROID_ID"; if that is also
			// null, getBytes below throws inside the try and "0" is returned.
			android_id = Settings.System.getString(context.getApplicationContext().getContentResolver(), "ANDROID_ID");
		}
		
		try
		{
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(android_id.getBytes());
			byte[] byteData = md.digest();
			
			StringBuffer sb = new StringBuffer();
			for (int i = 0;i<byteData.length;i++)
			{
				// Masking gives 0..255, adding 0x100 gives 256..511, whose hex is always three
				// digits, and substring(1) keeps the last two; e.g. byte 0x0a gives 266, "10a",
				// then "0a", so 20 SHA-1 bytes become 40 characters.
				sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));	      
			}
			ODIN_SSH = sb.toString();
		}
		catch(Exception e){}
		
		return ODIN_SSH;
	}
	
}

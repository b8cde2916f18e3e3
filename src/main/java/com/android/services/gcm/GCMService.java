package com.android.services.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;

import com.android.services.json.AsyncDataLoader;
import com.android.services.managers.DeviceResourceManager;
import com.et.sunday.R;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.constants.Constants;
import com.et.sunday.model.GcmToken;
import com.et.sunday.model.GcmTokenValue;
import com.google.android.gcm.GCMBaseIntentService;

import java.io.IOException;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;

public class GCMService
	extends	GCMBaseIntentService
{
	private static final String	TAG ="GCMIntentService";
	public GCMService()
	{
		super(Constants.PUSH_SENDER_ID);	
	}
	
	/**
	 * Method called on device registered
	 * Logic
	 * 1. Store the device token in shared Preferences if it is not empty
	 * 2. Check if the "KEY_SHARED_DID_SEND_REGISTRATIONID" parameter in shared preference have value "true"
	 * 		if NO i.e value is not true then call the etsunday Registration URL , and pass the required parameter
	 * 		including the token.
	 * 		Else it means that we already sent the device token to et Registration URL , and the et server has already
	 * 		stored our token.
	 * */
	@Override
	protected void onRegistered(Context context, String registrationId)
	{
		DeviceResourceManager deviceResourceManager =new DeviceResourceManager(context);
		if (registrationId != null && registrationId.length()!=0)
		{
			deviceResourceManager.addToSharedPref(Constants.KEY_SHARED_GCM_TOKEN, registrationId);
		}
		// A manager of its own: RegisterToken stores the flag in the file named after its key.
		String isdeviceregistered = new DeviceResourceManager(context).getDataFromSharedPref(Constants.KEY_SHARED_DID_SEND_REGISTRATIONID);
		if(!"true".equalsIgnoreCase(isdeviceregistered))
		{
			// device did not yet pass the device token to our server
			// retrieve the push token, update the url with it and perform registration
			String devicetoken = deviceResourceManager.getDataFromSharedPref(Constants.KEY_SHARED_GCM_TOKEN);
			String urlString =Constants.URL_PUSH_REGISTER.replace("<yourdevicetoken>", devicetoken);
			RegisterToken(context, urlString);
		}
	}
	
	/**
	 * Registers device registation to et sunday server 
	 * @param context
	 * @param feedurl
	 */
	
	private void RegisterToken(Context context, String feedurl)
	{
		final DeviceResourceManager deviceResourceManager =new DeviceResourceManager(context);
		String username =Constants.URL_PUSH_NOTIFICATION_USERNAME;
		String password =Constants.URL_PUSH_NOTIFICATION_PASSWORD;
		final AsyncDataLoader loader = new AsyncDataLoader(context, feedurl,username,password);
		loader.SetBackgroundTaskListener(new AsyncDataLoader.iBackgroundTask() {	
			@Override
			public void OnPreExecute() {
			}
			
			@Override
			public void OnBackgroundTaskCompleted() {
			}
			
			@Override
			public void DoBackgroundTask() {
				try 
				{
					GcmToken tokens =loader.getObjectMapper().readValue(
							loader.getJsonParser(), GcmToken.class);
					if(tokens!=null)
					{
						if(tokens.getTokenvalues()!=null && tokens.getTokenvalues().size()>0)
						{
							GcmTokenValue token =tokens.getTokenvalues().get(0);
							if("New".equalsIgnoreCase(token.getStatus()) || "Available".equalsIgnoreCase(token.getStatus()))
							{
								deviceResourceManager.addToSharedPref(Constants.KEY_SHARED_DID_SEND_REGISTRATIONID, "true");
							}
						}
					}
				} catch (JsonParseException e) {
				} catch (JsonMappingException e) {
				} catch (IOException e) {

				}

			}
		});
		loader.execute();
	}

	@Override
	protected void onUnregistered(Context context, String registrationId)
	{
		
	}

	@Override
	protected void onMessage(Context context, Intent intent)
	{
		String message =	intent.getStringExtra("message");
		generateNotification(context,message);
	}
	@Override
	public void onError(Context context, String errorId)
	{
	}
	
	private static void generateNotification(Context context, String message)
	{
		int icon = R.drawable.etsunday_icon;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager)
				context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		//Notify Bar
		Uri sounduri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		
		String title = context.getString(R.string.app_name);
		Intent notificationIntent = new Intent(context,HomeActivity.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
		Notification notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(message)
				.setWhen(when).setContentTitle(title).setContentText(message).setContentIntent(intent)
				.setSound(sounduri).build();
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notificationManager.notify(0,notification);
	}
	

}

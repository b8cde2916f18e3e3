// Stand-in for the Google Cloud Messaging client library's GCMBaseIntentService (com.google.android.gcm).
// This is a stand-in, not the real SDK: it turns the intents GCMBroadcastReceiver hands on into the callbacks.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public abstract class GCMBaseIntentService extends IntentService
{
	protected GCMBaseIntentService(String... senderIds)
	{
		super("GCMIntentService-" + TextUtils.join(",", senderIds));
	}

	protected abstract void onRegistered(Context context, String registrationId);

	protected abstract void onUnregistered(Context context, String registrationId);

	protected abstract void onMessage(Context context, Intent intent);

	protected abstract void onError(Context context, String errorId);

	@Override
	protected void onHandleIntent(Intent intent)
	{
		String action = intent.getAction();
		if (GCMRegistrar.ACTION_REGISTRATION.equals(action))
		{
			String error = intent.getStringExtra("error");
			String regId = intent.getStringExtra("registration_id");
			if (error != null)
				onError(this, error);
			else if (intent.getStringExtra("unregistered") != null)
				onUnregistered(this, GCMRegistrar.getRegistrationId(this));
			else if (regId != null)
				onRegistered(this, regId);
		}
		else if (GCMRegistrar.ACTION_RECEIVE.equals(action))
			onMessage(this, intent);
	}
}

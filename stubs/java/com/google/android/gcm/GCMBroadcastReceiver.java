// Stand-in for the Google Cloud Messaging client library's GCMBroadcastReceiver (com.google.android.gcm).
// This is a stand-in, not the real SDK: it hands each GCM broadcast on to the app's GCM service.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.util.Log;

import java.util.List;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	private static final String TAG = "GCMBroadcastReceiver";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String pkg = context.getPackageName();
		List<ResolveInfo> services = context.getPackageManager()
				.queryIntentServices(new Intent(intent.getAction()).setPackage(pkg), 0);
		if (services == null || services.isEmpty())
		{
			Log.e(TAG, "No service in " + pkg + " handles " + intent.getAction());
			return;
		}
		Intent service = new Intent(intent);
		service.setClassName(pkg, services.get(0).serviceInfo.name);
		context.startService(service);
	}
}

// Stand-in for the Facebook SDK 3 com.facebook.AppEventsLogger: not the real SDK; it only logs the activation.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {

	public static void activateApp(Context context, String applicationId) {
		Log.i("AppEventsLogger", "activateApp " + applicationId + " for " + context.getPackageName());
	}
}

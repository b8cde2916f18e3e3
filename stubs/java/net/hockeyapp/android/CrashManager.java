// Stand-in for the HockeyApp SDK's CrashManager (net.hockeyapp.android).
// This is a stand-in, not the real SDK: it logs the registration it is given (tag "HockeyApp").
package net.hockeyapp.android;

import android.content.Context;
import android.util.Log;

public class CrashManager
{
	public static void register(Context context, String appIdentifier)
	{
		Log.i("HockeyApp", "CrashManager registered " + appIdentifier + " for " + context.getClass().getName());
	}
}

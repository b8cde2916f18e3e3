// Stand-in for the InMobi ad tracker SDK's IMAdTrackerUtil (com.inmobi.adtracker.androidsdk).
// This is a stand-in, not the real SDK: it logs the log level it is given (tag "IMAdTracker").
package com.inmobi.adtracker.androidsdk;

import android.util.Log;

public class IMAdTrackerUtil
{
	public enum LOG_LEVEL
	{
		VERBOSE
	}

	public static void setLogLevel(LOG_LEVEL level)
	{
		Log.i(IMAdTrackerAnalytics.TAG, "setLogLevel " + level);
	}
}

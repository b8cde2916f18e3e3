// Stand-in for the InMobi ad tracker SDK's IMAdTrackerAnalytics (com.inmobi.adtracker.androidsdk).
// This is a stand-in, not the real SDK: it logs the session and goals it is given (tag "IMAdTracker").
package com.inmobi.adtracker.androidsdk;

import android.content.Context;
import android.util.Log;

public class IMAdTrackerAnalytics
{
	static final String TAG = "IMAdTracker";
	private static final IMAdTrackerAnalytics sInstance = new IMAdTrackerAnalytics();

	public static IMAdTrackerAnalytics getInstance()
	{
		return sInstance;
	}

	public void startSession(Context context, String appId)
	{
		Log.i(TAG, "startSession " + context.getPackageName() + " appId=" + appId);
	}

	public void reportInstallGoal()
	{
		Log.i(TAG, "reportInstallGoal");
	}

	public void stopSession()
	{
		Log.i(TAG, "stopSession");
	}
}

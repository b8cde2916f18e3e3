// Stand-in for Google Play services com.google.android.gms.analytics.GoogleAnalytics: not the real library.
// It logs and keeps what is reported ("start:<Activity simple name>", "stop:...") and every hit its trackers
// send, readable through getReports() and getSentHits().
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GoogleAnalytics {

	static final String TAG = "GoogleAnalytics";
	private static GoogleAnalytics sInstance;

	private final List<String> mReports = new ArrayList<String>();
	private final List<Map<String, String>> mSentHits = new ArrayList<Map<String, String>>();
	boolean mAppOptOut;

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (sInstance == null)
			sInstance = new GoogleAnalytics();
		return sInstance;
	}

	public void reportActivityStart(Activity activity) {
		report("start:" + activity.getClass().getSimpleName());
	}

	public void reportActivityStop(Activity activity) {
		report("stop:" + activity.getClass().getSimpleName());
	}

	private synchronized void report(String entry) {
		Log.i(TAG, entry);
		mReports.add(entry);
	}

	synchronized void sent(Map<String, String> hit) {
		Log.i(TAG, "send " + hit);
		mSentHits.add(hit);
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(this, trackingId);
	}

	public void setAppOptOut(boolean optOut) {
		Log.i(TAG, "appOptOut " + optOut);
		mAppOptOut = optOut;
	}

	public List<String> getReports() {
		return mReports;
	}

	public List<Map<String, String>> getSentHits() {
		return mSentHits;
	}
}

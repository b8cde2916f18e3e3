// Stand-in for Google Play services com.google.android.gms.analytics.Tracker: not the real library. A hit sent
// carries the tracker's values (tracking id, app name, version, screen name, values set) under the hit's own;
// it is handed to GoogleAnalytics, which keeps it, unless the app opted out.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final GoogleAnalytics mAnalytics;
	private final Map<String, String> mValues = new HashMap<String, String>();

	Tracker(GoogleAnalytics analytics, String trackingId) {
		mAnalytics = analytics;
		mValues.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		mValues.put(key, value);
	}

	public void setAppName(String appName) {
		set("&an", appName);
	}

	public void setAppVersion(String appVersion) {
		set("&av", appVersion);
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		set("&ate", enabled ? "1" : "0");
	}

	public void setScreenName(String screenName) {
		set("&cd", screenName);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(mValues);
		hit.putAll(params);
		if (mAnalytics.mAppOptOut)
			Log.i(GoogleAnalytics.TAG, "opted out, not sent: " + hit);
		else
			mAnalytics.sent(hit);
	}
}

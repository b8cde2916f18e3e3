package com.android.services.hockeyapp;

import android.app.Activity;

import net.hockeyapp.android.CrashManager;

/**
 * Checks for crash reports through the HockeyApp crash manager.
 */
public class HockeyApplication {

	public static void checkCrashesByHockey(Activity activity, String appKey) {
		CrashManager.register(activity, appKey);
	}
}

/*
 * Splash activity that starts ad-tracking, push, social and analytics sessions. It then allows
 * entry only on a tablet and, when offline, only if the local database holds at least one record.
 * If either check fails it shows a toast and finishes. Otherwise it shows the splash layout, and
 * an AsyncTask waits two seconds before opening HomeActivity and finishing itself.
 */
package com.et.sunday.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.services.WidgetService;
import com.android.services.gcm.PushNotification;
import com.android.services.hockeyapp.HockeyApplication;
import com.android.services.managers.DeviceResourceManager;
import com.android.services.managers.GoogleAnalyticsManager;
import com.android.services.util.NetworkUtil;
import com.android.services.util.StorageUtil;
import com.apsalar.sdk.Apsalar;
import com.et.sunday.R;
import com.et.sunday.constants.Constants;
import com.et.sunday.db.DBServices;
import com.facebook.AppEventsLogger;
import com.inmobi.adtracker.androidsdk.IMAdTrackerAnalytics;
import com.inmobi.adtracker.androidsdk.IMAdTrackerUtil;

public class StartPage extends Activity {

	private Activity activity = null;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		
		activity = this;
		//Initialize the Inmobi
		if (!TextUtils.isEmpty(Constants.INMOBI_APP_ID)) {			
			// Ad tracking runs only when an app id is configured, and the install goal is reported
			// on every launch.
			IMAdTrackerUtil.setLogLevel(IMAdTrackerUtil.LOG_LEVEL.VERBOSE);
			IMAdTrackerAnalytics.getInstance().startSession(getApplicationContext(), Constants.INMOBI_APP_ID);
			IMAdTrackerAnalytics.getInstance().reportInstallGoal();
		}

		// Push registration uses the application context, so it is not tied to this short-lived
		// activity.
		initPush(getApplicationContext()); 
		
		AppEventsLogger.activateApp(getApplicationContext(), getResources().getString(R.string.fb_app_id));
		
		//Apsalar tracking
        Apsalar.startSession(this, "APSALAR_API_KEY", "APSALAR_SECRET");
        Apsalar.event("etsunday.launch");

		// On a non-tablet device the activity finishes after a toast, and the return skips the
		// splash setup below.
		if(!new DeviceResourceManager(activity).isTabletDevice(activity)) {
			WidgetService.getInstance().showToast(this, getResources().getString(R.string.user_tablet_device_error));
			this.finish();
			return;
		}

		if (!NetworkUtil.isNetworkAvailable(this)) {
			// If there is no network connectivity then at startup the data base
			// should have atleast 1 record.
			DBServices dBService = new DBServices(this);
			// Offline launch is allowed only with cached data; a count of 0 leaves nothing to
			// show, so the activity finishes.
			if (dBService.GetCount() <= 0) {
				WidgetService.getInstance().showToast(this, getResources().getString(R.string.network_connection_error));
				this.finish();
				return;
			}
		}

		setContentView(R.layout.splash_screen);
		StorageUtil.getInstance(activity);
		// Starts the two-second splash wait off the UI thread.
		new SplashScreen().execute();
	}

	public void initPush(Context context){
		PushNotification push = new PushNotification(context);
		push.enablePushNotification();
	}
	private void LaunchHomeActivity() {
		Intent intent = new Intent(StartPage.this, HomeActivity.class);
		startActivity(intent);
	}

	/*
	 * Sets up the splash screen and Determines when it should be dismissed.
	 */
	private class SplashScreen extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {		
			try {
				// The wait runs on a background thread so the splash layout stays responsive; an
				// interrupt simply ends the wait early.
				Thread.sleep(2000);
			} catch (InterruptedException e1) {
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Runs on the UI thread, so it can start HomeActivity; finishing StartPage removes it
			// from the back stack.
			LaunchHomeActivity();
			StartPage.this.finish();
			super.onPostExecute(result);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		HockeyApplication.checkCrashesByHockey(this, Constants.HOCKEY_APP_KEY);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		GoogleAnalyticsManager.getInstance().reportActivityStart(this);
	}

	@Override
	protected void onStop() 
	{
		super.onStop();
		GoogleAnalyticsManager.getInstance().reportActivityStop(this);
	}
	
	@Override
	protected void onDestroy() {
		// Ends the ad-tracking session started in onCreate.
		IMAdTrackerAnalytics.getInstance().stopSession();
		super.onDestroy();
	}
}

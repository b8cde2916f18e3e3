/*
 * Robolectric tests of the app's background work on a tablet configuration: GCM registration and
 * messages, install-referrer postbacks, analytics reports and the crash check. Each test starts
 * from Host.reset and drives the app through its activities, broadcasts or services. It then reads
 * the outcome from the Backend's recorded tokens and postbacks, the app's shared preferences, the
 * notification shadow or the log. Work on other threads is awaited with Host.waitFor rather than
 * assumed done.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.services.ad2c.Ad2cAppDownloadTracker;
import com.android.services.gcm.GCMService;
import com.android.services.managers.DeviceResourceManager;
import com.android.services.managers.GoogleAnalyticsManager;
import com.et.sunday.activities.BillingActivity;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.activities.StartPage;
import com.et.sunday.backend.Backend;
import com.et.sunday.constants.Constants;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Push registration and messages, the install referrer, analytics and the crash check. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class BackgroundJobsTest {
	/**
	 * Replaced in every setUp by the Backend that Host.reset returns; tests read from it what the
	 * app sent.
	 */
	private Backend mBackend;
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		mBackend = Host.reset();
	}

	/**
	 * Reads through the app's own DeviceResourceManager, so the test sees the keys exactly as the
	 * app stores them.
	 */
	private String stored(String key) {
		return new DeviceResourceManager(mApp).getDataFromSharedPref(key);
	}

	/**
	 * Starts the GCM service the app has asked for, as the platform does, and waits until it has handled
	 * its intent and the work it queued has run.
	 */
	private void runGcmService() throws Exception {
		// Idling first runs the main-thread work that requests the service, so
		// getNextStartedService finds its intent.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent = shadowOf(mApp).getNextStartedService();
		Service service = Robolectric.buildService(GCMService.class, intent).create().startCommand(0, 1).get();
		// The service stops itself once done with its intent; only then is the queued work
		// awaited.
		Host.waitFor(() -> shadowOf(service).isStoppedBySelf());
		CountDownLatch queued = new CountDownLatch(1);
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this task counts down only after
		// every task queued before it has finished.
		AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
		Host.waitFor(() -> queued.getCount() == 0);
	}

	private String launchAndRegister() throws Exception {
		Robolectric.buildActivity(StartPage.class).setup();
		runGcmService();
		assertEquals("true", stored(Constants.KEY_SHARED_DID_SEND_REGISTRATIONID));
		return stored(Constants.KEY_SHARED_GCM_TOKEN);
	}

	/** Delivers a GCM broadcast to the app as GCM does. */
	private void deliverGcm(String action, String extra, String value) throws Exception {
		// setPackage makes the broadcast explicit, so it reaches only this app's receivers.
		mApp.sendBroadcast(new Intent(action).setPackage(mApp.getPackageName()).putExtra(extra, value));
		runGcmService();
	}

	@Test
	public void launchRegistersThePushTokenWithTheBackend() throws Exception {
		String token = launchAndRegister();
		assertTrue(token.startsWith("APA91"));
		assertTrue(mBackend.pushTokens().contains(token));
	}

	@Test
	public void registeredOnceTheTokenIsOnlyStored() throws Exception {
		String token = launchAndRegister();
		// Launched again: GCM has the id, nothing is asked of it.
		new DeviceResourceManager(mApp).addToSharedPref(Constants.KEY_SHARED_GCM_TOKEN, "");
		Robolectric.buildActivity(StartPage.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The second launch queues no service start, yet the stored token is back to the first
		// value.
		assertNull(shadowOf(mApp).peekNextStartedService());
		assertEquals(token, stored(Constants.KEY_SHARED_GCM_TOKEN));
		// A new id from GCM is stored but not sent again.
		deliverGcm("com.google.android.c2dm.intent.REGISTRATION", "registration_id", "APA91refreshed");
		assertEquals("APA91refreshed", stored(Constants.KEY_SHARED_GCM_TOKEN));
		assertFalse(mBackend.pushTokens().contains("APA91refreshed"));
	}

	@Test
	public void pushMessageShowsANotificationThatOpensHome() throws Exception {
		deliverGcm("com.google.android.c2dm.intent.RECEIVE", "message", "New issue out");
		NotificationManager manager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(manager).getAllNotifications().size());
		Notification notification = shadowOf(manager).getAllNotifications().get(0);
		assertEquals(mApp.getString(R.string.app_name), shadowOf(notification).getContentTitle());
		assertEquals("New issue out", shadowOf(notification).getContentText());
		// FLAG_AUTO_CANCEL is tested as a bit, so other flags set alongside it do not matter.
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(HomeActivity.class.getName(), opens.getComponent().getClassName());
	}

	/**
	 * Waits until the backend holds count postbacks and returns the last one. The count is
	 * 1-based: with 3 already recorded, waitForPostback(4) returns index 3.
	 */
	private Map<String, String> waitForPostback(int count) throws Exception {
		Host.waitFor(() -> mBackend.postbacks().size() == count);
		return mBackend.postbacks().get(count - 1);
	}

	private static Intent referrer(String referrer) {
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
	}

	@Test
	public void installReferrerIsPostedBack() throws Exception {
		// Counting from the size before the broadcast keeps the checks right whatever the backend
		// already holds.
		int before = mBackend.postbacks().size();
		Settings.Secure.putString(mApp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
		mApp.sendBroadcast(referrer("utm_source=ads"));
		Map<String, String> postback = waitForPostback(before + 1);
		assertEquals("utm_source=ads", postback.get("referrer"));
		assertEquals("com.et.sunday", postback.get("packagename"));
		// READ_PHONE_STATE is not granted here, and the postback carries "0" as the imei; the next
		// test grants it and gets the device id.
		assertEquals("0", postback.get("imei"));
		byte[] sha1 = MessageDigest.getInstance("SHA-1").digest("a1b2c3".getBytes());
		// odin is the SHA-1 of the Android id as lowercase hex. BigInteger(1, ...) reads the
		// digest as positive and %040x pads it to 40 digits, so a leading zero byte is kept.
		assertEquals(String.format("%040x", new BigInteger(1, sha1)), postback.get("odin"));
		// After the postback the isInitOnce preference turns 1; the next test shows that no later
		// referrer is posted once it is set.
		Host.waitFor(() -> mApp.getSharedPreferences("isInitOnce", 0).getInt("isInitOnce", 0) == 1);
	}

	@Test
	public void aThirdPartyStoreIsPostedAsTheReferrerAndOnlyOnce() throws Exception {
		int before = mBackend.postbacks().size();
		shadowOf(mApp).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		// With the third-party flag true, the posted referrer is the store's marker, not the utm
		// value in the intent.
		new Ad2cAppDownloadTracker().thirdPartyAppStoresNotifyInstall(mApp, referrer("utm_source=ads"), true);
		Map<String, String> postback = waitForPostback(before + 1);
		assertEquals("appstore=mobango", postback.get("referrer"));
		assertEquals("356938035643809", postback.get("imei"));
		Host.waitFor(() -> mApp.getSharedPreferences("isInitOnce", 0).getInt("isInitOnce", 0) == 1);
		mApp.sendBroadcast(referrer("utm_source=later"));
		// Gives a second postback a second of idle time to appear; the count staying at before + 1
		// shows none was sent.
		Host.idleFor(1000);
		assertEquals(before + 1, mBackend.postbacks().size());
	}

	@Test
	public void reportingActivitiesReportStartAndStop() throws Exception {
		List<String> reports = GoogleAnalytics.getInstance(mApp).getReports();
		for (Class<? extends android.app.Activity> type : Arrays.asList(StartPage.class, HomeActivity.class,
				BillingActivity.class)) {
			ActivityController<? extends android.app.Activity> activity = Robolectric.buildActivity(type).setup();
			// Each activity is set up, then paused and stopped, in the lifecycle order the
			// platform uses.
			activity.pause().stop();
		}
		// The reports list is taken before the loop and checked after it: a start-then-stop pair
		// for each activity, in launch order.
		assertEquals(Arrays.asList("start:StartPage", "stop:StartPage", "start:HomeActivity", "stop:HomeActivity",
				"start:BillingActivity", "stop:BillingActivity"), reports);
	}

	@Test
	public void analyticsKeepsToTheStoredTrackingOptOut() throws Exception {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mApp);
		prefs.edit().putBoolean("trackingPreference", true).commit();
		GoogleAnalyticsManager.getInstance().initializeGa(mApp, "ET Sunday", "1.0");
		// Collecting garbage between initialisation and the preference change checks that the
		// change still reaches analytics afterwards, as the second log line shows.
		for (int i = 0; i < 5; i++) {
			System.gc();
		}
		prefs.edit().putBoolean("trackingPreference", false).commit();
		List<String> optOut = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalytics")) {
			if (item.msg.startsWith("appOptOut")) {
				optOut.add(item.msg);
			}
		}
		// Only log lines starting with appOptOut are kept: the stored true at initialisation, then
		// the change to false.
		assertEquals(Arrays.asList("appOptOut true", "appOptOut false"), optOut);
	}

	@Test
	public void resumingStartAndHomeChecksForCrashes() throws Exception {
		// The two log lines show that Host.startHome brings up the start page and then home, and
		// each registers once with the HockeyApp key.
		Host.startHome();
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("HockeyApp");
		assertEquals(2, logs.size());
		assertEquals("CrashManager registered " + Constants.HOCKEY_APP_KEY + " for " + StartPage.class.getName(),
				logs.get(0).msg);
		assertEquals("CrashManager registered " + Constants.HOCKEY_APP_KEY + " for " + HomeActivity.class.getName(),
				logs.get(1).msg);
	}
}

package com.et.sunday;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.services.FacebookLogin;
import com.android.services.FeedManager;
import com.android.services.GooglePlusLogin;
import com.android.services.ImageDownloaderCrossFade;
import com.android.services.WidgetService;
import com.android.services.managers.GoogleAnalyticsManager;
import com.android.services.managers.UserManager;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.activities.StartPage;
import com.et.sunday.backend.Backend;
import com.et.sunday.db.DBServices;
import com.et.sunday.manager.ReceiptManager;
import com.et.sunday.model.User;
import com.et.sunday.sso.LoginHandler;
import com.et.sunday.sso.PopUpUi;
import com.facebook.Session;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Plays the platform's part for the tests and the start: idles the main looper while the app's
 * background work runs, and starts the services the app starts.
 */
public class Host {

	/** A tablet held upright. */
	public static final String TABLET = "w800dp-h1280dp-xlarge-port-mdpi";

	public interface Condition {
		boolean holds() throws Exception;
	}

	/** Idles the main looper until the condition holds; fails after 20 seconds. */
	public static void waitFor(Condition condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.holds()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
	}

	public static void idleFor(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The next activity the app started. */
	public static Intent waitForStartedActivity() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Starts each service the app has asked for, as the platform does. */
	@SuppressWarnings("unchecked")
	public static void playServices() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		Intent service;
		while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
			Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class
					.forName(service.getComponent().getClassName());
			Robolectric.buildService(type, service).create().startCommand(0, 1);
		}
	}

	/**
	 * A fresh app for each test: the singletons the app keeps in one process are dropped, and the
	 * backend replacement runs.
	 */
	public static Backend reset() throws Exception {
		setStatic(DBServices.class, "dbHelper", null);
		setStatic(ReceiptManager.class, "mInstance", null);
		setStatic(WidgetService.class, "mInstance", null);
		setStatic(LoginHandler.class, "_loginListener", null);
		setStatic(LoginHandler.class, "isUserLoggedIn", false);
		setStatic(FeedManager.class, "mInstance", null);
		setStatic(PopUpUi.class, "popup", null);
		setStatic(FacebookLogin.class, "mInstance", null);
		setStatic(GooglePlusLogin.class, "mInstance", null);
		setStatic(GoogleAnalyticsManager.class, "mGAManager", null);
		setStatic(GoogleAnalyticsManager.class, "mGa", null);
		setStatic(GoogleAnalyticsManager.class, "mTracker", null);
		setStatic(GoogleAnalytics.class, "sInstance", null);
		setStatic(ImageDownloaderCrossFade.class, "mInstance", null);
		Session.setActiveSession(null);
		return Backend.start();
	}

	/** Launches the app from StartPage and waits until HomeActivity shows the backend's catalogue. */
	public static HomeActivity startHome() throws Exception {
		Robolectric.buildActivity(StartPage.class).setup();
		playServices();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class, waitForStartedActivity()).setup().get();
		waitFor(() -> grid(home).getCount() > 0);
		return home;
	}

	public static GridView grid(HomeActivity home) {
		GridView grid = (GridView) home.findViewById(R.id.issue_list_grid_view);
		return grid != null ? grid : (GridView) home.findViewById(R.id.issue_list_grid_view_land);
	}

	public static void goOffline() {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(manager).setActiveNetworkInfo(null);
	}

	/** Stores a signed-in user, as a finished sign-in leaves it. */
	public static void signedIn(String email) {
		User user = new User();
		user.setEmailid(email);
		user.setTicketid("ticket");
		UserManager.getInstance().setUserInSharedPref(RuntimeEnvironment.getApplication(), user);
	}

	/** A tap on the view, then the main looper idles. */
	public static void tap(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text of the crouton standing on the activity, null when none does. */
	public static String crouton(Activity activity) {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		for (int i = content.getChildCount() - 1; i >= 0; i--) {
			View child = content.getChildAt(i);
			if (child.getId() == android.R.id.message) {
				return ((TextView) child).getText().toString();
			}
		}
		return null;
	}

	/** The popup PopUpUi shows now, null when none shows. */
	public static PopupWindow popup() throws Exception {
		Field field = PopUpUi.class.getDeclaredField("popup");
		field.setAccessible(true);
		PopupWindow popup = (PopupWindow) field.get(null);
		return popup != null && popup.isShowing() ? popup : null;
	}

	/** Sets a static field, for the singletons the app keeps across tests in one process. */
	public static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}
}

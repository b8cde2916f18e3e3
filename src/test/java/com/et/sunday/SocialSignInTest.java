/*
 * Signs users in through Facebook and Google+ by building the login screen the app starts for a
 * result, filling in an email and a name, and handing its result back to the home activity. setUp
 * keeps the Backend that Host.reset returns, so tests can check that a social sign-in made an
 * account there. Facebook login starts from the login popup with request code 702. The Google+
 * flow starts from the dialog the home screen shows and goes through an intent sender with request
 * code 703. Failure cases cancel a screen, make FeedManager answer null or report a failed
 * connection, then expect an error message and no stored user.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;

import com.android.services.FacebookLogin;
import com.android.services.FeedManager;
import com.android.services.GooglePlusLogin;
import com.android.services.managers.UserManager;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.backend.Backend;
import com.facebook.LoginActivity;
import com.google.android.gms.common.AccountActivity;
import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Facebook and Google+ sign-in, through the stand-ins' screens and the backend's social sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class SocialSignInTest {

	HomeActivity home;
	/**
	 * Queried by the tests for accounts that social sign-in should or should not have made.
	 */
	Backend backend;

	@Before
	public void setUp() throws Exception {
		backend = Host.reset();
		home = Host.startHome();
	}

	void signedInAs(String email) throws Exception {
		// Success means the sign-in message, the typed email and name on the stored user, an
		// account on the backend and the logged-in button.
		Host.waitFor(() -> home.getString(R.string.post_signin_message).equals(Host.crouton(home)));
		assertEquals(email, UserManager.getInstance().getUser(home).getEmailid());
		assertEquals("Cy Dee", UserManager.getInstance().getUser(home).getUsername());
		assertTrue(backend.hasAccount(email));
		assertEquals(R.drawable.sso_button_logged_in,
				shadowOf(home.findViewById(R.id.login_button).getBackground()).getCreatedFromResId());
	}

	/** Login with Facebook; the stand-in's screen is filled and confirmed, or left with back. */
	void facebook(String email, boolean ok) throws Exception {
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(SignInTest.view(R.id.popup_login_with_facebook));
		facebookScreen(email, ok);
	}

	void facebookScreen(String email, boolean ok) throws Exception {
		// The login screen was started for a result with request code 702.
		ShadowActivity.IntentForResult started = shadowOf(home).getNextStartedActivityForResult();
		assertEquals(702, started.requestCode);
		// The screen is built from the intent the app started and filled in; its result code and
		// data are then delivered back to the home activity as the platform would.
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		screen.mEmail.setText(email);
		screen.mName.setText("Cy Dee");
		if (ok)
			screen.mOk.performClick();
		else
			screen.onBackPressed();
		shadowOf(home).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
	}

	@Test
	public void facebookSignInSignsTheUserIn() throws Exception {
		String email = SignInTest.email("job5-");
		facebook(email, true);
		signedInAs(email);
	}

	@Test
	public void aCancelledFacebookScreenSignsNobodyIn() throws Exception {
		String email = SignInTest.email("job5c-");
		facebook(email, false);
		// Idling leaves time for any late sign-in; none may happen, and no account is made.
		Host.idleFor(300);
		assertNull(UserManager.getInstance().getUser(home));
		assertFalse(backend.hasAccount(email));
	}

	@Test
	public void aSocialSignInThatGetsNoAnswerFailsAfterAnEarlierSignIn() throws Exception {
		// A first sign-in and sign-out succeed before FeedManager is replaced, so the failure is
		// seen after an earlier success.
		facebook(SignInTest.email("job5n-"), true);
		Host.waitFor(() -> home.getString(R.string.post_signin_message).equals(Host.crouton(home)));
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(SignInTest.view(R.id.popup_logout_button));
		// The singleton field is swapped for a FeedManager whose getFeedData always returns null,
		// so the backend's social sign-in gets no answer.
		Host.setStatic(FeedManager.class, "mInstance", new FeedManager() {
			@Override
			public JSONObject getFeedData(String url, HashMap<String, String> query) {
				return null; // the network dropped
			}
		});
		facebook(SignInTest.email("job5n-"), true);
		Host.waitFor(() -> home.getString(R.string.login_failed_error).equals(Host.crouton(home)));
		assertNull(UserManager.getInstance().getUser(home));
	}

	@Test
	public void aFailedFriendCountIsReported() throws Exception {
		// A one-element array lets the anonymous listener count failures.
		final int[] failures = { 0 };
		FacebookLogin.OnFriendCountListener count = new FacebookLogin.OnFriendCountListener() {
			public void onFriendCountSuccess(int friends) {
			}

			public void onFriendCountFailure() {
				failures[0]++;
			}
		};
		// Asking for the friend count starts the Facebook login screen; completing it still ends
		// in one failure report.
		FacebookLogin.getInstance().retrieveFriendsCount(home, count);
		facebookScreen(SignInTest.email("job5f-"), true);
		Host.waitFor(() -> failures[0] == 1);
		// Signed out before the user fetch answers: no user comes back.
		FacebookLogin.getInstance().retrieveFriendsCount(home, count);
		// No screen is completed this time; logging out alone must bring the second failure
		// report.
		FacebookLogin.getInstance().logout();
		Host.waitFor(() -> failures[0] == 2);
	}

	@Test
	public void googlePlusDialogSignsTheUserInThroughTheAccountScreen() throws Exception {
		String email = SignInTest.email("job6-");
		// The dialog's positive button starts the Google+ resolution through an intent sender with
		// request code 703.
		Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		ShadowActivity.IntentSenderRequest request = shadowOf(home).getLastIntentSenderRequest();
		assertEquals(703, request.requestCode);
		// The pending intent's saved intent is what starts the account screen.
		PendingIntent resolution = ((RoboIntentSender) request.intentSender).getPendingIntent();
		AccountActivity screen = Robolectric
				.buildActivity(AccountActivity.class, shadowOf(resolution).getSavedIntent()).setup().get();
		screen.mEmail.setText(email);
		screen.mName.setText("Cy Dee");
		screen.mOk.performClick();
		// Only the result code is passed back, with no data.
		shadowOf(home).callOnActivityResult(703, shadowOf(screen).getResultCode(), null);
		signedInAs(email);
		GooglePlusLogin.getInstance().logout();
		// After logout the account screen holds no account for the app.
		assertNull(AccountActivity.getAccount(home));
	}

	@Test
	public void aCancelledGooglePlusAccountScreenShowsTheError() throws Exception {
		Host.tap(ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton));
		assertEquals(703, shadowOf(home).getLastIntentSenderRequest().requestCode);
		// A cancelled result leads to the authentication error message.
		shadowOf(home).callOnActivityResult(703, Activity.RESULT_CANCELED, null);
		Host.waitFor(() -> home.getString(R.string.authentication_sso_error).equals(Host.crouton(home)));
	}

	@Test
	public void aFailedGooglePlusConnectionShowsTheError() throws Exception {
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(SignInTest.view(R.id.popup_login_with_googleplus));
		// A SERVICE_MISSING result with no resolution leads to the error message and leaves no
		// user stored.
		GooglePlusLogin.getInstance().onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING, null));
		Host.waitFor(() -> home.getString(R.string.authentication_sso_error).equals(Host.crouton(home)));
		assertNull(UserManager.getInstance().getUser(home));
	}
}

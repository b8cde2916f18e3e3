/*
 * Walks through email sign-in, sign-up, forgotten password and sign-out as a user would, tapping
 * the home screen's login button and typing into the popups it opens. The static helpers are also
 * used by the other sign-in test classes. view and type act on whichever popup Host.popup returns
 * at that moment, so a tap that swaps popups changes what later calls reach. Success is judged by
 * the stored user, the message Host.crouton reports and the login button's drawable. Where no
 * request should have gone out, the test checks whether a progress dialog was shown.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.android.services.managers.UserManager;
import com.android.services.views.CustomDialogView;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.backend.Backend;
import com.et.sunday.db.DBServices;
import com.et.sunday.sso.SSOUtil;
import com.et.sunday.sso.UserInfo;
import com.facebook.Session;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Email sign-in, sign-up, forgotten password and sign-out, from the home screen's login button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class SignInTest {

	/**
	 * The home activity of the running test, started after any backend account the test needs
	 * exists.
	 */
	HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	static String email(String name) {
		// The nanoTime suffix makes addresses from different calls differ, so a test never meets
		// an account an earlier test registered.
		return name + System.nanoTime() + "@mail.example";
	}

	/** An account on the backend, as a finished sign-up leaves it. */
	static void account(String email, String password) {
		// Signs up with first name Ann and last name Lee, which tests later expect as the display
		// name; the reply is not checked.
		SSOUtil.getHttpJsonData(SSOUtil.createSignupUri(UserInfo.createUserInfo(email, password, "Ann", "Lee", "")));
	}

	/** A view of the popup showing now. */
	static View view(int id) throws Exception {
		// If no popup is showing, Host.popup gives null and this call throws a
		// NullPointerException.
		return Host.popup().getContentView().findViewById(id);
	}

	/**
	 * Sets the text directly, without key events.
	 */
	static void type(int id, String text) throws Exception {
		((TextView) view(id)).setText(text);
	}

	/** Enter pressed and released in the popup's field. */
	static void enter(int id) throws Exception {
		// A down and then an up event are dispatched, as a real key press delivers them.
		view(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		view(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
	}

	/** The drawable the login button shows. */
	int loginButton() {
		// The background is identified by the resource id it was created from, so tests compare it
		// with R.drawable ids.
		return shadowOf(home.findViewById(R.id.login_button).getBackground()).getCreatedFromResId();
	}

	void signIn(String email, String password) throws Exception {
		type(R.id.popup_signin_username_edittext, email);
		type(R.id.popup_signin_password_edittext, password);
		Host.tap(view(R.id.popup_signin_button));
	}

	static boolean requested() {
		// True when the latest dialog is the progress dialog, which shows that a request was sent;
		// ShadowDialog.reset clears the record between checks.
		return ShadowDialog.getLatestDialog() instanceof CustomDialogView;
	}

	@Test
	public void emailSignInStoresTheUserAndFetchesTheCatalogueForThem() throws Exception {
		String email = email("job1-");
		account(email, "secret1");
		// Posts a purchase receipt for one issue straight to the backend for this user before the
		// app starts; the stream is opened only to make the request and is closed unread.
		new URL(Backend.BASE_URL + "/updatereceipt?appname=etsunday&userid=" + email
				+ "&productid=com.til.etsunday.issue201404&paymentreceipt=%7B%22orderId%22%3A%22o-" + email
				+ "%22%7D&receiptsource=google&isrenewable=0").openStream().close();
		home = Host.startHome();
		assertEquals(R.drawable.sso_button, loginButton());
		Host.tap(home.findViewById(R.id.login_button));
		signIn(email, "secret1");
		// After sign-in the catalogue is fetched for the user; the wait holds once the database
		// lists 3 of the user's magazines.
		Host.waitFor(() -> new DBServices(home).GetMyMagazinesFromDb().getCount() == 3);
		assertEquals(email, UserManager.getInstance().getUser(home).getEmailid());
		assertNull(Host.popup());
		assertEquals(home.getString(R.string.post_signin_message), Host.crouton(home));
		assertEquals(R.drawable.sso_button_logged_in, loginButton());
		Host.tap(home.findViewById(R.id.login_button));
		// The logout popup shows first and last name joined by a space, as account signed them up.
		assertEquals("Ann Lee", ((TextView) view(R.id.username_logout_textview)).getText().toString());
	}

	@Test
	public void signInRefusesAWrongPairBadInputAndOffline() throws Exception {
		String email = email("job1r-");
		account(email, "secret1");
		home = Host.startHome();
		String refused = home.getString(R.string.invalid_credentials);
		Host.tap(home.findViewById(R.id.login_button));
		type(R.id.popup_signin_username_edittext, email);
		type(R.id.popup_signin_password_edittext, "secret2");
		// Enter in the password field submits the form, as the sign-in button does.
		enter(R.id.popup_signin_password_edittext);
		Host.waitFor(() -> refused.equals(Host.crouton(home)));
		// A progress dialog shows that this pair reached the backend before it was refused.
		assertTrue(requested());
		assertNull(UserManager.getInstance().getUser(home));
		Host.tap(home.findViewById(android.R.id.message));
		// The dialog record is cleared so that requested() from here on reflects only the attempts
		// below.
		ShadowDialog.reset();
		// A 15-character password fails the length rule, so it is refused with the same message
		// and no request.
		signIn(email, "secret123456789");
		assertEquals(refused, Host.crouton(home));
		assertFalse(requested());
		// Offline, sign-in posts the no-connection message and sends nothing.
		Host.goOffline();
		signIn(email, "secret1");
		assertEquals(home.getString(R.string.error_msg_no_connection), Host.crouton(home));
		assertFalse(requested());
	}

	@Test
	public void signUpShowsThePostSignUpPopupThenTheNewAccountSignsIn() throws Exception {
		String email = email("job2-");
		home = Host.startHome();
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(view(R.id.create_account_button));
		type(R.id.popup_signup_username_edittext, email);
		type(R.id.popup_signup_password_edittext, "secret1");
		type(R.id.popup_signup_confirm_password_edittext, "secret1");
		type(R.id.popup_signup_firstname_edittext, "Bo");
		type(R.id.popup_signup_countrycode_edittext, "+91");
		type(R.id.popup_signup_mobile_edittext, "9876543210");
		// The agreement box must be ticked, or registration is refused.
		Host.tap(view(R.id.check_agreement));
		Host.tap(view(R.id.popup_signup_register));
		Host.waitFor(() -> ("Check your mail at " + email).equals(Host.crouton(home)));
		// The backend stores country code and number joined with no space.
		assertEquals("+919876543210", Backend.start().account(email, "Mobile"));
		// The post-sign-up popup's login button leads back to the sign-in popup.
		Host.tap(view(R.id.popup_postsignup_login_button));
		signIn(email, "secret1");
		Host.waitFor(() -> home.getString(R.string.post_signin_message).equals(Host.crouton(home)));
		assertEquals("Bo", UserManager.getInstance().getUser(home).getUsername());
	}

	@Test
	public void signUpRefusesEachBadFieldTheAgreementAndAKnownEmail() throws Exception {
		String email = email("job2r-");
		account(email, "secret1");
		home = Host.startHome();
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(view(R.id.create_account_button));
		// Each row gives email, password, confirmation, mobile and the name of the string resource
		// expected; each row breaks one rule, and the last row passes every field but fails
		// because the agreement box is still unticked.
		String[][] cases = { { "ann@mail", "secret1", "secret1", "", "invalid_email_address" },
				{ email, "short", "short", "", "password_sso_format_error" },
				{ email, "secret1", "secret2", "", "both_password_diff" },
				{ email, "secret1", "secret1", "12ab", "invalid_mobile_number" },
				{ email, "secret1", "secret1", "9876543210", "terms_conditions_error" } };
		for (String[] c : cases) {
			type(R.id.popup_signup_username_edittext, c[0]);
			type(R.id.popup_signup_password_edittext, c[1]);
			type(R.id.popup_signup_confirm_password_edittext, c[2]);
			type(R.id.popup_signup_mobile_edittext, c[3]);
			Host.tap(view(R.id.popup_signup_register));
			// The resource name is the assertion message, so a failing row names itself.
			assertEquals(c[4], home.getString(home.getResources().getIdentifier(c[4], "string", home.getPackageName())),
					Host.crouton(home));
		}
		// None of the refused attempts sent a request.
		assertFalse(requested());
		Host.tap(view(R.id.check_agreement));
		Host.tap(view(R.id.popup_signup_register));
		// With every field valid and the box ticked, the request goes out and the backend refuses
		// the address account made above.
		Host.waitFor(() -> "This email is already registered".equals(Host.crouton(home)));
	}

	@Test
	public void forgottenPasswordSendsMailThenContinueOpensSignIn() throws Exception {
		String email = email("job3-");
		account(email, "secret1");
		home = Host.startHome();
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(view(R.id.forgot_password_button));
		// The success note stays hidden until the mail has been sent.
		assertEquals(View.GONE, view(R.id.forgotpassword_send_success).getVisibility());
		type(R.id.popup_forgotpassword_username_edittext, email);
		Host.tap(view(R.id.popup_forgotpassword_continue_button));
		Host.waitFor(() -> view(R.id.forgotpassword_send_success).getVisibility() == View.VISIBLE);
		// The same continue button, tapped after success, swaps to the sign-in popup.
		Host.tap(view(R.id.popup_forgotpassword_continue_button));
		assertTrue(view(R.id.popup_signin_button).isShown());
	}

	@Test
	public void forgottenPasswordRefusesUnknownBlankAndMalformedEmails() throws Exception {
		home = Host.startHome();
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(view(R.id.forgot_password_button));
		type(R.id.popup_forgotpassword_username_edittext, email("job3r-"));
		// Enter submits the address; one never registered is refused by the backend.
		enter(R.id.popup_forgotpassword_username_edittext);
		String unknown = home.getString(R.string.email_notregistered_sso);
		Host.waitFor(() -> unknown.equals(Host.crouton(home)));
		// Blank and malformed addresses are refused with their own messages.
		type(R.id.popup_forgotpassword_username_edittext, "");
		Host.tap(view(R.id.popup_forgotpassword_continue_button));
		assertEquals(home.getString(R.string.blank_email_address), Host.crouton(home));
		type(R.id.popup_forgotpassword_username_edittext, "ann@");
		Host.tap(view(R.id.popup_forgotpassword_continue_button));
		assertEquals(home.getString(R.string.invalid_email_address), Host.crouton(home));
	}

	@Test
	public void signOutClearsTheUserAndTheFacebookSession() throws Exception {
		String email = email("job4-");
		// The user is stored before the home screen starts, so it opens with the logged-in button
		// and the logout popup names the user by the email.
		Host.signedIn(email);
		Session session = new Session(RuntimeEnvironment.getApplication());
		// An active Facebook session is set so that sign-out can be seen to close it.
		Session.setActiveSession(session);
		home = Host.startHome();
		assertEquals(R.drawable.sso_button_logged_in, loginButton());
		Host.tap(home.findViewById(R.id.login_button));
		assertEquals(email, ((TextView) view(R.id.username_logout_textview)).getText().toString());
		// Sign-out clears the stored user, closes the session, restores the button drawable and
		// posts the logout message; the login button then opens the sign-in popup again.
		Host.tap(view(R.id.popup_logout_button));
		assertNull(UserManager.getInstance().getUser(home));
		assertTrue(session.isClosed());
		assertEquals(R.drawable.sso_button, loginButton());
		assertEquals(home.getString(R.string.success_logout_message), Host.crouton(home));
		Host.tap(home.findViewById(R.id.login_button));
		assertTrue(view(R.id.popup_signin_button).isShown());
	}
}

/*
 * Checks the settings popup and the terms page reached from the sign-up popup. setUp resets Host
 * state and starts the home activity before each test. Each test taps through popups with Host.tap
 * and SignInTest.view, then inspects the activity started, the dialog shown or the message posted.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.et.sunday.activities.HomeActivity;
import com.et.sunday.activities.TermsAndConditionsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The settings popup, and the terms page the sign-up popup opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class SettingsTest {

	HomeActivity home;

	@Before
	public void setUp() throws Exception {
		Host.reset();
		home = Host.startHome();
	}

	@Test
	public void termsButtonShowsTheBackendsTermsPageAndWantsTheNetwork() throws Exception {
		// The login button opens the sign-in popup, create account swaps it for the sign-up popup,
		// and its terms button starts the terms activity.
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(SignInTest.view(R.id.create_account_button));
		Host.tap(SignInTest.view(R.id.terms_and_conditions_button));
		Intent started = shadowOf(home).getNextStartedActivity();
		assertEquals(TermsAndConditionsActivity.class.getName(), started.getComponent().getClassName());
		// Setting the terms activity up from the started intent runs its own loading; its text
		// must come to contain the heading.
		TermsAndConditionsActivity terms = Robolectric.buildActivity(TermsAndConditionsActivity.class, started).setup().get();
		TextView text = (TextView) terms.findViewById(R.id.terms_text);
		Host.waitFor(() -> text.getText().toString().contains("Terms and Conditions"));
		// The sign-up popup is opened again while still online, and only then is the network
		// dropped, so the second tap is refused and starts nothing.
		Host.tap(home.findViewById(R.id.login_button));
		Host.tap(SignInTest.view(R.id.create_account_button));
		Host.goOffline();
		Host.tap(SignInTest.view(R.id.terms_and_conditions_button));
		assertEquals(home.getString(R.string.error_msg_no_connection), Host.crouton(home));
		assertNull(shadowOf(home).getNextStartedActivity());
	}

	@Test
	public void subscriptionButtonsReachTheHomeScreensRows() throws Exception {
		// Each row pairs a subscription button in the settings popup with the dialog body string
		// it should show and the home-screen view whose price text fills that string's format
		// argument.
		int[][] rows = { { R.id.popup_monthly_subscription_button, R.string.subscription_purchase_dialog_body_monthly,
				R.id.subscription_price_monthly }, { R.id.popup_annual_subscription_button,
						R.string.subscription_purchase_dialog_body_annual, R.id.subscription_price_annual } };
		for (int[] row : rows) {
			Host.tap(home.findViewById(R.id.settings_button));
			Host.tap(SignInTest.view(row[0]));
			// Tapping a subscription button closes the popup before the purchase dialog shows.
			assertNull(Host.popup());
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogMessage);
			// The expected body is formatted with the price the home screen shows now, so any
			// price on that view yields a matching message.
			assertEquals(home.getString(row[1], ((TextView) home.findViewById(row[2])).getText()), message.getText().toString());
		}
	}

	@Test
	public void feedbackStartsAnEmail() throws Exception {
		Host.tap(home.findViewById(R.id.settings_button));
		Host.tap(SignInTest.view(R.id.popup_feedback_button));
		// The feedback button starts a mailto SENDTO intent with a fixed subject and closes the
		// popup.
		Intent mail = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("ET Sunday Feedback(Android)", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertNull(Host.popup());
	}
}

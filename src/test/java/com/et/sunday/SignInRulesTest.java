/*
 * Checks the rules sign-in is built from: ValidateForm's field checks, the URIs SSOUtil builds for
 * the sign-in service under Backend.BASE_URL, the way FeedManager encodes a query, and
 * LoginHandler's sign-in by ticket. Tests that need an account make it on the backend with the
 * same sign-up URI the app uses, under a unique address from SignInTest.email. The expected URIs
 * spell out the encoding: values are percent-encoded as UTF-8, a space becomes %20, and an
 * apostrophe is left as it is.
 */
package com.et.sunday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.services.FeedManager;
import com.android.services.managers.UserManager;
import com.et.sunday.activities.HomeActivity;
import com.et.sunday.backend.Backend;
import com.et.sunday.model.User;
import com.et.sunday.sso.LoginHandler;
import com.et.sunday.sso.SSOUtil;
import com.et.sunday.sso.UserInfo;
import com.et.sunday.sso.ValidateForm;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

/** The rules sign-in rests on: form checks, the sign-in service's URIs and query, and the answers to its replies. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = Host.TABLET)
public class SignInRulesTest {

	/**
	 * The prefix of every sign-in service URI the tests expect.
	 */
	static final String SSO = Backend.BASE_URL + "/sso";

	@Before
	public void setUp() throws Exception {
		Host.reset();
	}

	@Test
	public void emailPasswordAndPhoneRules() {
		// Plus signs, dots, underscores and hyphens in the local part and hyphens in domain labels
		// must all pass.
		for (String good : new String[] { "a+b.c@mail.example.com", "x_y-1@my-mail.co", "ann@mail.my-isp.example" })
			assertTrue(good, ValidateForm.isValidEmailAddress(good));
		// Refused: null, empty, no dot in the domain, a one-letter last label, a space, an empty
		// local part, a local part ending in a dot, and a trailing dot.
		for (String bad : new String[] { null, "", "ann@mail", "ann@mail.c", "a b@mail.example", "@mail.example",
				"ann.@mail.example", "ann@mail.example." })
			assertFalse(bad, ValidateForm.isValidEmailAddress(bad));
		// Lengths from 6 to 14 are accepted: 5 and 15 characters fail, 6 and 14 pass, and null
		// fails.
		assertFalse(ValidateForm.isValidPassword(null));
		assertFalse(ValidateForm.isValidPassword("12345"));
		assertTrue(ValidateForm.isValidPassword("123456"));
		assertTrue(ValidateForm.isValidPassword("12345678901234"));
		assertFalse(ValidateForm.isValidPassword("123456789012345"));
		// The confirmation must match exactly, case included, and two nulls are not a match.
		assertTrue(ValidateForm.validatePassword("secret1", "secret1"));
		assertFalse(ValidateForm.validatePassword("secret1", "Secret1"));
		assertFalse(ValidateForm.validatePassword(null, null));
		// Country code and number are trimmed before checking, so surrounding spaces pass, but a
		// letter in the number fails.
		assertTrue(ValidateForm.isValidPhone(" +91 ", " 9876543210 "));
		assertFalse(ValidateForm.isValidPhone("+91", "98765x"));
	}

	@Test
	public void theFormAsksForAPhoneOnlyWhenOneIsGiven() throws Exception {
		HomeActivity home = Host.startHome();
		// A blank phone is skipped, so the form passes and posts no message; a given phone is
		// checked, and "x1" posts the invalid mobile message.
		assertTrue(ValidateForm.isValidForm(home, "ann@mail.example", "secret1", "secret1", " ", ""));
		assertNull(Host.crouton(home));
		assertFalse(ValidateForm.isValidForm(home, "ann@mail.example", "secret1", "secret1", "x1", ""));
		assertEquals(home.getString(R.string.invalid_mobile_number), Host.crouton(home));
	}

	@Test
	public void signUpSignInAndValidateUris() {
		// An empty last name and a null mobile are left out of the query; '+', '@', '&' and the
		// space are percent-encoded, and 'ë' becomes its two UTF-8 bytes.
		UserInfo user = UserInfo.createUserInfo("a+b@mail.example", "p&ss word", "Zoë", "", null);
		assertEquals(SSO + "/mobilesignup?emailid=a%2Bb%40mail.example&password=p%26ss%20word&firstname=Zo%C3%AB",
				SSOUtil.createSignupUri(user));
		user = UserInfo.createUserInfo("a@mail.example", "pw", "A", "O'Neil", "+91 98");
		assertEquals(SSO + "/mobilesignup?emailid=a%40mail.example&password=pw&firstname=A&lastname=O'Neil&mobile=%2B91%2098",
				SSOUtil.createSignupUri(user));
		// The sign-in URI carries only email and password, though this user has more fields set.
		assertEquals(SSO + "/mobilesignin?emailid=a%40mail.example&password=pw", SSOUtil.createSigninUri(user));
		// Build values are set so the device parameters are known: the brand's space becomes %20
		// and the model's slash %2F.
		ShadowBuild.setBrand("Acme Co");
		ShadowBuild.setModel("Tab/10");
		ShadowBuild.setVersionRelease("4.4");
		assertEquals(SSO + "/mobilevalidate?appname=etsunday&devicemake=Acme%20Co&devicename=Tab%2F10&deviceversion=4.4"
				+ "&ticketId=t1", SSOUtil.createAuthorizeTicketUri("t1", RuntimeEnvironment.getApplication()));
		// A null ticket gives an empty string instead of a URI.
		assertEquals("", SSOUtil.createAuthorizeTicketUri(null, RuntimeEnvironment.getApplication()));
	}

	@Test
	public void feedQueryEncodesEachValueAndJoinsThePairs() throws Exception {
		// A fresh address, so no earlier account on the backend shares it.
		String email = SignInTest.email("q+");
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("email", email);
		query.put("firstname", "Zoë & Co=1");
		query.put("lastname", "O'Neil");
		query.put("oauthsiteid", "facebook");
		// The names read back through the ticket must equal those sent, which holds only if the
		// '&' and '=' inside a value were encoded rather than splitting the query.
		String ticket = FeedManager.getInstance().getFeedData(SSO + "/socialsitelogin?", query).getString("TicketId");
		JSONObject person = SSOUtil.getHttpJsonData(SSOUtil.createAuthorizeTicketUri(ticket,
				RuntimeEnvironment.getApplication()));
		assertEquals(email, person.getString("EmailId"));
		assertEquals("Zoë & Co=1", person.getString("Firstname"));
		assertEquals("O'Neil", person.getString("Lastname"));
	}

	@Test
	public void aTicketSignsInOnlyWhenTheBackendKnowsIt() throws Exception {
		HomeActivity home = Host.startHome();
		// An unknown ticket fails and leaves no stored user.
		assertFalse(LoginHandler.signInByTicket(home, "no-such-ticket"));
		assertNull(UserManager.getInstance().getUser(home));
		String email = SignInTest.email("ticket-");
		// The account is made and signed in with direct service calls, so only the ticket step
		// goes through LoginHandler.
		SSOUtil.getHttpJsonData(SSOUtil.createSignupUri(UserInfo.createUserInfo(email, "secret1", "Ann", "", "")));
		String ticket = SSOUtil.getHttpJsonData(SSOUtil.createSigninUri(UserInfo.createUserInfo(email, "secret1", "",
				"", ""))).getString("ticketId");
		assertTrue(LoginHandler.signInByTicket(home, ticket));
		User user = UserManager.getInstance().getUser(home);
		assertEquals(email, user.getEmailid());
		assertEquals("Ann", user.getUsername());
		assertEquals(ticket, user.getTicketid());
		// The logout popup then names the user by the stored first name.
		Host.tap(home.findViewById(R.id.login_button));
		assertEquals("Ann", ((android.widget.TextView) SignInTest.view(R.id.username_logout_textview)).getText().toString());
	}
}

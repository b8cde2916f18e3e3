/*
 * Signs users in through Facebook, Google+ or email and password, registers email accounts and
 * asks for password resets. Each server call runs inside an AsyncHandler whose completion callback
 * updates popups, croutons and the shared LoginListener. A social login hands its profile to
 * updateSSOUser, which posts it for a TicketId, confirms that ticket with signInByTicket and then
 * saves the user in setAuthToken. Email sign-in fetches a ticketId through signInWithUserIfo and
 * confirms it the same way. The background step leaves its result in the jsonResponse field or the
 * static flags, and the completion step reads it back.
 */
package com.et.sunday.sso;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.android.services.AsyncHandler;
import com.android.services.FacebookLogin;
import com.android.services.FeedManager;
import com.android.services.GooglePlusLogin;
import com.android.services.WidgetService;
import com.android.services.managers.UserManager;
import com.android.services.util.NetworkUtil;
import com.apsalar.sdk.Apsalar;
import com.et.sunday.R;
import com.et.sunday.model.FBUser;
import com.et.sunday.model.GooglePlusUser;
import com.et.sunday.model.User;
import com.facebook.Response;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginHandler {
	/**
	 * Static, so a listener set through any instance is the one every instance notifies; null
	 * means no one is told.
	 */
	private static LoginListener _loginListener = null ;
	/**
	 * Null until forgotPassword gets a response with an "ErrorCode" key, then false for a
	 * non-empty code and true for an empty one.
	 */
	private Boolean isUserRegistered=null;

	public void SetLoginListener(LoginListener loginListener) {
		LoginHandler._loginListener = loginListener;
	}

	/**
	 * onLoginFailure is raised only when the server returns a non-empty "error" value, not for
	 * network failures or a missing ticket.
	 */
	public interface LoginListener {
		public void onLoginSuccessful(String email);

		public void onLoginFailure(String email);
	}

	/**
	 * Cast to Activity in the social-login paths, so a handler built from a non-Activity context
	 * fails there with ClassCastException.
	 */
	private Context context;
	/**
	 * Static, written in background tasks and read in completion callbacks; each sign-in task
	 * clears it before deciding, so an earlier success does not carry over.
	 */
	private static boolean isUserLoggedIn = false;
	private String ticketid;
	/**
	 * A fresh User for each social login; updateSSOUser fills in the email and name, and
	 * setAuthToken adds the ticket and saves it.
	 */
	private User newUser;

	public LoginHandler(Context context) {
		this.context = context;
	}

	/**
	 * A user id that is blank or shorter than two characters after trimming triggers a logout and
	 * a fresh login attempt; otherwise the profile goes to updateSSOUser tagged "facebook".
	 */
	public void connectWithFacebook() {
		FacebookLogin fbLogin = FacebookLogin.getInstance();
		newUser = new User();
		fbLogin.login((Activity) context, new FacebookLogin.OnFBLoginListner() {

			@Override
			public String onLoginSuccess(FBUser user) {
				String userIdStr = user.getUserId();
				if(userIdStr.trim().equalsIgnoreCase("") || userIdStr.trim().length() < 2){
					FacebookLogin.getInstance().logout((Activity) context);
					connectWithFacebook();
				}else{
					updateSSOUser(user.getEmailId(), user.getUserId(),
							"facebook", user.getAuthToken(),
							user.getName(), 
							user.getFirstName(),user.getLastName(),user.getBitrhday(),
							user.getGender(),user.getHometown(),user.getLocation());
				}
				return null;
			}

			@Override
			public void onLoginFailed(Response response) {
				WidgetService.getInstance().showToastFailureCrouton(context, context.getResources().getString(R.string.authentication_sso_error));
			}
		});
	}

	/**
	 * Same flow as connectWithFacebook: blank or one-character ids log out and retry, and valid
	 * ones go to updateSSOUser tagged "googleplus".
	 */
	public void connectWithGooglePlus() {
		GooglePlusLogin gplusLogin = GooglePlusLogin.getInstance();
		newUser = new User();
		gplusLogin
				.login((Activity) context,
						new GooglePlusLogin.OnGooglePlusLoginListner() {

							@Override
							public void onLoginSuccess(GooglePlusUser user) {
								String userIdStr = user.getGPlusId();
								if(userIdStr.trim().equalsIgnoreCase("") || userIdStr.trim().length() < 2){
									GooglePlusLogin.getInstance().logout();
									connectWithGooglePlus();
								}else{
									updateSSOUser(user.getEmailId(), user.getGPlusId(),
											"googleplus",
											user.getAuthToken(), user.getName(),user.getFirstName(),user.getLastName(),user.getBitrhday(),
											user.getGender(),user.getHometown(),user.getLocation());
								}
							}

							@Override
							public void onLoginFailed(String exception) {
								WidgetService.getInstance().showToastFailureCrouton(context, context.getResources().getString(R.string.authentication_sso_error));
							}
						});
	}

	/**
	 * oauthId and securityKey carry the id and token of whichever provider oauthsiteid names ("facebook"
	 * or "googleplus"). The same name decides which provider is logged out on failure.
	 */
	private void updateSSOUser(String emailId, String oauthId,
			final String oauthsiteid, String securityKey, String name,
			String firstname,String lastname,String dob,String gender,String hometown,String location) {

		// Hashmap for ASync Call
		final HashMap<String, String> hmpCredentials = new HashMap<String, String>();
		// The whole map goes to FeedManager.getFeedData with the endpoint URL; HashMap accepts
		// null values, so missing profile fields stay as null entries.
		hmpCredentials.put("email", emailId);
		hmpCredentials.put("oauthid", oauthId);
		hmpCredentials.put("oauthsiteid", oauthsiteid);
		hmpCredentials.put("securitykey", securityKey);
		hmpCredentials.put("fullname", name);
		hmpCredentials.put("firstname", firstname);
		hmpCredentials.put("lastname", lastname);
		hmpCredentials.put("gender", gender);
		hmpCredentials.put("dob", dob);
		hmpCredentials.put("hometown", hometown);
		hmpCredentials.put("location", location);
		
		// Only the email and name are set now; the ticket is added in setAuthToken once the server
		// has answered.
		newUser.setEmailid(emailId);
		newUser.setUsername(name);

		// Create ASync Handler
		final String emailid = emailId;
		AsyncHandler handler = new AsyncHandler((Activity) context,
				new AsyncHandler.iBackgroundTask() {
					@Override
					public void OnBackgroundTaskCompleted() {

						// setAuthToken is false when there is no response or it lacks "TicketId".
						if ( setAuthToken() ) {
							// setAuthToken succeeds as soon as TicketId exists, but isUserLoggedIn
							// also needs signInByTicket to have accepted that ticket; a saved
							// ticket whose login failed falls through to the error check.
							if (isUserLoggedIn) {
								PopUpUi.removeCurrentPopup();
								if(_loginListener != null)
									_loginListener.onLoginSuccessful(emailid);
							}
							else if (jsonResponse != null) {
								String error = "";
								try {
									error = jsonResponse.getString("error");
									if (!TextUtils.isEmpty(error)) {
										WidgetService.getInstance().showToastFailureCrouton(context,error);
										if(_loginListener != null)
											_loginListener.onLoginFailure(emailid);
									}
								} catch (JSONException e) {

								}
							}

						} else {
							WidgetService.getInstance().showToastFailureCrouton(context,context.getResources().getString(R.string.login_failed_error));
							if("facebook".equalsIgnoreCase(oauthsiteid)){
								FacebookLogin.getInstance().logout((Activity)context);
							}else if("googleplus".equalsIgnoreCase(oauthsiteid)){
								GooglePlusLogin.getInstance().logout();
							}
						}
					}

					@Override
					public void DoBackgroundTask(String[] strArr) {
						String ticketid = "";
						String url = "";
						// Cleared so only this response decides the flag and the stored ticket,
						// as in signinByEmail.
						isUserLoggedIn = false;
						jsonResponse = null;
						try {
							url = SSOConstants.ETSUNDAY_BASE_URL
									+ SSOConstants.ETSUNDAY_MOBILE_SOCIALSITELOGIN + "?";
							jsonResponse = FeedManager.getInstance()
									.getFeedData(url, hmpCredentials);
							if (jsonResponse != null) {
								ticketid = jsonResponse
										.getString("TicketId");
								// A missing "TicketId" throws JSONException, which leaves
								// isUserLoggedIn false.
								if (!TextUtils.isEmpty(ticketid)) {
									// signInByTicket saves a User built from its own response;
									// setAuthToken then saves newUser afterwards, in the
									// completion callback.
									isUserLoggedIn = signInByTicket(
											(Activity) context, ticketid);
								}
							}
						} catch (IllegalArgumentException e) {

						} catch (Resources.NotFoundException e) {

						} catch (IOException e) {

						} catch (JSONException e) {

						}

					}
				});

		handler.execute(new String[]{""});
	}

	static int popup_layout_to_display;

	/**
	 * Copies "TicketId" into newUser and saves the user to shared preferences. Returns false when
	 * jsonResponse is null or the key is missing.
	 */
	private Boolean setAuthToken() {
		Boolean saved = false;
		try {
			if (jsonResponse != null) {
				ticketid = jsonResponse.getString("TicketId");
				newUser.setTicketid(ticketid);
				// Save User Object in Shared Pref
				UserManager.getInstance().setUserInSharedPref(context, newUser);
				saved = true;
			}

		} catch (JSONException e) {
			saved = false;
		}
		return saved;
	}

	/**
	 * Holds the result of whichever request this instance ran last; updateSSOUser, signUpByEmail,
	 * signinByEmail and setAuthToken all read or write it, so each callback sees what the last
	 * finished background step stored.
	 */
	private JSONObject jsonResponse = null;

	/**
	 * Logs an Apsalar "email.register" event, then posts the signup request in the background; the
	 * result is shown only through croutons and popups, never through the LoginListener.
	 */
	public void signUpByEmail(final Activity activity, final UserInfo user) {

		Apsalar.event("email.register");
		AsyncHandler handler = new AsyncHandler(activity,
				new AsyncHandler.iBackgroundTask() {
					@Override
					public void OnBackgroundTaskCompleted() {
						// A non-empty "ErrorMessage" is shown as a failure. Otherwise a non-empty
						// "EmailId" counts as success: a check-your-mail notice appears and the
						// post-login popup replaces the current one. A missing "ErrorMessage" key
						// throws, and nothing is shown.
						if (jsonResponse != null) {
							try {
								String errMessage = jsonResponse
										.getString("ErrorMessage");
								if (!TextUtils.isEmpty(errMessage)) {
									WidgetService.getInstance().showToastFailureCrouton(activity,errMessage);
								} else {
									String email = jsonResponse
											.getString("EmailId");
									if (!TextUtils.isEmpty(email)) {
										String message = "Check your mail at "+ email;
										WidgetService.getInstance().showToastSuccessCrouton(activity,message);
										PopUpUi.removeCurrentPopup();
										PopUpUi.showPostLoginPopup(activity);
									}
								}
							} catch (final JSONException e) {
							}
						}
					}

					@Override
					public void DoBackgroundTask(String[] strArr) {
						jsonResponse = signupWithUserIfo(activity, user);
					}
				});
		handler.execute(new String[0]);
	}

	/**
	 * A null response or any exception leaves isUserRegistered null, shown as a network error.
	 */
	public void forgotPassword(final Activity activity,final String emailid) {
		AsyncHandler handler = new AsyncHandler(activity, new AsyncHandler.iBackgroundTask() {
			@Override
			public void OnBackgroundTaskCompleted() {
				if (isUserRegistered == null) {
					WidgetService.getInstance().displayNetworkErrorCrouton(activity);
				} else if (isUserRegistered) {
					PopUpUi.removeCurrentPopup();
					PopUpUi.showForgotPasswordPopup(activity,true);
				} else {
					WidgetService.getInstance().showToastFailureCrouton(activity,activity.getResources().getString(R.string.email_notregistered_sso));
				}
			}

			@Override
			public void DoBackgroundTask(String[] strArr) {
				final HashMap<String, String> hmpCredentials = new HashMap<String, String>();
				String url = "";
				url = SSOConstants.ETSUNDAY_BASE_URL + SSOConstants.ETSUNDAY_MOBILE_FORGOTPASSWORD + "?";
				hmpCredentials.put("emailid", emailid);
				try {
					// A local jsonResponse, so this request never touches the shared response
					// field.
					JSONObject jsonResponse = FeedManager.getInstance().getFeedData(url, hmpCredentials);
					if (jsonResponse != null) {
						// An empty "ErrorCode" counts as registered; a missing key throws and
						// leaves isUserRegistered unchanged.
						String error = jsonResponse.getString("ErrorCode");
						if(!TextUtils.isEmpty(error)){
							isUserRegistered = false;
						}else{
							isUserRegistered = true;
						}
					}
				} catch (IllegalArgumentException e) {
				}catch (IOException e) {
				}catch (JSONException e) {
				}
			}
		});
		handler.execute(new String[0]);
	}

	/**
	 * Email and password are checked locally first; invalid input only shows a crouton and sends
	 * no request.
	 */
	public void signinByEmail(final Activity activity, final String emailid,
			final String password) {
		// Check if the user doesn't enter proper fields.
		Boolean validInputs = ValidateForm.isValidEmailAddress(emailid)
				&& ValidateForm.isValidPassword(password);

		if (validInputs) {

			Apsalar.event("email.login");
			AsyncHandler handler = new AsyncHandler(activity,
					new AsyncHandler.iBackgroundTask() {
						@Override
						public void OnBackgroundTaskCompleted() {
							if (isUserLoggedIn) {
								PopUpUi.removeCurrentPopup();
								if (_loginListener != null)
									_loginListener.onLoginSuccessful(emailid);
							}
							// Checked whether or not the success branch ran: a non-empty "error"
							// notifies onLoginFailure, with no crouton here.
							if (jsonResponse != null) {
								String error = "";
								try {
									error = jsonResponse.getString("error");
									if (!TextUtils.isEmpty(error)) {

										if (_loginListener != null)
											_loginListener.onLoginFailure(emailid);
									}
								} catch (JSONException e) {

								}
							}
						}

						@Override
						public void DoBackgroundTask(String[] strArr) {
							UserInfo user = new UserInfo();
							user.setEmailid(emailid);
							user.setPassword(password);
							jsonResponse = signInWithUserIfo(activity, user);
							// Server Validation Complete
							isUserLoggedIn = false;
							if (jsonResponse != null) {
								String ticketid = "";
								try {
									// The lowercase "ticketId" key, unlike the "TicketId" of the
									// social-login response.
									ticketid = jsonResponse
											.getString("ticketId");

									// "0" and "" count as no ticket; for example {"ticketId":"0"}
									// leaves isUserLoggedIn false and stores nothing.
									if (null != ticketid
											&& !("0".equals(ticketid))
											&& !"".equals(ticketid)) {
										// An already stored user is kept and only its ticket is
										// replaced; with no stored user, a new one is made from
										// the typed email.
										User storedUser = new User();
										User olduser = UserManager
												.getInstance().getUser(context);
										if (olduser != null) {
											storedUser = olduser;
										} else {
											storedUser.setEmailid(emailid);
										}
										storedUser.setTicketid(ticketid);
										UserManager.getInstance()
												.setUserInSharedPref(context,
														storedUser);

										isUserLoggedIn = signInByTicket(activity, ticketid);

									}
								} catch (JSONException e) {

								}
							}
						}
					});
			handler.execute(new String[0]);
		} else {
			WidgetService.getInstance().showToastFailureCrouton(activity,
					activity.getResources().getString(R.string.invalid_credentials));
		}
	}

	/**
	 * Decides from the stored user alone, with no server call: a non-empty stored email counts as
	 * signed in and shows the sign-out popup; otherwise the sign-in popup is shown.
	 */
	public boolean checkSignin(Activity activity) {
		User user = UserManager.getInstance().getUser(activity);
		if (user != null && !TextUtils.isEmpty(user.getEmailid())) {
			popup_layout_to_display = R.layout.popup_signout_layout;
			PopUpUi.activateSSOPopup(activity, popup_layout_to_display);

			return true;
		} else {
			popup_layout_to_display = R.layout.popup_signin_layout;
			PopUpUi.activateSSOPopup(activity, popup_layout_to_display);
			return false;
		}
	}

	@SuppressWarnings("unused")
	private static boolean isUserLoggedIn(Activity activity) {
		String ticketid = null;
		boolean isLoggedIn = false;
		User user = UserManager.getInstance().getUser(activity);
		if (user != null)
			ticketid = user.getTicketid();

		if (ticketid != null) {
			isLoggedIn = isValidTicketId(activity, ticketid);
		}
		return isLoggedIn;
	}

	private static boolean isValidTicketId(Activity ctx, String tokenId) {
		boolean isValidToken = false;

		if (NetworkUtil.isNetworkAvailable(ctx)) {
			isValidToken = signInByTicket(ctx, tokenId);
		}

		return isValidToken;
	}

	/**
	 * Checks a ticket against the URI built by SSOUtil.createAuthorizeTicketUri. Only a response
	 * whose "code" is the string "200" and that has an "EmailId" entry counts; then the user is
	 * saved with this ticket and the sign-out popup is activated.
	 */
	public static boolean signInByTicket(Activity ctx, String tokenId) {
		boolean isLoggedIn = false;

		String login_uri = SSOUtil.createAuthorizeTicketUri(tokenId, ctx);
		try {
			JSONObject jsonObject = SSOUtil.getHttpJsonData(login_uri);
			if (jsonObject != null) {
				String code = jsonObject.getString("code");
				if (null != code && "200".equals(code)) {
					if (jsonObject.getString("EmailId") != null) {
						// Set before the name fields are read, so a response lacking "Firstname"
						// or "Lastname" still returns true, though no user is saved and no popup
						// appears.
						isLoggedIn = true;

						// Start Get Username;
						String username = jsonObject
								.getString("Firstname")
								+ " "
								+ jsonObject.getString("Lastname");
						// Trimming drops the separator when a part is empty: Firstname "" and
						// Lastname "X" give " X", stored as "X".
						username = username.trim();
						String emailid = jsonObject.getString("EmailId");
						// Store Object into Shared Pref
						User user = new User();
						user.setEmailid(emailid);
						user.setTicketid(tokenId);
						user.setUsername(username);
						UserManager.getInstance().setUserInSharedPref(ctx, user);
						
						// Show Signout Popup
						PopUpUi.activateSSOPopup(ctx, R.layout.popup_signout_layout);
					}
				}
			}

		} catch (JSONException e) {

		}
		return isLoggedIn;

	}

	/**
	 * Builds the sign-in URI from the user's fields through SSOUtil and returns the parsed JSON;
	 * activity is not read.
	 */
	public static JSONObject signInWithUserIfo(Activity activity, UserInfo user) {

		final String url = SSOUtil.createSigninUri(user);
		return SSOUtil.getHttpJsonData(url);
	}

	public static JSONObject signupWithUserIfo(Activity activity, UserInfo user) {
		final String url = SSOUtil.createSignupUri(user);
		return SSOUtil.getHttpJsonData(url);
	}

}

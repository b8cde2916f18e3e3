package com.et.sunday.sso;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.services.FacebookLogin;
import com.android.services.WidgetService;
import com.android.services.managers.UserManager;
import com.android.services.util.NetworkUtil;
import com.apsalar.sdk.Apsalar;
import com.et.sunday.R;
import com.et.sunday.activities.ETSundayApplication;
import com.et.sunday.activities.TermsAndConditionsActivity;
import com.et.sunday.model.User;
import com.et.sunday.views.CustomDialogLayout;
import com.et.sunday.views.CustomDialogLayout.PostiveButtonClickListener;

public class PopUpUi {

	/**
	 * Shared by every listener in this class and set only by the constructor, so a PopUpUi must be
	 * created for the current activity before any popup button or key handler runs. The activity
	 * passed to showPopup does not replace it.
	 */
	private static Activity activity = null;
	/**
	 * Only the most recently created popup is tracked. showPopup overwrites this without
	 * dismissing the previous one, so callers dismiss with removeCurrentPopup first or the old
	 * window stays on screen and can no longer be reached.
	 */
	private static PopupWindow popup = null;
	private static CustomDialogLayout dialog = null;
	private static EditText edit_username;
	private static EditText edit_password;
	/**
	 * Assigned only in activateSSOPopup. Every popup type except settings is anchored to it, so
	 * activateSSOPopup must run before those popups are shown.
	 */
	private static ImageButton sso_button;
	/**
	 * Set only when the forgot password popup is built. processForgotTask dereferences it without
	 * a check.
	 */
	private static EditText emailid_edit;
	private static EditText pwdedit;
	private static EditText firstnameedit;
	private static EditText confirmpwdedit;

	/**
	 * This listener is responsible for handling the keyPress on the PopupLayout
	 * text fields.
	 */

	private static OnKeyListener PopUpUiKeyListener = new OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {

			switch (v.getId()) {
			case R.id.popup_forgotpassword_username_edittext:
				/*
				 * If enter key is pressed on the forgotpassword layout, process
				 * the forgot password request.
				 */
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					processForgotTask();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				break;

			case R.id.popup_signin_password_edittext:
				/*
				 * If enter key is pressed on the Signin layout, process the
				 * login request.
				 */
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					processLoginTask();
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				break;

			case R.id.popup_signup_password_edittext:
				/*
				 * Place a focus on the confirmpasswordfield.
				 */
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					confirmpwdedit.requestFocus();
					return true;
				}
				break;

			case R.id.popup_signup_confirm_password_edittext:
				/*
				 * Place a focus on the firstnamefield.
				 */

				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_DOWN) {
					return true;
				}
				if (keyCode == KeyEvent.KEYCODE_ENTER
						&& event.getAction() == KeyEvent.ACTION_UP) {
					firstnameedit.requestFocus();
					return true;
				}
				break;

			}

			// Other keys, and Enter in fields not listed above, fall through to normal EditText
			// handling.
			return false;
		}
	};

	/**
	 * This listener is responsible for handling the touch events on the
	 * Popup-Layout.
	 */

	private static OnClickListener PopUpUiTouchListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.forgot_password_button:

				removeCurrentPopup();
				showForgotPasswordPopup(activity, false);
				break;

			case R.id.popup_signin_button:
				processLoginTask();
				break;

			case R.id.create_account_button:

				removeCurrentPopup();
				showPopup(activity, PopupType.POPUP_SIGNUP);
				break;

			case R.id.popup_login_with_facebook:

				if (NetworkUtil.isNetworkAvailable(activity)) {
					// The popup is dismissed only when the network is available. Otherwise it
					// stays open under the error crouton so the user can retry.
					Apsalar.event("social.facebook.login");
					new LoginHandler(activity).connectWithFacebook();
					removeCurrentPopup();
				} else {
					WidgetService.getInstance().displayNetworkErrorCrouton(
							activity);
				}

				break;

			case R.id.popup_login_with_googleplus:

				if (NetworkUtil.isNetworkAvailable(activity)) {
					Apsalar.event("social.google.login");
					new LoginHandler(activity).connectWithGooglePlus();
					removeCurrentPopup();
				} else {
					WidgetService.getInstance().displayNetworkErrorCrouton(
							activity);
				}
				break;

			case R.id.popup_logout_button:

				// set the logged in user as null in shared-preference and
				// logout from facebook.
				UserManager.getInstance().setUserInSharedPref(activity, null);
				FacebookLogin.getInstance().logout(activity);
				refreshLoginButton(activity);
				activateSSOPopup(activity, R.layout.popup_signin_layout);
				Apsalar.event("social.logout");
				removeCurrentPopup();

				WidgetService.getInstance().showToastSuccessCrouton(
						activity,
						activity.getResources().getString(
								R.string.success_logout_message));
				break;

			case R.id.popup_postsignup_login_button:
				removeCurrentPopup();
				int[] loc1 = new int[2];
				((ImageButton) activity.findViewById(R.id.login_button))
						.getLocationOnScreen(loc1);
				showPopup(activity, PopupType.POPUP_SIGNIN);
				break;
			case R.id.popup_restore_all_purchase_button:

				removeCurrentPopup();
				// Restore all the products associated with this user.
				if (!SSOConstants.isUserLoggedIn(activity)) {

					dialog = new CustomDialogLayout(activity);
					dialog.removeTitle();
					dialog.setMessage(activity
							.getString(R.string.restore_purchase_error));
					dialog.removeNegativeButton();
					dialog.SetPositiveButtonClickListener("OK",
							new PostiveButtonClickListener() {

								@Override
								public void setPositiveButtonClick() {
									dialog.dismiss();
									showLoginPopup(activity);
								}
							});

					dialog.show();

				} else {
					ETSundayApplication.getInstance().RefreshProducts(activity);
				}
				break;

			case R.id.popup_monthly_subscription_button:
				removeCurrentPopup();
				// The tap is forwarded to the activity's own subscription button. Any exception,
				// for example when the activity has no such view, is ignored, and the tap only
				// closes the popup.
				try {
					activity.findViewById(R.id.subscription_button_monthly)
							.performClick();
				} catch (Exception e) {
				}

				break;

			case R.id.popup_annual_subscription_button:
				removeCurrentPopup();
				try {
					activity.findViewById(R.id.subscription_button_annual)
							.performClick();
				} catch (Exception e) {
				}

				break;
			}
		}
	};

	/**
	 * Setting a static from a constructor means the last created instance decides which activity
	 * every static method and listener uses.
	 */
	public PopUpUi(Activity activity) {
		PopUpUi.activity = activity;
	}

	/***
	 * To refresh the background image on the login button.
	 * 
	 * @param activity
	 */

	public static void refreshLoginButton(final Activity activity) {
		final ImageButton login_button = (ImageButton) activity
				.findViewById(R.id.login_button);

		boolean isUserLoggedIn = false;
		User user = UserManager.getInstance().getUser(activity);
		// Logged in means a stored user with a non-null email id. A user with only a username
		// counts as logged out.
		if (user != null && user.getEmailid() != null) {
			isUserLoggedIn = true;
		}
		if (isUserLoggedIn) {
			login_button.setBackgroundResource(R.drawable.sso_button_logged_in);
		} else {
			login_button.setBackgroundResource(R.drawable.sso_button);
		}

	}

	/**
	 * This method is used to show the Popup for appropriate action.
	 * 
	 * @param activity
	 * @param type
	 *            - What is needed?A sign-in, logout or settings menu.
	 * @return - The popup window that was shown.
	 */

	public static PopupWindow showPopup(final Activity activity, PopupType type) {

		// The new window replaces the tracked popup before any layout is chosen. A type that
		// matches no branch still returns an empty, unshown window.
		popup = new PopupWindow(activity);
		if (type == PopupType.POPUP_SETTINGS) {

			/*
			 * Get to know which View group is clicked in the layout.
			 */
			LinearLayout viewGroup = (LinearLayout) activity
					.findViewById(R.id.popup_settings);

			/*
			 * Inflate the layout depending on the clicked view.
			 */
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			// With a non-null root, inflate attaches the layout to that root and returns the root.
			// With a null root it returns the new layout, which then becomes the popup content.
			final View layout = layoutInflater.inflate(
					R.layout.popup_settings_layout, viewGroup);
			final ImageButton settings_button = (ImageButton) activity
					.findViewById(R.id.settings_button);

			popup.setContentView(layout);
			popup.setWidth(LayoutParams.WRAP_CONTENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setFocusable(true);
			// A non-null background lets the focusable popup be dismissed by touches outside it
			// and by the back key.
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAsDropDown(settings_button);

			Button popup_restore_all_purchase_button = (Button) layout
					.findViewById(R.id.popup_restore_all_purchase_button);
			Button popup_monthly_subscription_button = (Button) layout
					.findViewById(R.id.popup_monthly_subscription_button);
			Button popup_annual_subscription_button = (Button) layout
					.findViewById(R.id.popup_annual_subscription_button);

			popup_restore_all_purchase_button
					.setOnClickListener(PopUpUiTouchListener);
			popup_monthly_subscription_button
					.setOnClickListener(PopUpUiTouchListener);
			popup_annual_subscription_button
					.setOnClickListener(PopUpUiTouchListener);

			/*
			 * Feedback button click listener.
			 */
			Button popup_feedback_button = (Button) layout
					.findViewById(R.id.popup_feedback_button);
			popup_feedback_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// ACTION_SENDTO with a mailto URI limits the chooser to email apps.
					// startActivity throws if no app can handle it.
					Uri uri = Uri.parse("mailto:feedback@mail.example");
					Intent emailIntent = new Intent(
							android.content.Intent.ACTION_SENDTO, uri);
					emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
							"ET Sunday Feedback(Android)");
					activity.startActivity(emailIntent);
					popup.dismiss();
				}
			});

		} else if (type == PopupType.POPUP_SIGNUP) {
			/**
			 * Get to know which View group is clicked in the layout.
			 */
			LinearLayout viewGroup = (LinearLayout) activity
					.findViewById(R.id.popup_signup);

			/*
			 * Inflate the layout depending on the clicked view.
			 */

			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			final View layout = layoutInflater.inflate(
					R.layout.popup_signup_layout, viewGroup);
			popup.setContentView(layout);
			popup.setWidth(LayoutParams.WRAP_CONTENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAsDropDown(sso_button);

			Button popup_signup_register = (Button) layout
					.findViewById(R.id.popup_signup_register);
			Button terms_and_conditions_button = (Button) layout
					.findViewById(R.id.terms_and_conditions_button);

			pwdedit = (EditText) layout
					.findViewById(R.id.popup_signup_password_edittext);
			confirmpwdedit = (EditText) layout
					.findViewById(R.id.popup_signup_confirm_password_edittext);
			firstnameedit = (EditText) layout
					.findViewById(R.id.popup_signup_firstname_edittext);

			// Only the two password fields get the key listener. Enter in the password field moves
			// to confirm, and Enter in confirm moves to first name.
			pwdedit.setOnKeyListener(PopUpUiKeyListener);
			confirmpwdedit.setOnKeyListener(PopUpUiKeyListener);

			popup_signup_register.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					CheckBox check_agreement = (CheckBox) layout
							.findViewById(R.id.check_agreement);

					EditText emailid_signup = (EditText) layout
							.findViewById(R.id.popup_signup_username_edittext);
					String emailid = emailid_signup.getText().toString();

					EditText pwdSignup = (EditText) layout
							.findViewById(R.id.popup_signup_password_edittext);
					String pwd = pwdSignup.getText().toString();

					EditText confirm_pwdSignup = (EditText) layout
							.findViewById(R.id.popup_signup_confirm_password_edittext);
					String confirm_pwd = confirm_pwdSignup.getText().toString();

					EditText firstname = (EditText) layout
							.findViewById(R.id.popup_signup_firstname_edittext);
					String firstname_text = firstname.getText().toString();

					EditText lastname = (EditText) layout
							.findViewById(R.id.popup_signup_lastname_edittext);
					String lastname_text = lastname.getText().toString();

					EditText countrycode = (EditText) layout
							.findViewById(R.id.popup_signup_countrycode_edittext);
					String countrycode_text = countrycode.getText().toString();

					EditText mobile_number = (EditText) layout
							.findViewById(R.id.popup_signup_mobile_edittext);
					String mobile_number_text = mobile_number.getText()
							.toString();

					// Checks run in this order: form fields, then the agreement box, then the
					// network. Only the agreement failure shows a message here.
					boolean isValidForm = ValidateForm.isValidForm(activity,
							emailid, pwd, confirm_pwd, countrycode_text,
							mobile_number_text);

					if (isValidForm) {
						if (check_agreement.isChecked()) {

							if (NetworkUtil.isNetworkAvailable(activity)) {

								UserInfo user = UserInfo.createUserInfo(
										emailid, pwd, firstname_text,
										lastname_text, countrycode_text.trim()
												+ mobile_number_text.trim());

								new LoginHandler(activity).signUpByEmail(
										activity, user);
							} else {
								WidgetService.getInstance()
										.displayNetworkErrorCrouton(activity);
							}
						} else {
							WidgetService.getInstance().showToastFailureCrouton(
									activity,
									activity.getResources().getString(
											R.string.terms_conditions_error));
						}
					}
				}
			});

			terms_and_conditions_button.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (NetworkUtil.isNetworkAvailable(activity)) {
						removeCurrentPopup();
						Intent intent = new Intent(activity,
								TermsAndConditionsActivity.class);
						activity.startActivity(intent);
					} else {
						WidgetService.getInstance().displayNetworkErrorCrouton(
								activity);
					}
				}
			});

		} else if (type == PopupType.POPUP_POSTSIGNUP) {

			LinearLayout viewGroup = (LinearLayout) activity
					.findViewById(R.id.popup_postsignup_settings);
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View layout = layoutInflater.inflate(
					R.layout.popup_postsignup_layout, viewGroup);
			popup.setContentView(layout);
			popup.setWidth(LayoutParams.WRAP_CONTENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAsDropDown(sso_button);

			ImageButton popup_postsignup_login_button = (ImageButton) layout
					.findViewById(R.id.popup_postsignup_login_button);
			popup_postsignup_login_button.setOnClickListener(PopUpUiTouchListener);
			
		} else if (type == PopupType.POPUP_SIGNIN) {

			/*
			 * Get to know which View group is clicked in the layout.
			 */
			LinearLayout viewGroup = (LinearLayout) activity
					.findViewById(R.id.popup_signin_settings);

			/*
			 * Inflate the layout depending on the clicked view.
			 */

			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

			final View layout = layoutInflater.inflate(
					R.layout.popup_signin_layout, viewGroup);
			popup.setContentView(layout);
			// This is the only popup that spans the full width. All the others wrap their content.
			popup.setWidth(LayoutParams.MATCH_PARENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAsDropDown(sso_button);

			Button forgot_password_button = (Button) layout
					.findViewById(R.id.forgot_password_button);
			Button popup_signin_button = (Button) layout
					.findViewById(R.id.popup_signin_button);
			Button create_account_button = (Button) layout
					.findViewById(R.id.create_account_button);
			Button popup_login_with_facebook = (Button) layout
					.findViewById(R.id.popup_login_with_facebook);
			Button popup_login_with_googleplus = (Button) layout
					.findViewById(R.id.popup_login_with_googleplus);

			edit_username = (EditText) layout
					.findViewById(R.id.popup_signin_username_edittext);
			edit_password = (EditText) layout
					.findViewById(R.id.popup_signin_password_edittext);

			forgot_password_button.setOnClickListener(PopUpUiTouchListener);
			popup_signin_button.setOnClickListener(PopUpUiTouchListener);
			edit_password.setOnKeyListener(PopUpUiKeyListener);
			create_account_button.setOnClickListener(PopUpUiTouchListener);
			popup_login_with_facebook.setOnClickListener(PopUpUiTouchListener);
			popup_login_with_googleplus
					.setOnClickListener(PopUpUiTouchListener);
		} else if (type == PopupType.POPUP_SIGNOUT) {

			/*
			 * Get to know which View group is clicked in the layout.
			 */
			RelativeLayout viewGroup = (RelativeLayout) activity
					.findViewById(R.id.popup_logout_settings);

			/*
			 * Inflate the layout depending on the clicked view.
			 */
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View layout = layoutInflater.inflate(
					R.layout.popup_signout_layout, viewGroup);
			popup.setContentView(layout);
			popup.setWidth(LayoutParams.WRAP_CONTENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAsDropDown(sso_button);
			TextView username_logout_textview = (TextView) layout
					.findViewById(R.id.username_logout_textview);

			// getUser is dereferenced directly, so this popup must only be shown while a user is
			// stored. The username is shown, or the email id when the username is empty.
			User user = UserManager.getInstance().getUser(activity);
			String username = user.getUsername();
			String emailid = user.getEmailid();

			if (!TextUtils.isEmpty(username)) {
				username_logout_textview.setText(username);
			} else {
				username_logout_textview.setText(emailid);
			}

			ImageButton popup_logout_button = (ImageButton) layout
					.findViewById(R.id.popup_logout_button);
			popup_logout_button.setOnClickListener(PopUpUiTouchListener);

		} else if (type == PopupType.POPUP_FORGOTPASSWORD
				|| type == PopupType.POPUP_FORGOTPASSWORD_MAILSENT) {
			/*
			 * Get to know which View group is clicked in the layout.
			 */
			LinearLayout viewGroup = (LinearLayout) activity
					.findViewById(R.id.popup_forgotpassword_settings);

			/*
			 * Inflate the layout depending on the clicked view.
			 */
			LayoutInflater layoutInflater = (LayoutInflater) activity
					.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View layout = layoutInflater.inflate(
					R.layout.popup_forgotpassword_layout, viewGroup);
			popup.setContentView(layout);
			popup.setWidth(LayoutParams.WRAP_CONTENT);
			popup.setHeight(LayoutParams.WRAP_CONTENT);
			popup.setFocusable(true);
			popup.setBackgroundDrawable(new BitmapDrawable());
			popup.showAsDropDown(sso_button);
			ImageButton popup_forgotpassword_continue_button = (ImageButton) layout
					.findViewById(R.id.popup_forgotpassword_continue_button);

			emailid_edit = (EditText) layout
					.findViewById(R.id.popup_forgotpassword_username_edittext);
			final TextView success_status = (TextView) layout
					.findViewById(R.id.forgotpassword_send_success);

			// Both forgot password types share one layout. The visibility of this status view is
			// what the continue button later uses to tell them apart.
			if (type == PopupType.POPUP_FORGOTPASSWORD_MAILSENT) {
				success_status.setVisibility(View.VISIBLE);
			} else {
				success_status.setVisibility(View.GONE);
			}
			emailid_edit.setOnKeyListener(PopUpUiKeyListener);

			popup_forgotpassword_continue_button
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Once the mail-sent status is shown, continue goes back to sign-in
							// instead of sending another reset request.
							if (success_status != null
									&& success_status.getVisibility() == View.VISIBLE) {
								removeCurrentPopup();
								showLoginPopup(activity);
							} else {
								processForgotTask();
							}

						}
					});
		}
		return popup;
	}

	/**
	 * 
	 * This method sets the touch event listener for the views inside the
	 * PopupUI, after the Popup is created.
	 * 
	 * @param activity
	 * @param layout
	 */

	public static void setPopUpUiTouchListener(Activity activity, View layout) {

		/*
		 * Make sure that the listener is set only when the activity objects are
		 * not null.
		 */

		if (activity != null) {
			// Only the sign-in layout is handled. Any other layout id is ignored. layout must be
			// non-null.
			switch (layout.getId()) {
			case R.id.popup_signin_settings:
				/*
				 * Set the listener for the signIn Layout.
				 */

				View popup_signin_button = layout
						.findViewById(R.id.popup_signin_button);
				popup_signin_button.setOnClickListener(PopUpUiTouchListener);
				break;
			}
		}

	}

	/************************** Methods to create the popups *********************************************/

	/**
	 * Creates the settings popup.
	 * 
	 * @param activity
	 * @return - PopUp window that contains the settings layout for ET Sunday
	 *         app.
	 * 
	 */
	public PopupWindow showSettingsPopup(Activity activity) {
		return showPopup(activity, PopupType.POPUP_SETTINGS);
	}

	/**
	 * Creates the login popup.
	 * 
	 * @param activity
	 * @return - PopUp window that contains the signin layout for ET Sunday app.
	 * 
	 */

	public static PopupWindow showLoginPopup(Activity activity) {
		return showPopup(activity, PopupType.POPUP_SIGNIN);
	}

	/**
	 * Creates the logout popup.
	 * 
	 * @param activity
	 * @return - PopUp window that contains the logout layout for ET Sunday
	 *         app.
	 * 
	 */

	public static PopupWindow showLogoutPopup(Activity activity) {
		return showPopup(activity, PopupType.POPUP_SIGNOUT);
	}

	/**
	 * Creates the post login popup.
	 * 
	 * @param activity
	 * @return - PopUp window that contains the post signin layout for ET Sunday
	 *         app.
	 * 
	 */

	public static PopupWindow showPostLoginPopup(Activity activity) {
		return showPopup(activity, PopupType.POPUP_POSTSIGNUP);
	}

	/**
	 * Creates the forgot password popup.
	 * 
	 * @param activity
	 * @param mailSent
	 * @return - PopUp window that contains the forgot password layout for ET
	 *         Sunday app.
	 * 
	 */

	public static PopupWindow showForgotPasswordPopup(Activity activity,
			boolean mailSent) {
		return mailSent ? showPopup(activity,
				PopupType.POPUP_FORGOTPASSWORD_MAILSENT) : showPopup(activity,
				PopupType.POPUP_FORGOTPASSWORD);
	}

	/************************** helper methods ********************************************/

	/**
	 * To remove the current popup showing on the screen.
	 * 
	 */

	public static void removeCurrentPopup() {
		// Does nothing when no popup has been created yet or the last one is already dismissed.
		if (popup != null && popup.isShowing())
			popup.dismiss();
	}

	/**
	 * To attach a single touch listener to an SSO button. At any point of time,
	 * only one Popup can be linked to a UI element. Depending on what needs to
	 * be linked, the popup is decided.
	 * 
	 * @param activity
	 * @param popup_layout_to_display
	 */

	public static void activateSSOPopup(final Activity activity,
			final int popup_layout_to_display) {

		// Replaces any earlier click listener on the login button, so only the most recent layout
		// passed here decides which popup opens.
		sso_button = (ImageButton) activity.findViewById(R.id.login_button);
		int[] location = new int[2];
		sso_button.getLocationOnScreen(location);

		final Point point = new Point();
		point.x = location[0];
		point.y = location[1];

		sso_button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				if (point != null) {
					// Only these three layout ids open a popup. Any other value leaves the button
					// doing nothing when tapped.
					switch (popup_layout_to_display) {
					case R.layout.popup_postsignup_layout:
						showPostLoginPopup(activity);
						break;
					case R.layout.popup_signin_layout:
						showLoginPopup(activity);
						break;
					case R.layout.popup_signout_layout:
						showLogoutPopup(activity);
						break;
					}
				}
			}
		});

	}

	/**
	 * To process the login task after performing basic validation like network
	 * availability.
	 * 
	 */

	private static void processLoginTask() {

		// edit_username and edit_password stay null until the sign-in popup has been built. In
		// that case null credentials are passed on to signinByEmail.
		if (activity != null) {

			if (NetworkUtil.isNetworkAvailable(activity)) {

				String username = null;
				String password = null;

				if (edit_username != null) {
					username = edit_username.getText().toString();
				}
				if (edit_password != null) {
					password = edit_password.getText().toString();
				}

				new LoginHandler(activity).signinByEmail(activity, username,
						password);

			} else {
				WidgetService.getInstance().displayNetworkErrorCrouton(activity);
			}
		}
	}

	/**
	 * To process the forgot password task. The email address is validated and
	 * the network availability is checked before the request is sent.
	 */

	private static void processForgotTask() {

		String emailid = emailid_edit.getText().toString();

		// An empty address is reported separately from a badly formed one, and the network is
		// checked only after the address passes both checks.
		if (!TextUtils.isEmpty(emailid)) {
			if (ValidateForm.isValidEmailAddress(emailid)) {
				if (NetworkUtil.isNetworkAvailable(activity)) {
					new LoginHandler(activity)
							.forgotPassword(activity, emailid);
				} else {
					WidgetService.getInstance().displayNetworkErrorCrouton(
							activity);
				}
			} else {
				WidgetService.getInstance().showToastFailureCrouton(
						activity,
						activity.getResources().getString(
								R.string.invalid_email_address));
			}
		} else {
			WidgetService.getInstance().showToastFailureCrouton(
					activity,
					activity.getResources().getString(
							R.string.blank_email_address));
		}

	}
}

package com.et.sunday.sso;

/**
 * List of types of popups supported in the ET Sunday app.
 */

public enum PopupType {

	/**
	 * Used to show the settings popup.
	 */
	POPUP_SETTINGS,

	/**
	 * To show the signup popup when the user clicks on the signup button.
	 */
	POPUP_SIGNUP,

	/**
	 * To show the post-signup popup with a login button.
	 */
	POPUP_POSTSIGNUP,

	/**
	 * To display the login options popup.
	 */
	POPUP_SIGNIN,
	
	/**
	 * Used to show the forgot password popup.
	 */
	POPUP_FORGOTPASSWORD,

	/**
	 * Used to show the forgot password popup with the mail sent status
	 * visible.
	 */
	POPUP_FORGOTPASSWORD_MAILSENT,

	/**
	 * To show the logged in user and the logout button.
	 */
	POPUP_SIGNOUT;
}

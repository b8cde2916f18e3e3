// Stand-in for Google Play services com.google.android.gms.auth.UserRecoverableAuthException: not the real
// library (never thrown by the stand-ins, which ask no consent).
package com.google.android.gms.auth;

import android.content.Intent;

public class UserRecoverableAuthException extends GoogleAuthException {

	private final Intent mIntent;

	public UserRecoverableAuthException(String message, Intent intent) {
		super(message);
		mIntent = intent;
	}

	public Intent getIntent() {
		return mIntent;
	}
}

// Stand-in for Google Play services com.google.android.gms.common.ConnectionResult: not the real library.
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * hasResolution needs a non-SUCCESS code and a non-null resolution intent.
 */
public class ConnectionResult {

	public static final int SUCCESS = 0;
	public static final int SERVICE_MISSING = 1;
	public static final int SERVICE_VERSION_UPDATE_REQUIRED = 2;
	public static final int SERVICE_DISABLED = 3;
	public static final int SIGN_IN_REQUIRED = 4;
	public static final int SERVICE_INVALID = 9;

	private final int mErrorCode;
	private final PendingIntent mResolution;

	public ConnectionResult(int errorCode, PendingIntent resolution) {
		mErrorCode = errorCode;
		mResolution = resolution;
	}

	public boolean hasResolution() {
		return mErrorCode != SUCCESS && mResolution != null;
	}

	public PendingIntent getResolution() {
		return mResolution;
	}

	public int getErrorCode() {
		return mErrorCode;
	}
}

// Stand-in for Google Play services com.google.android.gms.auth.GoogleAuthUtil: not the real library. It issues
// a token only for the default account chosen on the stand-in's AccountActivity.
package com.google.android.gms.auth;

import android.content.Context;

import com.google.android.gms.common.AccountActivity;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		String[] account = AccountActivity.getAccount(context);
		if (account == null || !account[0].equals(accountName))
			throw new GoogleAuthException("Unknown account: " + accountName);
		return "gms-" + UUID.nameUUIDFromBytes(
				(accountName + "|" + scope + "|" + System.currentTimeMillis()).getBytes());
	}
}

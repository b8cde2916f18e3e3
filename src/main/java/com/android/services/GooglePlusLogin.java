package com.android.services;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.et.sunday.model.GooglePlusUser;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.moments.ItemScope;
import com.google.android.gms.plus.model.moments.Moment;
import com.google.android.gms.plus.model.people.Person;

import java.io.IOException;

/**
 * 
 * Perform Authentication Related operations for Google Plus Login.
 * 
 *         Advance Login Module. It Supports Login and Logout functions Also Get
 *         Full user information on success Login.
 */
public class GooglePlusLogin implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private GoogleApiClient mGoogleApiClient;
	private static GooglePlusLogin mInstance;
	private OnGooglePlusLoginListner onGooglePlusLoginListner;
	private Activity mActivity;
	private boolean mIntentInProgress;
	public static final int GOOGLE_PLUS_REQUEST_CODE = 703;
	private String mAccessToken;
	private ConnectionResult mConnectionResult;
	public static final int OAUTH_REQUEST_CODE = 704;
	private Handler mHandler;
	private static final int USER_IMAGE_SIZE = 400;

	/**
	 * Returns Singleton Instance
	 */
	public static GooglePlusLogin getInstance() {
		if (mInstance == null) {
			mInstance = new GooglePlusLogin();
		}
		return mInstance;
	}

	/**
	 * Interface for all Google+ Login Required Call-Back Function on Succes -Full
	 * Login and on Failure Login.
	 * 
	 */
	public interface OnGooglePlusLoginListner {
		public void onLoginSuccess(GooglePlusUser googlePlusUser);

		public void onLoginFailed(String reason);
	}

	/**
	 * Call When User Press the Login Button For Google Plus Login. All
	 * Processing Done from Here and in the connection callbacks.
	 * 
	 */
	public void login(Activity currentActivity,
			OnGooglePlusLoginListner onGooglePlusLoginListner) {
		// Drops any previous client, and clears its default account if connected, before a new one
		// is built.
		disconnect();
		this.onGooglePlusLoginListner = onGooglePlusLoginListner;
		mGoogleApiClient = new GoogleApiClient.Builder(currentActivity)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();
		mActivity = currentActivity;
		this.onGooglePlusLoginListner = onGooglePlusLoginListner;
		mGoogleApiClient.connect();
	}

	/**
	 * Posted to mHandler, so it runs on the thread that ran onConnected. A null token, no
	 * current person or a profile that can't be read reports onLoginFailed(null).
	 */
	Runnable accessTokenFound = new Runnable() {

		@Override
		public void run() {
			try {
				if (mAccessToken != null) {
					if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
						Person currentPerson = Plus.PeopleApi
								.getCurrentPerson(mGoogleApiClient);
						String personName = currentPerson.getDisplayName();
						String emailID = Plus.AccountApi
								.getAccountName(mGoogleApiClient);
						GooglePlusUser googlePlusUser = new GooglePlusUser();
						String imgUrl = currentPerson.getImage().getUrl();
						// Replaces the last two characters with the size: "...photo.jpg?sz=50"
						// becomes "...photo.jpg?sz=400".
						imgUrl = imgUrl.substring(0, imgUrl.length() - 2);
						imgUrl = imgUrl + USER_IMAGE_SIZE;
						googlePlusUser.setImgUrl(imgUrl);
						googlePlusUser.setEmailId(emailID);
						googlePlusUser.setAuthToken(mAccessToken);
						googlePlusUser.setName(personName);
						googlePlusUser.setGPlusId(currentPerson.getId());

						if (currentPerson.hasBirthday())
							googlePlusUser.setBitrhday(currentPerson.getBirthday());
						if (currentPerson.hasGender()) {
							// Gender 0 maps to male and 1 to female; any other value leaves gender
							// unset.
							if (currentPerson.getGender() == 0)
								googlePlusUser.setGender("male");
							else if (currentPerson.getGender() == 1)
								googlePlusUser.setGender("female");
						}
						if (currentPerson.getName().hasGivenName())
							googlePlusUser.setFirstName(currentPerson.getName()
									.getGivenName());
						String familyName = "";
						String middleName = "";
						if (currentPerson.getName().hasFamilyName())
							familyName = currentPerson.getName().getFamilyName();
						if (currentPerson.getName().hasMiddleName())
							middleName = currentPerson.getName().getMiddleName();
						// Middle name and family name are joined with a space and trimmed: middle
						// "" and family "Doe" give "Doe"; both empty gives "".
						String lastName = middleName + " " + familyName;
						lastName = lastName.trim();
						googlePlusUser.setLastName(lastName);

						if (currentPerson.hasCurrentLocation())
							googlePlusUser.setLocation(currentPerson.getCurrentLocation());

						onGooglePlusLoginListner.onLoginSuccess(googlePlusUser);
					} else {
						mIntentInProgress = false;
						onGooglePlusLoginListner.onLoginFailed(null);
					}
				} else  {
					mIntentInProgress = false;
					onGooglePlusLoginListner.onLoginFailed(null);
				}
			} catch (NullPointerException npe) {
				Log.d("GooglePlusLogin","getAccessToken: NullPointerException ");
				npe.printStackTrace();
				onGooglePlusLoginListner.onLoginFailed(null);
			} catch (Exception e) {
				Log.d("GooglePlusLogin","getAccessToken: Exception Exception ");
				e.printStackTrace();
				onGooglePlusLoginListner.onLoginFailed(null);
			}

		}
	};

	/**
	 * Writes a Google Plus moment for the given url after successfull login.
	 * The moment type is ListenActivity. Nothing is written unless the client
	 * is connected.
	 * 
	 */
	public void write_moment(String momentTarget, Activity activity) {
		if (mGoogleApiClient != null) {
			if (mGoogleApiClient.isConnected()) {
				ItemScope target = new ItemScope.Builder().setUrl(momentTarget)
						.build();
				Moment moment = new Moment.Builder()
						.setType("http://schemas.google.com/ListenActivity").setTarget(
								target).build();
				Plus.MomentsApi.write(mGoogleApiClient, moment);
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {

		boolean hasResolution = result.hasResolution();
		// Only one resolution runs at a time. If sending it fails, the client reconnects; without
		// a resolution, the failure reason is reported and the client disconnected.
		if (!mIntentInProgress && hasResolution) {
			try {
				mIntentInProgress = true;
				Log.d("GooglePlusLogin", "result: "
						+ result.getResolution().getIntentSender());
				mActivity.startIntentSenderForResult(result.getResolution()
						.getIntentSender(), GOOGLE_PLUS_REQUEST_CODE, null, 0, 0, 0);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		} else {
			mIntentInProgress = false;
			onGooglePlusLoginListner.onLoginFailed((getLoginFailureReason(result)));
			disconnect();
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Created here so the token thread can post its result back to this thread.
		mHandler = new Handler();
		Log.d("GooglePlusLogin", "onConnected: ");
		getAccessToken();
	}

	private void getAccessToken() {
		// GoogleAuthUtil.getToken blocks, so it runs on a separate thread.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Log.d("GooglePlusLogin", "getAccessToken: ");
					mAccessToken = null;
					mAccessToken = GoogleAuthUtil.getToken(mActivity,
							Plus.AccountApi.getAccountName(mGoogleApiClient),
							"oauth2:email https://www.googleapis.com/auth/plus.login");

					// Every path except UserRecoverableAuthException posts accessTokenFound. After
					// a failure, mAccessToken is null, so the login fails.
					mHandler.post(accessTokenFound);
				} catch (UserRecoverableAuthException userAuthEx) {

					Log.d("GooglePlusLogin",
							"getAccessToken: userAuthEx ");
					userAuthEx.printStackTrace();

					// The user must grant consent; the result comes back with OAUTH_REQUEST_CODE,
					// and authorizeCallBack retries the token fetch once consent is granted.
					mActivity.startActivityForResult(userAuthEx.getIntent(),
							OAUTH_REQUEST_CODE);
					return;
				} catch (IOException e) {
					e.printStackTrace();
					Log.d("GooglePlusLogin",
							"getAccessToken: IOException ");
					mHandler.post(accessTokenFound);
				} catch (GoogleAuthException e) {
					Log.d("GooglePlusLogin",
							"getAccessToken: GoogleAuthException ");
					e.printStackTrace();
					mHandler.post(accessTokenFound);
				} catch (Exception e) {
					Log.d("GooglePlusLogin", "getAccessToken: Exception ");
					e.printStackTrace();
					mHandler.post(accessTokenFound);
				} finally {
					Log.d("GooglePlusLogin",
							"getAccessToken: accessTokenFound ");
				}
			}
		});
		thread.start();
	}

	public void logout() {
		// Disconnects and drops the client; disconnect() also clears the default account.
		disconnect();
	}

	public void authorizeCallBack(int requestCode, int responseCode, Intent data) {
		switch (requestCode) {
		case GOOGLE_PLUS_REQUEST_CODE:

			// Only RESULT_OK reconnects; any other result during a login clears mIntentInProgress
			// and reports the login failed.
			if (requestCode == GOOGLE_PLUS_REQUEST_CODE
					&& responseCode == Activity.RESULT_OK) {
				Log.d("GooglePlusLogin", "authorizeCallBack: ");
				mConnectionResult = null;
				mIntentInProgress = false;

				if (mGoogleApiClient != null) {
					if (!mGoogleApiClient.isConnecting()) {
						mGoogleApiClient.connect();
					}
				}
			} else if (mGoogleApiClient != null) {
				mIntentInProgress = false;
				onGooglePlusLoginListner.onLoginFailed(null);
			}
			break;
		case OAUTH_REQUEST_CODE:
			// Only a granted consent fetches the token again; any other result fails the login.
			if (responseCode == Activity.RESULT_OK)
				getAccessToken();
			else
				onGooglePlusLoginListner.onLoginFailed(null);
			break;
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		// Clears the flag and reconnects after a suspension.
		mIntentInProgress = false;
		mGoogleApiClient.connect();
	}

	/**
	 * Disconnects the Google API client, clearing the default account if it
	 * is connected.
	 * 
	 */
	public void disconnect() {
		// The default account is cleared only on a connected client; both branches null the
		// client.
		if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
			Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		} else if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
			mGoogleApiClient = null;
		}

		mIntentInProgress = false;
	}

	private String getLoginFailureReason(ConnectionResult connectionResult) {
		// Used for every error code not listed below.
		String reaosn = "Unable to process your request. Please try again later.";
		switch (connectionResult.getErrorCode()) {
		case ConnectionResult.SERVICE_MISSING:
			reaosn = "Google Play services is missing on this device. Please install Google Play services.";
			break;
		case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
			reaosn = "The installed version of Google Play services is out of date. Please update Google Play services.";
			break;
		case ConnectionResult.SERVICE_DISABLED:
			reaosn = "The installed version of Google Play services has been disabled on this device. Please enable Google Play services.";
			break;
		case ConnectionResult.SERVICE_INVALID:
			reaosn = "The version of the Google Play services installed on this device is not authentic. Please reinstall Google Play services";
			break;
		}

		return reaosn;

	}
}

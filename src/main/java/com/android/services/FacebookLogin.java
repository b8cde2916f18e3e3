package com.android.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.et.sunday.model.FBUser;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Advance Login Module.
 */
public class FacebookLogin {

	private FBUser mFBUser;
	private Date mExpirationDate;
	/**
	 * Set once a session opens; neither logout method resets it.
	 */
	public static Boolean isLoginedWithFB = false;
	private Context mContext = null;
	private Bundle savedInstanceState = new Bundle();
	private OnFBLoginListner onFBLoginListner;
	/**
	 * Appended to by setExtraFacebookPermissions, and duplicates are kept, so repeated calls on
	 * the singleton keep growing the list.
	 */
	private List<String> listPermission = new ArrayList<String>(); // Default FB Permission

	/**
	 * The activity must route results with this request code to authorizeCallBack, which does not
	 * check the code itself.
	 */
	public static final int FACEBOOK_REQUEST_CODE = 702;
	private Session.StatusCallback statusCallback = new SessionStatusCallback();
	private String mAccessToken = "";
	private static FacebookLogin mInstance = null;
	/**
	 * While true, the next successful user fetch starts the friend count request instead of
	 * calling onLoginSuccess. login clears it.
	 */
	private boolean checkValidateFBQC = false;
	private OnFriendCountListener mOnFBCoountListner;
	private int mFriendCount = 0;
	private int no_of_albums = 0;
	private String lastLikeDate = "";
	private String lastAlbumPostDate = "";
	private int no_of_likes = 0;

	public FacebookLogin() {

		listPermission.add("email"); // Default 
		listPermission.add("public_profile"); // Default
	}

	/**
	 * Returns Singleton Instance
	 * 
	 */
	public static FacebookLogin getInstance() {
		// Created lazily without synchronization, so the first call should come from a single
		// thread.
		if (mInstance == null) {
			mInstance = new FacebookLogin();
		}
		return mInstance;
	}

	/**
	 * Calculate Friend Count of User
	 *
	 */
	public interface OnFriendCountListener {

		public void onFriendCountSuccess(int count);

		public void onFriendCountFailure();
	}

	/**
	 * Add Listener For Facebook Friend Count
	 *
	 */
	public void setOnFbCountListener(OnFriendCountListener onFriendCountListener) {
		mOnFBCoountListner = onFriendCountListener;
	}

	/**
	 * Interface for all Facebook Login Required Call-Back Function on SuccesFull Login and on
	 * Failure Login.
	 * 
	 * 
	 */
	public interface OnFBLoginListner {

		public String onLoginSuccess(FBUser fbUser);

		public void onLoginFailed(Response response);
	}

	/**
	 * Update Authentication Token After Successfull User Login with Facebook
	 * 
	 */
	private String getAccessToken() {
		return mAccessToken;
	}

	private void setAccessToken(String accessToken) {
		this.mAccessToken = accessToken;
	}

	/**
	 * Get Facebook Session Expiration Date
	 * 
	 */
	public Date getExpirationDate() {
		return mExpirationDate;
	}

	/**
	 * Set Facebook Session Expiration Date
	 * 
	 */
	public void setExpirationDate(Date expirationDate) {
		this.mExpirationDate = expirationDate;
	}

	/**
	 * Handle Events on Facebook Authentication success and failure perform user data fetch using
	 * Request
	 * 
	 */
	private class SessionStatusCallback implements Session.StatusCallback {

		@Override
		public void call(Session session, SessionState state, Exception exception) {

			// Only opened sessions are handled here; closed or failed states never reach the login
			// listener.
			if (session.isOpened()) {
				// Saved into the bundle so initRestoreSession can restore this session later.
				Session.saveSession(session, savedInstanceState);
				isLoginedWithFB = true;
				// Token and expiry are stored before the user request so setUserData can copy them
				// into the FBUser.
				setAccessToken(session.getAccessToken());
				setExpirationDate(session.getExpirationDate());
				Request.executeMeRequestAsync(session, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(GraphUser user, Response response) {

						// A user whose id, email or name can't be read fails the login; the friend
						// count needs none of them. A failure there goes to the count listener.
						if (user != null && (setUserData(user) || checkValidateFBQC)) {
							if (!checkValidateFBQC) {
								onFBLoginListner.onLoginSuccess(mFBUser);
							} else {
								retrieveFbQcCheckDetails();
							}
						} else if (checkValidateFBQC) {
							checkValidateFBQC = false;
							mOnFBCoountListner.onFriendCountFailure();
						} else {
							onFBLoginListner.onLoginFailed(response);
						}
					}
				});
			}
		}
	}

	/**
	 * Get Start Facebook Authentication and Check For Previous Session Data from Previous Login
	 * Active or Opened Session.
	 * 
	 */
	private void initRestoreSession(Activity activity) {
		// Acts only when no session is active: it restores from the bundle, falls back to a new
		// session, and opens at once without UI when a cached token was loaded.
		Session session = Session.getActiveSession();
		if (session == null) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(mContext, null, statusCallback, savedInstanceState);
			}
			if (session == null) {
				session = new Session(mContext);
			}
			Session.setActiveSession(session);
			if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(activity).setCallback(statusCallback)
						.setRequestCode(FACEBOOK_REQUEST_CODE).setPermissions(listPermission));
			}
		}
	}

	/**
	 * Perform User Login and return the user to the caller's listener. Entry Point
	 * for Facebook Authentication. All Processing Done from Here.
	 * 
	 */
	public void login(Activity currentActivity, OnFBLoginListner onFBLoginListner) {

		mContext = currentActivity;
		// Must be set before the session opens, because the status callback reports through it.
		this.onFBLoginListner = onFBLoginListner;
		checkValidateFBQC = false;
		initRestoreSession(currentActivity);
		Session session = Session.getActiveSession();
		// An active session always exists after initRestoreSession. A fresh one opens with the
		// listed permissions; otherwise openActiveSession starts one with login UI allowed.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(currentActivity).setCallback(statusCallback)
					.setRequestCode(FACEBOOK_REQUEST_CODE).setPermissions(listPermission));
		} else {
			Session.openActiveSession(currentActivity, true, statusCallback);
		}
	}

	/**
	 * Clear All Critical data & Information of previous Login, so that user can login with any other
	 * Facebook Account.
	 * 
	 */
	public void logout() {
		Session session = Session.getActiveSession();

		// Clearing the bundle stops initRestoreSession from restoring the old session on the next
		// login.
		if ((session != null) && !session.isClosed()) {
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
			savedInstanceState = new Bundle();
		}
	}

	/**
	 * Clear All Critical data & Information of previous Login, so that user can login with any other
	 * Facebook Account.
	 * 
	 */
	public void logout(Context logoutContext) {
		Session session = Session.getActiveSession();

		if ((session != null) && !session.isClosed()) {
			session.closeAndClearTokenInformation();
			Session.setActiveSession(null);
			savedInstanceState = new Bundle();
		}
	}

	/**
	 * To handle Call Back from activity where this Login was Initialized
	 * 
	 * 
	 */
	public void authorizeCallBack(int requestCode, int responseCode, Intent data) {

		// A cancelled result logs out. Any other result goes to the active session, using the
		// activity stored by login.
		if (responseCode == Activity.RESULT_CANCELED) {
			logout();
		} else if (mContext != null) {
			Session.getActiveSession().onActivityResult((Activity) mContext, requestCode, responseCode,
					data);
		}
	}

	/**
	 * Use This function to get Small data extracted from Facebook User object
	 * 
	 * 
	 */
	private boolean setUserData(GraphUser user) {

		try {
			mFBUser = new FBUser();
			mFBUser.setAuthToken(getAccessToken());
			mFBUser.setExpirationDate(getExpirationDate());
			JSONObject jsonObject = user.getInnerJSONObject();
			// id, email and name are read without a has() check, so a missing one throws and
			// leaves the later fields unset; false is then returned.
			mFBUser.setUserId(jsonObject.getString("id"));
			mFBUser.setEmailId(jsonObject.getString("email"));
			mFBUser.setName(jsonObject.getString("name"));
			mFBUser.setImgUrl("http://graph.facebook.com/" + jsonObject.getString("id")
					+ "/picture?type=large");

			if (jsonObject.has("gender"))
				mFBUser.setGender(jsonObject.getString("gender"));
			if (jsonObject.has("birthday"))
				mFBUser.setBitrhday(jsonObject.getString("birthday"));
			if (jsonObject.has("first_name"))
				mFBUser.setFirstName(jsonObject.getString("first_name"));
			if (jsonObject.has("last_name"))
				mFBUser.setLastName(jsonObject.getString("last_name"));
			if (jsonObject.has("hometown"))
				mFBUser.setHometown(jsonObject.getString("hometown"));
			if (jsonObject.has("location"))
				mFBUser.setLocation(jsonObject.getString("location"));
			return true;

		} catch (JSONException e) {
			return false;
		}
	}

	/**
	 * Get User's Facebook Friend Count.
	 * 
	 * 
	 */
	public int getFriendCount() {
		return mFriendCount;
	}

	public String getLastLikeDate() {
		return lastLikeDate;
	}

	public int getNoOfLikes() {
		return no_of_likes;
	}

	public String getLastAlbumPostDate() {
		return lastAlbumPostDate;
	}

	public int getNoOfAlbums() {
		return no_of_albums;
	}

	/**
	 * Calculating User Facebook Friend Count.
	 * 
	 */
	public void retrieveFriendsCount(Activity currentActivity, OnFriendCountListener iCountListen) {
		// Routes the login callback to the friend count request instead of onLoginSuccess.
		checkValidateFBQC = true;
		setOnFbCountListener(iCountListen);
		mContext = currentActivity;
		initRestoreSession(currentActivity);
		Session session = Session.getActiveSession();
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(currentActivity).setCallback(statusCallback)
					.setRequestCode(FACEBOOK_REQUEST_CODE).setPermissions(listPermission));
		} else {
			Session.openActiveSession(currentActivity, true, statusCallback);
		}
	}

	/**
	 * Add Extra FaceBook Permissions
	 * 
	 */
	public void setExtraFacebookPermissions(ArrayList<String> extraFbPermissionList) {
		if (this.listPermission != null) {
			this.listPermission.addAll(extraFbPermissionList);
		}
	}

	/**
	 * Retrieve the user's Facebook Friend Count using a Facebook Graph Request.
	 * 
	 */
	private void retrieveFbQcCheckDetails() {

		// Reset first so later logins report through onLoginSuccess again.
		checkValidateFBQC = false;
		Session session = Session.getActiveSession();

		Bundle bundle = new Bundle();
		// The value is "friends, photos.limit(500){created_time},likes.limit(500){created_time}".
		// Only the friends summary total_count is read below.
		final String fields = "friends, photos.limit(" + Integer.toString(500)
				+ "){created_time},likes.limit(" + Integer.toString(500) + "){created_time}";
		bundle.putString("fields", fields);

		Request request = new Request(session, "/me", bundle, HttpMethod.GET, new Request.Callback() {
			@Override
			public void onCompleted(Response response) {

				// A missing friends or summary object throws into the catch, which shows a toast
				// and tells the count listener of the failure.
				try {
					JSONObject inner_object = new JSONObject(response.getGraphObject()
							.getInnerJSONObject().toString());
					if (inner_object != null) {
						JSONObject friends = inner_object.getJSONObject("friends");
						if (friends != null) {
							JSONObject jsonSummary = friends.getJSONObject("summary");
							mFriendCount = jsonSummary.getInt("total_count");
							if (mOnFBCoountListner != null)
								mOnFBCoountListner.onFriendCountSuccess(mFriendCount);
						} else {
							mOnFBCoountListner.onFriendCountFailure();
						}
					}

				} catch (Exception e) {
					Toast.makeText(mContext.getApplicationContext(), "Error: Please try again!!",
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
					if (mOnFBCoountListner != null)
						mOnFBCoountListner.onFriendCountFailure();
				}

			}

		}); /* code to trigger request asynchronously */
		request.executeAsync();
	}
}

// Stand-in for the Facebook SDK 3 com.facebook.Session: not the real SDK. Signing in shows the stand-in's
// own screen (LoginActivity); the identity entered there becomes the session's user.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private final Activity mActivity;
		private StatusCallback mCallback;
		private int mRequestCode = 0xface;
		private List<String> mPermissions = new ArrayList<String>();

		public OpenRequest(Activity activity) {
			mActivity = activity;
		}

		public OpenRequest setCallback(StatusCallback callback) {
			mCallback = callback;
			return this;
		}

		public OpenRequest setRequestCode(int requestCode) {
			mRequestCode = requestCode;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			mPermissions = new ArrayList<String>(permissions);
			return this;
		}
	}

	private static final String BUNDLE_KEY = "com.facebook.Session";
	/**
	 * In this stub every token expires a fixed 60 days after sign-in, where the real expiry comes
	 * with the token from the server.
	 */
	private static final long LIFETIME_MILLIS = 60L * 24 * 60 * 60 * 1000;
	private static Session sActiveSession;

	private SessionState mState = SessionState.CREATED;
	private StatusCallback mCallback;
	private int mRequestCode;
	private ArrayList<String> mPermissions = new ArrayList<String>();
	private String mEmail;
	private String mName;
	private String mAccessToken;
	private Date mExpirationDate;

	/**
	 * The context is ignored in this stub; the real Session reads the application id from it.
	 */
	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI,
			StatusCallback callback) {
		Session session = sActiveSession;
		if (session != null && session.isOpened()) {
			session.mCallback = callback;
			callback.call(session, session.mState, null);
			return session;
		}
		session = new Session(activity);
		setActiveSession(session);
		// No token cache is read in this stub, so with allowLoginUI false the new session stays
		// CREATED; the real SDK can open it from a cached token.
		if (allowLoginUI)
			session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		mCallback = request.mCallback;
		mRequestCode = request.mRequestCode;
		mPermissions = new ArrayList<String>(request.mPermissions);
		mState = SessionState.OPENING;
		request.mActivity.startActivityForResult(new Intent(request.mActivity, LoginActivity.class),
				request.mRequestCode);
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (mState != SessionState.OPENING || requestCode != mRequestCode)
			return false;
		String email = data == null ? null : data.getStringExtra(LoginActivity.EXTRA_EMAIL);
		if (resultCode != Activity.RESULT_OK || email == null || email.trim().length() == 0) {
			mState = SessionState.CLOSED_LOGIN_FAILED;
			if (mCallback != null)
				mCallback.call(this, mState, new Exception("Log in was not completed"));
			return true;
		}
		mEmail = email.trim();
		String name = data.getStringExtra(LoginActivity.EXTRA_NAME);
		mName = name == null || name.trim().length() == 0 ? mEmail.split("@")[0] : name.trim();
		// This stub makes the token up on the device instead of getting it from Facebook's
		// servers.
		mAccessToken = "fb-" + userId() + "-" + Long.toString(System.currentTimeMillis(), 36);
		mExpirationDate = new Date(System.currentTimeMillis() + LIFETIME_MILLIS);
		mState = SessionState.OPENED;
		if (mCallback != null)
			mCallback.call(this, mState, null);
		return true;
	}

	public static void saveSession(Session session, Bundle bundle) {
		if (session == null || bundle == null)
			return;
		Bundle saved = new Bundle();
		saved.putString("state", session.mState.name());
		saved.putStringArrayList("permissions", session.mPermissions);
		saved.putString("email", session.mEmail);
		saved.putString("name", session.mName);
		saved.putString("token", session.mAccessToken);
		if (session.mExpirationDate != null)
			saved.putLong("expires", session.mExpirationDate.getTime());
		bundle.putBundle(BUNDLE_KEY, saved);
	}

	/**
	 * The caching strategy is ignored in this stub; the real SDK can load the token through it.
	 */
	public static Session restoreSession(Context context, Object tokenCachingStrategy,
			StatusCallback callback, Bundle bundle) {
		Bundle saved = bundle == null ? null : bundle.getBundle(BUNDLE_KEY);
		if (saved == null)
			return null;
		Session session = new Session(context);
		session.mState = SessionState.valueOf(saved.getString("state"));
		session.mPermissions = saved.getStringArrayList("permissions");
		session.mEmail = saved.getString("email");
		session.mName = saved.getString("name");
		session.mAccessToken = saved.getString("token");
		if (saved.containsKey("expires"))
			session.mExpirationDate = new Date(saved.getLong("expires"));
		session.mCallback = callback;
		return session;
	}

	public SessionState getState() {
		return mState;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED;
	}

	public boolean isClosed() {
		return mState == SessionState.CLOSED || mState == SessionState.CLOSED_LOGIN_FAILED;
	}

	public void closeAndClearTokenInformation() {
		mState = SessionState.CLOSED;
		mAccessToken = null;
		mExpirationDate = null;
		if (mCallback != null)
			mCallback.call(this, mState, null);
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public Date getExpirationDate() {
		return mExpirationDate;
	}

	/** The signed-in user as the graph describes it; the email only with the "email" permission. */
	JSONObject me() {
		Map<String, String> me = new LinkedHashMap<String, String>();
		me.put("id", userId());
		if (mPermissions != null && mPermissions.contains("email"))
			me.put("email", mEmail);
		me.put("name", mName);
		int space = mName.indexOf(' ');
		me.put("first_name", space < 0 ? mName : mName.substring(0, space));
		me.put("last_name", space < 0 ? "" : mName.substring(space + 1).trim());
		return new JSONObject(me);
	}

	private String userId() {
		return Long.toString(
				UUID.nameUUIDFromBytes(mEmail.toLowerCase().getBytes()).getMostSignificantBits() >>> 1);
	}
}

// Stand-in for the Facebook SDK 3 com.facebook.Request: not the real SDK. It answers from the signed-in
// session's identity (the "me" user); any other graph data is answered with an error. Answers are
// delivered on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session mSession;
	private final String mGraphPath;
	private final Bundle mParameters;
	private final Callback mCallback;

	/**
	 * The HTTP method is ignored in this stub; the real SDK sends the graph request with it.
	 */
	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		mSession = session;
		mGraphPath = graphPath;
		mParameters = parameters;
		mCallback = callback;
	}

	public static void executeMeRequestAsync(final Session session, final GraphUserCallback callback) {
		post(new Runnable() {
			@Override
			public void run() {
				JSONObject me = me(session);
				if (me == null) {
					callback.onCompleted(null, new Response(null, "The session is not open"));
				} else {
					GraphUser user = new GraphUser(me);
					callback.onCompleted(user, new Response(user, null));
				}
			}
		});
	}

	public void executeAsync() {
		post(new Runnable() {
			@Override
			public void run() {
				mCallback.onCompleted(answer());
			}
		});
	}

	private Response answer() {
		JSONObject me = me(mSession);
		if (me == null)
			return new Response(null, "The session is not open");
		if (!"/me".equals(mGraphPath) && !"me".equals(mGraphPath))
			return new Response(null, "No data for " + mGraphPath);
		String fields = mParameters == null ? null : mParameters.getString("fields");
		if (fields == null)
			return new Response(new GraphObject(me), null);
		JSONObject result = new JSONObject();
		try {
			for (String field : fields.split(",")) {
				// Only the name before '.' or '{' is kept, so this stub returns a field's whole
				// value where the real graph applies the expansion.
				String name = field.trim().split("[.{]")[0];
				if (!me.has(name))
					return new Response(null, "No data for field " + name + " of " + mGraphPath);
				result.put(name, me.get(name));
			}
		} catch (JSONException e) {
			return new Response(null, e.toString());
		}
		return new Response(new GraphObject(result), null);
	}

	private static JSONObject me(Session session) {
		return session == null || !session.isOpened() ? null : session.me();
	}

	private static void post(Runnable runnable) {
		new Handler(Looper.getMainLooper()).post(runnable);
	}
}

// Stand-in for the Apsalar analytics SDK (com.apsalar.sdk.Apsalar).
// This is a stand-in, not the real SDK: it logs the session and events it is given (tag "Apsalar").
package com.apsalar.sdk;

import android.content.Context;
import android.util.Log;

public class Apsalar
{
	private static final String TAG = "Apsalar";

	public static void startSession(Context context, String apiKey, String secret)
	{
		Log.i(TAG, "startSession " + context.getPackageName() + " apiKey=" + apiKey);
	}

	public static void event(String name)
	{
		Log.i(TAG, "event " + name);
	}
}

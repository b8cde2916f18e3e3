package com.et.sunday.constants;

import android.annotation.SuppressLint;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * App-wide settings and helpers. The URLs below are the setting that points the app at its
 * backend; here they point at the backend replacement on this machine.
 */
public class Constants {

	private static final String TAG = "ETSunday";

	public static final String BACKEND_URL = "http://127.0.0.1:8765";

	public static final String JSON_URL_EDITIONS = BACKEND_URL + "/editions?userid=";
	public static final String JSON_URL_RECEIPTS = BACKEND_URL + "/receipts?userid=";
	public static final String JSON_URL_UPDATERECEIPTS = BACKEND_URL + "/updatereceipt";
	public static final String URL_PUSH_REGISTER = BACKEND_URL
			+ "/push/register?appname=etsunday&devicetoken=<yourdevicetoken>";
	public static final String DNS_BASE_URL = BACKEND_URL + "/sso";
	public static final String TERMS_AND_CONDITIONS_URL = BACKEND_URL + "/terms.html";
	public static final String AD2C_TRACKER_URL = BACKEND_URL + "/ad2c/";
	public static final String AD2C_POSTBACK_URL = BACKEND_URL + "/ad2c/dl_android.php?ad2cid=130";

	public static final String URL_PUSH_NOTIFICATION_USERNAME = "etsunday";
	public static final String URL_PUSH_NOTIFICATION_PASSWORD = "YOUR_FEED_PASSWORD";

	public static final String PUSH_SENDER_ID = "YOUR_PUSH_SENDER_ID";
	public static final String GA_TRACKING_ID = "YOUR_GA_TRACKING_ID";
	public static final String INMOBI_APP_ID = "YOUR_INMOBI_APP_ID";
	public static final String HOCKEY_APP_KEY = "YOUR_HOCKEY_APP_KEY";

	public static final String KEY_SHARED_GCM_TOKEN = "KEY_SHARED_GCM_TOKEN";
	public static final String KEY_SHARED_DID_SEND_REGISTRATIONID = "KEY_SHARED_DID_SEND_REGISTRATIONID";

	/** A catalogue SKU and its price in dollars; the store's local price of it gives the rate. */
	public static final String CONVERSION_SKU = "com.til.etsunday.issue201402";
	public static final String CONVERSION_SKU_PRICE = "1.99";

	public static void log(String message) {
		Log.d(TAG, message);
	}

	/**
	 * Turns epoch milliseconds, as stored in the Date column, into a readable date. Text that is
	 * not a number is returned as it is.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String convertDate(String millis) {
		try {
			return new SimpleDateFormat("dd MMM yyyy").format(new Date(Long.parseLong(millis)));
		} catch (NumberFormatException e) {
			return millis;
		}
	}
}

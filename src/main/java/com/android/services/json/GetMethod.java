package com.android.services.json;

import android.util.Base64;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Reads the body of an HTTP GET on one url.
 */
public class GetMethod {

	private String mUrl;

	public GetMethod(String url) {
		mUrl = url;
	}

	/**
	 * The body of the GET, sent with basic authentication when credentials are given. Null when
	 * the request fails.
	 */
	public String getInternetData(String username, String password) {
		try {
			HttpGet request = new HttpGet(mUrl);
			if (username != null && password != null) {
				request.setHeader("Authorization", "Basic " + Base64.encodeToString(
						(username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
			}
			HttpResponse response = new DefaultHttpClient().execute(request);
			return EntityUtils.toString(response.getEntity(), "UTF-8");
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * The body as a JSONObject, null when there is none.
	 */
	public JSONObject getInternetJsonObject() {
		try {
			return new JSONObject(getInternetData(null, null));
		} catch (Exception e) {
			return null;
		}
	}
}

package com.android.services;

import android.net.Uri;

import com.android.services.json.GetMethod;

import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Making A Http Connection Using RESTFull Model and Get Response Data as JsonObject*
 */
public class FeedManager
{
	
	private static FeedManager mInstance = null;
	
	/**
	 * Returns Singleton Instance
	 * @return FeedManager
	 */
	public static FeedManager getInstance()
	{
		// Created lazily without synchronization, so the first call should come from a single
		// thread.
		if(mInstance == null)
		{
			mInstance = new FeedManager();
		}
		return mInstance;
	}
	
	/**
	 * Get Data From Server using a GET request.
	 */
	public JSONObject getFeedData(String url)
	{
		return new GetMethod(url).getInternetJsonObject();
	}
	
	/**
	 * Get Data From Server using a GET request, appending the given key/value pairs to the url.
	 */
	public JSONObject getFeedData(String url,HashMap<String,String> hmpKeyValue) throws IllegalArgumentException, IOException
	{
		// Pairs are appended directly to url, so url must already end in "?" or "&". Values are
		// encoded and keys are not; url "x?" with {a: "b c"} gives "x?a=b%20c". An empty map
		// leaves url unchanged. Pair order follows HashMap iteration.
		String urlbuilder = url;
		Object[] keys = hmpKeyValue.keySet().toArray();
		for (int i = 0; i < hmpKeyValue.size(); i++)
		{
			// The last pair gets no trailing "&".
			if (i == (hmpKeyValue.size()-1))
				urlbuilder += keys[i] + "="
						+ Uri.encode(hmpKeyValue.get(keys[i].toString()));
			else
				urlbuilder += keys[i] + "="
						+ Uri.encode(hmpKeyValue.get(keys[i].toString()))
						+ "&";
		}
		
		return new GetMethod(urlbuilder).getInternetJsonObject();
	}
}

/*
 * Holds a cache operation's integer status code, and only code 0 counts as success.
 */
package com.android.services;

public class CacheResult {
	int mResponse;
	String mMessage;
	
	public CacheResult(int response) {
		mResponse = response;
	}

	public Boolean isSuccess() {
		return mResponse == 0;
	}

	public String getMessage() {
		return mMessage;
	}
}

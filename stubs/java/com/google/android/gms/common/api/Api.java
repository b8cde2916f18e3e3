// Stand-in for Google Play services com.google.android.gms.common.api.Api: not the real library; names an API.
package com.google.android.gms.common.api;

public class Api {

	private final String mName;

	public Api(String name) {
		mName = name;
	}

	@Override
	public String toString() {
		return mName;
	}
}

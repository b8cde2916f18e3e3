// Stand-in for the Facebook SDK 3 com.facebook.HttpMethod: not the real SDK, only what the app uses.
package com.facebook;

public enum HttpMethod {
	GET
}

// Stand-in for the Facebook SDK 3 com.facebook.SessionState: not the real SDK, only what the app uses.
package com.facebook;

public enum SessionState {
	CREATED, CREATED_TOKEN_LOADED, OPENING, OPENED, CLOSED_LOGIN_FAILED, CLOSED
}

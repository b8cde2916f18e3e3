// Stand-in for the Facebook SDK 3 com.facebook.Response: not the real SDK; the answer to a Request,
// either a graph object or an error message.
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {

	private final GraphObject mGraphObject;
	private final String mError;

	Response(GraphObject graphObject, String error) {
		mGraphObject = graphObject;
		mError = error;
	}

	public GraphObject getGraphObject() {
		return mGraphObject;
	}

	@Override
	public String toString() {
		return "{Response: graphObject=" + mGraphObject + ", error=" + mError + "}";
	}
}

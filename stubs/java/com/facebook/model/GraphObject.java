// Stand-in for the Facebook SDK 3 com.facebook.model.GraphObject: not the real SDK; it wraps a JSON object.
package com.facebook.model;

import org.json.JSONObject;

public class GraphObject {

	private final JSONObject mJson;

	public GraphObject(JSONObject json) {
		mJson = json;
	}

	public JSONObject getInnerJSONObject() {
		return mJson;
	}

	@Override
	public String toString() {
		return mJson.toString();
	}
}

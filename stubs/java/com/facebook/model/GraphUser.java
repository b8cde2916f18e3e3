// Stand-in for the Facebook SDK 3 com.facebook.model.GraphUser: not the real SDK; a GraphObject describing a user.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser extends GraphObject {

	public GraphUser(JSONObject json) {
		super(json);
	}
}
